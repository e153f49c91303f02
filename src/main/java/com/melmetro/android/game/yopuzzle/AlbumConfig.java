/*
 * Holds what ImageSource.create needs to open one album: its type, its id (kept as both id and
 * albumKey), how many levels it offers and, for a web search, the NetAlbum that fills it.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;

import com.melmetro.android.game.yopuzzle.util.MediaPaths;

/**
 * Describes the chosen album to ImageSource.create.
 */
public class AlbumConfig {

	public int type;
	public String id;
	public String albumKey;
	public int levelCount;
	/**
	 * The constructor leaves this null; PuzzleActivity.openAlbum sets it only for type 4.
	 */
	public NetAlbum netAlbum;

	/**
	 * A device album counts its pictures. The others give no count, so they take the bound of 100
	 * that ResourceSource uses; a level past the album's end fails to load.
	 */
	public AlbumConfig(Context context, String albumId, int albumType) {
		this.type = albumType;
		this.id = albumId;
		this.albumKey = albumId;
		this.levelCount = 100;
		if (albumType == 3) {
			this.levelCount = MediaPaths.getImageCount(context.getContentResolver(), albumId);
		}
	}
}
