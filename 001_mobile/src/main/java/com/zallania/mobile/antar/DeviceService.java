package com.zallania.mobile.antar;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Device singleton: screen size, the position of the 128x128 play panel, random numbers, a sine
 * table, clipping to the panel and the tunes, played as tones.
 */
public final class DeviceService implements Runnable {
	/**
	 * sin of 0..359 degrees times 1024.
	 */
	public static final int[] sineTable = new int[360];

	/**
	 * Tunes by sound id as pairs of note (60 = middle C) and length in ms: 0 intro, 1 game,
	 * 2 win, 3 caught, 4 warning.
	 */
	private static final int[][] TUNES = {
		{ 60, 200, 64, 200, 67, 200, 72, 400 },
		{ 67, 150, 64, 150, 60, 300 },
		{ 72, 150, 76, 150, 79, 150, 84, 400 },
		{ 67, 200, 63, 200, 60, 400 },
		{ 84, 100, 84, 100 }
	};

	private static DeviceService instance;

	private final int width, height;
	private final Random random = new Random();
	private boolean muted;
	private int[] tune;
	private int note;
	private Thread player;

	static {
		for (int i = 0; i < 360; i++)
			sineTable[i] = (int) (Math.sin(Math.toRadians(i)) * 1024);
	}

	private DeviceService(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static void configure(int width, int height) {
		instance = new DeviceService(width, height);
	}

	public static DeviceService getInstance() {
		return instance;
	}

	public static DeviceService getDevice() {
		return getInstance();
	}

	public static void shutdown() {
		if (instance != null)
			instance.play(-1);
		instance = null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The panel lies where the hole of /inter.png is, in the 176x208 layout of the HUD.
	 */
	public int getOriginX() {
		return 24;
	}

	public int getOriginY() {
		return 40;
	}

	public int getPanelX() {
		return getOriginX();
	}

	public int getPanelY() {
		return getOriginY();
	}

	public int getBaseX() {
		return getOriginX();
	}

	public int getBaseY() {
		return getOriginY();
	}

	public int getRandom() {
		return random.nextInt();
	}

	public int nextRandom() {
		return getRandom();
	}

	/**
	 * Clips to the cell (x, y, w, h) within the panel.
	 */
	public void drawSprite(Graphics g, int x, int y, int w, int h) {
		g.setClip(getOriginX(), getOriginY(), 128, 128);
		g.clipRect(x, y, w, h);
	}

	public void drawBox(Graphics g, int x, int y, int w, int h) {
		drawSprite(g, x, y, w, h);
	}

	/**
	 * Starts tune id in place of the one playing; -1 stops it.
	 */
	public synchronized void play(int id) {
		tune = (id < 0 || muted) ? null : TUNES[id];
		note = 0;
		if (tune != null && player == null) {
			player = new Thread(this);
			player.start();
		}
	}

	public void playSound(int id) {
		play(id);
	}

	public void setMode(int id) {
		play(id);
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void setEnabled(boolean enabled) {
		setMuted(!enabled);
	}

	public void run() {
		while (true) {
			int key, length;
			synchronized (this) {
				if (tune == null || note >= tune.length) {
					tune = null;
					player = null;
					return;
				}
				key = tune[note];
				length = tune[note + 1];
				note += 2;
			}
			long start = System.currentTimeMillis();
			try {
				Manager.playTone(key, length, 80);
				// playTone may return before the tone ends
				long left = length - (System.currentTimeMillis() - start);
				if (left > 0)
					Thread.sleep(left);
			} catch (Exception e) {
			}
		}
	}
}
