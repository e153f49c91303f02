/*
 * Orders pieces by group size, largest first, returning 1 when the first piece has the smaller
 * group and 0 on equal sizes.
 */
package com.melmetro.android.game.yopuzzle;

import java.util.Comparator;

public class SizeComparator implements Comparator<Piece> {

	@Override
	public int compare(Piece piece1, Piece piece2) {

		int size1 = piece1.group.size();
		int size2 = piece2.group.size();

		// order must be descending
		if (size1 < size2) {
			return 1;
		} else if (size1 > size2) {
			return -1;
		} else {
			return 0;
		}

	}
}
