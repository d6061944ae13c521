/*
 * Keeps a list of animated images and, on its own minimum-priority thread, advances each one a
 * frame every 200 ms. drawAll paints them; stop ends the thread by clearing its field, then
 * releases and drops the list.
 */
package com.zallania.mobile.antar;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteUpdater implements Runnable {

	private Vector updaters;
	private Thread thread;
	
	public SpriteUpdater() {
		updaters = new Vector();
	}
	
	public synchronized void releaseAll() {
		int size = updaters.size();
		
		for (int i = 0; i < size; i++) {
			((AnimatedImage)updaters.elementAt(i)).release();
		}
		
		updaters.removeAllElements();
	}
	
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			
			thread.start();
		}
	}
	
	public synchronized void stop() {
		thread = null;
		releaseAll();
		
		updaters = null;
	}
	
	public void drawAll(Graphics g, int modX, int modY) {
		int size = updaters.size();
		
		for (int i = 0; i < size; i++) {
			((AnimatedImage)updaters.elementAt(i)).draw(g, modX, modY);
		}
	}
	
	public void run() {
		Thread currentThread = Thread.currentThread();
		
		// Runs only while the thread field still names this thread; both stop and an interrupt
		// clear it.
		while (thread == currentThread) {
			try {
				// Steps under the lock that stop and releaseAll take, so the list is not emptied
				// mid-step.
				synchronized (this) {
					// Rechecked inside the lock so the step does nothing once stop has run,
					// because stop nulls the list.
					int size = thread == currentThread ? updaters.size() : 0;
					
					for (int i = 0; i < size; i++) {
						((AnimatedImage)updaters.elementAt(i)).nextFrame();
					}
				}
				
				Thread.sleep(200);
			}
			catch (InterruptedException e) { thread = null; }
		}
	}
	
	public void add(AnimatedImage animatedImage) {
		updaters.addElement(animatedImage);
	}
}
