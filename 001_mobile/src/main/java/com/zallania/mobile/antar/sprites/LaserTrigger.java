package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Laser emitter at its point with a straight beam from x1,y1 to x2,y2 that hurts the player while
 * it is on. The beam starts on; a Switch with the same id turns it off when opened and on again
 * when closed. The variant picks the emitter picture.
 */
public final class LaserTrigger extends Scene {
    private final int beamSize = 2;
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private final int variant;
    private final int beamX;
    private final int beamY;
    private final int beamWidth;
    private final int beamHeight;
    private final int id;
    // Kept apart from dead, which would take the laser out of the sprite list.
    private boolean on = true;

    public LaserTrigger(GameView gameView, int x, int y, int variant, int x1, int y1, int x2, int y2, int id) throws Exception {
        super(gameView, x, y);
        this.variant = variant;
        this.beamX = Math.min(x1, x2);
        this.beamY = Math.min(y1, y2);
        this.beamWidth = Math.abs(x2 - x1) + this.beamSize;
        this.beamHeight = Math.abs(y2 - y1) + this.beamSize;
        this.id = id;
        this.image = ResourceCache.getInstance().loadImage("/g.png");
        this.screenBaseX = DeviceService.getInstance().getBaseX();
        this.screenBaseY = DeviceService.getInstance().getBaseY();
    }

    public final boolean matchesId(short id) {
        return this.id == id;
    }

    // Called with the new state of the linked switch: open turns the beam off.
    public final void setSwitchOpen(boolean open) {
        this.on = !open;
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
        if (this.on && this.beamX + this.beamWidth > playerX && this.beamX < playerX + 24 && this.beamY + this.beamHeight > playerY && this.beamY < playerY + 24) {
            this.view.getScene().hitPlayer();
        }
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX - 112 - this.variant * 16, screenY - 110, 0);
        if (this.on) {
            int beamScreenX = this.screenBaseX + this.beamX - this.view.getOffsetX();
            int beamScreenY = this.screenBaseY + this.beamY - this.view.getOffsetY();
            DeviceService.getInstance().drawBox(g, beamScreenX, beamScreenY, this.beamWidth, this.beamHeight);
            g.setColor(0xFF0000);
            g.fillRect(beamScreenX, beamScreenY, this.beamWidth, this.beamHeight);
        }
    }

    public final void animate() {
    }
}
