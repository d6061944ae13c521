package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen driven by a canvas: setCanvas comes at bind time, setGraphics on every paint,
 * start after binding.
 */
public interface GameLogic {

	public void onPointerPressed(int x,int y);
	public void onKeyPressed(int keyCode);
	public void onKeyReleased(int keyCode);
	
	public void setCanvas(Canvas canvas);
	public void setGraphics(Graphics gfx);
	public void setHost(Object host);
	public void start();
	public void paint();
	
}
