/*
 * One callback names the chosen album by its id, its display title and its type number.
 */
package com.melmetro.android.game.yopuzzle;

/**
 * Hears the album the user chose, from the default-albums grid or from the album page's script.
 */
public interface AlbumSelectionListener {

	void selected_album(String albumId, String title, int albumType);
}
