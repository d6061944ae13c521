package com.zallania.mobile.antar;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level is kept as one 768x640 byte map, 6 by 5 tiles of 128 pixels. A 128x128 window of it is
 * copied into pixels at the scroll offset.
 */
public final class GameView {
    
    /**
     * Empty byte to fill the empty space.
     */
    public final byte fillValue;
    
    /**
     * Frame data byte array (768 x 640 pixels, one byte each).
     */
    private static final byte[] frameData = new byte[128 * 6 * 128 * 5];
    
    /**
     * Screen pixels as shorts already converted.
     */
    private static final short[] pixels = new short[128 * 128];
    
    /**
     * The X scroll offset inside the level.
     */
    private int offsetX;
    
    /**
     * The Y scroll offset inside the level.
     */
    private int offsetY;
    
    /**
     * We keep here the name of the current loaded level.
     */
    private static short loadedLevel;
    
    /**
     * Whether the current loaded level was loaded mirrored.
     */
    private static boolean loadedCascade;
    
    /**
     * Current scene.
     */
    private Walker scene;
    
    /**
     * Current state of the view.
     */
    private short state;
    
    /**
     * Only update/paint if this is ready.
     */
    private boolean ready;
    
    /**
     * Screen X position of the panel.
     */
    private final int panelX;
    
    /**
     * Screen Y position of the panel.
     */
    private final int panelY;
    
    /**
     * The last loaded frame.
     */
    private int lastFrame;
    
    /**
     * Loads the given level.
     */
    public GameView(int levelId, int heroX, int heroY) throws Exception {
        fillValue = 0x23;
        lastFrame = -1;
        offsetX = 0;
        offsetY = 0;
        state = 0;
        ready = false;
        boolean cascade = false;
        // Level ids above 10 load the tiles of level id minus 6, mirrored. For example, 12 loads
        // level 6 in cascade form.
        if(levelId > 10) {
            levelId -= 0x06;
            cascade = true;
        }
        // Frames must be loaded before the Walker is created, because the scene reads the view.
        loadFrames(levelId, cascade);
        
        /**
         * Create the walking scene.
         */
        scene = new Walker(this, heroX, heroY);
        ready = true;
        
        /**
         * Panel position on screen.
         */
        panelX = DeviceService.getInstance().getPanelX();
        panelY = DeviceService.getInstance().getPanelY();
        
        /**
         * Init the scroll.
         */
        int destinationX = scene.getPlayerX() - 42;
        int destinationY = scene.getPlayerY() - 42;
        offsetX += destinationX;
        offsetY += destinationY;
        // Only the upper bound is applied here. A hero near the map origin gives a negative
        // offset, which updateScroll() then moves toward zero.
        if(offsetX > 128 * 5) {
            offsetX = 128 * 5;
        }
        if(offsetY > 128 * 4) {
            offsetY = 128 * 4;
        }
        // Forces updateFrame() to copy the window even if the offset matches the previous view.
        lastFrame = -1;
        updateScroll();
        updateFrame();
    }
    
    /**
     * Releases the scene.
     */
    public final void dispose() {
        scene.release();
        scene = null;        
    }
    
    /**
     * Paint the panel into the given graphics primitive.
     */
    public final void paint(Graphics graphics) {
        if(!ready) {
            return;
        }
        
        /**
         * Use direct graphics.
         */
        graphics.setClip(panelX, panelY, 128, 128);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        try {
            // TYPE_USHORT_444_RGB is the pixel format passed to Nokia DirectGraphics. Each frame byte is widened
            // to a short in that format.
            directGraphics.drawPixels(pixels, false, 0, 128, panelX, panelY, 128, 128, 0, DirectGraphics.TYPE_USHORT_444_RGB);
        } catch (Exception e) {
        }
    }
    
    /**
     * Return the current X-offset for this level
     * image section.
     */
    public final int getOffsetX() {
        return offsetX;
    }

    /**
     * Return the current Y-offset for this level image section.
     */
    public final int getOffsetY() {
        return offsetY;
    }

    /**
     * Returns the current scene.
     */
    public final Walker getScene() {
        return scene;
    }

