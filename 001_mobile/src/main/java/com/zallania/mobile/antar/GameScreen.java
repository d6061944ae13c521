/*
 * Draws and drives the in-game HUD for AntarCanvas as a single shared instance that create builds
 * and dispose clears. A background thread, started by setDuration or by showing a message, ticks
 * every 50 ms. Each tick it drains bonus time each second, hides plain messages after 3 s, blinks
 * the sign when nothing remains and grows the message box. paint redraws only the regions flagged
 * dirty by setters, besides the time bar it redraws each frame. Ammo placement runs through
 * onTouch, upgradeSelected or downgradeSelected, then finishPlacing. runWave reloads every sprite
 * and resets the counters.
 */
package com.zallania.mobile.antar;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.antar.sprites.AmmoDisplay;

public final class GameScreen  implements Runnable {
	/**
	 * Only the first canvas passed in is kept. Later calls return the existing instance until
	 * dispose clears it.
	 */
	public static GameScreen create(AntarCanvas canvas){
		if (instance == null)
			instance = new GameScreen(canvas);
		return instance;
	}
	
	public final void requestBackgroundRedraw() {
		redrawBackground = true;
	}

	public final void setSignFrame(int frame) {
		// Leaving a shown sign frame for -1 marks the info box dirty, so paint repaints the area
		// the sign covered.
		if (frame == -1 && signFrame != -1)
			gameInfoChanged = true;
		signFrame = frame;
	}

	public static final GameScreen getInstance() {
		return instance;
	}

	/**
	 * Clearing thread stops the tick loop, and paint returns early while it is null. Every sprite
	 * and the selection get animate() before being dropped. Clearing instance lets the next create
	 * build a fresh screen.
	 */
	public final void dispose() {
		thread = null;
		panel.releaseIcon();
		panel = null;
		coinIcon = null;
		signImage = null;
		overlayImage = null;
		stdFont = null;
		bigFont = null;
		if (sprites != null) {
			for (int i = 0; i < sprites.size(); i++){
				((AmmoDisplay) sprites.elementAt(i)).animate();
			}
			sprites.removeAllElements();
			sprites = null;
		}

		if (selected != null) {
			selected.animate();
			selected = null;
		}
		
		textRender.dispose();
		textRender = null;

		instance = null;
		msgImg = null;
		lines = null;
	}

	/**
	 * Geometry comes from DeviceService, which CameraCanvas configures beforehand. Image or
	 * renderer loading failures are swallowed and leave those fields null.
	 */
	GameScreen(AntarCanvas v) {
		stdFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		view = v;

		xOff = DeviceService.getInstance().getOriginX();
		yOff = DeviceService.getInstance().getOriginY();
		viewWidth = DeviceService.getInstance().getWidth();
		viewHeight = DeviceService.getInstance().getHeight();  
		try {
			coinIcon = ResourceCache.getInstance().loadImage("/g.png");
			overlayImage = ResourceCache.getInstance().loadImage("/inter.png");
			signImage = ResourceCache.getInstance().loadImage("/sig.png");
			panel = new ScorePanel();
			textRender = new TextRenderer();
		} catch (Exception e) {
		}
	}

	public final void run() {
		while (thread == Thread.currentThread()) {
			// Bonus milliseconds are taken once per second, only while input is enabled. For
			// example, a bonus of 1500 costs 1.5 s of play time every second.
			if (autoSubtract && view.isInputEnabled()  && System.currentTimeMillis() - lastSubtract > 1000) {
				subtractTime(bonus);
				lastSubtract = System.currentTimeMillis();
			}
			if (showMsg && System.currentTimeMillis() - msgTime > 3000) {
				// Paged messages (lines set) stay up until nextPage steps past the last page.
				if (lines == null) {
					showMsg = false;
					msgImg = null;
				}
			}
			// With nothing remaining, the sign alternates between frames 0 and 1 once a second.
			// Frame 2 is left as it is, and -1 moves to 0.
			if (left == 0 && System.currentTimeMillis() - lastSignToggle > 1000) {
				lastSignToggle = System.currentTimeMillis();
				if (signFrame != 2){
					if (signFrame == 0)
						setSignFrame(1);
					else
						setSignFrame(0);
						
				}
			}
			// The box grows 4 px per tick until it reaches full height. showMessage starts at full
			// height, so only nextPage pages slide open.
			if (showMsg && messageDraw < messageHeight) {
				messageDraw += 4;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				thread = null;
			}
		}
	}

