/*
 * Nokia canvas that forwards pointer and key events to a bound GameLogic and has it draw on each
 * paint. bindGame must run before any event or paint, since every handler goes through logic; raw
 * key codes are first turned into the game's codes by mapKey.
 */
package com.zallania.mobile.games.common;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class BaseCanvasNokia extends FullCanvas implements GameCanvas {
	public GameLogic logic=null;
	public Display display=null;
	/**
	 * Holds mapKey's result; each call overwrites it, and the handlers' own keyCode parameters
	 * shadow it.
	 */
	private int keyCode=0;
	
	public BaseCanvasNokia(){
	}
	
	public void bindGame(GameLogic game,Display disp){
		this.logic=game;
		logic.setCanvas(this);
	}
	
	/*Maps Nokia key codes to the game's key codes; unknown keys map to 0*/
	private int mapKey(int src){
		// Gives -3, -4, -1, -2 and -10 the codes BaseCanvasStandard uses for LEFT, RIGHT, UP, DOWN
		// and FIRE; 48 to 57 become 200 to 209, so 53 yields 205.
		switch (src) {
			case 35 :
			case 42 :
			case -5 :
				keyCode=106;
				break;
			case -6 :
				keyCode=106;
				break;
			case -7 :
				keyCode=106;
				break;
			case -1 :
				keyCode=102;
				break;
			case -2 :
				keyCode=103;
				break;
			case -3 :
				keyCode=100;
				break;
			case -4 :
				keyCode=101;
				break;
			case -10 :
				keyCode=104;
				break;
			case -11 :
				keyCode=105;
				break;
			case 49 :
				keyCode=201;
				break;
			case 50 :
				keyCode=202;
				break;
			case 51 :
				keyCode=203;
				break;
			case 52 :
				keyCode=204;
				break;
			case 53 :
				keyCode=205;
				break;
			case 54 :
				keyCode=206;
				break;
			case 55 :
				keyCode=207;
				break;
			case 56 :
				keyCode=208;
				break;
			case 57 :
				keyCode=209;
				break;
			case 48 :
				keyCode=200;
				break;
			default :
				keyCode=0;
				break;
		}
		
		return keyCode;
	}
	
	protected void pointerPressed(int x,int y) {
		 logic.onPointerPressed(x,y);
	}
	
	protected void keyPressed(int keyCode) {
	    logic.onKeyPressed(mapKey(keyCode));
	}
	
	protected void keyReleased(int keyCode) {
	    logic.onKeyReleased(mapKey(keyCode));
	}
		
	protected void keyRepeated(int keyCode) {
	    logic.onKeyReleased(mapKey(keyCode));
	}
    
    protected void paint(Graphics g){
    	// Graphics is handed over on every paint, since it is valid only during the paint.
    	logic.setGraphics(g);
    	logic.paint();
    }
}
