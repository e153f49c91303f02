/*
 * Tests PuzzleBoard and the setup controller under Robolectric. Boards come from PuzzleBoardView's
 * preview, a 3 x 3 cut in mode 0, so pieces start in place, and with shape 0 they have no tabs.
 * The tests then check hit testing, the shape seed, swapping, a loaded saved state, edge flags,
 * ordering by size and the setup's clicks and game types.
 */
package com.melmetro.android.game.yopuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.melmetro.android.game.yopuzzle.view.PuzzleBoardView;
import com.melmetro.android.game.yopuzzleSunsets.R;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	static PuzzleBoard board(int shape) {
		PuzzleBoardView view = new PuzzleBoardView(RuntimeEnvironment.getApplication());
		// The preview's size follows the display density, so the piece sizes here depend on the
		// test device's density.
		view.setPuzzleParams(3, 3, shape, 0);
		return view.getBoard();
	}

	@Test
	public void pieceAtPassesOverTransparentPixels() {
		// Shape 5 gives tabs, without which the bitmap's corner would lie inside the middle cell.
		// At density 1 the tabs are 13 pixels, so the point one pixel in from the corner lies 12
		// pixels left of and above the cell, in cell (0,0).
		PuzzleBoard board = board(5);
		Piece middle = board.grid[1][1];
		float centerX = middle.x + middle.width / 2f, centerY = middle.y + middle.height / 2f;
		assertSame(middle, board.pieceAt(centerX, centerY));
		// the corner of its bitmap lies outside its outline, in the piece above and to the left
		assertSame(board.grid[0][0], board.pieceAt(middle.x + 1, middle.y + 1));
	}

	@Test
	public void oneShapeNumberGivesOneCut() {
		// Two cuts of shape 7 must match pixel for pixel, and shape 8 must differ in at least one
		// piece.
		PuzzleBoard first = board(7), again = board(7), other = board(8);
		boolean differs = false;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				assertTrue(first.grid[row][col].bitmap.sameAs(again.grid[row][col].bitmap));
				differs |= !first.grid[row][col].bitmap.sameAs(other.grid[row][col].bitmap);
			}
		}
		assertTrue(differs);
	}

	@Test
	public void swapPiecesSwapsSizesOnlyForSavedState() {
		PuzzleBoard board = board(0);
		Piece a = board.grid[0][0], b = board.grid[2][1];
		a.width = 7;
		// false swaps grid places only: a keeps width 7, and isComplete is still asserted true
		// afterwards.
		board.swapPieces(a, b, false);
		assertSame(a, board.grid[2][1]);
		assertSame(b, board.grid[0][0]);
		assertEquals(7, a.width);
		assertTrue(board.isComplete());
		// true swaps the pieces back and also swaps their sizes, so b now has width 7.
		board.swapPieces(a, b, true);
		assertSame(a, board.grid[0][0]);
		assertEquals(7, b.width);
	}

	/** A saved state moves a piece out of its place and attaches another to its parent. */
	@Test
	public void loadStateThenEdgesAndCompletion() throws Exception {
		PuzzleBoard board = board(0);
		Piece p10 = board.grid[1][0], p11 = board.grid[1][1], p21 = board.grid[2][1], p22 = board.grid[2][2];
		assertTrue(board.noPiecePlaced());
		JSONArray state = new JSONArray();
		for (int row = 0; row < 3; row++) {
			JSONArray stateRow = new JSONArray();
			for (int col = 0; col < 3; col++) {
				stateRow.put(new JSONObject().put("r", row).put("c", col).put("v", 0));
			}
			state.put(stateRow);
		}
		// Each entry names the piece (r, c) for that cell. Here cells (1,0) and (1,1) trade
		// pieces, and the asserts below show that v = 1 leaves p11 placed.
		state.getJSONArray(1).put(0, new JSONObject().put("r", 1).put("c", 1).put("v", 1));
		state.getJSONArray(1).put(1, new JSONObject().put("r", 1).put("c", 0).put("v", 0));
		// pr and pc name the parent (2,1), so p22 joins p21's group and leaves pieces, taking the
		// count from 9 to 8.
		state.getJSONArray(2).put(2, new JSONObject().put("r", 2).put("c", 2).put("v", 0).put("pr", 2).put("pc", 1));
		board.loadState(state, true);

		assertSame(p11, board.grid[1][0]);
		assertSame(p10, board.grid[1][1]);
		assertTrue(p11.placed);
		assertFalse(board.noPiecePlaced());
		assertFalse(board.isComplete());
		assertSame(p21, p22.mergedInto);
		assertTrue(p21.group.contains(p22));
		assertEquals(8, board.pieces.size());

		board.grid[0][0].placed = true;
		board.updateEdges();
		assertTrue(p11.rightEdge && p11.topEdge && p10.leftEdge);
		assertFalse(board.grid[0][0].rightEdge);
		assertTrue(board.isOnEdge(p11));
		assertFalse(board.isOnEdge(p10));
	}

	@Test
	public void piecesKeepGroupSizeOrder() {
		PuzzleBoard board = board(0);
		Piece big = board.grid[0][0], pair = board.grid[1][1], single = board.grid[2][2];
		// Groups are built directly here: big heads 3 pieces, pair heads 2 and the rest 1, and the
		// members stay in the list.
		big.group.add(board.grid[0][1]);
		big.group.add(board.grid[0][2]);
		pair.group.add(board.grid[1][2]);
		board.sortBySize();
		assertSame(big, board.pieces.get(0));
		assertSame(pair, board.pieces.get(1));

		board.pieces.remove(pair);
		// Re-inserting pair puts it back at index 1, between the group of 3 and the singles.
		board.insertSorted(pair);
		assertSame(pair, board.pieces.get(1));
		board.pieces.remove(single);
		board.insertSorted(single);
		// A re-inserted single goes after every other piece, including those of the same size.
		assertSame(single, board.pieces.get(board.pieces.size() - 1));
	}

	/** The setup's host hears every click; Back sends 5; a new game type sets its options. */
	@Test
	public void setupClicksAndGameTypes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicks = { 0 };
		final List<Integer> messages = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		View root = activity.getLayoutInflater().inflate(R.layout.custom_setup, null);
		CustomPuzzleController controller = new CustomPuzzleController(activity, root, handler, new GameHost() {
			@Override
			public void onButtonClick() {
				clicks[0]++;
			}
		}, 0);
		root.findViewById(R.id.BtnShapeNext).performClick();
		root.findViewById(R.id.BtnCustomBack).performClick();
		// The message is posted to the main looper, so the looper runs until idle before the list
		// is read.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, clicks[0]);
		// Both buttons reach the host's click hook, but only Back sends a message.
		assertEquals(List.of(5), messages);

		// Each game type sets its own options. Type 5 resets shape to 0, type 2 keeps a rotation
		// already set, and type 6 resets rotation to 0 and sets mode 1.
		controller.setGameType(5);
		assertEquals(0, controller.shape);
		assertEquals(View.VISIBLE, root.findViewById(R.id.LayoutShape).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.LayoutRotation).getVisibility());
		controller.setGameType(2);
		assertEquals(View.GONE, root.findViewById(R.id.LayoutShape).getVisibility());
		controller.rotation = 1;
		controller.setGameType(2);
		assertEquals(1, controller.rotation);
		controller.setGameType(6);
		assertEquals(1, controller.mode);
		assertEquals(0, controller.rotation);
		assertNotSame(View.GONE, root.findViewById(R.id.LayoutShape).getVisibility());
	}
}
