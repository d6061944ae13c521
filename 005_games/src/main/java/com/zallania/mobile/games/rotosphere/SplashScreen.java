/*
 * Acts as the GameController for the opening splash. It shows a logo, switches to a title image
 * after two seconds, and then shrinks eight black bars in steps of 5 percent to reveal the title.
 * startRunning starts a background thread that repaints every 30 ms and shows the main menu after
 * twelve seconds, unless release has cleared the thread first. Once the title is loaded, keys
 * either skip to the menu or, when they follow cheatSequence, turn on cheat mode in the midlet.
 */
package com.zallania.mobile.games.rotosphere;

import com.zallania.mobile.games.common.GameController;
import com.zallania.mobile.games.common.DeviceInfo;
import com.zallania.mobile.games.common.GameView;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameController, Runnable {
	private Image logo = null;
    private int screenWidth;
    private int screenHeight;
    private GameView view;
	private RotoSphereMidlet midlet;	
	/**
	 * -1 means the bars have not started; paint draws bars only for values 0 to 99.
	 */
	private int progress = -1;
	private Thread thread = null;
	private byte titleLoaded = 0;
	final byte[] cheatSequence = { KEY_UP, KEY_UP, 
			KEY_DOWN, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_LEFT, KEY_RIGHT};
	private byte cheatIndex = 0;
	private boolean cheatMode = false;
	
	public SplashScreen(RotoSphereMidlet midlet) {
		this.midlet = midlet;
		titleLoaded = 0;
	}

	
	public final void load() throws Exception {
		// Uses the raw size, so the splash fills the whole screen rather than the 176-pixel area.
		screenWidth = DeviceInfo.getInstance().getRawWidth();
		screenHeight = DeviceInfo.getInstance().getRawHeight();

        logo = Image.createImage("/logo.png");
		progress = -1;
	}

	public final void startRunning() {
		if (thread == null) {}
        thread = new Thread(this);
        thread.start();
	}

	public void onVisibilityChanged(boolean hidden) {
	}

	/**
	 * Clearing thread is the stop signal: run exits at its next check, because thread no longer
	 * equals the running thread.
	 */
	public final void release() {
		logo = null;
		view = null;
		thread = null;
		System.gc();
	}

	public final void onShow() {
		
	}

	
	public final void run() {
		long time = System.currentTimeMillis();
		// Kept here, as release() clears view while this loop may be past its check.
		Canvas canvas = (Canvas)view;
        int inc;

		// The loop ends when release clears thread or after twelve seconds.
		while (thread == Thread.currentThread()) {
			// For the first two seconds only the logo shows. After that the title replaces it
			// once, and progress climbs 0, 5, ... 100 over 20 frames, about 0.6 s at 30 ms each.
			if (System.currentTimeMillis() - time > 2000) {
				if (titleLoaded == 0) {
					try {
						// The logo is dropped and collected before the title is decoded, so the
						// old image can be freed first.
						logo = null;
						System.gc();
						logo = Image.createImage("/rotosphere_title.png");
						titleLoaded = 1;
					} catch (Exception e) {}
				}

                inc = 5;

				if (progress == -1) progress = 0;

				if (progress < 100) {
					progress += inc;
				}
			}

			if (System.currentTimeMillis() - time > 12000) break;			

			canvas.repaint();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			} 
		}
		// After release() the key that released the splash has shown the menu already.
		if (thread == Thread.currentThread()) midlet.showMenu();
	}

	
	public final void handleKey(int keyId) {
		// Run cheat mode?
		if (titleLoaded == 0) return;
		if (keyId == KEY_MENU) {
			release();
			midlet.showMenu();
			return;
		}
		
		// Each key matching the next step advances cheatIndex. Once all eight have matched, the
		// next key event sets cheat mode, which is usually the release of the eighth key. A wrong
		// press ends the splash only within the first four steps, and release events never end it.
		if (cheatIndex == cheatSequence.length) {
			cheatMode = true;
			midlet.enableCheatMode();
		} else if (keyId == cheatSequence[cheatIndex]) {
				cheatIndex++;
		} else if (cheatIndex >= 4 || keyId == KEY_RELEASED) {
		} else {
			release();
			midlet.showMenu();
		}
	}

	public final void paint(Graphics g) {
		// Draws nothing before load sets the logo, or while the title image is being swapped in.
		if (g == null || logo == null) return;

		// Eight bars, each screenWidth/8 wide. For example, at width 176 and progress 40, each
		// 22-pixel slot gets a black bar 22*60/100 = 13 pixels wide.
		int barWidth = screenWidth >> 3;
		int left = 0, top = 0;

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		left = (screenWidth - logo.getWidth()) >> 1;
		top = (screenHeight - logo.getHeight()) >> 1;
		g.drawImage(logo, left, top, 0);

		if (progress >= 0 && progress < 100) {
			g.setColor(0);
			for (int i = 0; i < 8; i++) {
				g.fillRect(i * barWidth, 0, barWidth
						* (100 - progress) / 100, screenHeight);
			}
		}

		if (cheatMode) {
			g.setColor(0xffffff);
			g.drawString("CheatMode!", 0, 0, 0);
		}
	}

    /**
     * Ignored; the splash takes its size from DeviceInfo in load.
     */
    public final void setScreenSize(int width, int height) {}
    
    public final void setView(GameView gameView) {
    	this.view = gameView;
    }
}
