/*
 * Adapts a full-screen Nokia canvas to the game. Pointer and key events go to a GameListener, with
 * key codes first turned into game codes by mapKey, and painting and pausing are delegated to the
 * same listener. The class also implements GameListener itself with empty callbacks. It keeps a
 * list of Nokia tone sounds that playTone plays, stops or discards by index.
 */
package com.zallania.mobile.games.common.opt.nokia;

import com.zallania.mobile.games.common.GameListener;
import com.zallania.mobile.games.common.Utils;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class CanvasNokia extends FullCanvas 
	implements GameListener 
{
	public Display display = null;
	private GameListener gameListener=null;
	private int keyCode=0;
	private boolean paused=false;	
	Vector sounds= new Vector();

	public void onCanvasChanged(Canvas c) 
	{}

	public void setListener(GameListener gl)
	{
		this.gameListener=gl;
	}
	private int mapKey(int key)
	{
		// Map key codes to actions	
		this.keyCode = -1000000;

			// Keys not listed keep -1000000. Digits 2, 4, 5, 6 and 8 share codes with negative key
			// codes: -1 and KEY_NUM2 both give 102, -3 and KEY_NUM4 give 100, and -10 and KEY_NUM5
			// give 104. Digits 0, 1, 3, 7 and 9 get 200 plus the digit.
			switch (key)
			{
				case -11 :
					this.keyCode = 105;
					break;
				case -10 :
					this.keyCode = 104;
					break;
				case -7 :
				case -6 :
				case -5 :
				case Canvas.KEY_POUND :
				case Canvas.KEY_STAR :
					this.keyCode = 106;
					break;
				case -4 :
					this.keyCode = 101;
					break;
				case -3 :
					this.keyCode = 100;
					break;
				case -2 :
					this.keyCode = 103;
					break;
				case -1 :
					this.keyCode = 102;
					break;
				case Canvas.KEY_NUM0 :
					this.keyCode = 200;
					break;
				case Canvas.KEY_NUM1 :
					this.keyCode = 201;
					break;
				case Canvas.KEY_NUM2 :
					this.keyCode = 102;
					break;
				case Canvas.KEY_NUM3 :
					this.keyCode = 203;
					break;
				case Canvas.KEY_NUM4 :
					this.keyCode = 100;
					break;
				case Canvas.KEY_NUM5 :
					this.keyCode = 104;
					break;
				case Canvas.KEY_NUM6 :
					this.keyCode = 101;
					break;
				case Canvas.KEY_NUM7 :
					this.keyCode = 207;
					break;
				case Canvas.KEY_NUM8 :
					this.keyCode = 103;
					break;
				case Canvas.KEY_NUM9 :
					this.keyCode = 209;
					break;
			}

			// The result is also stored in keyCode, which each key event overwrites.
			return this.keyCode;
		
	}


	protected void  pointerPressed(int x, int y)
	{
		// Unlike paint and setPaused, the key and pointer handlers do not check for a null
		// listener, so setListener must come first.
		gameListener.onPointerPressed(x,y);
	}

	protected void keyPressed(int key)
	{
		gameListener.keyDown(mapKey(key));
	}
 		
	protected void keyReleased(int key)
	{
		gameListener.keyUp(mapKey(key));
	}

	protected void keyRepeated(int key)
	{
		gameListener.keyRepeat(mapKey(key));
	}

	/**
	 * Forwards without a null check, like the key handlers.
	 */
	public void onCommand(int command, int param)
	{
		gameListener.onCommand(command,param);
	}
	public void setPaused(boolean flag)
	{
		if(gameListener != null) {
			gameListener.setPaused(flag);			
		}		
	}
	public void paint(Graphics g)
	{
		if(gameListener != null) {
			gameListener.render(g);
		}
	}

		/**
		 * These callbacks are empty, so calling them on the canvas has no effect; events reach the
		 * game through gameListener instead.
		 */
		public void keyDown(int k)
		{}
		
		public void keyUp(int k)
		{}

		public void keyRepeat(int k)
		{}

		public void onPointerPressed(int x, int y)
		{}

		public void reset() {}

		public void render(Graphics g) 
		{}

	/**
	 * Sounds get ids in load order starting at 0, and playTone uses those ids. The name gets
	 * ".ott" appended and is read as a Nokia tone.
	 */
	public void loadSound(String name)
	{
			byte[] data= Utils.loadResource(name+".ott");
			Sound snd= new Sound(data,Sound.FORMAT_TONE);
			sounds.addElement(snd);
	}

	public void playTone(int id,int repeat)	
		{	
			//	Allow music to play or stop		
		try {
			// This check comes before the id check, so clearing works with any id.
			if(repeat == -100000)
			{
				// -100000 removes all loaded sounds
				sounds.removeAllElements();
				return;
			}
			// Ids outside the loaded range and null entries are ignored. Any exception from play
			// or stop is printed with the id and repeat value.
			if(id < 0 || id >= this.sounds.size()) {
				return;
			}
			Sound snd=(Sound) this.sounds.elementAt(id);
			if(snd==null) {
				return;
			}
			if(repeat == -100001)
			{
				// signify stop sound with -100001
				snd.stop();
			}
			else {
				// Any other repeat value is passed unchanged to Sound.play as the loop count.
				snd.play(repeat);
			}
		}
		catch(Exception e)
		{
			System.out.println("tonestart error - id:"+id+" loop:"+repeat);
		}
	}
	/**
	 * Pauses the game whenever the canvas leaves the screen, for example when a showMessage alert
	 * replaces it. Nothing here unpauses the game when the canvas returns.
	 */
	protected void hideNotify()
	{
		if(gameListener != null) {
			gameListener.setPaused(true);			
		}						
	}

}
