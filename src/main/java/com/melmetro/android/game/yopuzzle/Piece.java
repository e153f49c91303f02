/*
 * Holds one piece's place and merge state. A piece that heads a group lists the other pieces in
 * group, and each of them points back through mergedInto. attach moves a piece, with everything it
 * had gathered, under this head.
 */
package com.melmetro.android.game.yopuzzle;

import java.util.ArrayList;

import android.graphics.Bitmap;

/**
 * One piece of the board. x and y are where its bitmap stands; its cell starts offsetX and offsetY
 * inside the bitmap, since tabs stand out of the cell. targetX and targetY are the cell's place
 * when the puzzle is done.
 */
public class Piece {

	public float	x, y;
	public int		width, height;
	public int		offsetX, offsetY;
	public float	targetX, targetY;
	
	public int		row, col;
	public int		gridRow, gridCol;
	public int		type;
	public boolean	placed;
	
	public Bitmap	bitmap;
	public Bitmap	maskBitmap;
	
	public ArrayList<Piece>	group = new ArrayList<Piece>();
	public Piece	mergedInto;
	
	public boolean	leftEdge, rightEdge, topEdge, bottomEdge;

	/**
	 * Takes the piece and its own group into this piece's group, each set beside this piece as the
	 * finished picture has it.
	 */
	public void attach(Piece piece) {
		ArrayList<Piece> joined = new ArrayList<Piece>(piece.group);
		joined.add(0, piece);
		// The moved members now belong to this head, so the old group list is emptied.
		piece.group.clear();
		
		for (int i = 0; i < joined.size(); i++) {
			Piece p = joined.get(i);
			p.mergedInto = this;
			// The head's cell corner plus the difference in target positions, less p's own margin,
			// e.g. head x 40, offsetX 13, targetX 53 and p targetX 106, offsetX 13 gives
			// 40+13+53-13 = 93, one cell to the right.
			p.x = x + offsetX + (p.targetX - targetX) - p.offsetX;
			p.y = y + offsetY + (p.targetY - targetY) - p.offsetY;
			group.add(p);
		}
	}
}