    /**
     * Updates the current frame viewport and adjust the others
     * based on the new offset.
     */
    public final void updateFrame() {
        
        /**
         * Note: Do not overcall this method as it will slow down the game!.
         */
        int frame = offsetY * 768 + offsetX;
        
        /**
         * Only calculate the new frame if we did not already did it.
         */
        if(frame != lastFrame) {
            int s = 0;
            int f = frame;
            int i = 128;
            // 128 rows of 8 blocks of 16 bytes copy one 128 pixel row. Afterwards f skips the
            // other 640 bytes of the 768 byte row.
            while (--i >= 0) {
                int j = 8;
                while (--j >= 0) {
                    // The byte is masked to 0..255 so values at or above 0x80 do not turn into
                    // negative shorts.
                    pixels[s + 0] = (short)(frameData[f + 0] & 0xff);
                    pixels[s + 1] = (short)(frameData[f + 1] & 0xff);
                    pixels[s + 2] = (short)(frameData[f + 2] & 0xff);
                    pixels[s + 3] = (short)(frameData[f + 3] & 0xff);
                    pixels[s + 4] = (short)(frameData[f + 4] & 0xff);
                    pixels[s + 5] = (short)(frameData[f + 5] & 0xff);
                    pixels[s + 6] = (short)(frameData[f + 6] & 0xff);
                    pixels[s + 7] = (short)(frameData[f + 7] & 0xff);
                    pixels[s + 8] = (short)(frameData[f + 8] & 0xff);
                    pixels[s + 9] = (short)(frameData[f + 9] & 0xff);
                    pixels[s + 10] = (short)(frameData[f + 10] & 0xff);
                    pixels[s + 11] = (short)(frameData[f + 11] & 0xff);
                    pixels[s + 12] = (short)(frameData[f + 12] & 0xff);
                    pixels[s + 13] = (short)(frameData[f + 13] & 0xff);
                    pixels[s + 14] = (short)(frameData[f + 14] & 0xff);
                    pixels[s + 15] = (short)(frameData[f + 15] & 0xff);
                    s += 16;
                    f += 16;
                }
/**
                 * For each new line, skip the remaining 640 (128 * 5) bytes of the
                 * 768 bytes wide row in the frame data.
                 */
                f += (128 * 5);
            }
        }
        lastFrame = frame;
        boolean paused = (state != 0);
        // The scene advances 14 steps per view update unless it is horizontal or the view state is
        // not zero. State 1 also advances one step.
        if(!scene.isHorizontal() && !paused) {
            
            /**
             * Advance the scene several steps per frame.
             */
            int steps = 14;
            for(int i = 0; i < steps; i++) {
                scene.update();
            }
            scene.updateAnimFrame();
        }
        if(state == 1) {
            scene.advanceStep();
        }
    }
    
    /**
     * Return the current pixel in the position
     * of the screen.
     */
    public  final short getTileAt(int pixelIndex) {
        // Indexes outside the 128x128 window read as 0 instead of throwing.
        if(pixelIndex < 0 || pixelIndex >= pixels.length) {
            return 0x00;
        }
        return pixels[pixelIndex];
    }
    
    /**
     * Updates the current scroll position.
     */
    public final void updateScroll() {
    	int destinationX = scene.getPlayerX() - 42;
    	int destinationY = scene.getPlayerY() - 42;
    	if(destinationX < 0) {
    		destinationX = 0;
    	}
    	if(destinationY < 0) {
    		destinationY = 0;
    	}
    	if(destinationX > 128 * 5) {
    		destinationX = 128 * 5;
    	}
    	if(destinationY > 128 * 4) {
    		destinationY = 128 * 4;
    	}
        // Each call closes a quarter of the distance to the target, for example 100 pixels becomes
        // 75. A target of zero snaps to the edge because integer division leaves a remainder.
        offsetX += (destinationX - offsetX) / 4;
        offsetY += (destinationY - offsetY) /  4;
        if(destinationX == 0) {
            offsetX = 0;
        }
        if(destinationY == 0) {
            offsetY = 0;
        }
    }
    
