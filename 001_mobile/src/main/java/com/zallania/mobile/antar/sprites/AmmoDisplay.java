package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relic spot: holds ammo relics, of which the player has taken spent; the relics still lying here
 * are drawn as a row of relic icons.
 */
public final class AmmoDisplay extends Scene {
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private int ammo;
    private int spent;

    public AmmoDisplay(GameView gameView, int x, int y, int ammo) throws Exception {
        super(gameView, x, y);
        this.ammo = ammo;
        this.image = ResourceCache.getInstance().loadImage("/g.png");
        this.screenBaseX = DeviceService.getInstance().getBaseX();
        this.screenBaseY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        this.image = null;
    }

    public final void init() throws Exception {
        this.width = 32;
        this.height = 24;
    }

    public final void step() {
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        // The relic icon is the 12 by 14 cell at 96,180 of the sheet, the one the HUD counter uses.
        for (int i = 0; i < this.ammo - this.spent; ++i) {
            DeviceService.getInstance().drawBox(g, screenX + i * 12, screenY, 12, 14);
            g.drawImage(this.image, screenX + i * 12 - 96, screenY - 180, 0);
        }
    }

    public final void animate() {
    }

    public final int getAmmo() {
        return this.ammo;
    }

    public final int getSpent() {
        return this.spent;
    }

    public final void spend() {
        ++this.spent;
    }

    public final void refund() {
        --this.spent;
    }

    // The relics taken are gone for good; the rest wait for the next trip.
    public final void reload() {
        this.ammo -= this.spent;
        this.spent = 0;
    }

    // True when the 24 by 24 player at x,y overlaps the spot.
    public final boolean isNear(int x, int y) {
        return this.mapX + this.width > x && this.mapX < x + 24 && this.mapY + this.height > y && this.mapY < y + 24;
    }
}
