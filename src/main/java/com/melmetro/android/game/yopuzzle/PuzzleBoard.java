/*
 * Holds the state of one puzzle board. grid[row][col] names the piece now in each cell; a piece's
 * gridRow/gridCol mirror that cell, while its row/col give the cell isComplete() expects. pieces
 * is the draw and hit-test order, bottom first, and holds only group heads, because merged pieces
 * live in a head's group list and are taken out of pieces. setSize() must run before the grid is
 * used, and pieces is never created here, so it must be assigned from outside first.
 */
package com.melmetro.android.game.yopuzzle;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Color;

public class PuzzleBoard {

	public int		rows;
	public int		cols;
	public Piece	grid[][];
	public ArrayList<Piece>	pieces;
	
	
	/**
	 * @param x
	 * @param y
	 * @return Piece or null
	 */
	public Piece pieceAt(float x, float y) {
		// Walks pieces from the end, the top of the draw order, so the topmost hit wins. A hit
		// needs the point strictly inside the bounding box and a non-transparent pixel: a piece at
		// x=100 tested at x=120 reads pixel column 20. A lookup that throws counts as a miss, and
		// a hit on a grouped piece returns its head.
		int		size = pieces.size();
		Piece	piece;

		for (int i = size-1; i >= 0; i--) {
			piece = pieces.get(i);
			
			if (x > piece.x 
				&& y > piece.y 
				&& x < (piece.x + piece.width) 
				&& y < (piece.y + piece.height)) {
				
				try {
					if (piece.bitmap.getPixel((int)(x-piece.x), (int)(y-piece.y)) != Color.TRANSPARENT) {
						return piece;
					}
				} catch (Exception e) { 
					// pixel lookup failures are ignored
				}
			}
			
			// this piece is a group, check all of its pieces
			int groupSize = piece.group.size();
			for (int j = groupSize-1; j >= 0; j--) {
				Piece groupedPiece = piece.group.get(j);
				
				// bounding box check
				if (x > groupedPiece.x 
					&& y > groupedPiece.y 
					&& x < (groupedPiece.x + groupedPiece.width) 
					&& y < (groupedPiece.y + groupedPiece.height)) {
					
					try {
						if (groupedPiece.bitmap.getPixel((int)(x-groupedPiece.x), (int)(y-groupedPiece.y)) != Color.TRANSPARENT) {
							return piece; // returns parent piece
						}
					} catch (Exception e) { 
						// pixel lookup failures are ignored
					}
				}
			}
		}

		return null;
	}


	/**
	 * @param piece
	 * @param snapDistance
	 * @return Piece if piece snapped to its location
	 */
	public Piece snapToTarget(Piece piece, int snapDistance) {
		// Only this piece's offset-adjusted position is tested, on both axes and inclusively:
		// x=95, offsetX=10 and targetX=100 give dsx=5, which snaps at snapDistance 5 and sets x to
		// 90. A snapped piece moves to index 0, under every loose piece and last in pieceAt().
		boolean snap = false;
		
		if (piece.type != 0) {
			return null; // only type 0 pieces can snap
		}
		
		float dsx = piece.x + piece.offsetX - piece.targetX;
		float dsy = piece.y + piece.offsetY - piece.targetY;
		
		if (Math.abs(dsx) <= snapDistance && Math.abs(dsy) <= snapDistance) {
			snap = true;
		}
		
		if (snap) {
			piece.x = piece.targetX - piece.offsetX;
			piece.y = piece.targetY - piece.offsetY;
			
			pieces.remove(piece);
			pieces.add(0, piece); // add piece to bottom of list
			
			return piece;
		} else {
			return null;
		}
	}

	public void setSize(int rows, int cols) {
		this.cols = cols;
		this.rows = rows;
		
		grid = new Piece[this.rows][this.cols];
	}

	public void bringToFront(Piece piece) {
		// Moving the piece to the end draws it on top and makes pieceAt() test it first.
		pieces.remove(piece);
		pieces.add(piece);
	}

