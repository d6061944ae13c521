/*
 * Runs the screens shown before play on a thread of its own. State 0 is a publisher splash with a
 * shrinking progress bar, state 1 a title screen with a moving checkerboard and animated eyes, and
 * state 2 a rising high-score list taken from the game's HighScores. run calls the current state's
 * update about 30 times a second and has the canvas repaint, which calls render to paint the same
 * state. setState runs resetValues, which reloads images and layout for the new state. Timeouts,
 * keys and taps go through advanceScreen: from state 1 it stops the thread and sends command 3 to
 * the game, and from any other state it switches to the title.
 */
package com.zallania.mobile.games.pioo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.Utils;

public class SplashScreen implements com.zallania.mobile.games.common.GameListener, Runnable {

    private Thread gameThread = null;
    private Canvas canvas = null;
    private int screenWidth = 128;
    private int screenHeight = 128;
    /**
     * Starts far offscreen until resetValues or updateTitle gives the logo a real position.
     */
    private int logoX = -1000;
    private int logoY = -1000;
    private int promptX;
    private int promptY;
    private int publisherX;
    private int publisherY;
    /**
     * Frames left in the title slide-in; each remaining frame offsets the logo by 2 pixels and the
     * prompt by up to 4.
     */
    private int fadeTimer = 20;
    /**
     * The state advanceScreen last acted on, so repeated input in one state is ignored until
     * resetValues sets this back to -1000.
     */
    int lastState = -1000;
    boolean blinkOn = false;
    boolean hintShown = false;
    boolean introPlayed = false;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public int state = 0;
    int cursorA = 0;
    int cursorB = 0;
    int statusX = 0;
    int statusY = 0;
    String statusText = "";
    // images
    private Image logoImage = null;
    private Image publisherImage = null;
    // progress animation
    int splashProgress = 0;
    int barWidth = 0;
    int barUnit = 0;
    int stripeOffset = 0;
    /**
     * Edge of a checkerboard tile on the title screen; it swings between stripeMin and stripeMax
     * while stripeOffset scrolls the pattern.
     */
    int stripeSize = 90;
    boolean stripeGrowing = true;
    final int fpsLimit = 30;
    /**
     * Integer division gives 33 ms per frame.
     */
    final int frameMillis = 1000 / fpsLimit;
    long frameDelay = frameMillis;
    long frameStart = System.currentTimeMillis();
    long frameElapsed = 0;
    /**
     * Filled in by onCanvasChanged and left at 0 until it runs.
     */
    int smallShadow;
    int largeShadow;
    int swayMin = -10;
    int swayMax = 10;
    int eyeOffsetX = 13;
    int eyeOffsetY = 14;
    int eyeSpacing = 28;
    int logoWidth = 60;
    int logoHeight = 59;
    int glowWidth = 60;
    int glowHeight = 21;
    int promptWidth = 60;
    int promptHeight = 24;
    int stripeMin = 16;
    int stripeMax = 96;
    boolean running = true;
    private Pioo game;
    final int variant, tileCount;
    /**
     * Horizontal sway limits and vertical scroll range for the high-score list in state 2.
     */
    int listOffsetX, scrollMin, scrollMax, listMinY, listStartY;
    int listX, lineHeight, maxLineWidth;
    boolean scrollReverse = false;
    Vector<String> lines;
    String lineBuffer = null;
    long statusTimer = 0;
    boolean checkerFlip = true;
    int pendingCount;
    int swayX = 0;
    boolean swayReverse = false;
    int bounceY = 0;
    int offsetX = 0;
    int offsetY = 0;
    int listY = 0;

    boolean showTitleGlow = false;

    final int speedFactor = 2;

    int shadowSize = 8;
    /**
     * Computed from the initial size of 8, giving 4.
     */
    int shadowRadius = shadowSize / 2;
    // images
    private Image titleImage = null;
    // timer
    long blinkTime = 0;


    long splashStartMillis = System.currentTimeMillis();
    private final String cheatLabel = "-= Cheat mode ON =-";

    int cheatKeyCount = 0;
    /**
     * Number of key 207 presses keyDown counts before it calls resetValues.
     */
    int cheatKeyLimit = 7;
    String loadingText = "Loading...";

    /**
     * resetValues reads state, so state has to be set before the call.
     */
    public void setState(int newState) {
        state = newState;
        resetValues();
    }

