/*
 * Still sprite with a fixed source cell and size. Width and height come from the constructor, so
 * init sets nothing, and step and animate do nothing. render turns its map point into screen space
 * through the panel base and the view's scroll offset, clips to a w by h box there, and shifts the
 * sheet so that srcX, srcY lands on that point.
 */
package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Still picture: the w by h cell at srcX,srcY of the named sheet, drawn at its point.
 */
public final class StaticSprite extends Scene {
    private Image image;
    private final int screenBaseX;
    private final int screenBaseY;
    private final int srcX;
    private final int srcY;

    public StaticSprite(GameView gameView, int x, int y, String imageName, int srcX, int srcY, int w, int h) throws Exception {
        super(gameView, x, y);
        this.srcX = srcX;
        this.srcY = srcY;
        // These are set here because init, which other sprites use for this, is empty in this
        // class.
        this.width = w;
        this.height = h;
        this.image = ResourceCache.getInstance().loadImage(imageName);
        this.screenBaseX = DeviceService.getInstance().getBaseX();
        this.screenBaseY = DeviceService.getInstance().getBaseY();
    }

    public final void release() {
        this.image = null;
    }

    public final void init() throws Exception {
    }

    public final void step() {
    }

    public final void render(Graphics g) {
        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        // Example: with srcX 48 and srcY 110 at screen 60, 80, the sheet is drawn at 12, -30, so
        // only its pixels from 48, 110 across w by h show inside the clip.
        g.drawImage(this.image, screenX - this.srcX, screenY - this.srcY, 0);
    }

    public final void animate() {
    }
}
