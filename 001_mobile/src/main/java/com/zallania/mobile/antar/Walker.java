/*
 * Moves the player on a tile map using fixed-point positions with 10 fractional bits: tileX/tileY
 * hold the target tile and posX/posY the actual position that glides towards it. Collision lays
 * one of four 24×24 masks over the level's 128-wide tile array and counts solid tile values, and
 * sweepTo walks a path tile by tile until it meets a block. The move methods set a facing and a
 * target, glideToTarget closes part of the gap, and update applies falling and sideways speed with
 * timeouts outside horizontal mode. render draws a strip of a montage image chosen by mode, facing
 * and flash state, or a glow sequence once caught.
 */
package com.zallania.mobile.antar;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The actor of the game, aka player and camera.
 */
public final class Walker {

  /**
   * flashDuration is how long, in milliseconds, the hit flash lasts; flashTimeout is the amount
   * passed to subtractTime per hit.
   */
  private final int flashDuration = 2000;
  private final int stateNone = 0;
  private final int stateRun = 1;
  private final int stateWalk = 2;
  private final int stateHide = 6;
  private final int flashTimeout = 5000;
  /**
   * speedLimit caps both speeds and the length of the timeout phases; moveLimit is twice that,
   * which halves the drift steps.
   */
  private final int speedLimit = 48;
  private final int moveLimit = 96;
  private final int maxLevel = 3;
  private final GameView level;

  private Image montageImage, glowImage;
  private Vector collisionMasks;

  private boolean caught;

  public Walker(GameView level, int x, int y) throws Exception {
    this.level = level;
    tileX = x;
    tileY = y;
    // Targets are clamped to 0..768 in update; mapSize is 16384, a 128×128 tile array.
    maxTileX = 64 * 12;
    maxTileY = 64 * 12;
    mapSize = 65536 / 4;
    // The shift converts tiles to fixed point, so tile 5 becomes 5120.
    posX = tileX << 10;
    posY = tileY << 10;

    collisionMasks = new Vector();
    // Mask order matters: indexes 0 to 2 are picked by direction, and index 3 is used in
    // horizontal mode.
    collisionMasks.addElement(loadCollisionTiles("/hmf.raw"));
    collisionMasks.addElement(loadCollisionTiles("/hml.raw"));
    collisionMasks.addElement(loadCollisionTiles("/hmr.raw"));
    collisionMasks.addElement(loadCollisionTiles("/hmb.raw"));

    montageImage = ResourceCache.getInstance().loadImage("/montage.png");
    glowImage = ResourceCache.getInstance().loadImage("/g.png");
    originX = DeviceService.getDevice().getOriginX();
    originY =  DeviceService.getDevice().getOriginY();
  }

  public final void release() {

    collisionMasks.removeAllElements();
    collisionMasks = null;
    montageImage = null;
    glowImage = null;
  }

  public final int getPlayerX() { return posX >> 10; }

  public final int getPlayerY() { return posY >> 10; }

  public final void setCaught() { caught = true; }

  public final boolean isCaught() { return caught; }

  private final int originX, originY;

  public final void hitPlayer() {

    // Hits during a flash are ignored, so time is taken at most once per flash; render ends the
    // flash.
    if (flashing) return;
    GameScreen.getInstance().subtractTime(flashTimeout);
    GameScreen.getInstance().setDimmed(true);
    flashing = true;
    flashStartTime = System.currentTimeMillis();
  }

  /**
   * Reads 576 bytes, and each nonzero byte at (x, y) becomes y * 128 + x, an offset in the
   * 128-wide map; a byte at row 2, column 3 gives 259.
   */
  private int[] loadCollisionTiles(String url) throws Exception {

    byte[] data = ResourceCache.getInstance().loadBytes(url, 24 * 24, true);

    Vector v = new Vector();
    int offset = 0;
    for (int y = 0; y < 24; ++y)

        for (int x = 0; x < 24; ++x)

            if (data[offset++] != 0) v.addElement(new Integer(y * 128 + x));

    int[] masks = new int[v.size()];

    for (int i = 0; i < v.size(); ++i) masks[i] = ((Integer)v.elementAt(i)).intValue();

    return masks;
  }