	/**
	 * Swaps the positions and grid locations of two pieces.
	 * 
	 * @param piece
	 * @param swapTo
	 * @param isLoadingSavedState also swap width and height
	 */
	public void swapPieces(Piece piece, Piece swapTo, boolean isLoadingSavedState) {
		if (piece == swapTo) {
			return;
		}
		
		// swap pixel coordinates
		float swapX = piece.x;
		float swapY = piece.y;

		piece.x = swapTo.x;
		piece.y = swapTo.y;

		swapTo.x = swapX;
		swapTo.y = swapY;

		// swap grid location
		int swapGridRow = piece.gridRow;
		int swapGridCol = piece.gridCol;

		piece.gridRow = swapTo.gridRow;
		piece.gridCol = swapTo.gridCol;

		swapTo.gridRow = swapGridRow;
		swapTo.gridCol = swapGridCol;
		
		if (isLoadingSavedState) {
			int w = piece.width;
			int h = piece.height;
			
			piece.width = swapTo.width;
			piece.height = swapTo.height;
			
			swapTo.width = w;
			swapTo.height = h;
		}
		
		// tell each piece where it is within the grid
		grid[piece.gridRow][piece.gridCol] = piece;
		grid[swapTo.gridRow][swapTo.gridCol] = swapTo;
	}

