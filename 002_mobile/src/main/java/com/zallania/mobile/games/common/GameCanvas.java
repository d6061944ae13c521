/*
 * Lets the controller bind a GameLogic to whichever canvas class it loaded.
 */
package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Display;

public interface GameCanvas {
	public void bindGame(GameLogic game, Display disp);	
}