  /**
   * forceBlock stops the next fall in update and is cleared at the end of that update.
   */
  public final void requestStop() { forceBlock = true; }

  /* Determine path from current tile to new tile, and check the tiles we
     passed through continously till we detect some properties. */
  private final synchronized boolean sweepTo(int targetX, int targetY,
                                             boolean update) {
    // Sampling starts from the real position, not the target. Each axis steps one tile per pass
    // until it reaches its target, so going from (10,10) to (13,11) samples (11,11), (12,11) and
    // (13,11).
    int sampleX = posX >> 10;
    int sampleY = posY >> 10;
    int y2 = targetY - sampleY;
    int x2 = targetX - sampleX;
    int xm = (x2 < 0) ? -1 : 1;
    int ym = (y2 < 0) ? -1 : 1;

    int lx = 0, ly = 0, cx = 0, cy = 0;
    while (!(sampleX == targetX && sampleY == targetY)) {

        // isClose is taken before the step, so events are reported only while both axes have taken
        // fewer than five steps.
        boolean isClose = (cx < 5 && cy < 5);
        if (sampleX != targetX) {
            sampleX += xm;
            cx += 1;
        }
        if (sampleY != targetY) {
            sampleY += ym;
            cy += 1;
        }
        if (isBlockedAt(sampleX, sampleY, isClose)) {
            // If a free tile came before the block, the target is pulled back to it; a block on
            // the first sample leaves the target unchanged, and true is returned either way.
            if (lx != 0 || ly != 0) {
                if (update) {
                    tileX = lx;
                    tileY = ly;
                }
                return true;
            }
            return true;
        }
        lx = sampleX;
        ly = sampleY;
    }
    return false;
  }

  /* Blocked when at least two solid tiles lie under the current collision
     mask; with notify set, every solid tile found is reported to the level. */
  private boolean isBlockedAt(int sampleX, int sampleY, boolean notify) {
    // World tiles are converted to an index relative to the level's scroll offset; mask points
    // that land at or beyond mapSize are skipped, and tileValue keeps the last tile read.
    int localX = sampleX - level.getOffsetX();
    int offset = (sampleY - level.getOffsetY()) * 128 + localX;
    int[] pts = (int[])collisionMasks.elementAt(horizontal ? 3 : direction);
    int blocks = 0;
    for (int i = 0; i < pts.length; ++i) {
        int test = offset + pts[i];
        if (test < mapSize) {
            short value = level.getTileAt(test);
            tileValue = value;
            if (value == 35 || value == 4 || value == 2 || value == 192) {
                if (notify)
                    level.onEvent(sampleX, sampleY, tileValue);
                if (blocks == 1) return true;
                ++blocks;
            }
        }
    }
    return false;
  }

  private int posX = 0, posY = 0, anchorX = 0, anchorY = 0,
              tileX, tileY, lastTileX = 0, lastTileY = 0;
  private final int maxTileY, maxTileX;

  public final void render(Graphics g) {
    // The screen position is the whole-tile position minus the level offset, plus the device
    // origin.
    int x = (posX >> 10) - level.getOffsetX();
    int y = (posY >> 10) - level.getOffsetY();
    if (caught) {
        // Once caught, the glow strip shifts 24 px left per step and stops drawing after step 8.
        if (step >= 8) return;
        DeviceService.getDevice().drawSprite(g, originX + x, originY + y, 24, 32);
        g.drawImage(glowImage, originX + x - step * 24,
                    originY - 78 + y, 0);
        return;
    }
    if (flashing) {
        if (System.currentTimeMillis() - flashStartTime > flashDuration) {
            flashing = false;
            GameScreen.getInstance().setDimmed(false);
        }
        // flashFrame flips on every render, so the flash strip shows on alternate frames.
        flashFrame = !flashFrame;
    }
    if (horizontal)
        g.setColor(0xFFFFA0A0);
    else
        g.setColor(0xFFA0A0FF);
    // Horizontal mode picks the strip column by facing (direction 1 gives -48, direction 2 gives
    // -24) and shifts 72 px further for the flash. Otherwise the row is -48 and the column steps
    // by hand × 24, with the flash at (-144, 0).
    int fx = 0, fy = 0;
    if (horizontal) {
        if (direction == 1) fx = -48;
        if (direction == 2) fx = -24;
        if (flashing && flashFrame) fx -= 72;
    } else {
        fy = -48;
        fx = 0;
        if (direction == 2 || direction == 1) fx = -1 * hand * 24;
        if (flashing && flashFrame) {
            fx = -144;
            fy = 0;
        }
    }

    DeviceService.getDevice().drawSprite(g, originX + x, originY + y, 24, 24);
    g.drawImage(montageImage, originX + x + fx, originY + y + fy, 0);
  }