	public final void setLoadPercent(int percent) {
		loadPercent = percent;
		view.repaint();
		// serviceRepaints forces the paint now, so the loading screen updates between load steps.
		view.serviceRepaints();
	}

	public final void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	public final long getTimeLeft() {
		return timeLeft;
	}

	public final void setDuration(long duration) {
		// Duration is given in seconds and stored in milliseconds. Starting the thread here begins
		// the timer ticks.
		startThread();
		timeTotal = duration * 1000;
		timeLeft = timeTotal;
	}

	public final void setLives(int i) {
		lifes = i;
		gameInfoChanged = true;
	}

	public final int getLives() {
		return lifes;
	}

	/**
	 * Remaining starts equal to total, so the display reads (0/total).
	 */
	public final void setTotal(int total) {
		this.total = total;
		setRemaining(total);// at begin nothing is killed
	}

	public final void setRemaining(int left) {
		this.left = left;
		gameInfoChanged = true;
	}

	public final int getRemaining() {
		return left;
	}

	public final void setAutoSubtract(boolean enabled) {
		autoSubtract = enabled;
	}

	public final void addTime(long milli) {
		timeLeft += milli;
	}

	/**
	 * The result is clamped at zero. For example, timeLeft 300 with milli 500 gives 0.
	 */
	public final void subtractTime(long milli) {
		if (timeLeft - milli > 0)
			timeLeft -= milli;
		else
			timeLeft = 0;
	}

	public final void requestOverlayRedraw() {
		overlayChanged = true;
	}

	public final void paint(Graphics g) {
		if (thread == null) return;
		if (redrawBackground) {
			g.setClip(xOff, yOff, 128, 128);
			g.setColor(0, 93, 118);
			g.fillRect(xOff, yOff, 128, 128);
			redrawBackground = false;
			gameInfoChanged = true;               
		}

		// time progress
		g.setClip(23, 11, 130, 5);
		g.setColor(0, 93, 118);
		g.fillRect(23, 11, 130, 5);
		// The bar width is proportional to time left. For example, 15000 of 30000 ms gives 65 px.
		long w = 130L * (timeLeft == 0 ? 1 : timeLeft) / timeTotal;
		// The bar turns red at or below 30 % or while dimmed. setMode(4) fires once when time
		// drops strictly under 30 %, and warned re-arms only after the bar is back to its normal
		// colour.
		if (dimmed || timeLeft <= timeTotal * 30 / 100) {
			if (timeLeft < timeTotal * 30 / 100 && !warned) {
				DeviceService.getInstance().setMode(4);
				warned = true;
			}
			g.setColor(214, 15, 26);
		} else {
			g.setColor(0, 164, 218);
			warned = false;
		}
		g.fillRect(23, 11, (int) w, 5);
		if (overlayChanged) {
			g.setClip(0, 0, viewWidth, viewHeight);
			g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			overlayChanged = false;
		}
		// The counter shows killed/total as total - left. For example, total 10 with left 7 prints
		// "(3/10) ". Lives are drawn leftward from the right edge, 12 px apart.
		if (gameInfoChanged) {
			g.setClip(76, 178, 76, 23);
			g.setColor(0, 51, 70);
			g.fillRect(76, 178, 76, 23);

			g.setClip(88, 183, 12, 14);
			g.drawImage(coinIcon, -8, 3, Graphics.LEFT | Graphics.TOP);

			g.setClip(107, 184, 35, 16);
			g.setColor(255, 255, 255);
			g.drawString("(" + (total - left) + "/" + total + ") ", 107,
					184, Graphics.LEFT | Graphics.TOP);

			for (int i = 0; i < lifes; i++) {
				int xOffset = viewWidth - 20 - (i + 1) * 12;
				g.setClip(xOffset, 20, 12, 14);
				// coinIcon serves as a sheet. The offsets pick the life symbol out of the same
				// image that supplied the coin.
				g.drawImage(coinIcon, xOffset - 96, -174, 0);
			}
			gameInfoChanged = false;
		}

		// dog sign
		if (signFrame != lastSign) {
			g.setClip(76, 178, 76, 23);
			g.drawImage(signImage, 0, -(signFrame * 23), Graphics.LEFT | Graphics.TOP);
			g.drawImage(signImage, 76, 178 - signFrame * 23, Graphics.LEFT | Graphics.TOP);
			lastSign = signFrame;
		}

		// message
		if (!showMsg) {
			return;
		}
		if (msgImg != null) {
			int height = messageDraw;
			g.setClip(xOff, yOff, 128, 128);
			// The box is centred in the 128 px play area. For example, a height of 36 gives y =
			// yOff + 46.
			int y = yOff + (128 - height) / 2;
			g.setColor(0, 93, 118);
			g.fillRect(xOff, y - 1, 128, height + 2);
			g.setColor(255, 255, 255);
			g.drawLine(xOff, y - 1, xOff + 128, y - 1);
			g.drawLine(xOff, y + height + 1, xOff + 128,
					y + height + 1); // frame
			g.setClip(xOff, y, 128, height);
			g.drawImage(msgImg, xOff, y, Graphics.LEFT | Graphics.TOP);// text
			// img
		}
	}