    public void onCommand(int command, int param) {
    }

    /**
     * Needs to run before resetValues so the layout uses the real screen size; screenSize 0
     * selects the smaller set of values.
     */
    public void onCanvasChanged(Canvas canvas) {
        try {
            this.canvas = canvas;
            screenWidth = this.canvas.getWidth();
            screenHeight = this.canvas.getHeight();
            // layout values for small and large screens
            if (Pioo.screenSize == 0) {
                // resetValues sets logoWidth from the title image again after loading it.
                if (titleImage != null) {
                    logoWidth = titleImage.getWidth();
                }
                logoHeight = 30;
                glowWidth = logoWidth;
                glowHeight = 10;
                promptWidth = logoWidth;
                promptHeight = 12;
                smallShadow = 4;
                largeShadow = 5;
                swayMin = -40;
                swayMax = 40;
                eyeOffsetX = 6;
                eyeOffsetY = 7;
                eyeSpacing = 14;
            } else {
                if (titleImage != null) {
                    logoWidth = titleImage.getWidth();
                }
                logoHeight = 59;
                glowWidth = logoWidth;
                glowHeight = 21;
                promptWidth = logoWidth;
                promptHeight = 24;
                smallShadow = 6;
                largeShadow = 7;
                swayMin = -80;
                swayMax = 80;
                eyeOffsetX = 13;
                eyeOffsetY = 14;
                eyeSpacing = 28;
            }
            // Eyes start with the small shadow; updateTitle switches sizes once the slide-in ends.
            shadowSize = smallShadow;
        } catch (Exception ex) {
            Utils.showError("gsetcv", ex);
        }
    }

    public void start() {
        try {
            System.out.println("new splash thread...");
            // A new thread is made on each call, and running has to be true first or its loop
            // exits at once.
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
        } catch (Exception ex) {
            Utils.showError("gstart", ex);
        }
    }

    // constructor
    public SplashScreen() {
        // game stays null until setGame; updateTitle skips positioning and buildHighScoreLines
        // needs it set.
        game = null;
        variant = 0;
        tileCount = 8;
        // highscore field values
        listOffsetX = 0;
        scrollMin = -64; // scrolling both directions
        scrollMax = 64;
        scrollReverse = false;
        listY = listStartY = 100;
        listMinY = -100;
        listX = 0;
        lineHeight = 12;
        maxLineWidth = 100;
        lines = new Vector<String>();
        lineBuffer = null;
        // small values
        statusTimer = 0;
        checkerFlip = true;
        pendingCount = 0;

        swayX = 0;
        swayReverse = false;
        bounceY = 0;
        offsetX = 0;
        offsetY = 0;
        listY = 0;

        showTitleGlow = false;

        shadowSize = 8;
        shadowRadius = shadowSize / 2;

        titleImage = null;

        blinkTime = 0;

        splashStartMillis = System.currentTimeMillis();

        cheatKeyCount = 0;
    }

    public void run() {
        while (running) {
            // Start of the frame, used both for the blink timer and for timing the sleep.
            frameStart = System.currentTimeMillis();

            // Toggles blinkOn every 500 ms; paintTitle uses it to blink the status text.
            if (frameStart - blinkTime >= 500) {
                blinkTime = frameStart;
                blinkOn = !blinkOn;
            }
            switch (state) {
                case 0:
                    tickSplash();
                    break;
                case 1:
                    updateTitle();
                    break;
                case 2:
                    tickHighScores();
                    break;
            }
            repaintCanvas();
            frameElapsed = System.currentTimeMillis() - frameStart;
            // A frame that took 12 ms sleeps 33 - 12 = 21 ms; a frame over budget still sleeps 5
            // ms.
            frameDelay = frameMillis - frameElapsed;
            try {
                if (frameDelay > 0) {
                    Thread.sleep(frameDelay);
                } else {
                    Thread.sleep(5);
                }
            } catch (Exception e) {
            }
        }
    } // run

    public void tickSplash() {
        // Three seconds after splashStartMillis the splash moves to the title; setState changes
        // state, so this branch is not reached again.
        if ((System.currentTimeMillis() - splashStartMillis) >= (3000)) {
            System.out.println("Exit splash examplesoft! timeout");
            advanceScreen();
        }
        if (splashProgress < 100) {
            splashProgress += 5;
        }
    }

