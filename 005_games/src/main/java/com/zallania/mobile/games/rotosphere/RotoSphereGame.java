/*
 * Runs one game session on its own thread. load() builds images, sounds, the fade effect and the
 * HUD. run() then loops: it loads the level the HUD reports, turns level events into HUD, ball and
 * effect changes, steps the ball on a timer, places the level around the ball and repaints.
 * setView and setScreenSize must come before load(), and load() before startRunning(), since the
 * loop reads hud at once. The game thread and the UI thread share level, ball and hud, so the
 * methods that swap or draw them lock this.
 */
package com.zallania.mobile.games.rotosphere;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.GameController;
import com.zallania.mobile.games.common.GameView;

public final class RotoSphereGame implements GameController, Runnable {
   /**
    * Passed to Level, Ball's level, TileRing and GameplayScreen as the number of rotation steps.
    */
   private final byte rotationSteps = 56;
   private int viewWidth;
   private int viewHeight;
   private Level level = null;
   private Ball ball = null;
   private Vector blockImages = null;
   private Thread gameThread = null;
   private GameView view;
   private GameplayScreen hud = null;
   private Image ballImage = null;
   private boolean loaded = false;
   /**
    * Last key from handleKey(); run() applies it on each ball tick without clearing it, so it
    * keeps acting until another key replaces it.
    */
   private int pendingKey = 0;
   /**
    * Level number now loaded; run() compares it with the HUD's level to know when to load another.
    */
   private int currentLevel = 0;
   private final RotoSphereMidlet midlet;
   private boolean paused = false;
   private BlockFadeEffect effect;
   private Image backImage;
   private Image ghostImage;
   private Image livesImage;
   private int rotationScale = 0;
   private int rotationOffset = 0;
   /**
    * Milliseconds summed from frameTime since the ball or ghosts last advanced; the ball ticks
    * after more than 30 and the ghosts after more than 20.
    */
   private long frameTimer = 0L;
   private long frameTime = 0L;
   private short originX;
   private short originY;

   public RotoSphereGame(RotoSphereMidlet midlet, short originX, short originY) {
      this.midlet = midlet;
      this.blockImages = new Vector();
      this.originX = originX;
      this.originY = originY;
   }

   public final void setView(GameView view) {
      this.view = view;
      ((Canvas) this.view).repaint();
   }

   /**
    * Example: a 240 by 320 view gives rotationScale (320 - 240) >> 1 = 40 and rotationOffset (320
    * + 32) >> 1 = 176; a square view gives rotationScale 0, so the level stops circling.
    */
   public final void setScreenSize(int width, int height) {
      this.viewWidth = width;
      this.viewHeight = height;
      if (this.viewWidth > this.viewHeight) {
         this.rotationScale = this.viewWidth - this.viewHeight >> 1;
         this.rotationOffset = this.viewWidth + 32 >> 1;
      } else {
         this.rotationScale = this.viewHeight - this.viewWidth >> 1;
         this.rotationOffset = this.viewHeight + 32 >> 1;
      }
   }

   public final Canvas getCanvas() {
      return (Canvas) this.view;
   }

