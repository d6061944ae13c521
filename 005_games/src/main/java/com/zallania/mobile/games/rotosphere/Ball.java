/*
 * Simulates a ball in the level's cell map, with gravity turned by the level angle. Positions are
 * kept in 1/256 pixel, and a cell is 16 pixels, so shifting a position right by 12 gives its cell.
 * The constructor takes the start from a cell holding 9. Each tick, update() adds gravity, caps
 * speed by mode, applies ground friction, counts down a timed mode and moves the ghosts. step()
 * moves along each axis separately, undoing any move that hits a solid cell. A landing found by
 * step() sets `landed`, which the next update() turns into `grounded`, and handleKey needs
 * `grounded` to jump. Events go to the level only while it has none pending, so the first event
 * raised wins.
 */
package com.zallania.mobile.games.rotosphere;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.GameController;

/**
 * The ball: falls towards the bottom of the turned screen, in fixed point of 1/256 pixel, and
 * raises the level's events on the cells it meets. Three ghosts come for it when time runs low.
 */
public final class Ball {
    /**
     * Added each tick as table value * GRAVITY >> 10. With a table value of 1024 that adds 48, so
     * from rest the normal cap of 768 is reached in 16 ticks.
     */
    private static final int GRAVITY = 48;
    private static final int JUMP = 768;
    /**
     * Indexed by mode.
     */
    private static final int[] MAX_SPEED = {768, 256, 1280}; // normal, cursed, magic
    private final Level level;
    private final Image image;
    private final Image ghost;
    private int x;
    private int y;
    private int vx = 0;
    private int vy = 0;
    /**
     * Set by step() on a landing and consumed by the next update().
     */
    private boolean landed = false;
    private boolean grounded = false;
    private int mode = 0;
    private int modeTicks = 0;
    private boolean safe = false;
    private int timeLeft = 180;
    /**
     * Null until spawned. Holds x,y pairs in pixels for the three ghosts.
     */
    private int[] ghosts = null;

    public Ball(Level level, Image image, Image ghost, boolean monochrome, boolean clipBug) {
        this.level = level;
        this.image = image;
        this.ghost = ghost;
        // Each cell holding 9 is cleared, and the last one found sets the start. If there is none,
        // x and y stay 0. For example, index SIZE + 2 gives column 2, row 1, so x = (32 + 8) << 8,
        // the centre of that cell.
        for (int i = 0; i < level.map.length; i++) {
            if (level.map[i] == 9) {
                level.map[i] = 0;
                x = ((i % Level.SIZE << 4) + 8) << 8;
                y = ((i / Level.SIZE << 4) + 8) << 8;
            }
        }
    }

    /**
     * Cheat mode: the ghosts never catch this ball.
     */
    public final void makeSafe() {
        safe = true;
    }

    public final void step() {
        // Only a tenth of the velocity is applied per step. Moving x and y separately lets the
        // ball slide along a wall when only one axis is blocked.
        x += vx / 10;
        if (blocked()) {
            x -= vx / 10;
            // A landing is counted only when the blocked velocity has the same sign as gravity's
            // component on that axis, so a hit against the ceiling does not count.
            landed |= vx * SphereGrid.sinTable[level.getAngle()] > 0;
            vx = 0;
        }
        y += vy / 10;
        if (blocked()) {
            y -= vy / 10;
            landed |= vy * SphereGrid.cosTable[level.getAngle()] > 0;
            vy = 0;
        }
        // The cell under the ball's centre.
        final int i = (y >> 12) * Level.SIZE + (x >> 12);
        // Cells 5 to 8 raise states 3 to 6 and are cleared. If an event is pending they stay in
        // place for a later pass.
        if (level.map[i] >= 5 && level.map[i] <= 8 && level.getEvent() == 0) {
            level.setState((byte) (level.map[i] - 2));
            level.map[i] = 0;
        }
    }

    /**
     * Tests a 12 x 12 pixel box centred on the ball against cells 1 to 4. Cells 3 and 4 also raise
     * events 1 and 2. For example, a ball at pixel x 40 has left = 34, and columns 34 >> 4 to 45
     * >> 4 are both 2.
     */
    private final boolean blocked() {
        boolean solid = false;
        final int left = (x >> 8) - 6;
        final int top = (y >> 8) - 6;
        for (int row = top >> 4; row <= (top + 11) >> 4; row++) {
            for (int col = left >> 4; col <= (left + 11) >> 4; col++) {
                final int cell = level.map[row * Level.SIZE + col];
                if (cell >= 1 && cell <= 4) {
                    solid = true;
                    if (cell >= 3) {
                        raise(cell - 2);
                    }
                }
            }
        }
        return solid;
    }