    /**
     * Loads the given level tiles from the level resources
     * (named level_tile, e.g. 2_1) into the frame data, as
     * 5 rows of 6 tiles of 128x128 pixels.
     * 
     * With cascade the tiles of each row are taken in reverse
     * order and drawn mirrored.
     */
    private final void loadFrames(int level, boolean cascade) throws Exception {
    	
        /**
         * Check if we already have this level on memory.
         */
        if(loadedLevel == level && loadedCascade == cascade) {
            return;
        }
        loadedLevel = (short)level;
        loadedCascade = cascade;
        try {
            
            /**
             * We need a temporal target to read the pixels of each tile.
             */
            Image tmpImage = Image.createImage(128, 128);
            Graphics tmpGraphics = tmpImage.getGraphics();
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(tmpGraphics);
            
            /**
             * Get the temporal screen.
             */
            GameScreen screen = GameScreen.getInstance();
            screen.setLoadPercent(0);
            
            /**
             * Go for all the images inside the level resource.
             */
            int totalPasses = 1;
            short[] frames = new short[128 * 128];

            /**
             * Set the default value 0x23 to all the array.
             */
            for(int j = 0; j < frameData.length; j++) {
                // Tiles that are missing or fail to load leave the fill byte 0x23 in the frame
                // data.
                frameData[j] = (byte)0x23;
            }
            for(int i = 0; i < 5; i++) {
                
                /**
                 * Collect garbage.
                 */
                System.gc();
                for(int j = 0; j < 6; j++) {
                    
                    /**
                     * Get the next batch.
                     */
                    try {
                        int frameId = totalPasses;
                        // Without cascade, tiles are numbered 1 to 30 row by row. With cascade,
                        // each row takes ids 6 down to 1 plus the row times 6.
                        if(cascade) {
                            frameId = ((i * 6) + (6 - j));
                        }
                        
                        /**
                         * Grab the next tile image from the bulk level resource.
                         */
                        int x = 0;
                        int y = 0;
                        String resourceName = "" + level + "_" + frameId;
                        Image img = LevelData.getInstance().createImage(resourceName);
                        if(img != null) {
                            
                            /**
                             * Draw the tile into the temporal image.
                             */
                            directGraphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, cascade ? DirectGraphics.FLIP_HORIZONTAL : 0);
                            
                            /**
                             * Transfer these pixels into the frame data.
                             */
                            directGraphics.getPixels(frames, 0, 128, 0, 0, 128, 128, DirectGraphics.TYPE_USHORT_444_RGB);
                            // Each tile row of the map is 128 pixels high and 768 wide, which is
                            // 128*128*6 bytes. Each tile column starts 128 bytes further on.
                            int screenX = (i * (128 * 128 * 6)) + (j * 128);
                            int screenY = 0;
                            for(int y2 = 0; y2 < 128; y2++) {
                                for(int x2 = 0; x2 < 128; x2++) {
                                    // Only the low byte of each pixel is kept.
                                    frameData[screenX + (y2 * 128 * 6 + screenY) + x2] = (byte)frames[(128 * y2 + x2)];
                                }
                            }
                        }
                        img = null;
                    } catch (Exception e) {
                        
                        /**
                         * Continue as the image is optional.
                         */
                    }
                    
                    /**
                     * Increase the percentage.
                     */
                    screen.setLoadPercent(totalPasses);
                    
                    /**
                     * Advance the loop index.
                     */
                    totalPasses++;
                }
            }
            tmpImage = null;
            tmpGraphics = null;
            directGraphics = null;
        } catch (Exception e) {
        }
        
        
        
    }
    
    /**
     * Handles an event at the given position.
     */
    public final void onEvent(int x, int y, short tile) {
        // Other tiles are ignored.
        if (tile == 0xc0 || tile == 0x04 || tile == 0x02) {
            applyEvent(tile, x, y);
        }
    }
    
    /**
     * Applies an event at the given position.
     */
    private final void applyEvent(short tile, int x, int y) {
        
        if(tile == 0xc0) {
            state = 1;
        }
        if(tile == 0x02) {
            GameScreen screen = GameScreen.getInstance();
            screen.onTouch(true, x, y);
        }
        if(tile == 0x04) {
           GameScreen screen = GameScreen.getInstance();
           // State 3 is used when nothing is left to collect and state 5 otherwise.
           if(screen.getRemaining() == 0) {
               state = 3;
           } else {
               state = 5;
           }
        }
    }    
    
    public final int getState() {
        return state;
    }
    
    public final void setState(int state) {
        this.state = (short)state;
    }
}
