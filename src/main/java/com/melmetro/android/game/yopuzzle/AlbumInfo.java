/*
 * Record for one album entry: id, title, cover address, decoded thumbnail and album type.
 */
package com.melmetro.android.game.yopuzzle;

import android.graphics.Bitmap;

class AlbumInfo {
	final AlbumChooser chooser;
	
	AlbumInfo(final AlbumChooser chooser) {
		this.chooser = chooser;
	}

	public String 	albumId; 
	public String 	title;
	public String 	coverUrl;
	public Bitmap	thumbnail;
	
	public int 		albumType;
}
