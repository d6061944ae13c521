package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Interface that any class that can be attached (listen to) to any
 * of my Canvas implementations.
 *
 */
public interface GameListener {

	/**
	 * The canvas that is its container has changed, so it must make re-calculations
	 * to match new canvas size etc
	 * @param c
	 */
	void onCanvasChanged(Canvas c);

	/**
	 * Set the listener that will be notified of methods on this object
	 * @param listener
	 */
	void setListener(GameListener listener);

	/**
	 * Reset the game to start a new one
	 */
	void reset();

	/**
	 * Make my container paused or unpaused
	 *
	 * @param paused
	 */
	void setPaused(boolean paused);

	/**
	 * Render the scene on the given Graphics context
	 *
	 * @param g
	 */
	void render(Graphics g);

	/**
	 * A command and its value (also used by OptionList to pass a menu action and its value)
	 *
	 * @param command
	 * @param param
	 */
	void onCommand(int command, int param);

	/**
	 * A key was pressed
	 * @param keycode
	 */
	void keyDown(int keycode);

	/**
	 * A key was released
 	 * @param keycode
	 */
	void keyUp(int keycode);

	/**
	 * A key is repeating
	 * @param keycode
	 */
	void keyRepeat(int keycode);

	/**
	 * The pointer was pressed at these coordinates
	 * @param x
	 * @param y
	 */
	void onPointerPressed(int x, int y);

	/**
	 * Load a sound from the resources by name
	 *
	 * @param name
	 *
	 */
	void loadSound(String name);

	/**
	 * Start/Stop a sound/Tone
	 *
	 * @param id
	 * @param loops
	 *
	 */
	void playTone(int id, int loops);
}
