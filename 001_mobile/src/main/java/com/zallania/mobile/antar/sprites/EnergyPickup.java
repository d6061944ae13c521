/*
 * Battery sprite: step tests its 16 by 16 box against the player's 24 by 24 box at the scene's
 * player position. On overlap it adds energy to the game screen's timer and sets dead. render
 * places the box through the panel base and the view's scroll offset, clips to it, and shifts the
 * shared sheet so that the battery cell shows.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameScreen;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battery that adds 10 seconds of energy when the player touches it, and then goes away.
 */
public final class EnergyPickup extends Scene {
    private final long energy = 10000L;
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;

    public EnergyPickup(GameView gameView, int x, int y) throws Exception {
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
    }

    public final void step() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        // Every comparison is strict, so boxes that only share an edge do not count as touching.
        if (this.mapX + this.width > playerX && this.mapX < playerX + 24 && this.mapY + this.height > playerY && this.mapY < playerY + 24) {
            GameScreen.getInstance().addTime(this.energy);
            // Marked dead, the list removes it after this tick.
            this.dead = true;
        }
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        // Drawing the whole sheet offset by -32, -110 puts the source cell at 32,110 on screenX,
        // screenY; the clip from drawBox hides the rest of the sheet.
        g.drawImage(this.image, screenX - 32, screenY - 110, 0);
    }

    public final void animate() {
    }
}
