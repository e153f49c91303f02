/*
 * Drives the reload button countdown once showChoices() posts it: each run decrements secondsLeft
 * and, while it is above 0, reposts itself after 1 s and shows the count on the disabled button.
 * Starting from 11, runs show 10 down to 1, and the eleventh run resets to 11 and re-enables the
 * button.
 */
package com.melmetro.android.game.yopuzzle;

import com.melmetro.android.game.yopuzzleSunsets.R;

class CountdownTask implements Runnable {
	final AlbumChooser chooser;
	public int secondsLeft;

	CountdownTask(final AlbumChooser chooser) {
		this.chooser = chooser;
		this.secondsLeft = 11;
	}

	@Override
	public void run() {
		this.secondsLeft--;
		if ( this.secondsLeft > 0 ) {
			chooser.webView.postDelayed(this, 1000); // 1 second later

			String caption = chooser.context.getString(R.string.btn_reload)+" ("+this.secondsLeft+")";
			this.chooser.reloadButton.setText(caption);
			this.chooser.reloadButton.setEnabled(false);
			
		} else {
			this.secondsLeft = 11;
			this.chooser.reloadButton.setText(R.string.btn_reload);
			this.chooser.reloadButton.setEnabled(true);
		}
	}

}
