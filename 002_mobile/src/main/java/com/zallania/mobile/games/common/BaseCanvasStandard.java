/*
 * Standard MIDP canvas with the same job as BaseCanvasNokia: bindGame attaches a GameLogic, key
 * events are converted by mapKey before being forwarded, and paint hands the current Graphics to
 * the logic before asking it to draw. Every handler needs bindGame to have run first.
 */
package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class BaseCanvasStandard extends Canvas implements GameCanvas {
	public GameLogic logic=null;
	public Display display=null;
	
	public BaseCanvasStandard(){
	}
	
	public void bindGame(GameLogic game,Display disp){
		this.logic=game;
		logic.setCanvas(this);
	}
	
	/**
	 * Number keys map to 200..209, '#' and '*' to 106; game actions map to 100..106 and unknown
	 * keys fall through as their game action value.
	 */
	private int mapKey(int src) {
		
		int keyCode = 0;
		
		// getGameAction throws for key codes the device does not recognise; the value then stays
		// 0, which neither switch changes.
		try {
			keyCode = getGameAction(src);
		} catch (Exception e) {
		}
		
		// Digit, '#' and '*' keys override any game action the device gives them; results such as
		// 202 or 106 match none of the game action constants below, so they pass through
		// unchanged.
		switch(src){
		case KEY_NUM1 :
			keyCode=201;
			break;
		case KEY_NUM2 :
			keyCode=202;
			break;
		case KEY_NUM3 :
			keyCode=203;
			break;
		case KEY_NUM4 :
			keyCode=204;
			break;
		case KEY_NUM5 :
			keyCode=205;
			break;
		case KEY_NUM6 :
			keyCode=206;
			break;
		case KEY_NUM7 :
			keyCode=207;
			break;
		case KEY_NUM8 :
			keyCode=208;
			break;
		case KEY_NUM9 :
			keyCode=209;
			break;
		case KEY_NUM0 :
			keyCode=200;
			break;
		case KEY_POUND:
			keyCode=106;
			break;
		case KEY_STAR:
			keyCode=106;
			break;
		}
		
		/*Translate game actions to the game's key codes*/
		switch(keyCode){
		case LEFT:
			keyCode=100;
			break;
		case RIGHT:
			keyCode=101;
			break;
		case DOWN:
			keyCode=103;
			break;
		case UP:
			keyCode=102;
			break;
		case FIRE:
			keyCode=104;
			break;
		case GAME_A:
			keyCode=106;
			break;
		case GAME_B:
			keyCode=106;
			break;
		case GAME_C:
			keyCode=106;
			break;
		case GAME_D:
			keyCode=106;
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
    	logic.setGraphics(g);
    	logic.paint();
    }
}