	public final boolean isMessageShown(){
		return showMsg;
	}
	/**
	 * At zero lives it shows the game over text. The text is dropped if another message is already
	 * up.
	 */
	public final void loseLife() {
		lifes--;
		if (lifes == 0) {
			showMessage("Game Over", 0xFF370B55);
		} else {
			showMessage("You lose, try again.", 0xFF370B55);
		}
		gameInfoChanged = true;
	}

	public final void onWin() {
		showMessage("You win!", 0xFF370B55);
		setDimmed(false);
		setAutoSubtract(false);
	}

	public final void showMessage(String message, int bkcolor) {
		// Opening at full height shows a single message immediately, without the slide.
		if (showMsg)
			return;// a message is already shown
		msgImg = textRender.renderMessage(message, bkcolor);
		messageHeight = textRender.getTextHeight();
		messageDraw = messageHeight;
		startMessage();
	}
	
	public final void showPages(String[] pages, int bkcolor) {
		if (showMsg)// is messaging
			return;
		
        lines = pages;
        currentLine = 0;
        messageColor = bkcolor;
        msgImg = textRender.renderMessage(lines[currentLine], messageColor);
        messageHeight = textRender.getTextHeight();
        startMessage();
    }

    public final void nextPage() {
        if (lines == null) return;
        currentLine++;
        if (currentLine < lines.length) {
            msgImg = textRender.renderMessage(lines[currentLine], messageColor);
            messageHeight = textRender.getTextHeight();
            messageDraw = 0;    // reset animation from 0
            redrawBackground = true; // repaint the play area behind the new page
            startMessage();
        } else {
            // last page was shown
            lines = null;
            currentLine = 0;
            showMsg = false;
        }
    }

	/**
	 * Nulling thread stops the tick loop and HUD painting during loading. loadPercent counts out
	 * of 30, so 15 prints 50 %.
	 */
	public final void drawLoadingScreen(Graphics g, int level) {
		thread = null;
		g.setClip(0, 0, viewWidth, viewHeight);
		g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(255, 255, 255);
		String text = "Level " + level;
		int w = bigFont.stringWidth(text);
		int h = bigFont.getHeight();
		g.setFont(bigFont);
		g.drawString(text, xOff + (128 - w) / 2,
				yOff + (64 - h) / 2, Graphics.LEFT
				| Graphics.TOP);
		g.setFont(stdFont);
		int percent = loadPercent * 100 / 30;
		text = "(" + percent + " %)";
		w = stdFont.stringWidth(text);
		h = stdFont.getHeight();
		g.drawString(text, xOff + (128 - w) / 2,
				yOff + 64 - h / 2, Graphics.LEFT
				| Graphics.TOP);
		text = "Loading...";
		w = stdFont.stringWidth(text);
		h = stdFont.getHeight();
		g.drawString(text, xOff + (128 - w) / 2,
				yOff + 64 + (64 - h) / 2, Graphics.LEFT
				| Graphics.TOP);
	}

	// PRIVATE
	private void startMessage() {
		startThread();
		msgTime = System.currentTimeMillis();
		showMsg = true;
	}

