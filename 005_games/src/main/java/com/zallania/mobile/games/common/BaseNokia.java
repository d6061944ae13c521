/*
 * Adapts a FullCanvas from the com.nokia.mid classes to the GameView interface, so that a
 * GameController can drive a game through it. The canvas passes platform callbacks on to the
 * controller: paint calls, visibility changes from showNotify and hideNotify, and key events
 * translated into the controller's KEY_ constants. setController must run before any of the
 * forwarding methods, because each of them dereferences controller. Sounds sit in a Vector, and a
 * sound's position there is its index, so loadSound has to be called with indexes 0, 1, 2 in that
 * order for playSound to find them.
 */
package com.zallania.mobile.games.common;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class BaseNokia extends FullCanvas implements GameView {
	private GameController controller;
	/**
	 * Loaded Sound objects; a sound's position in this vector is the index that playSound uses.
	 */
	private final Vector sounds = new Vector();
    
	
	/**
	 * The platform calls this when the canvas leaves the screen, so it sends hidden=true;
	 * showNotify below sends false.
	 */
	public void hideNotify() {
		controller.onVisibilityChanged(true);
	}
	
	public void showNotify() {
		controller.onVisibilityChanged(false);
	}

	public void setController(GameController controller) {
		this.controller = controller;
        // Gives the controller a reference back to this view.
        this.controller.setView(this);
	}
	
	public int getScreenWidth() {
		return getWidth();
	}
	
	public int getScreenHeight() {
		return getHeight();
	}
	
	public Canvas getCanvas() {
		return this;
	}
    
    /**
     * Empty: visibility reaches the controller through hideNotify and showNotify instead.
     */
    public void onVisibilityChanged(boolean hidden) {
    }	

	/**
	 * load runs before startRunning, so its resources exist before the game runs. If load throws,
	 * startRunning is skipped, and any exception is only printed.
	 */
	public void start() {
		try {
			this.controller.load();
			this.controller.startRunning();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void stop() {
    	this.controller.release();		
	}

    public void resume() {
    	this.controller.onShow();
    }



    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#paint
     */
	public void paint(Graphics g) {
		controller.paint(g);
	}



	/**
	 * Every key release sends the single KEY_RELEASED id, and the key code is dropped.
	 */
	public void keyReleased(int keyCode) {
		controller.handleKey(GameController.KEY_RELEASED);
	}

    /*
	 * (non-Javadoc)
     * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed
     */
	public void keyPressed(int keyCode) {
		// menu keys - return to main menu
		if (keyCode == -6)
			controller.handleKey(GameController.KEY_MENU);
		else {
			// Other keys are mapped through getGameAction, so the device's own key assignment
			// decides which key is UP, FIRE and so on. Keys with none of these five actions are
			// ignored.
			switch (getGameAction(keyCode)) {
			case UP:
				controller.handleKey(GameController.KEY_UP);
				break;
			case DOWN:
				controller.handleKey(GameController.KEY_DOWN);
				break;
			case LEFT:
				controller.handleKey(GameController.KEY_LEFT);
				break;
			case RIGHT:
				controller.handleKey(GameController.KEY_RIGHT);
				break;
			case FIRE:
				controller.handleKey(GameController.KEY_FIRE);
				break;
			}
		}
	}
    
    

    public void loadSound(MIDlet m, String sound_name, byte[] data_buffer, int sound_index) throws Exception {
        // Returns when a sound already occupies this index, so repeated calls do nothing. For
        // example, with 2 sounds loaded, index 1 returns here while index 2 loads.
        if (sounds.size() >= sound_index + 1) return;
        
    	// The resource is looked up as the name plus ".ott", relative to the MIDlet's class.
    	DataInputStream dis = new DataInputStream(m.getClass().getResourceAsStream(sound_name + ".ott"));
        // Reads until the tone ends or data_buffer is full, so a longer resource is cut off at the
        // buffer size.
        int read = 0, n;
        while (read < data_buffer.length && (n = dis.read(data_buffer, read, data_buffer.length - read)) > 0)
            read += n;
		// Copies only the bytes read, so the Sound gets an array of exact length and the shared
		// buffer can be refilled for the next sound.
		byte[] soundData = new byte[read];
		System.arraycopy(data_buffer, 0, soundData, 0, soundData.length);
        Sound sound = new Sound(soundData, Sound.FORMAT_TONE);
        dis.close();
        sounds.addElement(sound);
    }
    
    
    public void playSound(int sound_index, int times) {
        // Indexes beyond the loaded sounds are ignored.
        if (sound_index >= sounds.size()) return;
        Sound sound = (Sound) sounds.elementAt(sound_index);
        sound.play(times);
        // Index 1 also vibrates for 1000 ms. A failing vibration call is swallowed, so the sound
        // still plays.
        if (sound_index == 1)
            try {
                DeviceControl.startVibra(1,1000);
            }
            catch (Exception e) {}
    }      
}
