/*
 * Callbacks that a game or screen implements so that a GameView can drive it: life cycle, key
 * input, painting and sizing. Key ids run from 0 to 6, and KEY_RELEASED (0) stands for any key
 * release.
 */
package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Graphics;

public interface GameController {
	static final int KEY_RELEASED = 0;

	static final int KEY_UP = 3;

	static final int KEY_DOWN = 4;

	static final int KEY_LEFT = 1;

	static final int KEY_RIGHT = 2;

	static final int KEY_MENU = 6;

	static final int KEY_FIRE = 5;

	void load() throws Exception;

	void startRunning();

	void release();
	
	void onShow();

	void onVisibilityChanged(boolean hidden);

	void handleKey(int keyId);

	void paint(Graphics g);

	void setScreenSize(int width, int height);

	void setView(GameView view);
}