    public void tickHighScores() {
        // Sways the list one pixel per frame and reverses at either limit; on a screen 128 pixels
        // wide the limits are ±32.
        if (listOffsetX >= scrollMax || listOffsetX <= scrollMin){
            scrollReverse = !(scrollReverse);
        }
        if (scrollReverse){
            listOffsetX--;
        }
        else{
            listOffsetX++;
        }
	// The list rises 2 pixels per frame and jumps back to listStartY once it has passed listMinY.
	if (listY >= listMinY){
	    listY -= 2;
	}
	else{
	    listY = listStartY;
	}
    }

    public void updateTitle() {
        try {
            // From 3 s on this runs every frame: status text replaces the publisher image, and
            // paintTitle starts blinking it.
            if ((System.currentTimeMillis() - splashStartMillis) >= (3000)) {
        if (Pioo.cheatMode == 0){
            statusText = Utils.translate("PRESS_FIRE");
        }
        else{
            statusText = cheatLabel;
        }
                publisherImage = null;
                layoutStatus();
                hintShown = true;
            }
            // resetValues sets statusTimer 5 s ahead, so the first glow toggle comes about 6 s
            // after the title appears, then one toggle each second.
            if (System.currentTimeMillis() - statusTimer > 1000) {
                showTitleGlow = !(showTitleGlow);
                statusTimer = System.currentTimeMillis();
            }
            if (game != null) {
                // With fadeTimer at 32 (a screen 128 pixels high), the logo starts 64 pixels right
                // of and above its resting place and closes in 2 pixels per frame.
                logoX = ((screenWidth - logoWidth) / 2) + (fadeTimer * 2);
                logoY = ((screenHeight - logoHeight + promptHeight) / 2) - (fadeTimer * 2) - 24 - 5;
                promptX = ((screenWidth - promptWidth) / 2) - (fadeTimer * 2);
                // swayX starts at 1, so the prompt only follows it once the sway grows past ±1.
                if (swayX > 1 || swayX < -1) {
                    promptX += swayX;
                }
                promptY = logoY + logoHeight - (fadeTimer * 4) + 8;
            }
            if (fadeTimer != 0) {
                fadeTimer--;
            }
            if (stripeOffset < stripeSize) {
                stripeOffset++;
            } else {
                stripeOffset = 0;
            }
            // After the slide-in the intro sound is started once, then the stripes and eyes
            // animate each frame.
            if (fadeTimer == 0) {
                if (!introPlayed) {
                    introPlayed = true;
                    clearSounds();
                    loadSound("/snd/intro");
                    playTone(0, 0);
                }
                // Reverses at either bound; with the flag starting true, the size first shrinks
                // one pixel per frame from 90 toward stripeMin.
                if (stripeSize >= stripeMax || stripeSize <= stripeMin) {
                    stripeGrowing = !(stripeGrowing);
                }
                if (stripeGrowing) {
                    stripeSize--;
                } else {
                    stripeSize++;
                }
                // While the glow shows, bounceY climbs 8 per frame and stops at the first value at
                // or above swayMax, and swayX swings 8 per frame between swayMin and swayMax;
                // otherwise bounceY falls back by 8 per frame while it is above 0. paintTitle
                // divides both by 8, so the eyes move one pixel per frame.
                if (showTitleGlow) {
                    if (bounceY < swayMax) {
                        bounceY += 8;
                    }
                    if (swayX >= swayMax || swayX <= swayMin) {
                        swayReverse = !(swayReverse);
                    }
                    if (swayReverse) {
                        swayX -= 8;
                    } else {
                        swayX += 8;
                    }
                } else if (bounceY > 0) {
                    bounceY -= 8;
                }
                // Near the center the eyes get the larger shadow, off to either side the smaller
                // one.
                if (Math.abs(swayX) < smallShadow) {
                    shadowSize = largeShadow;
                } else {
                    shadowSize = smallShadow;
                }
                shadowRadius = shadowSize / 2;
            }
            if (splashProgress < 100) {
                splashProgress += 5;
            }
        } catch (Exception ex) {
            Utils.showError("runsplash", ex);
        }
    }

    public void repaintCanvas() {
        if (canvas != null) {
            canvas.repaint();
            // serviceRepaints waits for the paint to finish, so the measured frame time includes
            // drawing.
            canvas.serviceRepaints();
        }
    }

