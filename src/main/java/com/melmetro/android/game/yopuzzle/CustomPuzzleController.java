/*
 * Runs the custom-game setup screen and keeps a preview board in step with the chosen settings.
 * Button clicks go through a SetupClickListener back into changeSize, changeShape and
 * cycleFlipper. These update the cols, rows, shape and rotation fields, refresh the ViewFlipper
 * labels and pass the new parameters to the PuzzleBoardView. The constructor has to call bindViews
 * before the text updaters and setGameType, because those read the flippers, layouts and board
 * view that bindViews looks up. The package-visible fields are read by the listener when Play
 * builds the game parameters.
 */
package com.melmetro.android.game.yopuzzle;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmetro.android.game.yopuzzle.view.PuzzleBoardView;
import com.melmetro.android.game.yopuzzleSunsets.R;

public class CustomPuzzleController {

	private Context context;
	
	GameHost host;
	
	Handler handler;

	private View rootView;
	private ViewFlipper piecesFlipper, modeFlipper;
	private ViewFlipper shapesFlipper;
	ViewFlipper rotationFlipper;
	private LinearLayout shapeLayout;
	private LinearLayout rotationLayout;

	private PuzzleBoardView puzzleView;
	
	int cols = 3, rows = 3;
	/**
	 * -1 selects a random shape; changeShape keeps the value between -1 and 40 by wrapping.
	 */
	int shape = -1;
	int mode = 0;
	int rotationOption = 2;
	int rotation = 0;
	int gameType = 0;

	private final Animation inForward, inBackward, outForward, outBackward;
	
	private View.OnClickListener clickListener = new SetupClickListener(this);

	CustomPuzzleController(Context context, View root, 
			Handler handler, GameHost gameHost, int gameType) {
		this.context = context;
		this.host = gameHost;
		this.handler = handler;
		
		inForward = AnimationUtils.makeInAnimation(this.context, true);
		inBackward = AnimationUtils.makeInAnimation(this.context, false);
		outForward = AnimationUtils.makeOutAnimation(this.context, false);
		outBackward = AnimationUtils.makeOutAnimation(this.context, true);

		bindViews(root);
		updateShapeText();
		updateSizeText();
		setGameType(gameType);
	}

	/**
	 * Stops any automatic flipping, then moves one child forward or back and wraps at the ends.
	 * With 3 children and child 2 shown, moving forward gives 0; with child 0 shown, moving back
	 * gives 2. Returns the index now displayed.
	 */
	final int cycleFlipper(ViewFlipper flipper, boolean forward) {
		
		flipper.stopFlipping();

		int curr = flipper.getDisplayedChild();
		int count = flipper.getChildCount();
		
		if (forward) {

			curr++;
			if (curr >= count) {
				
				flipper.setDisplayedChild(0);
				
			} else {
				flipper.showNext();
			}
			
		} else {
			curr--;
			if (curr < 0) {
				
				flipper.setDisplayedChild(count - 1);
				
			} else {
				flipper.showPrevious();
			}
		}
		return flipper.getDisplayedChild();
	}
	
	/**
	 * Alternates between two TextViews by the parity of shape, so consecutive shapes land on
	 * different children. For example, 4 uses child 0 and 5 uses child 1.
	 */
	private void updateShapeText() {
		
		int i = shape % 2;
		
		String s;
		// Java gives -1 % 2 == -1, which is not a valid child index, so the random case is forced
		// to child 1.
		if (shape == -1) {
			
			i = 1;
			
			s = context.getString(R.string.text_random_shape);
			
		} else {
			
			s = String.format("%d", shape);
		}
		
		((TextView) shapesFlipper.getChildAt(i)).setText(s);
		shapesFlipper.setDisplayedChild(i);
	}
	
