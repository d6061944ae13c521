/*
 * Renders a string onto a new 128x128 image using the bitmap font strip typo.png. Each character
 * is mapped to a glyph index c - 32 whose glyph sits 12 px further down the strip. The cursor
 * advances by that glyph's entry in charWidths. '~' forces a new line, and text wraps past x 124.
 * getTextHeight reports the height of the most recent render, so it must be called right after
 * renderMessage.
 */
package com.zallania.mobile.antar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	private final int lineHeight;
	private final int letterHeight;
	private Image fontImg;
	private int linesTotal;
	static final byte[] charWidths = {4, 5, 5, 7, 7, 8, 7, 4, 5, 5, 7, 7, 4, 5, 3, 6, 7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 3, 4, 7, 5, 7, 6, 8, 7, 7, 7, 7, 7, 7, 7, 7, 5, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 6, 4, 7, 8, 4, 7, 7, 7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 7, 7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 5, 8, 5, 6, 8};
	
	public TextRenderer() throws Exception{
		lineHeight = 12;
		letterHeight = 8;
		fontImg = ResourceCache.getInstance().loadImage("/typo.png");
	}
		
	public final void dispose(){
		fontImg =null;
	}
	
	public final Image renderMessage(String message, int bkColor) {
		try{
			Image img = Image.createImage(128,128);
			Graphics g = img.getGraphics();
			g.setClip(0,0,128,128);
			g.setColor(bkColor);
			g.fillRect(0,0,128,128);

			int msg_len = message.length();
			// Starting at 1 leaves a blank line above the text, so text begins at y = 12.
			linesTotal = 1;
			int textOff = 4;
			int i = 0;
			while (i < msg_len) {
				char c = message.charAt(i++);
				if (c == 252)// ü
					c = '#';
				if (c == 246)// ö
					c = '$';
				if (c == 228)// ä
					c = '%';
				if (c < 32 || c > 127)// restricted symbols
					continue;
				if (textOff == 4 && c == 32)// no spaces at begin of lines
					continue;
				if (c == 126) {
					linesTotal++;
					textOff = 4;
					continue;
				}

				// The clip is letterHeight (8 px) wide and one line tall. The strip is shifted up
				// by code * 12 so only that glyph shows. For example, 'A' (65) gives code 33 and
				// an upward shift of 396 px.
				g.setClip(textOff, linesTotal * lineHeight,letterHeight, lineHeight);
				int code = (int)c;
				code -=32;
				g
						.drawImage(fontImg, textOff, linesTotal * lineHeight
								- code * lineHeight, Graphics.LEFT
								| Graphics.TOP);
				textOff += charWidths[code];
				// The wrap happens after the glyph that crosses 124, so that glyph stays on the
				// current line.
				if (textOff > 124) {
					textOff = 4;
					linesTotal++;
					continue;
				}

			}
			// Two extra lines pad the height. For example, one line of text reports 36 px.
			linesTotal += 2;
			return img;
		}
		catch(Exception e){
			// Any failure returns null instead of an image.
			return null;
		}
	}

	public final int getTextHeight() {
		return linesTotal * lineHeight;
	}
}