    /**
     * Reloads the images and layout for the current state. Each call increments cheatKeyCount, and
     * once it exceeds cheatKeyLimit cheat mode is set and the method calls itself once more.
     */
    public void resetValues() {
        try {
            hintShown = false;
            logoImage = null;
            publisherImage = null;
            titleImage = null;
            splashStartMillis = System.currentTimeMillis();
            introPlayed = false;
            if (cheatKeyCount++ >= cheatKeyLimit) {
                Pioo.cheatMode = 1; // enable cheat mode
                cheatKeyCount = 0;
                // The nested call starts with the count at 0, so it does not recurse again; the
                // outer call then repeats the same state setup.
                resetValues();
            }
            if (Pioo.cheatMode == 0) {
                statusText = Pioo.publisher;
            } else {
                statusText = cheatLabel;
            }
            // cheatKeyCount is zeroed here on every call, so the count from keyDown only builds up
            // across presses between resets.
            cheatKeyCount = 0;
            splashProgress = 0;
            try {
                switch (state) {
                    case 0:
                        if (logoImage == null) {
                            logoImage = Image.createImage("/img/linkufull.png");
                        }
                        // For example, a width of 128 gives bars 16 pixels apart.
                        barUnit = screenWidth / 8; //eight columns
                        int offset = 0;
                        if (Pioo.screenSize == 0) {
                            offset = 8;
                        }
                        if (logoImage != null) {
                            logoX = (screenWidth - logoImage.getWidth()) / 2; //center
                            // On small screens the logo sits 8 pixels above center.
                            logoY = (screenHeight - logoImage.getHeight()) / 2 - offset;
                        }

                        try {
                            if (publisherImage == null) {
                                publisherImage = Image.createImage("/img/publisher.png");
                            }
                        } catch (Exception e) {
                        } //no logo, doesn't matter
                        if (publisherImage != null) {
                            publisherX = (screenWidth - publisherImage.getWidth()) / 2; //center
                            publisherY = screenHeight - publisherImage.getHeight();
                        }
                        break;
                    case 1:
                        cursorA = cursorB = 0;
                        stripeOffset = 0;
                        stripeGrowing = true;
                        // A screen 128 pixels high gives a 32-frame slide-in.
                        fadeTimer = screenHeight / 4; // frames for the slide-in
                        swayX = 1; //move to the right
                        swayReverse = false;
                        if (titleImage == null) {
                            titleImage = Image.createImage("/img/titlepioo.png");
                        }
                        if (publisherImage == null) {
                            publisherImage = Image.createImage("/img/publisher.png");
                        }
                        showTitleGlow = false;

                        statusTimer = System.currentTimeMillis() + 5000; // delay the first glow toggle

                        if (publisherImage != null) {
                            publisherX = (screenWidth - publisherImage.getWidth()) / 2; //center
                            publisherY = screenHeight - publisherImage.getHeight();
                        }
                        break;
                    case 2:
                        cursorA = cursorB = 0;
                        listOffsetX = 0;
                        // A width of 128 lets the list sway ±32 pixels.
                        scrollMax = screenWidth / 4;//1/4 of screen
                        scrollMin = -scrollMax;
                        lineHeight = font.getHeight() + 4;
                        listStartY = screenHeight + lineHeight + promptHeight; //offscreen, bottom
                        listMinY = -lineHeight * 11; // scroll until the list has left the screen
                        listY = listStartY; //initalize Y

                        if (titleImage == null) {
                            titleImage = Image.createImage("/img/titlepioo.png");
                        }
                        buildHighScoreLines(); //dynamic content
                        break;
                }
            } catch (IOException ioex) {
            }
            if (titleImage != null) {
                // All three parts of the title image share its width.
                logoWidth = glowWidth = promptWidth = titleImage.getWidth();
            }
            layoutStatus();
            lastState = -1000; // unlock frame advance
        } catch (Exception ex) {
            Utils.showError("resetvalsplash", ex);
        }
    } // reset_values

    public void layoutStatus() {
        // drawString is called with anchor 0, the top-left corner, so this leaves the text 3
        // pixels above the bottom edge.
        statusX = (screenWidth - font.stringWidth(statusText)) / 2; //center
        statusY = screenHeight - (font.getHeight() + 3);
    } // layout_status

