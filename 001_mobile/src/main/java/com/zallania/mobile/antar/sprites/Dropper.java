/*
 * Enemy that bobs up and down, holds still, then fires a shot that flies sideways in the direction
 * it faces. step moves the body between bobOffset 0 and waitFrames and checks the shot against the
 * player. animate runs the timer that switches between bobbing and holding, and it places and
 * moves the shot. render draws the body and the shot from one image. animate writes the shot
 * position dropX/dropY, and step and render read it.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dropper extends Scene {
    private final int spawnOffset = 45;
    private final int frameCount = 3;
    private Image image;
    private final int direction;
    private int imageOffsetX;
    private int imageOffsetY;
    /**
     * Upper limit of bobOffset; step turns the bob around when the offset reaches this value or 0.
     */
    private final int waitFrames;
    private boolean bobUp;
    private int bobOffset;
    /**
     * True during the hold phase: step stops bobbing, and animate counts down to the launch.
     */
    private boolean waiting;
    private long waitUntil;
    private long attackStart;
    private final int spriteSize = 24;
    private final int hitBox = 10;
    private int dropX;
    private int dropY;
    private final int originX;
    private final int originY;

    public Dropper(GameView gameView, int x, int y, int direction, int waitFrames) throws Exception {
        super(gameView, x, y);
        this.direction = direction;
        this.waitFrames = waitFrames;
        this.image = ResourceCache.getInstance().loadImage("/montage.png");
        this.originX = DeviceService.getInstance().getBaseX();
        this.originY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        this.image = null;
    }

    public final void init() throws Exception {
        this.width = 48;
        this.height = 24;
        // Direction 1 uses the image at (0,-24); any other value shifts it one body width further
        // left, to -48.
        if (this.direction == 1) {
            this.imageOffsetX = 0;
            this.imageOffsetY = -24;
        } else {
            this.imageOffsetX = -48;
            this.imageOffsetY = -24;
        }

    }

    public final void step() {
        if (this.touchesPlayer()) {
            this.view.getScene().hitPlayer();
        }

        if (!this.waiting) {
            if (this.bobUp) {
                --this.bobOffset;
                if (this.bobOffset == 0) {
                    this.bobUp = !this.bobUp;
                }
            } else {
                ++this.bobOffset;
                // The check uses ==, so the offset climbs one unit per step; with waitFrames 4 it
                // runs 0..4 and back to 0.
                if (this.bobOffset == this.waitFrames) {
                    this.bobUp = !this.bobUp;
                }
            }

        }
    }

    private boolean touchesPlayer() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        // The player box is 24 x 24. The shot's hit area is dropX..dropX+24 across and
        // dropY+14..dropY+24 down, a 10-pixel strip. Example: with dropY 100 and the player at y
        // 95, 124 > 95 and 114 < 119, so they overlap vertically.
        return this.dropX + 24 > playerX && this.dropX < playerX + 24 && this.dropY + 14 + 10 > playerY && this.dropY + 14 < playerY + 24;
    }

    public final void render(Graphics g) {
        int screenX = this.originX + this.mapX - this.view.getOffsetX();
        // Only the body follows bobOffset; the shot's dropY already holds the offset taken at
        // launch.
        int screenY = this.originY + this.mapY - this.view.getOffsetY() + this.bobOffset;
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX + this.imageOffsetX, screenY + this.imageOffsetY, 0);
        int dropScreenX = this.originX + this.dropX - this.view.getOffsetX();
        int dropScreenY = this.originY + this.dropY - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, dropScreenX, dropScreenY, 24, 24);
        // The shot is anchored TOP|LEFT; the body draws with 0, which MIDP also treats as TOP|LEFT.
        g.drawImage(this.image, dropScreenX - (this.direction == 1 ? 96 : 120), dropScreenY - 48, Graphics.TOP | Graphics.LEFT);
    }

    public final void animate() {
        // A zero deadline starts a new cycle: bob for 1000 ms plus nextRandom() % 2000 ms before
        // holding.
        if (this.waitUntil == 0L) {
            long jitter = DeviceService.getInstance().nextRandom() % 2000L;
            this.waitUntil = System.currentTimeMillis() + 1000L + jitter;
            this.waiting = false;
        }

        if (!this.waiting && System.currentTimeMillis() > this.waitUntil) {
            this.waiting = true;
            this.attackStart = System.currentTimeMillis();
        }

        // After three seconds of waiting, release a new projectile from the dropper
        if (this.waiting && System.currentTimeMillis() - this.attackStart > 3000L) {
            // Places the shot in front of the body, 45 to the right for direction 1 and otherwise
            // 21 to the left, at the body's current bob height.
            this.dropX = this.mapX + (this.direction == 1 ? 45 : -21);
            this.dropY = this.mapY + this.bobOffset;
            // Clearing the deadline makes the next call start a fresh cycle and set waiting back
            // to false.
            this.waitUntil = 0L;
        }

        // Runs on every call, not only after a launch, so the shot keeps moving 8 per call until
        // it is placed again.
        if (this.direction == 1) {
            this.dropX += 8;
        } else {
            this.dropX -= 8;
        }

    }
}
