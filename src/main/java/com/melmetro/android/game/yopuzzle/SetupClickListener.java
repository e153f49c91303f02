/*
 * Routes setup-screen clicks. Every click first notifies the host. The listener then either
 * changes the controller's state by button id or posts to the controller's handler: what 5 for
 * Back, or what 0 carrying a CustomGameParams for Play.
 */
package com.melmetro.android.game.yopuzzle;

import android.os.Message;
import android.view.View;

import com.melmetro.android.game.yopuzzleSunsets.R;

class SetupClickListener implements View.OnClickListener {

	final CustomPuzzleController controller;

	SetupClickListener(CustomPuzzleController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(View v) {
		
		// Runs for every click, including ids that the switch ignores.
		controller.host.onButtonClick();
		
		Message msg;
		int id = v.getId();
		switch (id) {
		case R.id.BtnShapePrev:
			controller.changeShape(-1);
			break;
		case R.id.BtnShapeNext:
			controller.changeShape(1);
			break;

		case R.id.BtnPiecesPrev:
			controller.changeSize(-1);
			break;
		case R.id.BtnPiecesNext:
			controller.changeSize(1);
			break;

		case R.id.BtnRotationPrev:
			// Stores the displayed child index directly as the rotation value.
			controller.rotation = controller.cycleFlipper(controller.rotationFlipper, false);
			break;
		case R.id.BtnRotationNext:
			controller.rotation = controller.cycleFlipper(controller.rotationFlipper, true);
			break;

		case R.id.BtnCustomBack:
			controller.handler.sendEmptyMessage(5);
			break;
			
		// Takes a snapshot of the current controller fields; difficulty is always 2.
		case R.id.BtnPlayCustom:
			CustomGameParams info = new CustomGameParams();
			info.shape = controller.shape;
			info.rotation = controller.rotation;
			info.rotationOption = controller.rotationOption;
			info.cols = controller.cols;
			info.rows = controller.rows;
			info.difficulty = 2;
			info.gameType = controller.gameType;
			info.mode = controller.mode;
			
			msg = new Message();
			msg.what = 0;
			msg.obj = info;
			
			controller.handler.sendMessage(msg);
			break;

		default:
			break;
		}


	}
	
}