  public final boolean isHorizontal() { return horizontal; }

  public final void setHorizontal(boolean h) { horizontal = h; }

  public final void moveDown(int cnt) {

    // Direction 0 is used for vertical moves, 1 for any leftward move and 2 for any rightward
    // move; when the sweep is blocked, the target is whatever sweepTo left.
    direction = 0;
    if (sweepTo(tileX, tileY + cnt, true)) return;
    tileY += cnt;
  }

  public final void moveUp(int cnt) {

    direction = 0;
    if (sweepTo(tileX, tileY - cnt, true)) return;
    tileY -= cnt;
  }

  public final void moveRight(int cnt) {

    direction = 2;
    if (sweepTo(tileX + cnt, tileY, true)) return;
    tileX += cnt;
  }

  public final void moveLeft(int cnt) {

    direction = 1;
    if (sweepTo(tileX - cnt, tileY, true)) return;
    tileX -= cnt;
  }

  public final void moveUpRight(int cnt) {

    direction = 2;
    if (sweepTo(tileX + cnt, tileY - cnt, true)) return;
    tileX += cnt; tileY -= cnt;
  }

  public final void moveUpLeft(int cnt) {

    direction = 1;
    if (sweepTo(tileX - cnt, tileY - cnt, true)) return;
    tileX -= cnt; tileY -= cnt;
  }

  public final void moveDownRight(int cnt) {

    direction = 2;
    if (sweepTo(tileX + cnt, tileY + cnt, true)) return;
    tileX += cnt; tileY += cnt;
  }

  public final void moveDownLeft(int cnt) {

    direction = 1;
    if (sweepTo(tileX - cnt, tileY + cnt, true)) return;
    tileX -= cnt; tileY += cnt;
  }

  public final void glideToTarget() {

    // A quarter of the fixed-point gap is closed per call: target tile 20 (20480) from posX 16384
    // leaves a gap of 4096, so xc is 1024, one tile. If the path is blocked, the position stays
    // put.
    int yc = ((tileY << 10) - posY);
    yc >>= 2;

    int xc = ((tileX << 10) - posX);
    xc >>= 2;

    if (sweepTo((posX + xc) >> 10, (posY + yc) >> 10, true)) {

    } else {
        posX += xc;
        posY += yc;
    }

    // Erm, steady
    vSpeed = 0;
    hSpeed = 0;
  }

  public final boolean isComplete() { return step == 12; }

  public final void advanceStep() { step += 1; }

  public final void updateAnimFrame() {

    // hand cycles 0 to 3, forward when facing left and backward otherwise, and only moves when the
    // position changed since the last call.
    if (posX != posXPrev || posY != posYPrev) {

        if (direction == 1) {

            hand += 1;
            if (hand > 3) hand = 0;
        } else {

            hand -= 1;
            if (hand < 0) hand = 3;
        }
    }
    posXPrev = posX;
    posYPrev = posY;
  }