	/**
	 * At most one tick thread is started. A later call starts a new one once dispose or
	 * drawLoadingScreen has cleared it.
	 */
	private void startThread() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public final void onTouch(boolean pressed, int x, int y) {
		//wait 5s before place the next ammo
		if (pressed && System.currentTimeMillis()-lastStartDrag < 5000 ) return;

		// Presses within 5 s of the last drag start or finish are ignored, while a release always
		// clears dragging. The panel shows the sprite's unspent ammo as gems, its spent ammo as
		// hits, and the current bonus as the timer.
		if (pressed){
			selected = findSpriteAt(x, y);
			if (selected == null) {
				return;
			}
			panel.setGems(selected.getAmmo() - selected.getSpent());
			panel.setHits(selected.getSpent());
			panel.setTimer(bonus);
			lastStartDrag = System.currentTimeMillis();
		}
		dragging = pressed;   
	}
	public final boolean isPlacing(){
		return dragging;
	}

	/**
	 * These need a sprite selected by onTouch. Each converted gem adds 500 ms to the bonus, and
	 * each refund removes 500 ms.
	 */
	public final void upgradeSelected() {
		if (panel.convertGemToHit()) {
			selected.spend();
			bonus += 500;
		}
	}

	public final void downgradeSelected() {
		if (panel.convertHitToGem()) {
			selected.refund();
			bonus -= 500;
		}
	}

	/**
	 * Remaining becomes total minus the hits spent across all sprites.
	 */
	public final void finishPlacing() {
		if (!dragging) return;

		int count = sprites.size();
		// Remaining is total minus hits over all sprites. For example, total 12 with 3 and 2 spent
		// gives 7.
		int targets = total;
		for (int i = 0; i < count; i++) {
			targets -= ((AmmoDisplay) sprites.elementAt(i)).getSpent();
		}
		setRemaining(targets);
		lastStartDrag = System.currentTimeMillis();
		dragging = false;
	}

	/**
	 * The previous vector is emptied before the new one is taken. Hits and a 1000 ms bonus are
	 * reset as well.
	 */
	public final void setSprites(Vector list) {
		if (sprites != null) {
			sprites.removeAllElements();
			sprites = null;
		}
		sprites = list;
		panel.resetHits();
		bonus = 1000;
		dragging = false;
	}

	private AmmoDisplay findSpriteAt(int x, int y) {
		int count = sprites.size();
		for (int i = 0; i < count; i++) {
			AmmoDisplay sprite = ((AmmoDisplay) sprites.elementAt(i));
			if (sprite.isNear(x, y))
				return sprite;
		}
		return null;
	}

	public final int getUsed() {
		int count = sprites.size();
		int used = 0;

		for (int i = 0; i < count; i++) {
			AmmoDisplay sprite = ((AmmoDisplay) sprites.elementAt(i));
			used += sprite.getSpent();
		}
		return used;
	}

	/**
	 * Reload runs before ammo is summed. setTotal then resets both total and remaining to that
	 * sum.
	 */
	public final void runWave() {
		int count = sprites.size();
		int ammo = 0;
		for (int i = 0; i < count; i++) {
			AmmoDisplay sprite = ((AmmoDisplay) sprites.elementAt(i));
			sprite.reload();
			ammo += sprite.getAmmo();
		}
		bonus = 1000;
		setTotal(ammo);
	}

	public final void drawControls(Graphics g) {
		panel.paint(g);
	}
	
	private Thread thread;

	// message
	private long msgTime;
	private boolean showMsg;
	private Font stdFont;
	private Font bigFont;

	private long timeTotal;
	private long timeLeft;
	/**
	 * The bonus is in milliseconds, is drained each second by run, and moves by 500 on each
	 * upgrade.
	 */
	private long bonus;
	private long lastSubtract;

	private int loadPercent = 0;

	private final AntarCanvas view;

	private boolean dimmed;
	private final int xOff;
	private final int yOff;
	private final int viewWidth;
	private final int viewHeight;

	private int left;
	private int total;
	private boolean gameInfoChanged;
	
	// images
	private Image coinIcon;
	private Image overlayImage;
	private Image signImage;
	private int lifes;

	// ammo dragging
	private boolean dragging;
	private long lastStartDrag;
	private ScorePanel panel;
	private Vector sprites;
	private AmmoDisplay selected;

	private static GameScreen instance;
	/**
	 * -1 means no sign is shown.
	 */
	private int signFrame = -1;
	private int lastSign;
	private long lastSignToggle;

	private TextRenderer textRender;

	private Image msgImg;

	private int messageHeight;
	private String[] lines;
	private int currentLine;
	private int messageColor;
	private int messageDraw;
	
	// reset on every painting cycle
	private boolean redrawBackground;

	private boolean overlayChanged;

	// subtract the bonus time every second
	private boolean autoSubtract;
	
	// low time warning
	private boolean warned;
}