	/**
	 * Build puzzle state from a state object.
	 * 
	 * @param state
	 * @param isLoadingSavedState also swap width and height
	 */
	public void loadState(JSONArray state, boolean isLoadingSavedState) {
		// The copy keeps the layout from before loading, because swapPieces rewrites grid as the
		// loop runs while r/c and pr/pc refer to that earlier layout.
		Piece origGrid[][] = new Piece[rows][cols];

		// the first loop copies 'grid' to 'origGrid'.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				origGrid[i][j] = grid[i][j];
			}
		}
		
		// state is an array of rows, each an array of objects with r, c, v and an optional pr, pc.
		// These local rows and cols hide the fields, so the state's own size drives the loop;
		// entries beyond the board raise ArrayIndexOutOfBoundsException, which the handler below
		// does not catch.
		int rows = state.length();
		
		try {
			for (int i = 0; i < rows; i++) {
				JSONArray stateRow = state.getJSONArray(i);
				int cols = stateRow.length();
				
				for (int j = 0; j < cols; j++) {
					JSONObject obj = stateRow.getJSONObject(j);
	
					int origRow = obj.getInt("r");
					int origCol = obj.getInt("c");
					boolean isItemPlaced = obj.getInt("v") > 0;
	
					// Swapping with whatever grid[i][j] holds now moves the piece from original
					// cell (r,c) into cell (i,j), provided each piece's gridRow/gridCol match its
					// cell; v > 0 marks it placed.
					Piece piece = grid[i][j];
					Piece swapWith = origGrid[origRow][origCol];
					swapWith.placed = isItemPlaced;
	
					// swap piece with the piece at its original state
					swapPieces(piece, swapWith, isLoadingSavedState);
					
					try {
						// If "pr" exists, get the original parent piece.
						int pr = obj.getInt("pr");
						int pc = obj.getInt("pc");
						
						Piece parentPiece = origGrid[pr][pc];
						
						// This piece has to be attached to the parent
						parentPiece.attach(swapWith);
						
						// Remove pieces that are merged
						if (swapWith.mergedInto != null) {
							pieces.remove(swapWith);
						}
						
					} catch (JSONException e) {
						// This piece has no parent.
					}
	
				} // endfor j
			} // endfor i
		} // endtry
		catch (JSONException e) {
			// A malformed entry ends the whole load here and leaves the swaps already made in
			// place.
			e.printStackTrace();
		}
	}


	/**
	 * @return boolean
	 */
	public boolean isSingleGroup() {
		return (pieces.size() == 1);
	}

	/**
	 * @param groupPiece
	 * @param snapDistance
	 * @return the group piece if a merge is made. Otherwise null.
	 */
	public Piece joinPiece(Piece groupPiece, int snapDistance) {
		int		index;
		float	cx, cy, tcx, tcy;
		Piece	mergePiece = null;
		
		// Scans from the top, skipping the group itself and pieces of another type. A match needs
		// the current gap between the offset-adjusted positions to lie within snapDistance of the
		// target gap on both axes, and the two must be adjacent: targets 100 apart in x with
		// pieces 97 apart gives |100-97| = 3.
		for (index = pieces.size()-1; index >= 0; index--) {
			Piece piece = pieces.get(index);

			if (piece == groupPiece || piece.type != groupPiece.type) {
				continue;
			}
			
			// Get piece offset distance
			cx = groupPiece.x + groupPiece.offsetX;
			cy = groupPiece.y + groupPiece.offsetY;
			tcx = piece.x + piece.offsetX;
			tcy = piece.y + piece.offsetY;
			
			// Target distance
			float dtx = groupPiece.targetX - piece.targetX;
			float dty = groupPiece.targetY - piece.targetY;
			
			// Current distance
			cx = cx - tcx;
			cy = cy - tcy;
			
			// Check distances
			if (Math.abs(dtx - cx) <= snapDistance && Math.abs(dty - cy) <= snapDistance) {
				if (areAdjacent(groupPiece, piece)) {
					mergePiece = piece;
					break;
				}
			}
		}

		// bind the group together
		if (mergePiece != null) {
			groupPiece.attach(mergePiece);
			// The merged piece is removed by index before groupPiece moves; removing groupPiece
			// first could shift that index when it sits below the match.
			pieces.remove(index);
			
			pieces.remove(groupPiece);
			pieces.add(groupPiece); // this will keep the group on top of stack
			
			return groupPiece;
		} else {
			return null;
		}
	}

	
	private boolean areAdjacent(Piece p1, Piece p2) {
		// Adjacency is a Manhattan distance of exactly 1 between home row/col: (2,3) and (2,4) are
		// adjacent, (2,3) and (3,4) are not. The later loops repeat the test for each head against
		// the other's members and then for every pair of members.
		if (Math.abs(p1.row - p2.row) + Math.abs(p1.col - p2.col) == 1) {
			return true;
		}
		
		int groupSize2 = p2.group.size();
		
		// compare each group piece of p2 with p1
		for (int g2 = 0; g2 < groupSize2; g2++) {
			Piece p2Group = p2.group.get(g2);
			if (Math.abs(p1.row - p2Group.row) + Math.abs(p1.col - p2Group.col) == 1) {
				return true;
			}
		}
		
		int groupSize1 = p1.group.size();
		
		// compare each group piece of p1 with p2
		for (int g1 = 0; g1 < groupSize1; g1++) {
			Piece p1Group = p1.group.get(g1);
			if (Math.abs(p2.row - p1Group.row) + Math.abs(p2.col - p1Group.col) == 1) {
				return true;
			}
		}
		
		// compare group pieces in both g1 and g2.
		for (int g1 = 0; g1 < groupSize1; g1++) {
			for (int g2 = 0; g2 < groupSize2; g2++) {
				Piece p1Group = p1.group.get(g1);
				Piece p2Group = p2.group.get(g2);
				if (Math.abs(p2Group.row - p1Group.row) + Math.abs(p2Group.col - p1Group.col) == 1) {
					return true;
				}
			}
		}
		
		return false;
	}


	public void insertSorted(Piece piece) {
		// Inserts before the first entry with a smaller group, which keeps a list sorted by
		// descending group size in order; ties go after equal sizes, so sizes [3,2,2,0] with a new
		// size-2 piece insert at index 3.
		int	size1 = piece.group.size();
		int size2 = pieces.size();
		boolean added = false;

		for (int index2 = 0; index2 < size2; index2++) {
			Piece p2 = pieces.get(index2);
			int size2a = p2.group.size();

			if (size1 > size2a) {
				pieces.add(index2, piece);
				added = true;
				break;
			}
		}
		
		// added to end of list
		if (!added) {
			pieces.add(piece);
		}
	}

	/**
	 * @return boolean, true to indicate no pieces are placed. false otherwise
	 */
	public boolean noPiecePlaced() {
		int size = pieces.size();
		for (int index = 0; index < size; index++) {
			if (pieces.get(index).placed) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * @return complete
	 */
	public boolean isComplete() {
		// Pieces not yet placed are ignored, so a board with nothing placed also counts as
		// complete; every cell must hold a piece.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				Piece piece = grid[row][col];
				if ( piece.placed ) {
					if ( piece.row != row || piece.col != col ) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	public boolean isOnEdge(Piece placedPiece) {
		if ( placedPiece.gridRow == 0 
				|| placedPiece.gridCol == 0 
				|| placedPiece.gridRow == rows-1 
				|| placedPiece.gridCol == cols-1 ) {
			return true;
		} else {
			return false;
		}
	}

	
	
	/**
	 * Update "placed" status for edges.
	 */
	public void updateEdges() {
		// For each placed piece, every in-grid neighbour gets a shared border flag: false when the
		// neighbour's home cell is the matching adjacent home cell, true otherwise, whether or not
		// the neighbour is placed. The test is symmetric, so a pair visited from both sides ends
		// with the same flags: home (1,1) in cell (1,1) beside home (1,0) in cell (1,0) clears
		// both shared edges.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				Piece piece = grid[row][col];
				
				if (piece == null || piece.placed == false) {
					continue;
				}
				
				Piece rightNeighbor = null;
				if ( col < cols-1 ) {
					rightNeighbor = grid[row][col+1];
				}

				Piece leftNeighbor = null;
				if ( col > 0) {
					leftNeighbor = grid[row][col-1];
				}

				Piece bottomNeighbor = null;
				if ( row < rows-1 ) {
					bottomNeighbor = grid[row+1][col];
				}

				Piece topNeighbor = null;
				if ( row > 0) {
					topNeighbor = grid[row-1][col];
				}
				
				if ( leftNeighbor != null ) {
					if ( leftNeighbor.row == piece.row && leftNeighbor.col == piece.col - 1 ) {
						leftNeighbor.rightEdge = false;
						piece.leftEdge = false;
					} else {
						leftNeighbor.rightEdge = true;
						piece.leftEdge = true;
					}
				}

				if ( rightNeighbor != null ) {
					if ( rightNeighbor.row == piece.row && rightNeighbor.col == piece.col + 1 ) {
						rightNeighbor.leftEdge = false;
						piece.rightEdge = false;
					} else {
						rightNeighbor.leftEdge = true;
						piece.rightEdge = true;
					}
				}

				if ( topNeighbor != null ) {
					if ( topNeighbor.col == piece.col && topNeighbor.row == piece.row -1 ) {
						topNeighbor.bottomEdge = false;
						piece.topEdge = false;
					} else {
						topNeighbor.bottomEdge = true;
						piece.topEdge = true;
					}
				}

				if ( bottomNeighbor != null ) {
					if ( bottomNeighbor.col == piece.col && bottomNeighbor.row == piece.row + 1 ) {
						bottomNeighbor.topEdge = false;
						piece.bottomEdge = false;
					} else {
						bottomNeighbor.topEdge = true;
						piece.bottomEdge = true;
					}
				}
			}
		}
	}

	public void sortBySize() {
		SizeComparator comparator = new SizeComparator();
		// Collections.sort is stable, so pieces with equal group sizes keep their current order.
		Collections.sort(pieces, comparator);
	}
	
	public void release() {
		Piece piece;
		
		// Recycles the bitmaps of every cell and then drops grid and pieces, so the board cannot
		// be used again until setSize() and a new list; every cell must be non-null here.
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				piece = grid[row][col];
				if (piece.bitmap != null) {
					piece.bitmap.recycle();
				}
				if (piece.maskBitmap != null) {
					piece.maskBitmap.recycle();
				}
				
				piece.bitmap = null;
				piece.maskBitmap = null;
			}
		}

		grid = null;
		pieces = null;

		System.gc();
	}
}