   public final void load() throws Exception {
      // The effect's clip covers the whole view, so setScreenSize must have run first.
      this.effect = new BlockFadeEffect(this.viewWidth, this.viewHeight, this.midlet.isJ2meDevice());
      // Each TileRing receives the count of rings added so far, so the order here gives the block
      // images 0 to 3 and the options image 4.
      this.addBlockImage(Image.createImage("/bloc0.png"));
      this.addBlockImage(Image.createImage("/bloc1.png"));
      this.addBlockImage(Image.createImage("/bloc2.png"));
      this.addBlockImage(Image.createImage("/bloc3.png"));
      this.addBlockImage(Image.createImage("/options.png"));
      this.ghostImage = Image.createImage("/ghost.png");
      this.ballImage = Image.createImage("/ball.png");
      this.livesImage = Image.createImage("/lives.png");

      // The background is optional: if it fails to load, backImage stays null and Level receives
      // null.
      try {
         this.backImage = Image.createImage("/back.png");
      } catch (Exception e) {
      }

      // Sounds get ids 0 to 6; a failure skips the sounds after it without stopping the load.
      try {
         this.view.loadSound(this.midlet, "/start", new byte[34], 0);
         this.view.loadSound(this.midlet, "/lose", new byte[29], 1);
         this.view.loadSound(this.midlet, "/win", new byte[44], 2);
         this.view.loadSound(this.midlet, "/hurry", new byte[21], 3);
         this.view.loadSound(this.midlet, "/timeup", new byte[15], 4);
         this.view.loadSound(this.midlet, "/timedown", new byte[15], 5);
         this.view.loadSound(this.midlet, "/zic1", new byte[125], 6);
      } catch (Exception e) {
      }

      // The HUD takes the menu's sound and music settings and the monochrome flag here; onShow()
      // re-reads the sound settings later.
      this.hud = new GameplayScreen(this.rotationSteps, this.livesImage, this.ghostImage, this.view);
      this.hud.setMuted(this.midlet.getMenu().isSoundOff());
      this.hud.setAlarmMuted(this.midlet.getMenu().isMusicOff());
      this.hud.setDarkMode(this.midlet.isMonochrome());
      if (this.midlet.isCheatMode()) {
         this.hud.enableCheatMode();
      }

      // paint() draws nothing until this is set.
      this.loaded = true;
   }

   private final synchronized void loadLevel(int number) throws Exception {
      // The previous level is freed before the new one is allocated, so only one level is ever
      // held in memory. This is synchronized with paint() so drawing never meets a level that is
      // half freed or not yet started.
      this.unloadLevel();
      this.level = new Level(this.rotationSteps, readLevelData("/level" + number + ".raw", 6724), this.blockImages, this.backImage, this.midlet.isMonochrome());
      this.ball = new Ball(this.level, this.ballImage, this.ghostImage, this.midlet.isMonochrome(), this.midlet.isJ2meDevice());
      // The ball is made safe only when the midlet reports isCheatMode().
      if (this.midlet.isCheatMode()) {
         this.ball.makeSafe();
      }

      this.level.reset(0, 0);
      this.level.start();
      this.level.setState((byte) 0);
      this.currentLevel = number;
   }

   public final synchronized void unloadLevel() {
      if (this.level != null) {
         this.level.dispose();
         this.level = null;
         this.ball = null;
         System.gc();
      }

   }

   /**
    * A missing resource throws, which run() treats as a failed frame and so ends the game.
    */
   private final byte[] readLevelData(String s, int size) throws Exception {
      byte[] data = new byte[size];
      InputStream is = this.getClass().getResourceAsStream(s);
      if (is == null) {
         throw new Exception("null file:" + s);
      }
      int pos = 0;

      // only the first 6400 bytes of the buffer are filled from the file
      while (pos != 6400) {
         // read may return fewer bytes than asked, so the loop keeps going until 6400 are in the
         // buffer.
         int read = is.read(data, pos, 6400 - pos);
         pos += read;
      }

      is.close();
      System.gc();
      return data;
   }

   private final void addBlockImage(Image image) throws Exception {
      this.blockImages.addElement(new TileRing(this.rotationSteps, image, this.blockImages.size(), this.midlet.isJ2meDevice()));
   }

   /**
    * Only a real change is acted on, so repeated hide or show calls do not re-send the pause
    * state; hud.update gets the current time at the switch.
    */
   public final void onVisibilityChanged(boolean hidden) {
      if (hidden != this.paused) {
         if (this.hud != null) {
            this.hud.setPaused(hidden);
            this.hud.update(System.currentTimeMillis());
         }

         this.paused = hidden;
      }
   }

   /**
    * Unlike onVisibilityChanged, this always unpauses and re-reads the sound and music settings,
    * so changes made in the menu take effect.
    */
   public final void onShow() {
      this.paused = false;
      if (this.hud != null) {
         this.hud.setPaused(false);
         this.hud.setMuted(this.midlet.getMenu().isSoundOff());
         this.hud.setAlarmMuted(this.midlet.getMenu().isMusicOff());
      }

   }

