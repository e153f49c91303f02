/*
 * Runs 20 s after load() starts; if WebView progress is under 60, it cancels the load and shows
 * flipper child 1.
 */
package com.melmetro.android.game.yopuzzle;

class TimeoutTask implements Runnable {
	final AlbumChooser chooser;

	TimeoutTask(final AlbumChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void run() {
		if ( this.chooser.webView.getProgress() < 60 ) {
			this.chooser.currentUrl = null;
			this.chooser.loadState = AlbumChooser.LOAD_TIMEOUT;
			this.chooser.cancelLoad();
			this.chooser.showChoices();
		}
	}

}