    private final void raise(int event) {
        if (level.getEvent() == 0) {
            level.setState((byte) event);
        }
    }

    public final void update() {
        // Takes the landing from the step since the last update, then clears it for the next step.
        grounded = landed;
        landed = false;
        final int angle = level.getAngle();
        final int max = MAX_SPEED[mode];
        vx = Math.max(-max, Math.min(max, vx + (SphereGrid.sinTable[angle] * GRAVITY >> 10)));
        vy = Math.max(-max, Math.min(max, vy + (SphereGrid.cosTable[angle] * GRAVITY >> 10)));
        if (grounded) {
            // On the ground the ball loses a sixteenth of its speed each tick: 256 becomes 240.
            vx -= vx >> 4;
            vy -= vy >> 4;
        }
        // A timed mode reverts to normal when its count reaches 0. An untimed mode has no count,
        // so it lasts until setMode is called again.
        if (modeTicks > 0 && --modeTicks == 0) {
            mode = 0;
        }

        // The ghosts spawn once, when under 19 seconds are left, at table indices 0, 18 and 36
        // around the ball, using a table value * 120 >> 10 pixel offset.
        if (ghosts == null && timeLeft < 19) {
            ghosts = new int[6];
            for (int i = 0; i < 3; i++) {
                ghosts[i * 2] = getPixelX() + (SphereGrid.sinTable[i * 18] * 120 >> 10);
                ghosts[i * 2 + 1] = getPixelY() + (SphereGrid.cosTable[i * 18] * 120 >> 10);
            }
        }
        for (int i = 0; ghosts != null && i < 6; i += 2) {
            final int dx = getPixelX() - ghosts[i];
            final int dy = getPixelY() - ghosts[i + 1];
            // Each ghost closes one pixel per tick on each axis.
            ghosts[i] += dx > 0 ? 1 : dx < 0 ? -1 : 0;
            ghosts[i + 1] += dy > 0 ? 1 : dy < 0 ? -1 : 0;
            // A ghost within 10 pixels on both axes raises event 2, unless the ball is safe or in
            // magic mode.
            if (Math.abs(dx) < 10 && Math.abs(dy) < 10 && !safe && mode != 2) {
                raise(2);
            }
        }
    }

    /**
     * Mode 1 slows the ball (curse), 2 speeds it up and keeps the ghosts off (magic); a timed mode
     * wears off after 300 ticks.
     */
    public final void setMode(int mode, boolean timed) {
        this.mode = mode;
        modeTicks = timed ? 300 : 0;
    }

    public final void handleKey(int key) {
        // The jump pushes against gravity. Clearing `grounded` blocks a second jump until a later
        // update sees a new landing.
        if (key == GameController.KEY_FIRE && grounded) {
            vx -= SphereGrid.sinTable[level.getAngle()] * JUMP >> 10;
            vy -= SphereGrid.cosTable[level.getAngle()] * JUMP >> 10;
            grounded = false;
        }
    }

    public final int getPixelX() {
        return x >> 8;
    }

    public final int getPixelY() {
        return y >> 8;
    }

    /**
     * Top-left of the ball's 16x16 frame in the game area.
     */
    public final int getScreenX() {
        // The projected centre moved back by half the 16-pixel frame.
        return level.project(getPixelX(), getPixelY()).x - 8;
    }

    public final int getScreenY() {
        return level.project(getPixelX(), getPixelY()).y - 8;
    }

    public final void setTimeLeft(int seconds) {
        timeLeft = seconds;
    }

    public final void drawBall(Graphics g) {
        // Confines the drawing to the game area.
        g.setClip(level.originX, level.originY, level.width, level.height);
        // Adding the 8 back and centring the image draws it at the projected centre.
        g.drawImage(image, level.originX + getScreenX() + 8, level.originY + getScreenY() + 8, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawGhosts(Graphics g) {
        for (int i = 0; ghosts != null && i < 6; i += 2) {
            // Ghosts are projected like the ball and drawn centred on that point.
            final Point3D p = level.project(ghosts[i], ghosts[i + 1]);
            g.drawImage(ghost, level.originX + p.x, level.originY + p.y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
