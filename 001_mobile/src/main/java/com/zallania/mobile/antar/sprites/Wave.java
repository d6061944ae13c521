/*
 * Hazard column that rises above its base point, sways, hurts the player, then sinks and rises
 * again. animate raises or lowers currentRise by 3, at most once every 100 ms, and step advances
 * the sway angle. render draws one 16-pixel segment for each full 16 of rise and checks each
 * segment against the player. All three do nothing unless the last step found the column inside
 * the widened window.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Wave extends Scene {
    /**
     * Peak height in segments; the rise stops once it reaches 16 times this value.
     */
    private final int maxRise;
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    /**
     * Height in pixels above mapY; segments are drawn only for full multiples of height.
     */
    private int currentRise;
    private boolean rising;
    private long lastStepTime;
    private int stepCount;
    private int angle;
    private boolean visible;

    public Wave(GameView gameView, int x, int y, int maxRise) throws Exception {
        super(gameView, x, y);
        this.maxRise = maxRise;
        this.image = ResourceCache.getInstance().loadImage("/g.png");
        this.screenBaseX = DeviceService.getInstance().getBaseX();
        this.screenBaseY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        this.image = null;
    }

    public final void init() throws Exception {
        this.width = 16;
        this.height = 16;
    }

    public final void step() {
        this.visible = this.isOnScreen();
        if (this.visible) {
            // Advances 20 degrees per visible step and wraps at 360; together with the % in
            // render, this keeps table indexes below 360.
            this.angle += 20;
            this.angle %= 360;
        }
    }

    private boolean isOnScreen() {
        // The window reaches 128 beyond the view on each side and is clamped to 0..768 across and
        // 0..640 down. The column, including its rise above mapY, must lie fully inside the
        // window.
        int minX = this.view.getOffsetX() - 128;
        if (minX < 0) {
            minX = 0;
        }

        int minY = this.view.getOffsetY() - 128;
        if (minY < 0) {
            minY = 0;
        }

        int maxX = this.view.getOffsetX() + 256;
        if (maxX > 768) {
            maxX = 768;
        }

        int maxY = this.view.getOffsetY() + 256 + this.currentRise;
        if (maxY > 640) {
            maxY = 640;
        }

        return this.mapX >= minX && this.mapX + this.width <= maxX && this.mapY - this.currentRise >= minY && this.mapY + this.height <= maxY;
    }

    public final void render(Graphics g) {
        if (this.visible) {
            int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
            int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
            int baseOffset = -this.currentRise;
            int segmentHeight = this.height;
            // Integer division drops a partial segment: a rise of 40 gives two segments, at
            // mapY-40 and mapY-24.
            int segmentCount = this.currentRise / segmentHeight;
            int columnOffset = 0;
            int stackOffset = 0;
            int playerX = this.view.getScene().getPlayerX();
            int playerY = this.view.getScene().getPlayerY();

            for (int segment = 0; segment < segmentCount; ++segment) {
                // Horizontal sway from the fixed-point sine table
                int sway = DeviceService.sineTable[(this.angle + segment * 20) % 360] * 10 >> 10;
                int frameX;
                if (segment == 0) {
                    // The top segment alternates between the first two image columns on each 100
                    // ms tick; the other segments cycle through columns 2 to 4.
                    frameX = this.stepCount % 2 * this.width;
                } else {
                    frameX = this.width * 2 + (segment + this.stepCount) % 3 * this.width;
                }

                int segmentX = screenX + sway;
                int segmentY = screenY + baseOffset + stackOffset;
                DeviceService.getInstance().drawBox(g, segmentX, segmentY, this.width, this.height);
                g.drawImage(this.image, segmentX - frameX - 96, segmentY - 162, 0);
                int worldX = this.mapX + sway;
                int worldY = this.mapY + baseOffset + stackOffset;
                stackOffset += segmentHeight;
                // The hit test runs here in render against the swayed world position, so contact
                // is checked only when the column is drawn.
                if (worldX + this.width > playerX && worldX < playerX + 24 && worldY + this.height > playerY && worldY < playerY + 24) {
                    this.view.getScene().hitPlayer();
                }
            }

        }
    }

    public final void animate() {
        if (this.visible) {
            if (System.currentTimeMillis() - this.lastStepTime > 100L) {
                this.lastStepTime = System.currentTimeMillis();
                ++this.stepCount;
                if (this.rising) {
                    // The check happens before adding 3, so the rise can pass the cap by up to 2:
                    // with maxRise 1 it climbs 0, 3, ... 15, 18.
                    if (this.currentRise < this.height * this.maxRise) {
                        this.currentRise += 3;
                    } else {
                        this.rising = false;
                    }
                } else if (this.currentRise > 0) {
                    this.currentRise -= 3;
                } else {
                    // At zero the direction flips without moving. A new Wave starts with rising
                    // false, so its first tick only sets rising.
                    this.rising = true;
                }

            }
        }
    }
}
