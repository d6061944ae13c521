package com.zallania.mobile.antar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A looping animation at a map position; its frames lie side by side in one image.
 */
public final class AnimatedImage {
	private Image image;
	private final int x, y, width, height;
	private int frame;

	public AnimatedImage(String path, int x, int y, int width, int height) throws Exception {
		image = ResourceCache.getInstance().loadImage(path);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void nextFrame() {
		if (image != null)
			frame = (frame + 1) % (image.getWidth() / width);
	}

	/**
	 * Draws the frame at its map position scrolled by (offsetX, offsetY) into the panel.
	 */
	public void draw(Graphics g, int offsetX, int offsetY) {
		if (image == null)
			return;
		DeviceService device = DeviceService.getInstance();
		int sx = device.getPanelX() + x - offsetX;
		int sy = device.getPanelY() + y - offsetY;
		device.drawBox(g, sx, sy, width, height);
		g.drawImage(image, sx - frame * width, sy, 0);
	}

	public void release() {
		image = null;
	}
}
