/*
 * Posted by load(); if the load is still in progress when it runs, shows flipper child 0.
 */
package com.melmetro.android.game.yopuzzle;

class ShowErrorTask implements Runnable {
	final AlbumChooser chooser;

	ShowErrorTask(final AlbumChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public void run() {
		if ( this.chooser.loadState == AlbumChooser.LOAD_STARTED ) {
			this.chooser.setLoadingVisible(true);
		}
	}
}
