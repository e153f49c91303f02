/*
 * Robolectric tests that play PuzzleActivity from the setup screen onward. Each test starts on the
 * bundled album's first picture, changes settings with the setup buttons, starts a game and moves
 * pieces by feeding touch events to the board view. The current screen is read as the single child
 * of the content frame, which the activity replaces as it moves from chooser to gallery, setup and
 * board. The board is built off the main thread, so waitForBoard polls and idles the main looper
 * to run what the build posts back.
 */
package com.melmetro.android.game.yopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melmetro.android.game.yopuzzle.view.PuzzleBoardView;
import com.melmetro.android.game.yopuzzleSunsets.R;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	PuzzleActivity activity;

	/** The bundled album's first picture, then the setup screen. */
	@Before
	public void openSetup() {
		activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		// The last argument is the album type, 0 for the bundled album as in SourceTest; the
		// gallery becomes the content, and clicking its position 0 picks level 1 and opens setup.
		activity.selected_album("bundled", "Sunsets", 0);
		((Gallery) content()).performItemClick(null, 0, 0);
	}

	View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Each flipper child must be a TextView, or the cast fails.
	 */
	String shown(int flipperId) {
		return ((TextView) ((ViewFlipper) activity.findViewById(flipperId)).getCurrentView()).getText().toString();
	}

	void click(int... buttonIds) {
		for (int id : buttonIds) {
			activity.findViewById(id).performClick();
		}
	}

	/**
	 * Waits at most 200 rounds of 20 ms, about 4 s, for a board other than previous; if none
	 * comes, the cast below throws and fails the test.
	 */
	PuzzleBoardView waitForBoard(View previous) throws Exception {
		for (int i = 0; i < 200 && !(content() instanceof PuzzleBoardView && content() != previous); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (PuzzleBoardView) content();
	}

	/** Brings the piece to the top, as it lies, and drags it by dx, dy. */
	void drag(PuzzleBoardView view, Piece piece, float dx, float dy) {
		// Raising the piece first lets the touch at its centre reach it even where other pieces
		// overlap; its x and y serve directly as view coordinates.
		view.getBoard().bringToFront(piece);
		float x = piece.x + piece.width / 2f, y = piece.y + piece.height / 2f;
		// A single move carries the whole distance between down and up.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Size and shape cycle and wrap, the preview keeps in step, Play starts with the settings. */
	@Test
	public void setupChoosesAndPlays() throws Exception {
		assertEquals("3 x 3 (9)", shown(R.id.vf_pieces));
		assertEquals("Random", shown(R.id.vf_shapes));
		click(R.id.BtnPiecesNext);
		assertEquals("4 x 4 (16)", shown(R.id.vf_pieces));
		// Two steps back from 4 x 4 pass 3 x 3 and wrap to the largest size.
		click(R.id.BtnPiecesPrev, R.id.BtnPiecesPrev);
		assertEquals("10 x 10 (100)", shown(R.id.vf_pieces));
		FrameLayout container = activity.findViewById(R.id.puzzle_container);
		// The preview board in puzzle_container is rebuilt for the new size, here with 100 pieces.
		assertEquals(100, ((PuzzleBoardView) container.getChildAt(0)).getBoard().pieces.size());

		click(R.id.BtnShapePrev);
		assertEquals("40", shown(R.id.vf_shapes));
		// Back from Random gave "40", so three steps forward wrap past Random to "1".
		click(R.id.BtnShapeNext, R.id.BtnShapeNext, R.id.BtnShapeNext);
		assertEquals("1", shown(R.id.vf_shapes));
		click(R.id.BtnRotationNext);
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.VfRotation)).getDisplayedChild());

		click(R.id.BtnPlayCustom);
		shadowOf(Looper.getMainLooper()).idle();
		// params hold the choices: 10 columns, shape 1 as shown, and the rotation flipper's child
		// index 1.
		assertEquals(10, activity.params.cols);
		assertEquals(1, activity.params.shape);
		assertEquals(1, activity.params.rotation);
		PuzzleBoardView board = waitForBoard(null);
		assertEquals(100, board.getBoard().pieces.size());
	}

	@Test
	public void backLeavesSetup() {
		click(R.id.BtnCustomBack);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity.chooser.getView(), content());
	}

	/** Pieces snap to their places and join their neighbours; the finished puzzle loads the next level. */
	@Test
	public void playsToTheNextLevel() throws Exception {
		click(R.id.BtnShapeNext, R.id.BtnPlayCustom);
		PuzzleBoardView view = waitForBoard(null);
		PuzzleBoard board = view.getBoard();
		assertEquals(9, board.pieces.size());

		Piece first = board.grid[0][0];
		// Dropped 3 px right of and 2 px above its place, the piece still snaps: x ends exactly on
		// targetX.
		drag(view, first, first.targetX - first.x + 3, first.targetY - first.y - 2);
		assertTrue(first.placed);
		assertEquals(first.targetX, first.x, 0);

		// two neighbours dropped together, away from their places, join
		Piece left = board.grid[2][1], right = board.grid[2][2];
		// left goes to (5, 5) and right one width beside it, off by 2 px and 1 px, far from both
		// targets.
		drag(view, left, 5 - left.x, 5 - left.y);
		drag(view, right, 5 + right.width - right.x + 2, 5 - right.y + 1);
		assertTrue(left.group.contains(right) || right.group.contains(left));
		// Joined pieces count as one entry, so the list drops from 9 to 8.
		assertEquals(8, board.pieces.size());

		// Drags the last entry to its place until the level changes, at most 20 times.
		for (int i = 0; i < 20 && activity.level == 1; i++) {
			Piece piece = board.pieces.get(board.pieces.size() - 1);
			drag(view, piece, piece.targetX - piece.x, piece.targetY - piece.y);
		}
		assertEquals(2, activity.level);
		assertNotSame(view, waitForBoard(view));
	}
}
