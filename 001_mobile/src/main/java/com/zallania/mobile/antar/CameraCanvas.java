/*
 * Shows a full-screen splash of a logo and runs its own animation thread. The constructor hands
 * the screen size to DeviceService, loads the logo and starts the thread, which repaints about
 * every 5 ms. The first key press makes 2-pixel columns of the logo slide down by random amounts.
 * A second key press, or six seconds after a press, ends the loop. The thread then frees its
 * images and calls the midlet's showMenu.
 */
package com.zallania.mobile.antar;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CameraCanvas extends FullCanvas implements Runnable {
	private int width;
	private int height;
	private Thread thread;
	private Image logo;
	private int columns;
	private int[] columnOffsets;
	private AntarMidlet parent;
	private int state;
	private long lastkey;
	private DeviceService ds;
		
	public CameraCanvas(AntarMidlet midlet) {
		try {
			parent = midlet;
			width = getWidth();
			height = getHeight();
			// Each column is 2 px wide, so a 176 px screen gives 88 columns.
			columns = width/2;
			DeviceService.configure(width, height);
			ds = DeviceService.getInstance();
			logo = Image.createImage("/camfun.png");
			columnOffsets = new int[width/2];
			thread = new Thread(this);
			thread.start();
			state = 0;
		}
		catch (Exception e) {
			stop();
		}
	}
		
	/**
	 * Clearing thread makes the run loop's identity check fail, which ends it on the next pass.
	 */
	public final void stop() {
		thread = null;
	}
		
	public final void run() {
		while (Thread.currentThread() == thread) {
	    	try {
	    		repaint();
	    		serviceRepaints();
				if (state == 1) {
					for (int x = 0; x < columns; x++) {
						// Each column's offset grows by a different random step on each frame, so
						// the logo breaks apart unevenly.
						int offset = ds.getRandom() % 10;
						columnOffsets[x] += offset;
					}
					if (System.currentTimeMillis()-lastkey > 6000){
						thread = null;
					}
				}
				if (state > 1)
					thread = null;
				Thread.sleep(5);
			}
	    	catch (InterruptedException ie) {
				thread = null;
			}
		}

		// This runs on the splash thread after the loop, so the menu is shown from here.
		logo = null;
		columnOffsets = null;
		parent.showMenu();
	}
		
	public final void paint(Graphics g) {
		g.setColor(0, 70, 159);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < columns; i++) {
			// The clip exposes only the 2 px strip at x = i*2. Drawing the logo at x 0 makes that
			// strip show the matching slice, shifted down by the column's offset.
			g.setClip(i*2,columnOffsets[i],2,height);
			g.drawImage(logo, 0, columnOffsets[i], Graphics.LEFT | Graphics.TOP);
		}		
	}
	public void keyPressed(int keyCode){
		state ++;
		lastkey = System.currentTimeMillis();
	}	
}
