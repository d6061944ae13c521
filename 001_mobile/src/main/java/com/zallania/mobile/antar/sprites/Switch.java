package com.zallania.mobile.antar.sprites;

import com.zallania.mobile.antar.DeviceService;
import com.zallania.mobile.antar.GameView;
import com.zallania.mobile.antar.ResourceCache;
import com.zallania.mobile.antar.Scene;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Block that flips open or closed when the jumping player comes down onto it from above and
 * passes the new state to its listener.
 */
public final class Switch extends Scene {
    private Image image = ResourceCache.getInstance().loadImage("/g.png");
    private final int screenBaseX = DeviceService.getInstance().getBaseX();
    private final int screenBaseY = DeviceService.getInstance().getBaseY();
    private int offsetX;
    private int offsetY;
    private boolean open;
    private final LaserTrigger listener;
    private long lastToggleTime;

    public Switch(GameView gameView, int x, int y, int variant, LaserTrigger listener) throws Exception {
        super(gameView, x, y);
        this.listener = listener;
    }

    public final void release() {
        this.image = null;
    }

    public final void init() throws Exception {
        this.width = 24;
        this.height = 24;
        // Sheet offsets; a closed switch is drawn from the 24 pixel cell further left.
        this.offsetX = -160;
        this.offsetY = -53;
    }

    public final void step() {
        if (this.canToggle()) {
            this.open = !this.open;
            if (this.listener != null) {
                // A null listener is allowed; the switch still flips and draws.
                this.listener.setSwitchOpen(this.open);
            }
        }

    }

    public final void render(Graphics g) {
        int stateOffset = 0;
        if (!this.open) {
            stateOffset = -24;
        }

        int screenX = this.screenBaseX + this.mapX - this.view.getOffsetX();
        int screenY = this.screenBaseY + this.mapY - this.view.getOffsetY();
        DeviceService.getInstance().drawBox(g, screenX, screenY, this.width, this.height);
        g.drawImage(this.image, screenX + this.offsetX + stateOffset, screenY + this.offsetY, 0);
    }

    public final void animate() {
    }

    // Toggles when the jumping player hits the switch from above, at most once per second
    private boolean canToggle() {
        int playerX = this.view.getScene().getPlayerX();
        int playerY = this.view.getScene().getPlayerY();
        if (this.mapX + this.width > playerX && this.mapX < playerX + 24 && this.mapY + this.height > playerY && this.mapY < playerY + 24) {
            // playerY below mapY means the player is above the switch top in screen terms; the
            // 1000 ms gap keeps one jump that overlaps for many ticks from flipping it again.
            if (this.view.getScene().isPlayerJumping() && playerY < this.mapY && System.currentTimeMillis() - this.lastToggleTime > 1000L) {
                this.lastToggleTime = System.currentTimeMillis();
                return true;
            }

            return false;
        } else {
            return false;
        }
    }
}
