package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hint that shows which way to move the phone: an arrow for direction 1 left, 2 right, 3 up or
 * 4 down that shakes up to 4 pixels that way. It never touches the player.
 */
public final class Shaker extends Scene {
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private final int direction;
    private int shake;

    public Shaker(GameView gameView, int x, int y, int direction) throws Exception {
        super(gameView, x, y);
        this.direction = direction;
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
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        if (this.direction == 1) {
            screenX -= this.shake;
        } else if (this.direction == 2) {
            screenX += this.shake;
        } else if (this.direction == 3) {
            screenY -= this.shake;
        } else {
            screenY += this.shake;
        }

        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        // The four arrows sit side by side from 48,110 of the sheet.
        g.drawImage(this.image, screenX - 48 - (this.direction - 1) * 16, screenY - 110, 0);
    }

    public final void animate() {
        this.shake = (this.shake + 1) % 5;
    }
}
