/*
 * Holds a one-byte-per-cell maze, widened in place to an 82 by 82 grid walled round, with the turn
 * angle, the scroll position and a pending event code. Build it, call reset for the angle and the
 * rings' scroll, then call start to make the SphereGrid that project needs. An event stored by
 * setState stays readable through getEvent until it is set again.
 */
package com.zallania.mobile.games.rotosphere;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.DeviceInfo;
import com.zallania.mobile.games.common.GameController;

/**
 * Maze of 80x80 cells of 16 pixels, one byte a cell, kept in an 82x82 grid walled round and
 * turned by the player in 56 steps. Cells: 0 empty; 1 wall, 2 arrow, 3 exit, 4 spikes (solid,
 * drawn from bloc0..bloc3; touching the exit gives event 1, the spikes event 2); 5 magic, 6 curse,
 * 7 extra life, 8 points (options frames 0..3, taken away with events 3..6); 9 the ball's start.
 */
public final class Level {
    static final int SIZE = 82;
    byte[] map;
    private final byte steps;
    private final Vector tiles;
    private Image back;
    private final boolean monochrome;
    private SphereGrid grid = null;
    private byte state = 0;
    private int angle = 0;
    private int posX;
    private int posY;
    private final int half;
    final int width;
    final int height;
    final int originX;
    final int originY;

    public Level(byte steps, byte[] map, Vector tiles, Image back, boolean monochrome) {
        // Runs backward so the in-place copy never reads a cell it has already overwritten: row r,
        // column c reads raw index (r-1)*80+c-1, which is below its own index r*82+c, so (80,80)
        // at 6640 reads 6399. The array needs at least 6724 bytes.
        for (int i = SIZE * SIZE - 1; i >= 0; i--) {
            final int row = i / SIZE;
            final int col = i % SIZE;
            map[i] = (row == 0 || col == 0 || row == SIZE - 1 || col == SIZE - 1) ? 1 : map[(row - 1) * 80 + col - 1];
        }
        this.map = map;
        this.steps = steps;
        this.tiles = tiles;
        this.back = back;
        this.monochrome = monochrome;

        width = DeviceInfo.getInstance().getClampedWidth();
        height = DeviceInfo.getInstance().getClampedHeight();
        originX = (DeviceInfo.getInstance().getRawWidth() - width) >> 1;
        originY = (DeviceInfo.getInstance().getRawHeight() - height) >> 1;
        // For example, a 176 by 176 area gives 88 + 48 = 136, and start then builds a 272-pixel
        // grid.
        half = (Math.max(width, height) >> 1) + 48;
    }

    public final void reset(int angle, int scroll) {
        this.angle = angle;
        for (int i = 0; i < tiles.size(); i++) {
            ((TileRing) tiles.elementAt(i)).setScrollOffset(scroll);
        }
    }

    public final void start() {
        grid = new SphereGrid(steps, half << 1, half << 1);
    }

    public final void dispose() {
        grid = null;
        back = null;
    }

    public final SphereGrid getSphereGrid() {
        return grid;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final int getEvent() {
        return state;
    }

    public final void handleKey(int key) {
        if (key == GameController.KEY_LEFT) {
            // Adds steps-1 rather than subtracting 1 so the remainder stays non-negative: with 56
            // steps, 0 turns to 55.
            angle = (angle + steps - 1) % steps;
        } else if (key == GameController.KEY_RIGHT) {
            angle = (angle + 1) % steps;
        }
    }

    public final int getAngle() {
        return angle;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * grid is null until start is called. The offset from the position is rotated, then shifted so
     * the grid's centre meets the middle of the play area.
     */
    final Point3D project(int x, int y) {
        final Vector points = new Vector(1);
        points.addElement(new Point3D(x - posX, y - posY, 0));
        final Point3D p = (Point3D) grid.rotatePoints(points, angle).elementAt(0);
        p.x += (width >> 1) - half;
        p.y += (height >> 1) - half;
        return p;
    }

    public final void paint(Graphics g) {
        g.setClip(originX, originY, width, height);
        g.setColor(monochrome ? 0xFFFFFF : 0x102040);
        g.fillRect(originX, originY, width, height);
        if (back != null) {
            g.drawImage(back, originX + (width >> 1), originY + (height >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }

        final int centerX = posX + half;
        final int centerY = posY + half;
        // Counts the 16-pixel cells across the grid: half 136 gives 17, so 18 rows and 18 columns
        // from the position's cell are visited, and those off the map are skipped.
        final int last = (half << 1) >> 4;
        for (int row = (posY >> 4); row <= (posY >> 4) + last; row++) {
            for (int col = (posX >> 4); col <= (posX >> 4) + last; col++) {
                if (row < 0 || col < 0 || row >= SIZE || col >= SIZE) {
                    continue;
                }
                final int cell = map[row * SIZE + col];
                // Values 1 to 4 use rings 0 to 3, while 5 to 8 share ring 4, whose scroll offset
                // picks frame 0 to 3. Empty cells and the start marker 9 are not drawn.
                if (cell > 0 && cell < 9) {
                    final TileRing ring = (TileRing) tiles.elementAt(cell < 5 ? cell - 1 : 4);
                    if (cell >= 5) {
                        ring.setScrollOffset(cell - 5);
                    }
                    ring.drawTile((width >> 1) - 8, (height >> 1) - 8, angle, g,
                            centerX - (col << 4) - 8, centerY - (row << 4) - 8,
                            cell >= 5, (short) originX, (short) originY);
                }
            }
        }
    }
}
