package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Block that the player knocks loose; it then falls, stunning any Patroller it passes through, and
 * marks itself dead once it leaves the screen.
 */
public final class Trampoline extends Scene {
    private Image image;
    private int drawOffsetX;
    private int drawOffsetY;
    private final int screenBaseX;
    private final int screenBaseY;
    private int bounceOffset;
    private boolean activated;
    private Patroller[] enemies;

    public Trampoline(GameView gameView, int x, int y, Patroller[] enemies) throws Exception {
        super(gameView, x, y);
        this.enemies = enemies;
        this.image = ResourceCache.getInstance().loadImage("/montage.png");
        this.screenBaseX = DeviceService.getInstance().getBaseX();
        this.screenBaseY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        // Dropping the enemy array makes any later step throw, so this must only run once the
        // object is no longer updated.
        this.image = null;
        this.enemies = null;
    }

    public final void init() throws Exception {
        this.width = 24;
        this.height = 24;
        this.drawOffsetX = -96;
        this.drawOffsetY = -24;
    }

    public final void step() {
        if (this.touchesPlayer()) {
            this.activated = true;
        }
        // dead is set only after falling out of view, so the fall finishes on screen first.
        if (this.activated && !this.isOnScreen()) {
            this.dead = true;
        }

        if (this.activated) {
            // Falls 8 pixels per tick with no limit once activated.
            this.bounceOffset += 8;
        }

        Patroller[] targets = this.enemies;

        for (Patroller enemy : targets) {
            // The bounce offset appears on both sides of the vertical test, so it only widens the
            // overlap window and does not track the fall exactly.
            if (this.mapX + this.width > enemy.getX() && this.mapX < enemy.getX() + enemy.width && this.mapY + this.bounceOffset + this.height > enemy.getY() && this.mapY < enemy.getY() + this.bounceOffset + enemy.height) {
                enemy.stun();
            }
        }

    }

    private boolean touchesPlayer() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        return this.mapX + this.width > playerX && this.mapX < playerX + 24 && this.mapY + this.height > playerY && this.mapY < playerY + 24;
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        // Drawing follows the fall while the world box stays at mapY.
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY() + this.bounceOffset;
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX + this.drawOffsetX, screenY + this.drawOffsetY, 0);
    }

    public final void animate() {
    }

    private boolean isOnScreen() {
        int left = this.mapX;
        int right = left + this.width;
        int top = this.mapY + this.bounceOffset;
        int bottom = top + this.height;
        int viewLeft = this.view.getOffsetX();
        int viewRight = viewLeft + 128;
        int viewTop = this.view.getOffsetY();
        int viewBottom = viewTop + 128;
        return right >= viewLeft && left <= viewRight && bottom >= viewTop && top <= viewBottom;
    }
}
