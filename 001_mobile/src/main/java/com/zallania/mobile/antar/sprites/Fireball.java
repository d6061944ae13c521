package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fireball that leaps jumpHeight pixels up from its point and falls back along a sine arc, then
 * rests there as long again; it hurts the player on contact.
 */
public final class Fireball extends Scene {
    private final int jumpHeight;
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private int angle;
    private int rise;

    public Fireball(GameView gameView, int x, int y, int jumpHeight) throws Exception {
        super(gameView, x, y);
        this.jumpHeight = jumpHeight;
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
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        int top = this.mapY - this.rise;
        if (this.mapX + this.width > playerX && this.mapX < playerX + 24 && top + this.height > playerY && top < playerY + 24) {
            this.view.getScene().hitPlayer();
        }
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.rise - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX - 16, screenY - 110, 0);
    }

    public final void animate() {
        // Half a turn of the angle is the leap, the other half the rest.
        this.angle = (this.angle + 6) % 360;
        this.rise = this.angle < 180 ? DeviceService.sineTable[this.angle] * this.jumpHeight >> 10 : 0;
    }
}
