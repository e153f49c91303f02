/*
 * Forwards a tap on the built-in album grid to the chooser's listener, passing the id, title and
 * type of the AlbumInfo that the adapter holds at that position.
 */
package com.melmetro.android.game.yopuzzle;

import android.view.View;
import android.widget.AdapterView;

class AlbumClickListener implements AdapterView.OnItemClickListener {
	final AlbumChooser chooser;

	AlbumClickListener(final AlbumChooser chooser) {
		this.chooser = chooser;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AlbumInfo info = (AlbumInfo) parent.getAdapter().getItem(position);
		this.chooser.listener.selected_album(info.albumId, info.title, info.albumType);
	}
}