	/**
	 * The back button is optional and null-checked, but every other button and view must exist in
	 * the layout or a NullPointerException follows. The preview board is created here with the
	 * current fields, before any update pushes new parameters.
	 */
	private void bindViews(View root) {

		rootView = root;

		Button b = rootView.findViewById(R.id.BtnCustomBack);
		if (b != null) {
			b.setOnClickListener(clickListener);
		}
		b = rootView.findViewById(R.id.BtnPlayCustom);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnPiecesNext);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnPiecesPrev);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnShapeNext);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnShapePrev);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnRotationNext);
		b.setOnClickListener(clickListener);
		b = rootView.findViewById(R.id.BtnRotationPrev);
		b.setOnClickListener(clickListener);

		rotationFlipper = rootView.findViewById(R.id.VfRotation);
		piecesFlipper = rootView.findViewById(R.id.vf_pieces);
		shapesFlipper = rootView.findViewById(R.id.vf_shapes);
		
		shapeLayout = rootView.findViewById(R.id.LayoutShape);
		rotationLayout = rootView.findViewById(R.id.LayoutRotation);
		
		FrameLayout puzzleViewContainer = rootView.findViewById(R.id.puzzle_container);
		
		puzzleView = new PuzzleBoardView(context);
		puzzleView.setPuzzleParams(cols, rows, shape, mode);
		
		puzzleViewContainer.addView(puzzleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Shows the text on child 0 for square boards and child 1 otherwise; for example, 4 x 4 shows
	 * "4 x 4 (16)" on child 0.
	 */
	private void updateSizeText() {
		int child = 1;
		String s = String.format("%d x %d (%d)", cols, rows, cols * rows);
		
		if (cols == rows) {
			child = 0;
			
		}
		
		TextView tv = (TextView) piecesFlipper.getChildAt(child);
		tv.setText(s);
		piecesFlipper.setDisplayedChild(child);

	}

	/**
	 * Changes both dimensions together and wraps at the limits. At 3 x 3 with delta -1, 2 is below
	 * minSize, so the board jumps to 10 x 10. At 10 x 10 with delta +1, it drops to 3 x 3.
	 */
	final void changeSize(int delta) {
		cols += delta;
		rows += delta;
		if (cols < PuzzleLimits.minSize || rows < PuzzleLimits.minSize) {
			cols = PuzzleLimits.maxSize;
			rows = PuzzleLimits.maxSize;
		} else if (cols > PuzzleLimits.maxSize || rows > PuzzleLimits.maxSize) {
			cols = PuzzleLimits.minSize;
			rows = PuzzleLimits.minSize;
		}
		updateSizeText();
		puzzleView.setPuzzleParams(cols, rows, shape, mode);
	}

	/**
	 * Wraps so that -1 - 1 becomes 40 and 40 + 1 becomes -1.
	 */
	final void changeShape(int delta) {
		shape += delta;
		if (shape < -1) {
			shape = 40;
		}
		if (shape > 40) {
			shape = -1;
		}

		updateShapeText();

		puzzleView.setPuzzleParams(cols, rows, shape, mode);
	}

	/**
	 * Acts only when the type changes. The constructor's initial gameType is 0, so passing 0 there
	 * skips this block and the shape and rotation rows keep their layout defaults.
	 */
	public void setGameType(int type) {
		
		if (type != gameType) {
			gameType = type;
			shapeLayout.setVisibility(View.VISIBLE);
			rotationLayout.setVisibility(View.VISIBLE);

			rotationFlipper.setDisplayedChild(0);
			if (modeFlipper != null) {
				modeFlipper.setDisplayedChild(0);
			}
	
			rotation = 0;
			rotationOption = 2;
	
			//	Some game types fix the shape and hide the shape and/or rotation choices.
			switch (gameType) {
			// These types switch mode to 1 but leave the current shape and both rows visible.
			case 1:
			case 6:
				mode = 1;
				break;
				
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
				shape = 0;
				mode = 0;
				shapeLayout.setVisibility(View.GONE);
				rotationLayout.setVisibility(View.GONE);
				break;

			// The shape row stays visible here even though shape is reset to 0.
			case 5:
				shape = 0;
				mode = 0;
				rotationLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}

			// Refreshes after the switch, because the chosen case may have changed shape and mode.
			updateShapeText();
			updateSizeText();
			puzzleView.setPuzzleParams(cols, rows, shape, mode);
		}
	}
	
}
