/*
 * PuzzleActivity answers each click with the click sound while sound is on in the settings.
 */
package com.melmetro.android.game.yopuzzle;

/**
 * The screen that hosts a game's setup and hears each of its button clicks.
 */
public interface GameHost {

	void onButtonClick();
}
