package com.zallania.mobile.games.rotosphere;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.DeviceInfo;

/**
 * Ring of animated tiles that compose the sphere surface.
 */
public final class TileRing {
    /**
     * Also the frame count of the animation; frame indices wrap modulo this value.
     */
    private final byte tileCount;
    private Vector points;
    private Image tileImage;
    private int startOffset = 0;
    private int scrollOffset = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int sinCache; // cached sine table value for cachedIndex
    private int cosCache; // cached cosine table value for cachedIndex
    private int cachedIndex = -1;
    private short outlineWidth = 0;
    private int imageWidth;
    /**
     * Zero when the image is narrower than 16 pixels, which would make the multi-row path divide
     * by zero.
     */
    private final byte tilesPerRow; // number of tiles on a single row of the image

    /**
     * Creates a ring of animated tiles taken from a sheet of 16x16 frames.
     */
    public TileRing(byte tileCount, Image tileImage, int startOffset,
                    boolean outlined) {
        this.tileCount = tileCount;
        this.tileImage = tileImage;
        this.startOffset = startOffset;
        points = new Vector(tileCount);

        // Clamped size bounds the visibility test in drawTile, not the raw canvas size.
        screenWidth = DeviceInfo.getInstance().getClampedWidth();
        screenHeight = DeviceInfo.getInstance().getClampedHeight();

        if (outlined) {
            // One extra pixel widens the clip so the outline on the tile's right and bottom edges
            // is not cut off.
            outlineWidth = 1;
        }

        // store the image width to avoid getting it each time
        imageWidth = tileImage.getWidth();

        // frames are 16 pixels wide
        tilesPerRow = (byte) (tileImage.getWidth() / 16);
    }

    public final void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    // draws a tile animation frame to the screen
    public final void drawTile(int cameraXOffset, int cameraYOffset,
                               int angleIndex, Graphics g,
                               int pointX, int pointY,
                               boolean drawTemp,
                               short originX,
                               short originY) {
        // cache sin and cos values (since multiple tiles will be in phase)
        if (cachedIndex != angleIndex) {
            // The cache holds only one angle, so alternating angles between calls reloads both
            // tables every time.
            cachedIndex = angleIndex;
            sinCache = SphereGrid.sinTable[cachedIndex];
            cosCache = SphereGrid.cosTable[cachedIndex];
        }

        // rotate the point and translate it by the camera offset
        int cX = cameraXOffset + ((-cosCache * pointX + sinCache * pointY) >> 10);
        // Products are scaled by 1024, so shifting right by 10 returns to pixels; e.g. cos 1024,
        // point (10, 0) gives cX = offset - 10.
        int cY = cameraYOffset + ((-sinCache * pointX - cosCache * pointY) >> 10);

        // find the frame index to draw for this angle
        if (drawTemp) {
            // Forces frame 0 whatever the angle.
            angleIndex = 0; // temporary front tile
        } else if (angleIndex > 0) {
            // invert the index if pointing left
            angleIndex = tileCount - angleIndex;
        }

        // don't draw outside the container
        if (((cX + 12) >= 0) && ((cY + 12) >= 0)) {
            // A tile may start up to 12 pixels left of or above the origin and still be drawn
            // partly.
            if ((cX < screenWidth) && (cY < screenHeight)) {
                // The clip is exactly one frame, so drawing the whole sheet shifted left shows
                // only the chosen frame.
                g.setClip(
                        originX + cX,
                        originY + cY,
                        16 + outlineWidth,
                        16 + outlineWidth);

                // all frames are on a single row
                if (tilesPerRow == tileCount) {
                    // Single row: the sheet is shifted by 16 pixels per frame, wrapping at the
                    // image width.
                    g.drawImage(tileImage,
                            originX + cX -
                                    ((scrollOffset * 16 + angleIndex * 16) %
                                            imageWidth),
                            originY + cY,
                            0);
                } else {
                    // Multi-row: e.g. index 9 with 4 tiles per row is column 1, row 2, drawn
                    // shifted by 16 and 32 pixels.
                    final int index = (scrollOffset + angleIndex) % tileCount;
                    final int x = index % tilesPerRow;    // column
                    final int y = index / tilesPerRow;    // row

                    g.drawImage(tileImage,
                            originX + cX - (x << 4),
                            originY + cY - (y << 4),
                            0);
                }
            }
        }
    }
}
