/*
 * A plain holder of numbers: PuzzleActivity takes it from message 0, and PuzzleBoardView.startGame
 * reads cols, rows, shape and mode from it.
 */
package com.melmetro.android.game.yopuzzle;

/**
 * The custom-game settings that the setup screen sends with its Play message.
 */
public class CustomGameParams {

	public int shape;
	public int rotation;
	public int rotationOption;
	public int cols;
	public int rows;
	public int difficulty;
	public int gameType;
	public int mode;
}
