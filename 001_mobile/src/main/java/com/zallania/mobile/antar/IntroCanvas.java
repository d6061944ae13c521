/*
 * Runs the title screen on its own thread. The loop loads the level data, then repaints every 50
 * ms, flips a blinking prompt every 500 ms until the story starts, opens the story band by 4
 * pixels a tick, and calls playSound(0) at most once every 20 seconds. The first key press swaps
 * the prompt for the options menu, whose actions go through handleMenuAction to the midlet, the
 * sound and motion toggles or the story. While the story runs, each key press calls nextStory,
 * which renders the next page through TextRenderer until the pages run out. Clearing the thread
 * field ends the loop, which then drops the images, menu, font and renderer.
 */
package com.zallania.mobile.antar;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroCanvas extends FullCanvas implements Runnable {

    /**
     * Counts the presses of key 6 for the cheat code.
     */
    private byte cheatKeyStep;
    
    /**
     * The canvas dimensions.
     */
    private final int screenWidth;
    
    /**
     * The canvas dimensions.
     */
    private final int screenHeight;
    
    /**
     * Position of the 128x128 game panel.
     */
    private final int panelX;
    
    /**
     * Position of the 128x128 game panel.
     */
    private final int panelY;
    
    /**
     * Use this font to show stuff in the screen.
     */
    private Font font;
    
    /**
     * Used to blink the message.
     */
    private boolean blinkOn;
    
    /**
     * Used to blink the message.
     */
    private long lastBlinkTime;
    
    /**
     * Message for the user.
     */
    private String message = "Press any key";
    
    /**
     * Image for the game intro.
     */
    private Image splashImage;
    
    /**
     * Rendered image of the current story page.
     */
    private Image storyImage;
    
    /**
     * Holds the midlet.
     */
    private final AntarMidlet midlet;
    
    /**
     * The game thread.
     */
    private Thread thread;
    
    /**
     * Last time the periodic sound call was made.
     */
    private long lastKeepAlive;
    
    /**
     * Are we at the options menu already?
     */
    private boolean started;
    
    /**
     * The content text to display.
     */
    private String storyLines[];
    
    /**
     * Color of the story text.
     */
    private int 	textColor;
    
    /**
     * Current line in the story.
     */
    private int 	storyIndex;
    
    /**
     * Maximum height for the story image.
     */
    private int 	storyMaxHeight;
    
    /**
     * Scroll offset.
     */
    private int 	scrollOffset;
    
    /**
     * Renders the story text into images.
     */
    private TextRenderer story;
    
    /**
     * Width of the message.
     */
    private int 	messageWidth;
    
    /**
     * Are we in the intro story or not?
     */
    private boolean 	introDone;
    
    /**
     * Intro menu.
     */
    private OptionsMenu menu;
    
    /**
     * Create the canvas.
     * It's the game intro :)
     */
    public IntroCanvas(AntarMidlet midlet) throws Exception {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        menu = new OptionsMenu(0);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        messageWidth = font.stringWidth(message);
        splashImage = ResourceCache.getInstance().loadImage("/splash.png");
        thread = new Thread(this);
        started = false;
        panelX = DeviceService.getInstance().getPanelX();
        panelY = DeviceService.getInstance().getPanelY();
        // The thread is started last because run repaints at once, and paint reads the splash
        // image, font, menu and panel position set above.
        thread.start();
    }
    
    /**
     * Stops the thread.
     */
    public final void stop() {
        // This only clears the field; run compares it with the current thread on each pass, so the
        // loop ends at its next check and then releases its resources.
        thread = null;
    }
    
    /**
     * Starts the intro story.
     */
    private void startStory() {
        // If building the renderer or the first page throws, introDone stays false and the canvas
        // stays on the menu.
        try {
        	if(story == null) {
        		story = new TextRenderer();
        	}
        	initStory();
        	// introDone is set only after initStory has filled the lines and the first page image.
        	introDone = true;
        } catch(Exception e) {
        	/**
        	 * Did not start, we will keep the game going anyway.
        	 */
        }
    }
    
    /**
     * Paint the canvas with a basic message of introduction.
     */
    public final void paint(Graphics graphics) {
        try {
        	graphics.setClip(0, 0, screenWidth, screenHeight);
        	if(splashImage != null) {
        		graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        	}
        	if(introDone) {
        		if(storyImage != null) {
        			// scrollOffset is the visible height of a band centred in the panel: with an
        			// offset of 40, y = panelY + (128 - 40) / 2 = panelY + 44.
        			int storyOffset = scrollOffset;
        			graphics.setClip(panelX, panelY, 128, 128);
        			int y = panelY + (128 - storyOffset) / 2;
        			
        			graphics.setColor(0x00, 0x5d, 0x76);
        			// The fill starts one pixel above the band and is two pixels taller, leaving
        			// room for the white lines drawn on its top and bottom edges.
        			graphics.fillRect(panelX, y - 1, 128, storyOffset + 2);
        			
        			graphics.setColor(0xff, 0xff, 0xff);
        			graphics.drawLine(panelX, y - 1, panelX + 128, y - 1);
        			graphics.drawLine(panelX, y + storyOffset + 1, panelX + 128, y + storyOffset + 1);
        			// Clipping to the band shows only the top scrollOffset rows of the page, so
        			// the band appears to open from the middle as run raises the offset.
        			graphics.setClip(panelX, y, 128, storyOffset);
        			graphics.drawImage(storyImage, panelX, y, Graphics.TOP | Graphics.LEFT);
        		}
        	} else {
        		if(!started) {
        			if(blinkOn) {
        				int x = (screenWidth - messageWidth) / 2;
        				int y = screenHeight - 40;
        				graphics.setColor(0x00, 0x00, 0x00);
        				graphics.setFont(font);
        				// The black copy, drawn 2 pixels up and left, shows as a shadow behind the
        				// white text drawn next.
        				graphics.drawString(message, x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
        				graphics.setColor(0xff, 0xff, 0xff);
        				graphics.drawString(message, x, y, Graphics.TOP | Graphics.LEFT);
        			}
        		} else {
        			menu.paint(graphics);
        		}
        	}
        } catch(Exception e) {
        	System.out.println("erreur paint");
        	e.printStackTrace();
        }
    }
    
    /**
     * Thread loop.
     */
    public final void run() {
    	// load runs on this thread before the first repaint. It returns at once if the data was
    	// already read or an earlier load failed.
    	LevelData.getInstance().load();
    	while(thread == Thread.currentThread()) {
            // lastKeepAlive starts at zero, so the first call happens on the first pass.
            if(System.currentTimeMillis() - lastKeepAlive > 20000) {
                DeviceService.getInstance().playSound(0);
                lastKeepAlive = System.currentTimeMillis();
            }
            repaint();
            // serviceRepaints waits for the pending paint, so each frame is drawn before the
            // timers below change.
            serviceRepaints();
             if(!introDone) {
	            if(System.currentTimeMillis() - lastBlinkTime > 500) {
	                blinkOn = !blinkOn;
	                lastBlinkTime = System.currentTimeMillis();
	            }
             } else {
            	 if(scrollOffset < storyMaxHeight) {
            		 // The offset grows in steps of 4 and can pass the page height: with a height
            		 // of 50 it stops at 52.
            		 scrollOffset += 4;
            	 }
             }
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            	// An interrupted sleep also ends the loop and leads to the cleanup below.
            	thread = null;
            }
        }    	
        // The cleanup runs once, after the loop has stopped on this thread.
        splashImage = null;
        menu.release();
        menu = null;
        font = null;
        if(story != null) {
        	story.dispose();
        	story = null;
        }
        storyLines = null;
        storyImage = null;
    }
    
    public final void keyReleased(int keyCode) {
        // Each release of key 6 counts up to 6. The next release of 6 after that turns on cheat
        // mode, shows its message on the prompt screen and sets AntarCanvas.mode to 1.
        if(keyCode == KEY_NUM6) {
            if(cheatKeyStep != 6) {
                cheatKeyStep++;
            } else {
                started = false;
                message = "CHEAT MODE";
                messageWidth = font.stringWidth(message);
                AntarCanvas.mode = 1;
            }
        } else {
            // Any other key resets the count, unless it has already reached 6.
            if(cheatKeyStep != 6) {
                cheatKeyStep = 0;
            }
        }
    }
    
    /**
     * Changes the status of the game from waiting to started.
     */
    public final void keyPressed(int keyCode) {
    	// The story takes priority. The first press outside it only leaves the prompt and is not
    	// passed to the menu.
    	if(introDone) {
    		nextStory();
    		return;
    	} else if(!started) {
	        started = true;
	        return;
        }
                
        // Fire or either soft key selects the current option, and toggleOption's return value is
        // the action code.
        if ((getGameAction(keyCode) == FIRE) || (keyCode == KEY_SOFTKEY1) || (keyCode == KEY_SOFTKEY2)) {
            handleMenuAction(menu.toggleOption());
        }
        switch(getGameAction(keyCode)) {
            case UP:
                menu.moveUp();
                break;
            case DOWN:
                menu.moveDown();
        		break;
    	}
    }
    
    /**
     * Generates actions based on menu options.
     */
    private void handleMenuAction(int action) {
        if(!started) {
            return;
        }
        switch (action) {
            
            /**
             * Change sound.
             */
            case 1:
            // Codes 1 and 2 both toggle the sound. When it turns off, playSound(-1) is called
            // before muting, and setMuted always gets the inverse of the new sound state.
            case 2:
            	OptionsMenu.toggleSound();
                if(!OptionsMenu.isSoundOn()) {
                    DeviceService.getInstance().playSound(-1);
                }
                DeviceService.getInstance().setMuted(!OptionsMenu.isSoundOn());
                break;
                
            /**
             * Change motion.
             */
            case 3:
            // Codes 3 and 4 both toggle motion.
            case 4:            	
            	OptionsMenu.toggleMotion();            
                break;
                
            /**
             * Resume the level :)
             */
            case 0:
            	// Resume, quit and restart are all left to the midlet.
            	midlet.resumeLevel();
                break;
        
            /**
             * Quit the midlet.
             */
            case 5:
            	midlet.quit();
                break;
        	case 7:
        		midlet.restartLevel();
        		break;
            case 9:
            	// The about and help texts go to the midlet to be shown, and this canvas keeps
            	// running.
            	midlet.showMessage("About", 
            			"Antar 1.02\n\n" +
            			"Example Studio presents an innovative mobile game using camera interactive motion technology.\n\n" +
            			"Camera motion idea & research:\n" +
            			"Alan Ferris\n\n" +
            			"All code by: \n" +
            			"Alan Ferris\n\n" +
            			"Game concept:\n" +
            			"Alan Ferris & Daniel Ortiz\n\n" +
            			"Graphics:\n" +
            			"Daniel Ortiz\n\n" +
            			"Levels design:\n" +
            			"Alan Ferris\n" +
            			"Daniel Ortiz\n" +
            			"Lukas Berg\n\n" +
            			"Music by:\n" +
            			"Marc Dubois\n\n" +
            			"Copyright 2004 Example Studio\n" +
            			"Contact: info@studio.example\n" +
            			"Web site: mobile.studio.example");
            	break;
        	case 10:
        		midlet.showMessage("Help",
	            	"Controls:\n" +
	            	"Press any key to make the hero fly. " +
	            	" You must move your phone to navigate. When the key is released the ship switches into roll mode." +
            		" \n\n" +
	            	"Roll as much as you can to preserve your energy, only fly when necessary!\n\n" +
	            	"Find all relics and collect them. You complete the level when all relics are saved."
	            	);
	            break;
        	case 6:
        		// After startStory succeeds, keys page through the story instead of moving in the
        		// menu.
        		startStory();
        		break;
        }
    }
    
    /**
     * Initalizes the content.
     *
     */
    public final void initStory() {
    	storyLines = new String[] {
    		"A.D. 2039.~Global warming has ~caused a vast~amount of the ice ~cap to melt in the~southern pole.",
    		"Out of the once~eternal ices~suddenly emerged~the remains of an~Ancient Civilization.",
    		"The Antar expedition is formed to explore this fascinating~lost world.",
    		"Jump on the enemies to kill them.~ ~Good luck!"
    	};
    	scrollOffset = 0;
    	storyIndex = 0;
        textColor = 0xff0a252c;
    	// getTextHeight is read after renderMessage so that it belongs to this page; run opens the
    	// band up to that height.
    	storyImage = story.renderMessage(storyLines[storyIndex], textColor);
    	storyMaxHeight = story.getTextHeight();
    }
    
    /**
     * Shows the next story page, or ends the story after the last one.
     */
    public final void nextStory() {
    	// Returns without change when no story is loaded.
    	if(storyLines == null) {
    		return;
    	}
    	storyIndex++;
    	if(storyIndex < storyLines.length) {
        	// Each new page restarts the band at zero height so it opens again.
        	storyImage = story.renderMessage(storyLines[storyIndex], textColor);
        	storyMaxHeight = story.getTextHeight();
        	scrollOffset = 0;
    	} else {
    		/**
    		 * Cleanup and exit.
    		 */
    		storyLines = null;
    		storyIndex = 0;
    		// Clearing introDone sends keys and painting back to the menu, since started stays
    		// true. The renderer is disposed, so the next startStory creates a new one.
    		introDone = false;
    		story.dispose();
    		story = null;
    	}
    }
}
