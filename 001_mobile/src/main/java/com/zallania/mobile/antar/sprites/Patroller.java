/*
 * Ground enemy that paces back and forth horizontally, stops at random moments, hurts the player
 * on contact and freezes once stunned. step recomputes visibility, advances bobPhase (the
 * horizontal offset from mapX) and tests for the player. animate advances the walk frame and the
 * random pause timer, and render draws the current frame. Off screen it does nothing. render and
 * animate reuse the visible flag from the latest step, so step should run first in each tick.
 * getX/getY give the moved position to other objects' overlap tests.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Patroller extends Scene {
    private Image sprite;
    private int drawOffsetX;
    /**
     * Vertical image offset that picks the row: 0 while bobPhase rises, -18 while it falls, -36
     * when stunned.
     */
    private int bobOffset;
    private boolean bobUp;
    /**
     * Horizontal offset from mapX, moved one unit per step between 0 and bobRange.
     */
    private int bobPhase;
    private final int bobRange;
    private int frame;
    private final int originX;
    private final int originY;
    private long nextToggleTime;
    private boolean paused;
    /**
     * Length in ms of the current move or pause period.
     */
    private long toggleDelay;
    private boolean stunned;
    private boolean visible;

    public Patroller(GameView gameView, int x, int y, int bobRange) throws Exception {
        super(gameView, x, y);
        this.bobRange = bobRange;
        this.sprite = ResourceCache.getInstance().loadImage("/g.png");
        this.originX = DeviceService.getInstance().getBaseX();
        this.originY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        this.sprite = null;
    }

    public final void init() throws Exception {
        // width is used as the horizontal extent and height as the vertical one in every overlap
        // test below, so the box is 32 across and 18 down.
        this.width = 32;
        this.height = 18;
        this.drawOffsetX = 0;
        this.bobOffset = 0;
    }

    public final void stun() {
        this.stunned = true;
    }

    public final void step() {
        this.visible = this.isOnScreen();
        if (this.visible) {
            if (!this.paused && !this.stunned) {
                if (this.bobUp) {
                    --this.bobPhase;
                    if (this.bobPhase == 0) {
                        this.bobUp = !this.bobUp;
                    }
                } else {
                    ++this.bobPhase;
                    // Example with bobRange 3: the phase goes 0,1,2,3, flips, then 2,1,0 and flips
                    // again. bobOffset changes on the same step as the flip.
                    if (this.bobPhase == this.bobRange) {
                        this.bobUp = !this.bobUp;
                    }
                }

                if (this.bobUp) {
                    this.bobOffset = -18;
                } else {
                    this.bobOffset = 0;
                }
            }

            // A stunned Patroller stays where it is, shows the stunned row and no longer hurts the
            // player.
            if (this.stunned) {
                this.bobOffset = -36;
            } else if (this.touchesPlayer()) {
                this.view.getScene().hitPlayer();
            }

        }
    }

    private boolean touchesPlayer() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        int left = this.mapX + this.bobPhase;
        int top = this.mapY;
        // The Patroller box is 32 x 18 at the moved position; the player box is 24 x 24.
        return left + this.width > playerX && left < playerX + 24 && top + this.height > playerY && top < playerY + 24;
    }

    public final int getX() {
        return this.mapX + this.bobPhase;
    }

    public final int getY() {
        return this.mapY;
    }

    public final void render(Graphics g) {
        if (this.visible) {
            int screenX = this.originX + this.mapX - this.view.getOffsetX() + this.bobPhase;
            int screenY = this.originY + this.mapY - this.view.getOffsetY();
            // Frames sit side by side, one box width apart, so frame 2 shifts the image 64 to the
            // left.
            int frameOffset = this.frame * this.width;
            DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
            g.drawImage(this.sprite, screenX + this.drawOffsetX - frameOffset - 0, screenY + this.bobOffset - 158, 0);
        }
    }

    public final void animate() {
        if (this.visible) {
            if (this.stunned) {
                this.frame = 0;
            } else {
                if (!this.paused) {
                    ++this.frame;
                    // Cycles 0, 1, 2 while walking; a pause holds the current frame.
                    if (this.frame >= 3) {
                        this.frame = 0;
                    }
                }

                // Alternate between moving and pausing after a random delay
                if (this.nextToggleTime == 0L) {
                    // The delay is 1000 ms plus nextRandom() % 5000. When it passes, paused flips,
                    // and the zero deadline makes the next call draw a new delay.
                    this.toggleDelay = 1000L + DeviceService.getInstance().nextRandom() % 5000L;
                    this.nextToggleTime = System.currentTimeMillis() + this.toggleDelay;
                } else if (System.currentTimeMillis() > this.nextToggleTime) {
                    this.paused = !this.paused;
                    this.nextToggleTime = 0L;
                }

            }
        }
    }

    private boolean isOnScreen() {
        int left = this.mapX + this.bobPhase;
        int right = left + this.width;
        int top = this.mapY;
        int bottom = top + this.height;
        int viewLeft = this.view.getOffsetX();
        // The view counts as 128 x 128 map units, and touching its edge counts as visible.
        int viewRight = viewLeft + 128;
        int viewTop = this.view.getOffsetY();
        int viewBottom = viewTop + 128;
        return right >= viewLeft && left <= viewRight && bottom >= viewTop && top <= viewBottom;
    }
}
