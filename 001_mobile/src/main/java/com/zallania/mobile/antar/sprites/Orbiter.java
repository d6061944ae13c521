/*
 * Circling enemy: animate advances the angle by 6 degrees and sets x, y to the anchor mapX, mapY
 * plus an offset of radius 24 taken from the fixed-point sine table. step tests that moved box,
 * not the anchor, against the player's 24 by 24 box and calls hitPlayer on overlap. render draws
 * the cell at 0,110 of the shared sheet at x, y. init must run before step or render, so that x, y
 * start 24 pixels right of the anchor.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that circles its point at a radius of 24 pixels, 6 degrees a tick, and hurts the player
 * on contact.
 */
public final class Orbiter extends Scene {
    private final int radius = 24;
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private int angle;
    /**
     * Current top-left on the map, kept apart from the anchor mapX, mapY, which never moves.
     */
    private int x;
    private int y;

    public Orbiter(GameView gameView, int x, int y) throws Exception {
        super(gameView, x, y);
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
        this.x = this.mapX + this.radius;
        this.y = this.mapY;
    }

    public final void step() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        if (this.x + this.width > playerX && this.x < playerX + 24 && this.y + this.height > playerY && this.y < playerY + 24) {
            this.view.getScene().hitPlayer();
        }
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.x - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.y - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX, screenY - 110, 0);
    }

    public final void animate() {
        this.angle = (this.angle + 6) % 360;
        // Cosine is the sine 90 degrees on.
        this.x = this.mapX + (DeviceService.sineTable[(this.angle + 90) % 360] * this.radius >> 10);
        // Table entries are the sine times 1024; multiplying first and then shifting right by 10
        // scales back to pixels. For example, at angle 0 the cosine entry is 1024, so x = mapX +
        // (1024 * 24 >> 10) = mapX + 24 and y = mapY.
        this.y = this.mapY + (DeviceService.sineTable[this.angle] * this.radius >> 10);
    }
}
