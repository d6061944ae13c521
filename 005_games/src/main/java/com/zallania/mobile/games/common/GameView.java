package com.zallania.mobile.games.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Platform-neutral surface a controller draws on and drives; DeviceInfo picks the concrete class.
 */
public interface GameView {
	void start();

	void stop();
	
	void resume();

	void setController(GameController controller);

	Canvas getCanvas();

	int getScreenWidth();

	int getScreenHeight();
    
    void onVisibilityChanged(boolean hidden);
    
    void loadSound(MIDlet m, String sound_name, byte[] data_buffer,
			int sound_index) throws Exception;

    /**
     * BaseNokia passes the second argument to Sound.play as the number of times to play.
     */
    void playSound(int sound, int times);
}