    /**
     * Needs setGame first, because it asks the game to create its high scores and then reads their
     * arrays. Entry 0 with score 900, level 2 and name Ann gives "01. 00900 [02] Ann".
     */
    public void buildHighScoreLines() {
        try {
            lines.removeAllElements();
            game.createHighScores();
            int index = 0;
            maxLineWidth = 0;
            for (; index != game.highScores.scoreLevels.length; index++) {
                lineBuffer
                        = new StringBuffer(padNumber(2, index + 1))
                        .append(". ").append(padNumber(5, game.highScores.scoreValues[index]))
                        .append(" [").append(padNumber(2, game.highScores.scoreLevels[index]))
                        .append("] ").append(game.highScores.scoreNames[index]).toString();
                lines.addElement(lineBuffer);
                int lineWidth = font.stringWidth(lineBuffer);
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
            }
            // Centers the widest line; the other lines share its left edge.
            listX = (screenWidth - maxLineWidth) / 2; //center the lot
        } catch (Exception ex) {
            Utils.showError("preplines", ex);
        }
    } // prep_lines

    /**
     * Pads on the left with zeros to the given width, so padNumber(5, 450) returns "00450" and a
     * number already that wide gets no zeros.
     */
    public String padNumber(int digits, int value) {
        String numberText = new StringBuffer("").append(value).toString();
        String paddedText = "";
        int index = 0;
        for (; index != digits - numberText.length(); index++) {
            paddedText = new StringBuffer(paddedText)
                    .append("0").toString();
        }
        return new StringBuffer(paddedText)
                .append(numberText).toString();
    } // pad_number

    public void keyUp(int keyCode) {
    } // key_up

    public void keyRepeat(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
        // A tap anywhere advances, just like a key.
        advanceScreen();
    }

    public void keyDown(int keyCode) {
        // Key 207 on the title screen counts toward the cheat trigger; once the count exceeds
        // cheatKeyLimit, resetValues enables cheat mode.
        if (keyCode == 207 && state == 1) {
            if (cheatKeyCount++ >= cheatKeyLimit) {
                resetValues();
            }
        } else {
            advanceScreen();
        }
    }

    private void advanceScreen() {
        // Ignores a second request in the same state until resetValues sets lastState back to
        // -1000.
        if (state == lastState) {
            return;
        }
        lastState = state;
        if (state == 1) {
            // The run loop ends after its current frame.
            running = false;
            game.onCommand(3, 0); // notify the game that the splash is done
        } else {
            setState(1);
        }
    }

    public void setPaused(boolean paused) {
    }

    public void setListener(com.zallania.mobile.games.common.GameListener listener) {
    }

    public void render(Graphics graphics) {
        switch (state) {
            case 2:
                paintHighScores(graphics);
                break;
            case 1:
                paintTitle(graphics);
                break;
            default:
                paintSplash(graphics);
                break;
        }
        // Paint methods narrow the clip, so it is reset to the full screen before the next frame.
        setClip(graphics, 0, 0, screenWidth, screenHeight);
    }

    /**
     * A negative x or y shrinks the size by the same amount, so x = -5 with width 60 becomes x = 0
     * with width 55. With clipBug at 1 the area is one pixel larger each way.
     */
    public void setClip(Graphics graphics, int x, int y, int width, int height) {
        // negative values error catching
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (Pioo.clipBug == 1) {
            graphics.setClip(x, y, width + 1, height + 1);
        } else {
            graphics.setClip(x, y, width, height);
        }
    } // device_clip_set