   public final synchronized void handleKey(int key) {
      this.pendingKey = key;
      // Key 6 pauses the game and opens the menu, and the key is consumed. The sound plays only
      // when isSoundOff() returns false.
      if (!this.paused && key == KEY_MENU) {
         this.pendingKey = 0;
         this.onVisibilityChanged(true);
         if (!this.midlet.getMenu().isSoundOff()) {
            this.view.playSound(3, 1);
         }

         this.midlet.getMenu().refreshMenu();
         this.midlet.showMenu();
      } else {
         // Key 3 ends the level only when the midlet reports isCheatMode().
         if (!this.paused && key == KEY_UP && this.midlet.isCheatMode()) {
            this.hud.finishLevel();
            this.level.setState((byte) 8);
         }

      }
   }

   /**
    * Only one game thread is created; run() compares itself with gameThread on each pass.
    */
   public final void startRunning() {
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   /**
    * No interrupt is sent: the thread finds gameThread is no longer itself at the top of its next
    * pass, then releases resources and exits.
    */
   public final void release() {
      if (this.gameThread != null) {
         this.gameThread = null;
      }

   }

   /**
    * Locked with paint(), so drawing cannot use objects while they are being dropped; afterwards
    * paint() finds level null and draws nothing.
    */
   public final synchronized void releaseResources() {
      if (this.blockImages != null) {
         this.blockImages.removeAllElements();
         this.blockImages = null;
      }

      this.unloadLevel();
      this.effect = null;
      this.view = null;
      this.hud = null;
      this.ballImage = null;
      this.livesImage = null;
      this.ghostImage = null;
      System.gc();
   }

   public final void run() {
      while (true) {
         if (Thread.currentThread() != this.gameThread) {
            this.releaseResources();
            return;
         }

         // Start time of this frame, used for frameTime at the end.
         long time = System.currentTimeMillis();

         try {
            // With no level yet, the HUD's level is loaded, the HUD restarted and the game canvas
            // shown.
            if (!this.paused && this.level == null) {
               this.loadLevel(this.hud.getLevel());
               this.hud.startLevel(this.level);
               this.hud.restart();
               this.midlet.showScreen(this.getCanvas());
            }

            // Paused or still without a level, the loop idles in 5 ms sleeps.
            if (this.paused || this.level == null) {
               Thread.sleep(5L);
               continue;
            }

            // State 6 ends the game. Score and level are read before releaseResources() clears hud, then
            // control passes to the midlet and the thread exits.
            if (this.hud.getState() == 6) {
               this.hud.setState(7);
               int score = this.hud.getScore();
               int level = this.hud.getLevel();
               this.release();
               this.releaseResources();
               this.midlet.onGameOver(score, level);
               return;
            }

            // A level number change from the HUD loads that level and puts the HUD in state 3.
            if (this.currentLevel != this.hud.getLevel()) {
               this.loadLevel(this.hud.getLevel());
               this.hud.startLevel(this.level);
               this.hud.setState(3);
            }

            switch (this.level.getEvent()) {
               case 1:
                  this.hud.finishLevel();
                  this.level.setState((byte) 8);
                  break;
               // Event 2 in HUD state 3 or 7 loads the same level afresh and resets the effect;
               // otherwise the fade starts at the ball's screen position with level state 7 and
               // HUD state 9.
               case 2:
                  if (this.hud.getState() == 3 || this.hud.getState() == 7) {
                     this.loadLevel(this.hud.getLevel());
                     this.hud.startLevel(this.level);
                     this.hud.setState(3);
                     this.effect.reset();
                     break;
                  }

                  this.effect.start(this.ball.getScreenX(), this.ball.getScreenY(), this.originX, this.originY);
                  this.level.setState((byte) 7);
                  this.hud.setState(9);
                  break;
               // Cases 3 to 6 set the level back to state 0 once their change is applied.
               case 3:
                  this.level.setState((byte) 0);
                  this.hud.activateMagic();
                  this.ball.setMode(2, true);
                  break;
               case 4:
                  this.level.setState((byte) 0);
                  this.hud.applyCurse();
                  this.ball.setMode(1, true);
                  break;
               case 5:
                  this.hud.grantExtraLife();
                  this.level.setState((byte) 0);
                  break;
               case 6:
                  this.hud.addScore(30);
                  this.level.setState((byte) 0);
                  break;
               // Event 7 advances the fade once per frame; from the 16th step on, loseLife(10) is
               // called on every frame while the HUD state is not 10.
               case 7:
                  this.effect.step();
                  if (this.effect.isHalfFaded() && this.hud.getState() != 10) {
                     this.hud.loseLife((byte) 10);
                  }
                  break;
               default:
                  break;
            }

            this.hud.update(System.currentTimeMillis());
            // The ball moves only in HUD state 0 once more than 30 ms have built up: ten step()
            // calls, then update(), then the pending key goes to the ball if it is KEY_FIRE, else
            // to the level.
            if (this.hud.getState() == 0 && this.frameTimer > 30L) {
               for (int i = 0; i < 10; ++i) {
                  this.ball.step();
               }

               this.ball.update();
               this.frameTimer = 0L;
               if (this.pendingKey != 0) {
                  if (this.pendingKey == KEY_FIRE) {
                     this.ball.handleKey(this.pendingKey);
                  } else {
                     this.level.handleKey(this.pendingKey);
                  }
               }
            }

            // scroll the level so the ball stays centred while the view rotates
            int angle = this.level.getAngle();
            int sin = SphereGrid.sinTable[angle];
            int cos = SphereGrid.cosTable[angle];
            // Example: with rotationScale 40 and a table entry of 512, circleX is 40 * 512 >> 10 =
            // 20.
            int circleX = this.rotationScale * sin >> 10;
            int circleY = this.rotationScale * cos >> 10;
            // The 32-pixel adjustment and rotationOffset centre the ball in the view, and
            // circleX/circleY add a circular offset that follows the level angle.
            this.level.setPosition(-32 + this.ball.getPixelX() - this.rotationOffset + circleX, -32 + this.ball.getPixelY() - this.rotationOffset + circleY);
            // Ghosts turn in HUD state 3 after more than 20 ms; the same frameTimer serves both
            // timers.
            if (this.hud.getState() == 3 && this.frameTimer > 20L) {
               this.hud.rotateGhosts();
               this.frameTimer = 0L;
            }

            ((Canvas) this.view).repaint();
            ((Canvas) this.view).serviceRepaints();
            Thread.sleep(5L);
            // frameTime includes the 5 ms sleep and the repaint wait, so frameTimer counts wall
            // time.
            this.frameTime = System.currentTimeMillis() - time;
            this.frameTimer += this.frameTime;
         } catch (Exception e) {
            // A failed frame ends the game as state 6 does, so the midlet takes the player back.
            int score = this.hud.getScore();
            int level = this.hud.getLevel();
            this.gameThread = null;
            this.releaseResources();
            this.midlet.onGameOver(score, level);
            return;
         }
      }
   }

   /**
    * Runs on the UI thread but locks with loadLevel and releaseResources; it draws only once
    * loaded, not paused, and with a level and ball in place.
    */
   public final synchronized void paint(Graphics g) {
      if (this.loaded && !this.paused && this.level != null && this.ball != null) {
         this.level.paint(g);
         // The fade effect replaces the ball while it runs.
         if (this.effect.isRunning()) {
            this.effect.render(g);
         } else {
            this.ball.drawBall(g);
         }

         this.ball.drawGhosts(g);
         this.hud.paint(g);
         // The ball's remaining time is taken from the HUD during painting, only while the HUD
         // state is 0.
         if (this.hud.getState() == 0) {
            this.ball.setTimeLeft(this.hud.getRemainingSeconds());
         }

      }
   }
}
