/*
 * Holds the board-size bounds that changeSize wraps between, and an availability check that
 * returns true.
 */
package com.melmetro.android.game.yopuzzle;

public class PuzzleLimits {

	public static int minSize = 3;
	public static int maxSize = 10;
	
	public static boolean isAvailable() {
		boolean available = true;
		
		return available;
	}
	
	
	
}
