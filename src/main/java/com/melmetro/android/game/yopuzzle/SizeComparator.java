package com.melmetro.android.game.yopuzzle;

import java.util.Comparator;

public class SizeComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {

		Piece piece1 = (Piece) arg0;
		Piece piece2 = (Piece) arg1;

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
