package com.zallania.mobile.antar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This scorePanel shows the gems, hits and timer of the game.
 */
public final class ScorePanel {

	/**
	 * Hold the score panel image.
	 */
	private Image icon;
	
	private int gems;
	private int hits;
	private long timer;
	private final int originY;
	private final int originX;
	private final Font font;
	
	/**
	 * Creates a new panel for the game score.
	 */
	public ScorePanel() throws Exception {
		icon = ResourceCache.getInstance().loadImage("/rp.png");
		originX = DeviceService.getInstance().getPanelX();
		originY = DeviceService.getInstance().getPanelY();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}
	
	/**
	 * Clears the icon as we will not need it from now on.
	 */
	public final void releaseIcon() {
		icon = null;
	}
	
	/**
	 * Resets hits to zero.
	 */
	public final void resetHits() {
		hits = 0;
	}
	
	/**
	 * Sets the gems in this scorePanel.
	 */
	public final void setGems(int gems) {
		this.gems = gems;
	}
	
	/**
	 * Sets the hits in this scorePanel.
	 */
	public final void setHits(int hits) {
		this.hits = hits;
	}
	
	/**
	 * Sets the timer for the level.
	 */
	public final void setTimer(long timer) {
		this.timer = timer;
	}
	
	/**
	 * Paint the panel into the given graphics primitive.
	 */
	public final void paint(Graphics graphics) {
		// Drawing is clipped to the 128x128 panel at the device's panel position.
		graphics.setClip(originX, originY, 128, 128);
		// The icon must not be drawn after releaseIcon() has cleared it.
		graphics.drawImage(icon, originX, originY, Graphics.TOP | Graphics.LEFT);
		graphics.setFont(font);
		graphics.setColor(0xff, 0xff, 0xff);
		graphics.drawString(String.valueOf(gems), originX + 20, originY + 32, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(hits), originX + 100, originY + 32, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(String.valueOf(timer), originX + 50, originY + 113, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Removes a "hit" point and adds it as a "gem".
	 * 
	 * Returns true if we removed a "point".
	 */
	public final boolean convertHitToGem() {
		if(hits > 0) {
			hits--;
			gems++;
			// Each conversion moves the timer by 500, in the opposite direction to the hits count.
			// The timer can go below zero.
			timer -= 500;
			return true;
		}
		return false;
	}
	
	/**
	 * Removes a "gem" and adds it as a "hit" point.
	 * 
	 * Returns true if we removed a "point".
	 */
	public final boolean convertGemToHit() {
		// Nothing changes when there are no gems, so gems never goes negative here.
		if(gems > 0) {
			gems--;
			hits++;
			timer += 500;
			return true;
		}
		return false;
	}
}
