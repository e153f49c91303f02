/*
 * Gives the WebView focus on a touch-down when it lacks focus, so key input goes to it; returning
 * false lets the WebView still handle the touch itself.
 */
package com.melmetro.android.game.yopuzzle;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {

	final AlbumChooser chooser;

	TouchFocusListener(final AlbumChooser chooser) {
		this.chooser = chooser;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            if (!v.hasFocus()) {
	                v.requestFocus();
	            }
                break;        	
        }
        return false;
    }
}
