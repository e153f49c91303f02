/*
 * Builds and shows a PuzzleBoard in one of two modes. setPuzzleParams cuts a fixed-size preview of
 * coloured pieces lying in place, and startGame cuts a real picture and scatters the pieces; both
 * go through cut, which also sets the mode and snap distance that touch handling reads. A drag
 * moves the touched piece with its group, and drop hands it to PuzzleBoard to snap or join, then
 * checks for completion.
 */
package com.melmetro.android.game.yopuzzle.view;

import java.util.ArrayList;
import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.melmetro.android.game.yopuzzle.AppSettings;
import com.melmetro.android.game.yopuzzle.CustomGameParams;
import com.melmetro.android.game.yopuzzle.Piece;
import com.melmetro.android.game.yopuzzle.PuzzleBoard;

/**
 * Draws a PuzzleBoard: the setup's preview, or the game, whose pieces are dragged into place.
 */
public class PuzzleBoardView extends View {

	static final int PREVIEW_SIZE = 160; // dp
	static final int PREVIEW_LIGHT = 0xFFF0C080;
	static final int PREVIEW_DARK = 0xFF4070B0;

	private PuzzleBoard board;
	private boolean preview;
	private int mode;
	private int snapDistance;
	private Piece dragged;
	private float lastX, lastY;
	private Runnable completionTask;
	private Random random = new Random();

	public PuzzleBoardView(Context context) {
		super(context);
	}

	public PuzzleBoard getBoard() {
		return board;
	}

	/**
	 * The setup's preview: the pieces of that board in that shape, drawn in place.
	 */
	public void setPuzzleParams(int cols, int rows, int shape, int mode) {
		release();
		preview = true;
		board = cut(null, cols, rows, shape, mode, previewSize(), previewSize());
		requestLayout();
		invalidate();
	}

	/**
	 * Cuts the picture into the chosen pieces and scatters them over it; completionTask runs when
	 * the puzzle is done.
	 */
	public void startGame(Bitmap picture, CustomGameParams params, Runnable completionTask) {
		release();
		preview = false;
		this.completionTask = completionTask;
		board = cut(picture, params.cols, params.rows, params.shape, params.mode, picture.getWidth(), picture.getHeight());
		for (int i = 0; i < board.pieces.size(); i++) {
			Piece piece = board.pieces.get(i);
			// The bound stays at least 1 because nextInt rejects 0, e.g. a piece as wide as the
			// picture gets x = 0.
			piece.x = random.nextInt(Math.max(1, picture.getWidth() - piece.width));
			piece.y = random.nextInt(Math.max(1, picture.getHeight() - piece.height));
		}
		invalidate();
	}

