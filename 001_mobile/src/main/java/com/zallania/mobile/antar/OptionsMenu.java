/*
 * Menu whose entries are ids that index LABELS: the kind passed in picks a row of ENTRIES, moveUp
 * and moveDown wrap the highlighted index, and toggleOption returns the highlighted id. The sound
 * and motion flags are static, so both menu kinds read the same state. toggleOption only reports
 * an id and flips nothing, so a toggle must be called before the next paint shows the other label.
 */
package com.zallania.mobile.antar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu (kind 0) and in-game menu (kind 1), drawn in the play panel. Each entry gives an
 * action id; sound (1 on, 2 off) and motion (3 normal, 4 inverted) show their current state.
 */
public final class OptionsMenu {
	private static final String[] LABELS = { "Continue", "Sound: on", "Sound: off",
		"Motion: normal", "Motion: inverted", "Exit", "Story", "New game", "Main menu",
		"About", "Help" };
	/**
	 * Row 0 has eight entries and row 1 has five; ids 2 and 4 appear in neither row, because
	 * action derives them from 1 and 3.
	 */
	private static final int[][] ENTRIES = { { 0, 7, 1, 3, 6, 10, 9, 5 }, { 0, 1, 3, 8, 5 } };

	private static boolean soundOn = true;
	private static boolean motionNormal = true;

	private final int[] entries;
	private int selected;
	private Font font;

	public OptionsMenu(int kind) {
		entries = ENTRIES[kind];
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void toggleSound() {
		soundOn = !soundOn;
	}

	public static boolean isMotionNormal() {
		return motionNormal;
	}

	public static void toggleMotion() {
		motionNormal = !motionNormal;
	}

	public void moveUp() {
		// Adding length - 1 instead of subtracting 1 keeps the value non-negative: with five
		// entries and index 0, (0 + 4) % 5 = 4, the last entry.
		selected = (selected + entries.length - 1) % entries.length;
	}

	public void moveDown() {
		selected = (selected + 1) % entries.length;
	}

	/**
	 * The action id of the highlighted entry.
	 */
	public int toggleOption() {
		return action(selected);
	}

	private int action(int i) {
		int id = entries[i];
		// The stored id is only the on or normal form, and the flags choose which label and action
		// to show.
		if (id == 1 && !soundOn)
			return 2;
		if (id == 3 && !motionNormal)
			return 4;
		return id;
	}

	public void paint(Graphics g) {
		DeviceService device = DeviceService.getInstance();
		int x = device.getPanelX();
		int lineHeight = font.getHeight() + 1;
		int height = entries.length * lineHeight + 8;
		// Centres the box in the panel: with a 12-pixel font, lineHeight is 13, five entries give
		// a height of 5 * 13 + 8 = 73, and (128 - 73) / 2 = 27 pixels from the panel top.
		int y = device.getPanelY() + (128 - height) / 2;
		g.setClip(x, y, 128, height);
		g.setColor(0x00, 0x5d, 0x76);
		g.fillRect(x, y, 128, height);
		g.setFont(font);
		for (int i = 0; i < entries.length; i++) {
			int top = y + 4 + i * lineHeight;
			if (i == selected) {
				g.setColor(0x00, 0xa4, 0xda);
				g.fillRect(x + 4, top, 120, lineHeight);
			}
			g.setColor(0xff, 0xff, 0xff);
			g.drawString(LABELS[action(i)], x + 64, top, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void release() {
		font = null;
	}
}
