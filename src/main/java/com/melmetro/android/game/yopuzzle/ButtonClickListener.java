/*
 * Handles both chooser buttons by view id: reload calls chooser.reload(), which reloads the
 * current type even when unchanged, and the network button passes the chooser's context to
 * FileCache.openNetworkSettings; other ids are ignored.
 */
package com.melmetro.android.game.yopuzzle;

import android.view.View;

import com.melmetro.android.game.yopuzzle.util.FileCache;
import com.melmetro.android.game.yopuzzleSunsets.R;

class ButtonClickListener implements View.OnClickListener {
	final AlbumChooser chooser;

	ButtonClickListener(AlbumChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.BtnReload:  
				chooser.reload();
				break;				
			case R.id.BtnSetNet:  
				FileCache.openNetworkSettings(this.chooser.context);
				break;
		}
	}
}