  public final void update() {

    if (horizontal || caught) return;

    // Expected motion, modified by current horizontal velocity
    boolean blocked = false;

    // If we're moving across the board sideways, check our desired motion
    // against our expected speed when moving sideways (in increments)
    if (direction == 2) {

        // At full speed, 256 × 48 / 48 = 256, a quarter tile ahead is tested.
        int offset = ((256) * hSpeed) / speedLimit;

        if (isBlockedAt((posX + offset) >> 10, posY >> 10, true)) {

            blocked = true;

            hSpeed = hSpeed >> 1;

            // After halving, a speed still above 12 reverses the facing.
            if (hSpeed > speedLimit / 4) direction = 1;
        }
    } else if (direction == 1) {

        int offset = ((256) * hSpeed) / speedLimit;

        if (isBlockedAt((posX - offset) >> 10, posY >> 10, true)) {

            blocked = true;

            hSpeed = hSpeed >> 1;

            if (hSpeed > speedLimit / 4) direction = 2;
        }
    }

    if (ignoreStop) blocked = true;

    // Free sideways motion happens only with no timeout running and nothing ahead; otherwise a
    // drift phase of up to 48 calls moves back against the facing by half a step.
    if (hTimeout == 0 && !blocked) {


        if (direction == 2) {

            posX += ((256) * hSpeed) / speedLimit;
        } else
        if (direction == 1) {

            posX -= ((256) * hSpeed) / speedLimit;
        }
        tileX = posX >> 10;

        accelerateHorizontal();
    } else
    if (hTimeout < speedLimit) {

        // The anchor is recorded once, when speed first passes 40 during a drift.
        if (anchorX == 0 && hSpeed > 40) {

            anchorX = lastTileX;
            anchorY = lastTileY;
        }
        hTimeout += 1;

        int xc = 0;

        if (direction == 2) {

            xc = posX - (((256) * hSpeed) / (moveLimit));
        } else {

            xc = posX + (((256) * hSpeed) / (moveLimit));
        }

        if (isBlockedAt(xc >> 10, posY >> 10, true)) {

            hSpeed = 0;
            hTimeout = 0;
        } else {

            posX = xc;
            tileX = posX >> 10;
            decelerateHorizontal();
        }
    } else {

        hSpeed = 0;
        hTimeout = 0;
    }

    blocked = false;

    // If we're moving against gravity (ie, into the air at speed) feed back
    // into that motion
    if (isBlockedAt(posX >> 10, (posY + 1024) >> 10, true)) blocked = true;

    // If we've been flagged to stop, etc
    if (forceBlock) blocked = true;

    if (vTimeout == 0 && !blocked) {

        // At vSpeed 48 this falls a full tile per call.
        posY += ((1024) * vSpeed) / speedLimit;
        tileY = posY >> 10;

        accelerateVertical();
    } else
    if (vTimeout < speedLimit) {

        if (anchorY == 0 && vSpeed > 40) {

            anchorX = lastTileX;
            anchorY = lastTileY;
        }
        vTimeout += 1;

        // The rebound moves up by half the fall step and stops at the first block.
        int yc = posY - (((1024) * vSpeed) / (moveLimit));

        if (isBlockedAt(posX >> 10, yc >> 10, true)) {

            vSpeed = 0;
            vTimeout = 0;
        } else {

            posY = yc;
            tileY = posY >> 10;

            decelerateVertical();
            decelerateHorizontal();
        }
    } else {

        vSpeed = 0;
        vTimeout = 0;
    }

    // Targets are clamped into 0..768 on each axis.
    if (tileX > maxTileX) tileX = maxTileX;
    if (tileX < 0) tileX = 0;
    if (tileY > maxTileY) tileY = maxTileY;
    if (tileY < 0) tileY = 0;

    lastTileX = tileX;
    lastTileY = tileY;
    forceBlock = false;
    ignoreStop = false;
  }

  /**
   * Jumping means vertical speed above 16 outside horizontal mode.
   */
  public final boolean isPlayerJumping() { return !horizontal && vSpeed > speedLimit / 3; }

  private final void accelerateVertical() {

    vSpeed += 1;
    if (vSpeed > speedLimit) vSpeed = speedLimit;
  }

  private final void decelerateVertical() {

    vSpeed -= 1;
    if (vSpeed < 0) vSpeed = 0;
  }

  private final void accelerateHorizontal() {

    hSpeed += 1;
    if (hSpeed > speedLimit) hSpeed = speedLimit;
  }

  private final void decelerateHorizontal() {

    hSpeed -= 1;
    if (hSpeed < 0) hSpeed = 0;
  }

  /**
   * step counts the caught animation, which isComplete treats as finished at 12.
   */
  private int direction = 0, hSpeed = 0, vSpeed = 0,
              hTimeout = 0, vTimeout = 0, posXPrev, posYPrev,
              mapSize = 0, hand = 0, step;

  private boolean ignoreStop, forceBlock, horizontal, flashFrame, flashing;
  private long flashStartTime;

  private short tileValue;
}