    public void paintHighScores(Graphics graphics) {
        try {
            setClip(graphics, 0, 0, screenWidth, screenHeight);
            graphics.setColor(40, 40, 150);// background
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255); // text foreground
            graphics.setFont(font);
            if (lines.size() > 0) {
                int index = 0;
                for (; index != lines.size(); index++) {
                    // Each line sits one lineHeight below the previous, counted from listY.
                    int updatedListY = listY + (lineHeight * index);
                    // Lines wholly above or below the screen are skipped.
                    if (updatedListY > -lineHeight && updatedListY < screenHeight) { //only display if inside screen
                        lineBuffer = lines.elementAt(index);
                        // With textFromTop at 1 the text is moved down one font height.
                        if (Pioo.textFromTop == 1) {
                            graphics.drawString(lineBuffer, listX + listOffsetX, updatedListY + font.getHeight(), 0);
                        } else {
                            graphics.drawString(lineBuffer, listX + listOffsetX, updatedListY, 0);
                        }
                    }
                }
                // The top band of the title image follows the list sideways and sits above the
                // first line.
                promptX = listX + listOffsetX;
                promptY = listY - promptHeight - 16;
                offsetX = 0;
                offsetY = 0;
                if (Pioo.transparency == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(promptX - offsetX - 2, promptY - offsetY - 2, promptWidth + 4, promptHeight + 4);
                }
                // Clipping to promptHeight rows and drawing with no offset shows only the top band
                // of the title image.
                setClip(graphics, promptX, promptY, promptWidth, promptHeight);
                graphics.drawImage(titleImage, promptX - offsetX, promptY - offsetY, 0);
            } else {
                // listOffsetX is reused here as half the text width to center "Loading...";
                // resetValues sets it back to 0 for state 2.
                listOffsetX = font.stringWidth(loadingText) / 2;
                int textX = (screenWidth / 2) - listOffsetX;
                int baseY = screenHeight / 2;
                if (Pioo.textFromTop == 1) {
                    graphics.drawString(loadingText, textX, baseY + font.getHeight(), 0);
                } else {
                    graphics.drawString(loadingText, textX, baseY, 0);
                }
            }
        } catch (Exception ex) {
            Utils.showError("gphigh", ex);
        }
    }

    public void paintSplash(Graphics graphics) {
        graphics.setColor(255, 255, 255); // clear screen white
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (logoImage != null) {
            //draw text at offset
            graphics.drawImage(logoImage, logoX, logoY + (100 - splashProgress), 0);
        }
        if (publisherImage != null) {
            graphics.drawImage(publisherImage, publisherX, publisherY + (100 - splashProgress), 0);
        } else {
            paintStatus(graphics, true);
        }
        if (splashProgress < 100) {
            graphics.setColor(0, 0, 64); //progress bar, dark blue
            int barIndex = 0;
            for (; barIndex < 8; barIndex++) {
                // At progress 40 with barUnit 16, each of the eight bars is 16 * 60 / 100 = 9
                // pixels wide.
                barWidth = barUnit * (100 - splashProgress) / 100;
                graphics.fillRect(barIndex * barUnit, 0, barWidth, screenHeight);
            }
        }
    }

    public void paintStatus(Graphics graphics, boolean forcePaint) {
        //display status message
        if (Pioo.screenSize > 0 && statusY > 0 || forcePaint) {
            setClip(graphics, 0, 0, screenWidth, screenHeight);
            graphics.setFont(font);
            if (state == 0) {
                graphics.setColor(180, 180, 180); // light grey
            } else {
                graphics.setColor(255, 255, 255); // or white for title
            }
            if (Pioo.colorMode == Pioo.monochromeMode) {
                graphics.setColor(0, 0, 0); // black
            }
            if (Pioo.textFromTop == 1) {
                graphics.drawString(statusText, statusX, statusY + font.getHeight(), 0);
            } else {
                graphics.drawString(statusText, statusX, statusY, 0);
            }
        }
    }

    public void clearSounds() {
        // Needs the canvas to implement GameListener, or the cast throws; nothing happens unless
        // soundSetting is 1.
        if (Pioo.soundSetting == 1) {
            ((com.zallania.mobile.games.common.GameListener) canvas).playTone(0, -100000);
        }
    }

    public void loadSound(String resourceId) {
        if (Pioo.soundSetting == 1) {
            ((com.zallania.mobile.games.common.GameListener) canvas).loadSound(resourceId);
        }
    }

    public void playTone(int soundId, int loops) {
        Pioo currentGame = game; // reset() may drop game while the splash thread starts the intro
        if (Pioo.soundSetting == 1) {
            // Plays only while a game is set and its soundOn flag is on.
            if (currentGame != null && currentGame.soundOn) {
                ((com.zallania.mobile.games.common.GameListener) canvas).playTone(soundId, loops);
            }
        }
    }

    public void setGame(Object gameInstance) {
        game = (Pioo) gameInstance;
    }

    public void reset() {
        // Drops the game and images; setting running to false ends the run loop after its current
        // frame.
        game = null;
        stopSound(0);
        clearSounds();
        lines.removeAllElements();
        logoImage = null;
        publisherImage = null;
        titleImage = null;
        running = false;
    }

    public void stopSound(int soundId) {
        // Forwards to the canvas only when soundSetting is 1.
        if (Pioo.soundSetting == 1) {
            ((com.zallania.mobile.games.common.GameListener) canvas).playTone(soundId, -100001);
        }
    }
    public void paintTitle(Graphics graphics) {
        try {
            setClip(graphics, 0, 0, screenWidth, screenHeight);
            if (Pioo.colorMode == Pioo.monochromeMode) {
                graphics.setColor(255, 255, 255);
            } else {
                graphics.setColor(140, 140, 250); // light blue
            }
            graphics.fillRect(0, 0, screenWidth, screenHeight); // paint over all background
            if (Pioo.colorMode == Pioo.monochromeMode) {
                graphics.setColor(0, 0, 0); //BLACK
            } else {
                graphics.setColor(80, 80, 140); // cool blue-gray
            }
            checkerFlip = false;
            // One extra row and column cover the strip the scroll offset reveals; on a 128 by 128
            // screen with tiles of 90 and no offset, that is 2 by 2 tiles.
            int tileCols = (screenWidth + stripeOffset) / stripeSize + 1;
            int tileRows = (screenHeight + stripeOffset) / stripeSize + 1;
            int tileTop = 0;
            int tileRow = 0;
            for (; tileRow != tileRows; tileRow++) {
                // Rows alternate between starting at column 0 and column 1, stepping two columns,
                // which gives the checker pattern.
                checkerFlip = !(checkerFlip);
                int tileCol = 0;
                if (!checkerFlip) {
                    tileCol = 1;
                }
                for (; tileCol < tileCols; tileCol += 2) {
                    graphics.fillRect(-stripeOffset + (tileCol * stripeSize), -stripeOffset + (tileRow * stripeSize), stripeSize, stripeSize);
                }
            }
            if (titleImage != null) {
                offsetX = 0;
                // The title image holds three bands stacked vertically: prompt, logo and glow.
                // Shifting the image up by promptHeight puts the logo band in the clipped window.
                offsetY = promptHeight;
                if (Pioo.transparency == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(logoX - 2, logoY - 2, logoWidth + 4, logoHeight + 4);
                }
                setClip(graphics, logoX, logoY, logoWidth, logoHeight);
                graphics.drawImage(titleImage, logoX - offsetX, logoY - offsetY, 0);
                if (showTitleGlow) {
                    setClip(graphics, logoX, logoY, glowWidth, glowHeight);
                    offsetX = 0;
                    // The glow band lies below the prompt and logo bands, so the shift is their
                    // combined height.
                    offsetY = promptHeight + logoHeight;
                    graphics.drawImage(titleImage, logoX - offsetX, logoY - offsetY, 0);
                }
                setClip(graphics, 0, 0, screenWidth, screenHeight); //reset clip for eyes
                graphics.setColor(0, 0, 16); // shadow color
                // When chineseLanguage is 1, the eyes move right by a quarter of the prompt width.
                int chineseOffset = 0;
                if (Pioo.chineseLanguage == 1) {
                    chineseOffset = promptWidth / 4;
                }
                // Two filled circles eyeSpacing apart, centered at the eye offsets and moved by
                // swayX / 8 and bounceY / 8.
                graphics.fillArc(logoX + chineseOffset + eyeOffsetX + (swayX / 8) - shadowRadius, logoY + eyeOffsetY - shadowRadius + (bounceY / 8), shadowSize, shadowSize, 0, 360);
                graphics.fillArc(logoX + chineseOffset + eyeOffsetX + (swayX / 8) - shadowRadius + eyeSpacing, logoY + eyeOffsetY - shadowRadius + (bounceY / 8), shadowSize, shadowSize, 0, 360);
                // updateTitle clears publisherImage after 3 s; from then on the status text blinks
                // on blinkOn.
                if (publisherImage != null) { //center
                    graphics.drawImage(publisherImage, publisherX, publisherY + (100 - splashProgress), 0);
                } else if (!hintShown || blinkOn) { //blinking 1/2s on, 1/2s off
                    paintStatus(graphics, false);
                }
                offsetX = 0;
                offsetY = 0;
                if (Pioo.transparency == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(promptX - offsetX - 2, promptY - offsetY - 2, promptWidth + 4, promptHeight + 4);
                }
                setClip(graphics, promptX, promptY, promptWidth, promptHeight);
                graphics.drawImage(titleImage, promptX - offsetX, promptY - offsetY, 0);
            }
        } catch (Exception ex) {
            Utils.showError("ptsplash", ex);
        }
    }
} // Splash