	/**
	 * Shape 0 cuts rectangles. A shape n > 0 gives each inner edge a tab, in or out by a pattern
	 * that n fixes; -1 takes one at random. Each piece's bitmap holds the picture (or, with none,
	 * a plain colour) inside its outline and is transparent outside it.
	 */
	private PuzzleBoard cut(Bitmap picture, int cols, int rows, int shape, int mode, int width, int height) {
		if (shape < 0) {
			shape = 1 + random.nextInt(40);
		}
		// Seeded by the shape number, so one number always gives the same in/out pattern.
		Random pattern = new Random(shape);
		float cellW = (float) width / cols;
		float cellH = (float) height / rows;
		// A tab is a quarter of the shorter cell side, e.g. a 160-pixel 3 x 3 board has
		// 53.33-pixel cells and 13-pixel tabs; shape 0 has no margin.
		int tab = (shape > 0) ? (int) (Math.min(cellW, cellH) / 4) : 0;
		this.mode = mode;
		snapDistance = (int) (Math.min(cellW, cellH) / 4);

		// 1: the tab of the edge stands out of the piece to its left or above; -1: into it
		int[][] right = new int[rows][cols];
		int[][] bottom = new int[rows][cols];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// Only inner edges get a sign. The last column's right edges, the last row's
				// bottom edges and every edge of shape 0 stay 0, that is straight.
				right[row][col] = (shape > 0 && col < cols - 1) ? (pattern.nextBoolean() ? 1 : -1) : 0;
				bottom[row][col] = (shape > 0 && row < rows - 1) ? (pattern.nextBoolean() ? 1 : -1) : 0;
			}
		}

		PuzzleBoard board = new PuzzleBoard();
		board.setSize(rows, cols);
		board.pieces = new ArrayList<Piece>();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				Piece piece = new Piece();
				piece.row = piece.gridRow = row;
				piece.col = piece.gridCol = col;
				piece.type = mode;
				piece.offsetX = piece.offsetY = tab;
				// The bitmap adds a tab of margin on each side for knobs that stand out, e.g.
				// 53.33-pixel cells with 13-pixel tabs give 53 + 26 = 79 pixels.
				piece.width = (int) cellW + 2 * tab;
				piece.height = (int) cellH + 2 * tab;
				piece.targetX = col * cellW;
				piece.targetY = row * cellH;
				piece.x = piece.targetX - tab;
				piece.y = piece.targetY - tab;

				Path outline = new Path();
				outline.moveTo(tab, tab);
				// The outline runs clockwise on screen, and a shared edge takes the neighbour's
				// sign negated because it is traced the other way; this gives the same curve, so a
				// knob out of one piece is a dent in the other. E.g. right[0][0] = 1 bulges piece
				// (0,0) to the right, and piece (0,1) gets -1 on its left edge.
				edge(outline, tab, tab, tab + cellW, tab, (row > 0) ? -bottom[row - 1][col] : 0, tab);
				edge(outline, tab + cellW, tab, tab + cellW, tab + cellH, right[row][col], tab);
				edge(outline, tab + cellW, tab + cellH, tab, tab + cellH, bottom[row][col], tab);
				edge(outline, tab, tab + cellH, tab, tab, (col > 0) ? -right[row][col - 1] : 0, tab);

				piece.bitmap = Bitmap.createBitmap(piece.width, piece.height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(piece.bitmap);
				// Outside the outline the bitmap stays transparent.
				canvas.clipPath(outline);
				if (picture != null) {
					// Shifting the picture by the target and back by the tab puts the cell's part
					// at (tab, tab), and the knobs take the neighbouring pixels.
					canvas.drawBitmap(picture, tab - piece.targetX, tab - piece.targetY, null);
				} else {
					canvas.drawColor(((row + col) % 2 == 0) ? PREVIEW_LIGHT : PREVIEW_DARK);
				}
				board.grid[row][col] = piece;
				board.pieces.add(piece);
			}
		}
		return board;
	}

	/**
	 * Goes on from the path's end (a) to b, with a knob at the middle: sign 1 out of the piece
	 * (to the left of the way from a to b), -1 into it, 0 none.
	 */
	private static void edge(Path path, float ax, float ay, float bx, float by, int sign, int tab) {
		if (sign != 0) {
			float length = (float) Math.hypot(bx - ax, by - ay);
			float ux = (bx - ax) / length, uy = (by - ay) / length;
			// The normal points left of the direction of travel on screen, where y grows downward,
			// and its length is 1.3 tabs. A cubic reaches 3/4 of that offset, about 0.975 tab, so
			// the knob stays inside the margin.
			float nx = uy * sign * tab * 1.3f, ny = -ux * sign * tab * 1.3f;
			float mx = (ax + bx) / 2, my = (ay + by) / 2;
			float neck = tab / 2f;
			path.lineTo(mx - ux * neck, my - uy * neck);
			path.cubicTo(mx - ux * tab + nx, my - uy * tab + ny, mx + ux * tab + nx, my + uy * tab + ny,
					mx + ux * neck, my + uy * neck);
		}
		path.lineTo(bx, by);
	}

	private int previewSize() {
		return (int) (PREVIEW_SIZE * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (preview) {
			setMeasuredDimension(previewSize(), previewSize());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (board == null) {
			return;
		}
		// List order is drawing order, with later pieces over earlier ones; each head's group is
		// drawn right after it, so no other piece comes between its members.
		for (int i = 0; i < board.pieces.size(); i++) {
			Piece piece = board.pieces.get(i);
			canvas.drawBitmap(piece.bitmap, piece.x, piece.y, null);
			for (int j = 0; j < piece.group.size(); j++) {
				Piece member = piece.group.get(j);
				canvas.drawBitmap(member.bitmap, member.x, member.y, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (preview || board == null) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Placed pieces are locked. Returning false for the down event means the rest of the
			// gesture is not delivered here.
			dragged = board.pieceAt(x, y);
			if (dragged == null || dragged.placed) {
				dragged = null;
				return false;
			}
			board.bringToFront(dragged);
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				moveGroup(dragged, x - lastX, y - lastY, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragged != null) {
				drop(dragged);
			}
			dragged = null;
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	private void moveGroup(Piece piece, float dx, float dy, boolean placed) {
		piece.x += dx;
		piece.y += dy;
		piece.placed = placed;
		for (int i = 0; i < piece.group.size(); i++) {
			Piece member = piece.group.get(i);
			member.x += dx;
			member.y += dy;
			member.placed = placed;
		}
	}

	/**
	 * A dropped piece snaps to its place, else joins a neighbour it lies beside; with sorting on,
	 * the pieces stay in group-size order.
	 */
	private void drop(Piece piece) {
		boolean sort = AppSettings.getInstance(getContext()).jigsawSortEnabled;
		// The drop point is saved because snapToTarget moves the piece itself; the piece is put
		// back there and then moved with its group by one delta, e.g. x 100, targetX 150 and
		// offsetX 13 give 37 for all.
		float x = piece.x, y = piece.y;
		if (board.snapToTarget(piece, snapDistance) != null) {
			// the piece has moved to its place: its group follows it
			piece.x = x;
			piece.y = y;
			moveGroup(piece, piece.targetX - piece.offsetX - x, piece.targetY - piece.offsetY - y, true);
		} else if (board.joinPiece(piece, snapDistance) != null) {
			if (sort) {
				board.sortBySize();
			}
		} else if (sort) {
			board.pieces.remove(piece);
			board.insertSorted(piece);
		}
		if (isDone() && completionTask != null) {
			completionTask.run();
		}
	}

	/**
	 * Done when every piece is placed or, for pieces that can't snap, when they are one group.
	 */
	boolean isDone() {
		if (mode != 0) {
			return board.isSingleGroup();
		}
		// This walks grid, not pieces, because grid holds every piece while a merged piece can be
		// missing from the pieces list.
		for (int row = 0; row < board.rows; row++) {
			for (int col = 0; col < board.cols; col++) {
				if (!board.grid[row][col].placed) {
					return false;
				}
			}
		}
		return true;
	}

	public void release() {
		if (board != null) {
			board.release();
			board = null;
		}
	}
}
