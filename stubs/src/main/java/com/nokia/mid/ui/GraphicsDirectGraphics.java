/*
 * Part of the Nokia UI stand-in: DirectGraphics over a MIDP Graphics. Pixels are drawn with
 * drawRGB and read back from the image behind the Graphics, which MicroEmulator exposes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class GraphicsDirectGraphics implements DirectGraphics {
    private final Graphics g;

    GraphicsDirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            transform = (manipulation & FLIP_VERTICAL) != 0 ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
        } else if ((manipulation & FLIP_VERTICAL) != 0) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        // MicroEmulator's drawRGB writes straight into the image, ignoring clip and translation
        // (and throwing outside it), so the area is clipped and translated here.
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int w = Math.min(x + width, g.getClipX() + g.getClipWidth()) - left;
        int h = Math.min(y + height, g.getClipY() + g.getClipHeight()) - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        offset += (top - y) * scanlength + left - x;
        int[] rgb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = pixels[offset + row * scanlength + col];
                int alpha = format == TYPE_USHORT_4444_ARGB ? (p >> 12) & 0xF : 0xF;
                rgb[row * w + col] = nibble(alpha) << 24 | nibble(p >> 8) << 16 | nibble(p >> 4) << 8 | nibble(p);
            }
        }
        g.drawRGB(rgb, 0, w, left + g.getTranslateX(), top + g.getTranslateY(), w, h, transparency);
    }

    public void getPixels(short[] pixels, int offset, int scanlength,
                          int x, int y, int width, int height, int format) {
        int[] rgb = new int[width * height];
        // The image is reached by name: in the emulator's window this class is loaded by the
        // MIDlet's class loader, which has its own copy of MicroEmulator's DisplayGraphics.
        Image screen;
        try {
            screen = (Image) g.getClass().getMethod("getImage").invoke(g);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        screen.getRGB(rgb, 0, width,
                x + g.getTranslateX(), y + g.getTranslateY(), width, height);
        int alpha = format == TYPE_USHORT_4444_ARGB ? 0xF000 : 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = rgb[row * width + col];
                pixels[offset + row * scanlength + col] =
                        (short) (alpha | (c >> 12) & 0xF00 | (c >> 8) & 0xF0 | (c >> 4) & 0xF);
            }
        }
    }

    private static int nibble(int v) {
        return (v & 0xF) * 0x11;
    }
}
