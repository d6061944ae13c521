/*
 * Runs one game of an 11×11 tile-pushing puzzle: a background thread started by startGame ticks
 * about 30 times a second, counting down timers, stepping the hero's pixel position toward a
 * target cell, easing the camera and asking the canvas to repaint, which ends in render. Key and
 * pointer callbacks set pendingKey, pieceMoving and targets that the loop then acts on; in editing
 * mode the same callbacks place tiles on the board instead. Outcomes such as reload, next level or
 * game over are parked in pendingEvent and dispatched through onCommand when the floating
 * message's timer runs out. startGame reads the game given to setGame and, for sound, the canvas
 * given to onCanvasChanged, so both are needed first.
 */
package com.zallania.mobile.games.pioo;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.GameListener;
import com.zallania.mobile.games.common.Utils;

/**
 * Implements GameListener itself, but its sound calls are forwarded to the canvas, which is cast
 * to GameListener, so the canvas passed in must implement that interface whenever sound is
 * enabled.
 */
public class PiooGameScreen implements GameListener, Runnable {
   private Thread gameThread = null;
   private Image explosionImage = null;
   private int score = 0;
   private int lives = 0;
   /**
    * Loop flag for run; reset clears it so the thread leaves its loop after the frame in progress.
    */
   boolean running = true;
   private Image spriteImage = null;
   /**
    * Frames left for the floating message; while nonzero the message is drawn and rises, and
    * drawExplosion uses the count to grow its spread.
    */
   int messageTimer = 0;
   final int targetFps = 30;
   String message = "";
   int messageColor = 2105514;
   /**
    * Zero means no deferred event; while nonzero, keyDown ignores input and run will not
    * reactivate the countdown.
    */
   int pendingEvent = 0;
   /**
    * Sound indices handed to playTone; pendingStatus carries at most one of them per frame until
    * moveHero plays it.
    */
   int idleStatus = 0;
   int bonusStatus = 1;
   int allEggsStatus = 2;
   int timeOverStatus = 3;
   int gameOverStatus = 4;
   int hurryStatus = 5;
   int pieceStatus = 6;
   private Pioo game = null;
   /**
    * The countdown in updateTimer runs only while this is true; run sets it once the intro has
    * ended, no event is pending and no level is loading.
    */
   private boolean timersActive = true;
   int backgroundColor = 0;
   public Font largeFont = null;
   public Font smallFont = null;
   private int viewWidth = 128;
   private int viewHeight = 128;
   private int cameraX = 0;
   private int cameraY = 0;
   int eggsCollected = 0;
   /**
    * introTimer counts down from introLength (40 frames); drawIntroEffect turns the ratio into a
    * coverage percentage.
    */
   int introTimer = 0;
   int introLength = 40;
   int nestCol = 0;
   int nestRow = 0;
   final int startSpeed = 5;
   private boolean loadingLevel = false;
   boolean redrawNeeded = true;
   int timeLeft = 5;
   int timeLimit = 5;
   final int messageFrames = 30;
   final int frameDelayMs = 33;
   /**
    * Per-frame sleep, recomputed in run as frameDelayMs minus the time the frame took.
    */
   long sleepMs = 33L;
   long frameStartTime = System.currentTimeMillis();
   long frameElapsed = 0L;
   private Canvas canvas = null;
   int baseTileSpan;
   int spriteSpan;
   int normalTileSize = 24;
   int zoomTileSize = 12;
   /**
    * Tile code placed by the editor, kept between 0 and 12 by keyDown.
    */
   byte selectedTile = 1;
   final int cooldownFrames = 60;
   /**
    * Counts down one per frame and is reset to cooldownFrames by every non-idle command; the idle
    * pose and camera recentring wait for it to reach zero.
    */
   int moveCooldown = 60;
   public int tileSize = normalTileSize;
   /**
    * Offsets in sheet cells added to a sprite's column and row before drawing; setZoom sets them
    * to 0 for zoomed-in and 6 for zoomed-out, replacing these initial values.
    */
   int spriteOffsetX = normalTileSize * 6;
   int spriteOffsetY = normalTileSize * 4;
   public boolean zoomedIn = true;
   boolean paused = false;
   int drawX = 0;
   int drawY = 0;
   byte tileFlag = 0;
   /**
    * Level data: the first 121 bytes are the grid, indexed col + row * 11, and the remaining bytes
    * travel with it when levels are copied in and out.
    */
   byte[] board = new byte[125];
   int cursorCol = 0;
   int cursorRow = 0;
   int cursorPixelX = 2 * tileSize;
   int cursorPixelY = 6 * tileSize;
   /**
    * Animation code from 100 to 111 that drawHero maps to a sprite cell; mapMoveState chooses it
    * each frame.
    */
   int facing = 100;
   int cellWidth = tileSize;
   int cellHeight = tileSize;
   int spriteCol = 1;
   int spriteRow = 1;
   boolean drawEnabled = true;
   int blockWidthCells = 1;
   int blockHeightCells = 1;
   long lastPaintTime = System.currentTimeMillis();
   long lastDrawTime = System.currentTimeMillis();
   /**
    * Current command: 100 to 103 are left, right, up and down, 5555 is idle and 3333 marks the
    * death sequence.
    */
   int pendingKey;
   /**
    * Last direction command, replayed by the action key so pressing it pushes in the direction
    * last walked.
    */
   int previousKey;
   int targetCol;
   int targetRow;
   int targetPixelX;
   int targetPixelY;
   /**
    * 1000 is outside the grid, so after a reset the next moveHero always sees the cursor as moved.
    */
   int lastCursorCol;
   int lastCursorRow;
   boolean cursorMoved;
   /**
    * -1 means no sound queued for this frame.
    */
   private int pendingStatus;
   /**
    * Direction already evaluated by moveHero; 1000 forces the next command to be treated as new.
    */
   int currentMoveDir;
   int cameraSnapDist;
   int cameraTargetX;
   int cameraTargetY;
   int viewCenterX;
   int viewCenterY;
   int cameraSpeedX;
   int cameraSpeedY;
   int boardWidthPx;
   int boardHeightPx;
   boolean pieceMoving;
   int introEffect;
   int visibleColCount;
   int visibleRowCount;
   int cameraCol;
   int cameraRow;
   int tileCol;
   int tileRow;
   int screenX;
   int screenY;
   String scoreText;
   int messageWidth;
   int messageX;
   int messageY;
   boolean hurryMode;
   boolean wasHurry;
   long lastTickTime;
   int timeBarPercent;
   boolean timeBarVisible;
   public int fontOffset;
   int moveState;
   long lastZoomTime;
   long startTime;
   String pausedText;
   final int skipPieceCode = 14;
   int drawW;
   int drawH;

   /**
    * Takes the view size from the canvas and picks tile sizes: screenSize 0 halves everything, for
    * example 12-pixel tiles instead of 24. cameraSnapDist becomes two tiles (24 or 48 pixels),
    * though setZoom later recomputes it from the current cell width.
    */
   public void onCanvasChanged(Canvas canvas) {
      try {
         this.canvas = canvas;
         this.viewWidth = canvas.getWidth();
         this.viewHeight = canvas.getHeight();
         if (Pioo.screenSize == 0) {
            this.normalTileSize = 12;
            this.zoomTileSize = 6;
            this.baseTileSpan = 8;
            this.spriteSpan = 48;
         } else {
            this.normalTileSize = 24;
            this.zoomTileSize = 12;
            this.baseTileSpan = 16;
            this.spriteSpan = 96;
         }

         this.cameraSnapDist = this.normalTileSize * 2;
      } catch (Exception e) {
         Utils.showError("gmsetcv", e);
      }

   }

   /**
    * serviceRepaints blocks until the paint has finished, so the frame time measured in run
    * includes drawing.
    */
   public void repaintCanvas() {
      if (this.canvas != null) {
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      }

   }

   public void setListener(GameListener listener) {
   }

   /**
    * Stops the game loop and drops the images; startGame reloads the sprite sheet only when it is
    * null.
    */
   public void reset() {
      try {
         this.running = false;
         this.clearSounds();
         this.spriteImage = null;
         this.explosionImage = null;
      } catch (Exception e) {
         Utils.showError("gstop", e);
      }

   }

   /**
    * The argument must be a Pioo, or the cast throws; the board background colour is read from the
    * shared settings here, once per call.
    */
   public void setGame(Object gameObject) {
      this.game = (Pioo)gameObject;
      this.backgroundColor = Utils.parseColor((String)Utils.settings.get("bgcolor"));
   }

   /**
    * Values derived from viewWidth and viewHeight use the 128×128 defaults, because the canvas
    * size arrives later through onCanvasChanged. If the explosion icon fails to load it stays null
    * and drawExplosion draws small squares instead.
    */
   public PiooGameScreen() {
      this.pendingKey = 5555;
      this.previousKey = 5555;
      this.targetCol = 0;
      this.targetRow = 0;
      this.targetPixelX = 0;
      this.targetPixelY = 0;
      this.lastCursorCol = 1000;
      this.lastCursorRow = 1000;
      this.cursorMoved = false;
      this.pendingStatus = -1;
      this.currentMoveDir = 1000;
      this.cameraSnapDist = 48;
      this.cameraTargetX = 0;
      this.cameraTargetY = 0;
      this.viewCenterX = this.viewWidth / 2;
      this.viewCenterY = this.viewHeight / 2;
      this.cameraSpeedX = 1;
      this.cameraSpeedY = 1;
      this.boardWidthPx = this.viewWidth;
      this.boardHeightPx = this.viewHeight;
      this.pieceMoving = false;
      this.introEffect = 5;
      this.visibleColCount = this.viewWidth / this.cellWidth + 1;
      this.visibleRowCount = this.viewHeight / this.cellHeight + 1;
      this.cameraCol = 0;
      this.cameraRow = 0;
      this.tileCol = 0;
      this.tileRow = 0;
      this.screenX = 0;
      this.screenY = 0;
      this.scoreText = "";
      this.messageWidth = 0;
      this.messageX = 0;
      this.messageY = 0;
      this.hurryMode = false;
      this.wasHurry = false;
      this.lastTickTime = 0L;
      this.timeBarPercent = 100;
      this.timeBarVisible = true;
      this.fontOffset = 0;
      this.moveState = 5555;
      this.lastZoomTime = 0L;
      this.startTime = System.currentTimeMillis();
      this.pausedText = "Game Paused";
      this.drawW = 0;
      this.drawH = 0;

      try {
         this.explosionImage = Image.createImage("/icons/icon_0.png");
      } catch (IOException e) {
      }

      this.loadFonts();
   }

   /**
    * Level 0 is loaded before setZoom so the zoom positions the cursor at that level's start tile;
    * setZoom does nothing if called within one second of the previous zoom, and then the camera
    * calls that follow still centre on the cursor. The new thread is started only after all state
    * is set, since run reads it at once.
    */
   public void startGame() {
      try {
         if (this.spriteImage == null) {
            try {
               this.spriteImage = Image.createImage("/img/full_pioo.png");
            } catch (IOException e) {
            }
         }

         this.loadFonts();
         this.clearSounds();
         this.loadSound("/snd/pushpiece");
         this.loadSound("/snd/bonus");
         this.loadSound("/snd/win");
         this.loadSound("/snd/die");
         this.loadSound("/snd/gameover");
         this.loadSound("/snd/hurryup");
         this.loadSound("/snd/pushinside");
         this.hurryMode = false;
         this.timersActive = false;
         // Lives and score are reset per game, while loadLevel resets only per-level state.
         this.game.levels.setIndex(0);
         this.lives = 3;
         this.score = 0;
         this.loadLevel(0);
         this.setZoom(true);
         this.pixelToCursor();
         this.centerCamera(this.cursorPixelX, this.cursorPixelY);
         this.moveCamera(false);
         System.out.println("new game thread...");
         this.running = true;
         this.gameThread = new Thread(this);
         this.gameThread.start();
      } catch (Exception e) {
         Utils.showError("gstartgame", e);
      }

   }

   /**
    * Copies a stored level into the board and resets per-level state; loadingLevel stays true
    * until setup ends so run cannot start the countdown halfway.
    */
   public void loadLevel(int level) {
      try {
         this.loadingLevel = true;
         this.timersActive = false;
         this.timeBarVisible = true;
         this.eggsCollected = 0;
         this.pendingEvent = 0;
         this.game.levels.setIndex(level);
         System.arraycopy(this.game.levels.getLevel(level), 0, this.board, 0, this.board.length);
         // introEffect cycles through 0 to 4 on each load; the constructor's 5 makes the first
         // load start at 0.
         if (!this.game.editing) {
            if (this.introEffect >= 4) {
               this.introEffect = 0;
            } else {
               ++this.introEffect;
            }

            this.introTimer = this.introLength;
         }

         this.moveCooldown = this.cooldownFrames;
         this.setMoveCommand(5555);
         this.pieceMoving = false;
         if (!this.game.editing) {
            if (level >= this.game.levels.getLevelCount() - 1) {
               this.showMessage(Utils.translate("LAST_LEVEL"), 2105480);
            } else {
               this.showMessage(Utils.translate("LEVEL") + " " + (level + 1), 2105480);
            }
         }

         // The level marker times a difficulty factor (5, 2 or 1; any other difficulty leaves it
         // unchanged) times 5 gives the limit in 200 ms ticks. Example: marker 30 at difficulty 1
         // gives 60, then 300 ticks, which is 60 seconds; at difficulty 2 the marker equals the
         // limit in seconds.
         int timeMarker = LevelStore.readMarker(this.board);
         switch(this.game.difficulty) {
         case 0:
            timeMarker *= 5;
            break;
         case 1:
            timeMarker *= 2;
            break;
         case 2:
            timeMarker *= 1;
         }

         this.timeLimit = timeMarker * 5;
         this.timeLeft = this.timeLimit;
         this.loadingLevel = false;
         this.updateScoreText();
         this.lastCursorCol = 1000;
         this.lastCursorRow = 1000;
         this.currentMoveDir = 1000;
         this.setPaused(false);

         // Tile 12 marks the cursor start, tile 8 the hero's nest.
         for(int col = 0; col != 11; ++col) {
            for(int row = 0; row != 11; ++row) {
               int index = col + row * 11;
               if (this.board[index] == 12) {
                  this.cursorCol = col;
                  this.cursorRow = row;
                  this.setTarget(this.cursorCol, this.cursorRow, 5555);
               } else if (this.board[index] == 8) {
                  this.nestCol = col;
                  this.nestRow = row;
               }
            }
         }

         this.facing = 100;
         this.cursorToPixels();
      } catch (Exception e) {
         Utils.showError("lvload:" + level, e);
      }

   }

   /**
    * One iteration is one frame. While paused only repaint and sleep run, so timers, movement and
    * the camera freeze.
    */
   public void run() {
      while(this.running) {
         try {
            this.frameStartTime = System.currentTimeMillis();
            if (!this.paused) {
               this.updateTimer();
               if (this.messageTimer > 0) {
                  this.redrawNeeded = true;
                  --this.messageTimer;
                  // The message rises 5 pixels per frame from mid-screen: at timer 29 it sits 5
                  // pixels above centre, at timer 0 150 pixels above.
                  this.messageY = this.viewHeight / 2 - (this.messageFrames - this.messageTimer) * 5;
                  // A deferred event fires only when the message has fully run out, so the player
                  // sees the message before the level changes.
                  if (this.messageTimer <= 0 && this.pendingEvent != 0) {
                     this.onCommand(this.pendingEvent, 0);
                  }
               }

               if (this.moveCooldown > 0) {
                  --this.moveCooldown;
               }

               if (this.introTimer != 0) {
                  this.redrawNeeded = true;
                  --this.introTimer;
               } else if (!this.timersActive && this.pendingEvent == 0 && !this.loadingLevel) {
                  this.timersActive = true;
               }

               this.moveHero(this.pendingKey);
               // In editing mode the cursor jumps straight to its target and the camera snaps,
               // with no walking animation.
               if (this.game.editing) {
                  this.cursorCol = this.targetCol;
                  this.cursorRow = this.targetRow;
                  this.cursorToPixels();
                  this.centerCamera(this.cursorPixelX, this.cursorPixelY);
                  this.moveCamera(true);
               }

               this.moveCamera(false);
            }

            this.repaintCanvas();
            this.frameElapsed = System.currentTimeMillis() - this.frameStartTime;
            // Example: a frame that took 20 ms sleeps 13 ms; a frame over 33 ms still sleeps 5 ms
            // so other threads get time.
            this.sleepMs = this.frameDelayMs - this.frameElapsed;
            if (this.sleepMs <= 0L) {
               Thread.sleep(5L);
            } else {
               Thread.sleep(this.sleepMs);
            }
         } catch (Exception e) {
            Utils.showError("rungame", e);
         }
      }

   }

   /**
    * Rounds to the nearest cell by adding half a cell: with 24-pixel tiles, x 11 gives column 0
    * and x 12 gives column 1. The cursor cell therefore changes halfway through a step.
    */
   private void pixelToCursor() {
      this.cursorCol = (this.cursorPixelX + this.cellWidth / 2) / this.tileSize;
      this.cursorRow = (this.cursorPixelY + this.cellHeight / 2) / this.tileSize;
   }

   /**
    * Snaps the pixel position to the top-left of the cursor cell.
    */
   private void cursorToPixels() {
      this.cursorPixelX = this.cursorCol * this.cellWidth;
      this.cursorPixelY = this.cursorRow * this.cellHeight;
   }

   /**
    * Counts tiles 6 and 7 in the 121 grid cells only, leaving the trailing bytes out.
    */
   public int countEggs() {
      int eggCount = 0;

      try {
         for(int i = 0; i != this.board.length - 4; ++i) {
            if (this.board[i] == 6 || this.board[i] == 7) {
               ++eggCount;
            }
         }
      } catch (Exception e) {
         Utils.showError("chkvict", e);
      }

      return eggCount;
   }

   /**
    * Fonts are created once; fontOffset adds the large font's height to text y positions when
    * Pioo.textFromTop is 1.
    */
   public void loadFonts() {
      if (this.largeFont == null || this.smallFont == null) {
         this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
         this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
         if (Pioo.textFromTop == 1) {
            this.fontOffset = this.largeFont.getHeight();
         } else {
            this.fontOffset = 0;
         }

      }
   }

   /**
    * Centres the text horizontally using the font that drawMessage will use for this screen size,
    * and restarts the message at 30 frames; a null text is ignored.
    */
   public void showMessage(String text, int color) {
      this.loadFonts();
      if (text != null) {
         try {
            this.messageTimer = 0;
            this.message = text;
            this.messageColor = color;
            if (Pioo.screenSize == 0) {
               this.messageWidth = this.smallFont.stringWidth(text);
            } else {
               this.messageWidth = this.largeFont.stringWidth(text);
            }

            this.messageX = (this.viewWidth - this.messageWidth) / 2;
            this.messageTimer = this.messageFrames;
         } catch (Exception e) {
            Utils.showError("startmsg", e);
         }

      }
   }

   /**
    * loadingLevel stays set so run does not restart the countdown before the event fires. On the
    * last level the event is 7889, ending the game; otherwise 7778 loads the next level.
    */
   public void completeLevel() {
      this.hurryMode = false;
      this.loadingLevel = true;
      this.timersActive = false;
      this.pendingStatus = this.allEggsStatus;
      if (this.game.levels.getIndex() >= this.game.levels.getLevelCount() - 1) {
         this.pendingEvent = 7889;
         this.showMessage(Utils.translate("GAME_COMPLETED"), 557056);
      } else {
         this.showMessage(Utils.translate("ALL_EGGS"), 2105480);
         this.pendingEvent = 7778;
      }

   }

   /**
    * Starts the death sequence and queues the follow-up: 7789 (game over) when no lives remain,
    * otherwise 7777 to replay the current level.
    */
   public void handleDeath() {
      try {
         this.loadingLevel = true;
         this.timersActive = false;
         this.pendingStatus = this.timeOverStatus;
         if (this.timeLeft <= 0 && this.lives > 0) {
            this.playTone(this.timeOverStatus, 1);
         }

         // The camera target is set before setMoveCommand(3333), because once pendingKey is 3333
         // centerCamera stops updating the target, which holds the camera still for the death
         // animation.
         this.centerCamera(this.cursorPixelX, this.cursorPixelY - this.viewHeight / 2);
         this.moveCamera(false);
         this.setMoveCommand(3333);
         // A life is lost only while Pioo.cheatMode is 0. The level skip below works only when
         // it is 1.
         if (Pioo.cheatMode == 0) {
            --this.lives;
         }

         this.updateScoreText();
         // The time-over and game-over tones play only when the death came from the timer.
         if (this.lives == 0) {
            this.hurryMode = false;
            this.pendingStatus = this.gameOverStatus;
            if (this.timeLeft <= 0) {
               this.playTone(this.gameOverStatus, 1);
            }

            this.pendingEvent = 7789;
            this.showMessage(Utils.translate("GAME_OVER"), 0);
         } else {
            if (this.timeLeft <= 0) {
               this.showMessage(Utils.translate("TIME_OVER"), 11141120);
               this.pendingEvent = 7777;
            } else {
               this.showMessage(Utils.translate("ARGH"), 11141120);
               this.pendingEvent = 7777;
            }
         }
      } catch (Exception e) {
         Utils.showError("diediedie", e);
      }

   }

   /**
    * pendingEvent is cleared first so a handler that queues a new event, such as 7780 leading to
    * handleDeath queuing 7777, keeps it.
    */
   public void onCommand(int event, int value) {
      try {
         this.pendingEvent = 0;
         switch(event) {
         case 7777:
            this.loadLevel(this.game.levels.getIndex());
            break;
         case 7778:
            this.loadLevel(this.game.levels.getIndex() + 1);
            break;
         case 7780:
            this.handleDeath();
            break;
         // End of game: stops the loop, then either asks for a name when the score qualifies or
         // hands control back to the game.
         case 7789:
         case 7889:
            this.reset();
            this.game.createHighScores();
            if (this.game.highScores.isHighScore(this.score)) {
               this.game.highScores.askName(this.score, this.game.levels.getIndex());
            } else {
               this.game.onCommand(0, 0);
            }
            break;
         case 7790:
            this.setZoom(!this.zoomedIn);
            break;
         // Loads the level given in value, or passes command 3 to the game when no levels are
         // stored.
         case 7791:
            if (this.game.levels.countLevels() <= 0) {
               this.game.onCommand(3, 0);
            } else {
               this.loadLevel(value);
            }
            break;
         case 7793:
            this.completeLevel();
         }
      } catch (Exception e) {
         Utils.showError("acalledgm", e);
      }

   }

   public void addScore(int points) {
      this.score += points;
      this.updateScoreText();
   }

   /**
    * Moves a piece one cell. A target of tile 14 consumes the piece instead: the source is cleared
    * and the piece's effect applies. Example for eggs: with three on the board, countEggs still
    * counts the pushed egg (its cell is cleared afterwards), so it returns 3 and "2 EGGS_LEFT" is
    * shown; when it returns 1, the level is complete.
    */
   public void movePiece(int fromCol, int fromRow, int toCol, int toRow) {
      try {
         byte target = this.board[toCol + toRow * 11];
         byte piece = this.board[fromCol + fromRow * 11];
         if (target == 14) {
            this.pendingStatus = this.pieceStatus;
            switch(piece) {
            case 4:
               this.handleDeath();
               break;
            case 5:
            case 9:
               this.pendingStatus = this.bonusStatus;
               this.addScore(100);
               this.showMessage("100 " + Utils.translate("POINTS") + "!", 2132138);
               break;
            case 7:
               // Tile 7 earns extra points on top of an ordinary egg.
               this.addScore(500);
            case 6:
               this.pendingStatus = this.bonusStatus;
               this.addScore(500);
               ++this.eggsCollected;
               int eggsLeft = this.countEggs();
               if (eggsLeft > 1) {
                  this.showMessage(eggsLeft - 1 + " " + Utils.translate("EGGS_LEFT"), 2105480);
               } else {
                  this.completeLevel();
               }
               break;
            case 10:
               this.pendingStatus = this.bonusStatus;
               ++this.lives;
               this.showMessage(Utils.translate("BONUS_LIFE"), 12264072);
               break;
            case 11:
               this.pendingStatus = this.bonusStatus;
               // 75 ticks is 15 seconds at one tick per 200 ms, capped at the level's limit.
               this.timeLeft += 75;
               if (this.timeLeft >= this.timeLimit) {
                  this.timeLeft = this.timeLimit;
               }

               this.showMessage(Utils.translate("TIME_EXTENDED"), 2132138);
               break;
            default:
               break;
            }

            this.board[fromCol + fromRow * 11] = 0;
         } else {
            // An earlier status queued this frame, such as a bonus, is not overwritten by the
            // plain push sound.
            if (this.pendingStatus < 0) {
               this.pendingStatus = this.idleStatus;
            }

            this.board[toCol + toRow * 11] = piece;
            this.board[fromCol + fromRow * 11] = 0;
         }

         // Push mode ends after each push and the hero goes idle, so every push needs another
         // action press.
         if (this.pieceMoving) {
            this.pieceMoving = false;
            this.setMoveCommand(5555);
         }
      } catch (Exception e) {
         Utils.showError("mvpiece", e);
      }

   }

   /**
    * Tiles 1, 2, 3, 8 and 13 block; pushable tiles block unless pieceMoving is set; anything else,
    * including 0, 12 and 14, is passable. The push direction is taken from currentMoveDir. Because
    * the cell behind a piece is checked with this same method, a row of pieces shifts as a chain:
    * the farthest piece moves first, which frees the cell for the next one.
    */
   private boolean canMoveTo(int col, int row, int direction) {
      if (col >= 0 && row >= 0 && col < 11 && row < 11) {
         int pieceCol = col;
         int pieceRow = row;
         int moveDir = this.currentMoveDir;
         switch(this.board[pieceCol + pieceRow * 11]) {
         case 1:
         case 2:
         case 3:
         case 8:
         case 13:
            return false;
         case 4:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
         case 11:
            if (!this.pieceMoving) {
               return false;
            }

            // A pushable piece moves only if the cell behind it is free.
            switch(moveDir) {
            case 100:
               if (this.canMoveTo(pieceCol - 1, pieceRow, moveDir)) {
                  this.movePiece(pieceCol, pieceRow, pieceCol - 1, pieceRow);
                  return true;
               }

               return false;
            case 101:
               if (this.canMoveTo(pieceCol + 1, pieceRow, moveDir)) {
                  this.movePiece(pieceCol, pieceRow, pieceCol + 1, pieceRow);
                  return true;
               }

               return false;
            case 102:
               if (this.canMoveTo(pieceCol, pieceRow - 1, moveDir)) {
                  this.movePiece(pieceCol, pieceRow, pieceCol, pieceRow - 1);
                  return true;
               }

               return false;
            case 103:
               if (this.canMoveTo(pieceCol, pieceRow + 1, moveDir)) {
                  this.movePiece(pieceCol, pieceRow, pieceCol, pieceRow + 1);
                  return true;
               }

               return false;
            default:
               return false;
            }
         default:
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Target pixels are what moveHero walks toward, 4 pixels per frame.
    */
   public void setTarget(int col, int row, int direction) {
      this.targetCol = col;
      this.targetRow = row;
      this.targetPixelX = this.targetCol * this.cellWidth;
      this.targetPixelY = this.targetRow * this.cellHeight;
      if (this.game.editing) {
         this.cursorPixelX = this.targetCol;
         this.cursorPixelY = this.targetRow;
         this.cursorToPixels();
      }

   }

   /**
    * Returns the next animation code, or -1 to keep the current one. Repeating a direction
    * alternates between two codes, for example left gives 108, then 109, then 108, so the walk
    * cycle changes every frame. Idle chooses 100, or 101 after facing 104 or 105, but only once
    * moveCooldown is zero; 3333 gives 111.
    */
   public int mapMoveState(int command, int currentFacing) {
      int result = -1;
      if (command == 5555 && this.moveCooldown == 0) {
         switch(currentFacing) {
         case 104:
         case 105:
            result = 101;
            break;
         default:
            result = 100;
         }
      } else {
         switch(command) {
         case 100:
            if (currentFacing == 108) {
               result = 109;
            } else {
               result = 108;
            }
            break;
         case 101:
            if (currentFacing == 106) {
               result = 107;
            } else {
               result = 106;
            }
            break;
         case 102:
            if (currentFacing == 104) {
               result = 105;
            } else {
               result = 104;
            }
            break;
         case 103:
            if (currentFacing == 102) {
               result = 103;
            } else {
               result = 102;
            }
            break;
         case 3333:
            result = 111;
            break;
         default:
            result = -1;
         }
      }

      return result;
   }

   /**
    * Synchronized because both the game thread (run) and the key thread (keyDown) call it.
    */
   private synchronized void moveHero(int command) {
      try {
         this.pixelToCursor();
         // A cell change re-centres the camera and allows the next step to be planned below.
         if (this.lastCursorCol == this.cursorCol && this.lastCursorRow == this.cursorRow) {
            this.cursorMoved = false;
         } else {
            this.cursorMoved = true;
            this.centerCamera(this.cursorPixelX, this.cursorPixelY);
         }

         this.lastCursorCol = this.cursorCol;
         this.lastCursorRow = this.cursorRow;
         // Steps 4 pixels toward the target and snaps once closer than 4: from 20 toward 24, the
         // difference of 4 is not below 4, so it steps to 24. A 24-pixel step takes 6 frames and a
         // 12-pixel step 3.
         if (Math.abs(this.cursorPixelX - this.targetPixelX) < 4) {
            this.cursorPixelX = this.targetPixelX;
         } else if (this.cursorPixelX > this.targetPixelX) {
            this.cursorPixelX -= 4;
         } else if (this.cursorPixelX < this.targetPixelX) {
            this.cursorPixelX += 4;
         }

         if (Math.abs(this.cursorPixelY - this.targetPixelY) < 4) {
            this.cursorPixelY = this.targetPixelY;
         } else if (this.cursorPixelY > this.targetPixelY) {
            this.cursorPixelY -= 4;
         } else if (this.cursorPixelY < this.targetPixelY) {
            this.cursorPixelY += 4;
         }

         // Idle does not replace the animation while the hero is still moving and the cooldown
         // runs, so a step is not cut short visually.
         if (command != 5555 || this.moveCooldown == 0 || this.cursorPixelX == this.targetPixelX && this.cursorPixelY == this.targetPixelY) {
            this.moveState = command;
         }

         int newFacing = this.mapMoveState(this.moveState, this.facing);
         if (newFacing != -1) {
            this.facing = newFacing;
         }

         // A new step is planned only when the command changes or the hero has entered a new cell.
         // Since the cell changes halfway through a step, holding a direction chains steps without
         // stopping.
         if (command != this.currentMoveDir || this.cursorMoved) {
            this.currentMoveDir = command;
            switch(command) {
            case 100:
               if (this.canMoveTo(this.cursorCol - 1, this.cursorRow, this.pendingKey)) {
                  this.setTarget(this.cursorCol - 1, this.cursorRow, command);
               } else {
                  this.pieceMoving = false;
               }
               break;
            case 101:
               if (this.canMoveTo(this.cursorCol + 1, this.cursorRow, this.pendingKey)) {
                  this.setTarget(this.cursorCol + 1, this.cursorRow, command);
               } else {
                  this.pieceMoving = false;
               }
               break;
            case 102:
               if (this.canMoveTo(this.cursorCol, this.cursorRow - 1, this.pendingKey)) {
                  this.setTarget(this.cursorCol, this.cursorRow - 1, command);
               } else {
                  this.pieceMoving = false;
               }
               break;
            case 103:
               if (this.canMoveTo(this.cursorCol, this.cursorRow + 1, this.pendingKey)) {
                  this.setTarget(this.cursorCol, this.cursorRow + 1, command);
               } else {
                  this.pieceMoving = false;
               }
            }
         }

         // While hurryMode is on, queued event sounds are skipped; the status is cleared every
         // frame either way.
         if (!this.hurryMode && this.pendingStatus >= 0) {
            this.playTone(this.pendingStatus, 1);
         }

         this.pendingStatus = -1;
      } catch (Exception e) {
         Utils.showError("mvpioo", e);
      }

   }

   /**
    * When the board fits the view within 8 pixels, the board is centred instead of followed.
    * Example: view 128, zoomed-out board 132 gives target x (128-132)/2 = -2. Otherwise the hero
    * is centred: pixel 120, view 128, tile 24 gives -120 + 64 - 12 = -68.
    */
   private void centerCamera(int pixelX, int pixelY) {
      try {
         if (this.pendingKey != 3333) {
            this.viewCenterX = this.viewWidth / 2;
            this.viewCenterY = this.viewHeight / 2;
            if (this.viewWidth >= this.boardWidthPx - 8 && this.viewHeight >= this.boardHeightPx - 8) {
               this.cameraTargetX = (this.viewWidth - this.boardWidthPx) / 2;
               this.cameraTargetY = (this.viewHeight - this.boardHeightPx) / 2;
            } else {
               this.cameraTargetX = pixelX * -1 + this.viewCenterX - this.tileSize / 2;
               this.cameraTargetY = pixelY * -1 + this.viewCenterY - this.tileSize / 2;
            }
         }

         // During the cooldown the base speed is 0, so the camera only catches up when moveCamera
         // finds it at least a tile behind; once idle it recentres at 2 pixels per frame.
         if (this.moveCooldown != 0) {
            this.cameraSpeedX = 0;
            this.cameraSpeedY = 0;
         } else {
            this.cameraSpeedX = 2;
            this.cameraSpeedY = 2;
         }
      } catch (Exception e) {
         Utils.showError("calcpos", e);
      }

   }

   /**
    * With snap the camera jumps to the target; otherwise it steps at the current speed, or at 4
    * pixels when at least cameraSnapDist minus one cell away, for example 24 pixels with 24-pixel
    * cells.
    */
   public void moveCamera(boolean snap) {
      try {
         if (!snap) {
            if (Math.abs(this.cameraX - this.cameraTargetX) >= this.cameraSnapDist - this.cellWidth) {
               this.cameraSpeedX = 4;
            }

            if (Math.abs(this.cameraY - this.cameraTargetY) >= this.cameraSnapDist - this.cellHeight) {
               this.cameraSpeedY = 4;
            }

            if (this.cameraX != this.cameraTargetX) {
               if (Math.abs(this.cameraX - this.cameraTargetX) < this.cameraSpeedX) {
                  System.out.println("Force X from:" + this.cameraX + " to " + this.cameraTargetX);
                  this.cameraX = this.cameraTargetX;
               } else if (this.cameraX > this.cameraTargetX) {
                  this.cameraX -= this.cameraSpeedX;
               } else {
                  this.cameraX += this.cameraSpeedX;
               }
            }

            if (this.cameraY != this.cameraTargetY) {
               if (Math.abs(this.cameraY - this.cameraTargetY) < this.cameraSpeedY) {
                  System.out.println("Force Y from:" + this.cameraY + " to " + this.cameraTargetY);
                  this.cameraY = this.cameraTargetY;
               } else if (this.cameraY > this.cameraTargetY) {
                  this.cameraY -= this.cameraSpeedY;
               } else {
                  this.cameraY += this.cameraSpeedY;
               }
            }
         } else {
            this.cameraX = this.cameraTargetX;
            this.cameraY = this.cameraTargetY;
         }

         // First visible board cell, from the negated camera offset; integer division truncates,
         // so x -68 with 24-pixel cells gives column 2. A positive offset, when the board sits
         // right of the view edge, clamps to 0.
         this.cameraCol = this.cameraX / this.cellWidth * -1;
         this.cameraRow = this.cameraY / this.cellHeight * -1;
         if (this.cameraCol < 0) {
            this.cameraCol = 0;
         }

         if (this.cameraRow < 0) {
            this.cameraRow = 0;
         }
      } catch (Exception e) {
         Utils.showError("cammv", e);
      }

   }

   /**
    * Releasing a direction stops walking and push mode; in the editor key releases do nothing.
    */
   public void keyUp(int key) {
      if (!this.game.editing) {
         switch(key) {
         case 100:
         case 101:
         case 102:
         case 103:
            this.resetMove();
         }

      }
   }

   /**
    * Ignored while dying with an event queued, so input cannot cancel the death sequence. Any
    * non-idle command restarts the 60-frame cooldown.
    */
   private void setMoveCommand(int command) {
      if (this.pendingKey != 3333 || this.pendingEvent == 0) {
         if (command != 5555) {
            this.moveCooldown = this.cooldownFrames;
         }

         if (this.pendingKey == 103 || this.pendingKey == 102 || this.pendingKey == 100 || this.pendingKey == 101) {
            this.previousKey = this.pendingKey;
         }

         this.pendingKey = command;
      }
   }

   private void resetMove() {
      this.setMoveCommand(5555);
      this.pieceMoving = false;
   }

   /**
    * Outside the editor any touch opens the menu.
    */
   public void onPointerPressed(int x, int y) {
      if (this.game.editing) {
         // Touch coordinates are taken relative to the board as drawn, at the camera offset. A
         // touch beside the board sets no cell.
         int boardX = x - this.cameraX;
         int boardY = y - this.cameraY;
         if (boardX >= 0 && boardY >= 0 && boardX < this.boardWidthPx && boardY < this.boardHeightPx) {
            this.setCell(boardX / this.cellWidth, boardY / this.cellHeight, this.selectedTile);
         }
      } else {
         this.openMenu();
      }

   }

   /**
    * Tiles 8 and 12 may exist only once, so other copies are cleared before placing. Placing a
    * nest also records its position and runs LevelStore.cleanLevel on the board.
    */
   public void setCell(int col, int row, byte tile) {
      if (tile == 8 || tile == 12) {
         LevelStore.clearTile(this.board, tile);
      }

      this.board[col + row * 11] = tile;
      if (tile == 8) {
         this.nestCol = col;
         this.nestRow = row;
         LevelStore.cleanLevel(this.board);
      }

   }

   public void keyRepeat(int key) {
   }

   /**
    * Opening the menu when paused does not stop the rest of the key handling. Keys are ignored
    * while an event is pending or the intro runs.
    */
   public void keyDown(int key) {
      try {
         if (this.paused) {
            this.openMenu();
         }

         if (this.pendingEvent != 0) {
            return;
         }

         if (this.introTimer != 0) {
            return;
         }

         // Editor keys keep the cursor within columns and rows 0 to 10. 201 and 203 lower and
         // raise the level marker between LevelStore.minThreshold and 250, and 207 and 209 select
         // the tile.
         if (this.game.editing) {
            switch(key) {
            case 100:
               if (this.cursorCol > 0) {
                  this.setTarget(this.cursorCol - 1, this.cursorRow, 5555);
               }
               break;
            case 101:
               if (this.cursorCol < 10) {
                  this.setTarget(this.cursorCol + 1, this.cursorRow, 5555);
               }
               break;
            case 102:
               if (this.cursorRow > 0) {
                  this.setTarget(this.cursorCol, this.cursorRow - 1, 5555);
               }
               break;
            case 103:
               if (this.cursorRow < 10) {
                  this.setTarget(this.cursorCol, this.cursorRow + 1, 5555);
               }
               break;
            case 104:
               this.setCell(this.cursorCol, this.cursorRow, this.selectedTile);
               break;
            case 105:
            case 106:
               this.openMenu();
               break;
            case 200:
               this.setZoom(!this.zoomedIn);
               break;
            case 201:
               if (LevelStore.readMarker(this.board) > LevelStore.minThreshold) {
                  LevelStore.writeMarker(this.board, LevelStore.readMarker(this.board) - 1);
               }
               break;
            case 203:
               if (LevelStore.readMarker(this.board) < 250) {
                  LevelStore.writeMarker(this.board, LevelStore.readMarker(this.board) + 1);
               }
               break;
            case 207:
               if (this.selectedTile > 0) {
                  --this.selectedTile;
               }
               break;
            case 209:
               if (this.selectedTile < 12) {
                  ++this.selectedTile;
               }
            }
         } else {
            switch(key) {
            case 100:
            case 101:
            case 102:
            case 103:
               // moveHero runs immediately, before pendingKey changes, so the step starts on this
               // key press rather than a frame later.
               if (this.pendingKey != 3333) {
                  this.moveHero(key);
                  this.setMoveCommand(key);
               }
               break;
            case 104:
            default:
               // The action key, and any unlisted key, toggles push mode; turning it on replays
               // previousKey, so after walking left the next frame tries to move left and pushes.
               if (this.pieceMoving) {
                  this.pieceMoving = false;
                  this.setMoveCommand(5555);
               } else {
                  this.pieceMoving = true;
                  this.setMoveCommand(this.previousKey);
               }
               break;
            case 105:
            case 106:
               this.openMenu();
               break;
            case 200:
               this.setZoom(!this.zoomedIn);
               break;
            case 203:
               // Level skipping works only when Pioo.cheatMode is 1, through event 7793 once the
               // message ends.
               if (Pioo.cheatMode == 1) {
                  this.pendingEvent = 7793;
                  this.showMessage("SKIPPING LEVEL!", 2132138);
               }
            }
         }
      } catch (Exception e) {
         Utils.showError("keyp", e);
      }

   }

   /**
    * In the editor the board is cleaned and copied back into the stored level before the game gets
    * command 6; in play the game is paused and gets command 4. The hurry sound is stopped in both
    * cases.
    */
   public void openMenu() {
      try {
         this.stopSound(this.hurryStatus);
         if (this.game.editing) {
            LevelStore.cleanLevel(this.board);
            System.arraycopy(this.board, 0, this.game.levels.getLevel(this.game.levels.getIndex()), 0, this.board.length);
            this.game.onCommand(6, 0);
         } else {
            this.setPaused(true);
            this.game.onCommand(4, 0);
         }
      } catch (Exception e) {
         Utils.showError("shmenu", e);
      }

   }

   /**
    * Clears any command, so after resuming the hero stands idle until a new key.
    */
   public void setPaused(boolean paused) {
      this.paused = paused;
      this.resetMove();
      this.pendingKey = 5555;
      this.repaintCanvas();
   }

   /**
    * Calls within one second of the previous zoom are ignored. The sentinels force the next
    * moveHero to re-plan. Example with 24 and 12-pixel tiles on a 128-pixel view: zoomed in, the
    * board is 264 pixels with 6 visible columns (128/24+1); zoomed out, it is 132 pixels and
    * 128/12+1 = 11 columns, capped at 11.
    */
   public void setZoom(boolean zoomIn) {
      try {
         if (System.currentTimeMillis() - this.lastZoomTime < 1000L) {
            System.out.println("Too much zooming...");
            return;
         }

         this.lastZoomTime = System.currentTimeMillis();
         this.lastCursorCol = 1000;
         this.lastCursorRow = 1000;
         this.currentMoveDir = 1000;
         if (zoomIn) {
            this.tileSize = this.normalTileSize;
            this.spriteOffsetX = 0;
            this.spriteOffsetY = 0;
         } else {
            this.tileSize = this.zoomTileSize;
            this.spriteOffsetX = 6;
            this.spriteOffsetY = 6;
         }

         this.cellWidth = this.tileSize;
         this.cellHeight = this.tileSize;
         this.zoomedIn = zoomIn;
         this.boardWidthPx = 11 * this.cellWidth;
         this.boardHeightPx = 11 * this.cellHeight;
         this.visibleColCount = this.viewWidth / this.cellWidth + 1;
         this.visibleRowCount = this.viewHeight / this.cellHeight + 1;
         if (this.visibleColCount > 11) {
            this.visibleColCount = 11;
         }

         if (this.visibleRowCount > 11) {
            this.visibleRowCount = 11;
         }

         this.setTarget(this.cursorCol, this.cursorRow, 5555);
         this.cursorToPixels();
         this.cameraSnapDist = this.cellWidth * 2;
         this.centerCamera(this.cursorPixelX, this.cursorPixelY);
         this.moveCamera(true);
      } catch (Exception e) {
         Utils.showError("setzoom", e);
      }

   }

   /**
    * Trims negative origins so the clip starts at the edge: x -5, width 24 becomes x 0, width 19.
    * With Pioo.clipBug 1 the clip is widened by one pixel each way.
    */
   public void setClipRect(Graphics graphics, int x, int y, int width, int height) {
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

   }

   /**
    * Layers are drawn in order, each over the last: backdrop, board area, tiles, hero or
    * explosion, lives and score, intro, message, then editor overlay or time bar. Nothing but the
    * pause screen is drawn until the sprite sheet has loaded.
    */
   public void render(Graphics graphics) {
      try {
         if (this.paused) {
            this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
            graphics.setColor(100, 100, 150);
            graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            graphics.setColor(255, 255, 255);
            graphics.setFont(this.largeFont);
            graphics.drawString(this.pausedText, this.viewWidth / 2 - this.largeFont.stringWidth(this.pausedText) / 2, this.viewHeight / 2 + this.fontOffset, 0);
         } else if (this.spriteImage != null) {
            this.lastPaintTime = System.currentTimeMillis();
            this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
            if (Pioo.colorMode == Pioo.monochromeMode) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(72, 161, 76);
            }

            graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.cameraX, this.cameraY, this.cellWidth * 11, this.cellHeight * 11);
            graphics.setColor(0, 0, 0);
            graphics.drawRect(this.cameraX - 1, this.cameraY - 1, this.cellWidth * 11 + 2, this.cellHeight * 11 + 2);
            this.drawBoard(graphics);
            if (!this.game.editing) {
               if (this.pendingKey == 3333) {
                  this.drawExplosion(graphics);
               } else {
                  this.drawHero(graphics);
               }
            }

            if (this.zoomedIn && !this.game.editing) {
               this.drawLives(graphics);
            }

            if (this.introTimer != 0) {
               this.drawIntroEffect(graphics, this.introEffect);
            }

            if (this.messageTimer != 0) {
               this.drawMessage(graphics);
            }

            if (this.game.editing) {
               this.drawEditorOverlay(graphics);
            } else {
               this.drawTimeBar(graphics);
            }
         }
      } catch (Exception e) {
         Utils.showError("gpaint", e);
      }

   }

   /**
    * percent falls from 100 to 0 as introTimer counts down, so the dark cover shrinks: introTimer
    * 20 of 40 gives 50%. Effects: 0 closes from the left and right, 1 from the top and bottom, 2
    * uses 8 vertical stripes, 3 uses 8 horizontal stripes, and 4 uses an 8×8 grid of shrinking
    * blocks.
    */
   public void drawIntroEffect(Graphics graphics, int effect) {
      try {
         this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
         graphics.setColor(0, 0, 64);
         int percent = this.introTimer * 100 / this.introLength;
         int halfWidth = this.viewWidth / 2;
         int halfHeight = this.viewHeight / 2;
         int width = 0;
         int height = 0;
         int stripe = 0;
         switch(effect) {
         case 0:
            width = halfWidth * percent / 100;
            graphics.fillRect(0, 0, width, this.viewHeight);
            graphics.fillRect(this.viewWidth - width, 0, halfWidth, this.viewHeight);
            break;
         case 1:
            height = halfHeight * percent / 100;
            graphics.fillRect(0, 0, this.viewWidth, height);
            graphics.fillRect(0, this.viewHeight - height, this.viewWidth, this.viewHeight);
            break;
         case 2:
            stripe = this.viewWidth / 8;

            for(int i = 0; i < 8; ++i) {
               width = stripe * percent / 100;
               graphics.fillRect(i * stripe, 0, width, this.viewHeight);
            }
            break;
         case 3:
            stripe = this.viewHeight / 8;

            for(int i = 0; i < 8; ++i) {
               height = stripe * percent / 100;
               graphics.fillRect(0, i * stripe, this.viewWidth, height);
            }
            break;
         case 4:
            int stripeWidth = this.viewWidth / 8;
            stripe = this.viewHeight / 8;

            for(int col = 0; col < 8; ++col) {
               for(int row = 0; row < 8; ++row) {
                  width = stripeWidth * percent / 100;
                  height = stripe * percent / 100;
                  graphics.fillRect(col * stripeWidth, row * stripe, width, height);
               }
            }
         }
      } catch (Exception e) {
         Utils.showError("introef", e);
      }

   }

   /**
    * Sets the sheet cell for a tile code; -1 means draw nothing. Tile 8 spans a 3×2 block, and
    * tile 12 is shown only in the editor.
    */
   public void setTileSprite(int tile) {
      this.blockWidthCells = 1;
      this.blockHeightCells = 1;
      switch(tile) {
      case 0:
      case 13:
      case 14:
         this.spriteCol = -1;
         this.spriteRow = -1;
         break;
      case 1:
         this.spriteCol = 0;
         this.spriteRow = 0;
         break;
      case 2:
         this.spriteCol = 1;
         this.spriteRow = 0;
         break;
      case 3:
         this.spriteCol = 2;
         this.spriteRow = 0;
         break;
      case 4:
         this.spriteCol = 3;
         this.spriteRow = 0;
         break;
      case 5:
         this.spriteCol = 4;
         this.spriteRow = 0;
         break;
      case 6:
         this.spriteCol = 5;
         this.spriteRow = 0;
         break;
      case 7:
         this.spriteCol = 6;
         this.spriteRow = 0;
         break;
      case 8:
         this.spriteCol = 0;
         this.spriteRow = 1;
         this.blockWidthCells = 3;
         this.blockHeightCells = 2;
         break;
      case 9:
         this.spriteCol = 8;
         this.spriteRow = 0;
         break;
      case 10:
         this.spriteCol = 8;
         this.spriteRow = 2;
         break;
      case 11:
         this.spriteCol = 8;
         this.spriteRow = 1;
         break;
      case 12:
         if (this.game.editing) {
            this.spriteCol = 3;
            this.spriteRow = 1;
         } else {
            this.spriteCol = -1;
            this.spriteRow = -1;
         }
      }

   }

   /**
    * Walks the visible window from cameraCol and cameraRow, drawing only tiles 1 to 12; the
    * tileCol and tileRow bounds stop a window past the edge from wrapping into the next row. Each
    * sprite is drawn by shifting the whole sheet so the wanted cell lands inside the one-cell
    * clip.
    */
   public void drawBoard(Graphics graphics) {
      try {
         for(int row = 0; row != this.visibleRowCount; ++row) {
            this.tileRow = this.cameraRow + row;

            for(int col = 0; col != this.visibleColCount; ++col) {
               this.tileCol = this.cameraCol + col;
               int index = this.tileRow * 11 + this.tileCol;
               if (index < this.board.length && this.board[index] >= 1 && this.board[index] <= 12 && this.tileCol < 11 && this.tileRow < 11) {
                  this.screenX = this.cameraX + this.tileCol * this.cellWidth;
                  this.screenY = this.cameraY + this.tileRow * this.cellHeight;
                  this.setTileSprite(this.board[index]);
                  if (this.spriteCol != -1) {
                     this.setClipRect(graphics, this.screenX, this.screenY, this.cellWidth, this.cellHeight);
                     graphics.drawImage(this.spriteImage, this.screenX - this.cellWidth * (this.spriteCol + this.spriteOffsetX), this.screenY - this.cellHeight * (this.spriteRow + this.spriteOffsetY), 0);
                  }
               }
            }
         }

         // The nest is drawn again after the loop at its full 3×2 size, since inside the loop
         // every tile is clipped to one cell.
         if (this.nestCol >= 0) {
            this.screenX = this.cameraX + this.nestCol * this.cellWidth;
            this.screenY = this.cameraY + this.nestRow * this.cellHeight;
            this.setTileSprite(8);
            this.setClipRect(graphics, this.screenX, this.screenY, this.cellWidth * this.blockWidthCells, this.cellHeight * this.blockHeightCells);
            graphics.drawImage(this.spriteImage, this.screenX - this.cellWidth * (this.spriteCol + this.spriteOffsetX), this.screenY - this.cellHeight * (this.spriteRow + this.spriteOffsetY), 0);
         }

         // Collected eggs sit in the nest row: the first at the nest's second column, then its
         // first, then its third. Zoomed out, the offsets switch to 15 and 3 for these and return
         // to 6 and 6 afterwards.
         if (this.eggsCollected >= 1) {
            if (!this.zoomedIn) {
               this.spriteOffsetX = 15;
               this.spriteOffsetY = 3;
            }

            this.drawSpriteBlock(graphics, (this.nestCol + 1) * this.cellWidth, this.nestRow * this.cellHeight, 1, 3, 1, 1);
         }

         if (this.eggsCollected >= 2) {
            this.drawSpriteBlock(graphics, this.nestCol * this.cellWidth, this.nestRow * this.cellHeight, 0, 3, 1, 1);
         }

         if (this.eggsCollected >= 3) {
            this.drawSpriteBlock(graphics, (this.nestCol + 2) * this.cellWidth, this.nestRow * this.cellHeight, 2, 3, 1, 1);
         }

         if (!this.zoomedIn && this.eggsCollected > 0) {
            this.spriteOffsetX = 6;
            this.spriteOffsetY = 6;
         }
      } catch (Exception e) {
         Utils.showError("ptmap", e);
      }

   }

   /**
    * Shows the selected tile as a ghost at the cursor, a yellow frame around the cell, the tile
    * number above it and the level marker as seconds at the top left, each text with a black
    * shadow one pixel down and right.
    */
   public void drawEditorOverlay(Graphics graphics) {
      this.setTileSprite(this.selectedTile);
      if (this.spriteCol != -1) {
         this.drawCell(graphics, this.cursorCol * this.cellWidth, this.cursorRow * this.cellHeight);
      }

      this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
      graphics.setColor(255, 255, 0);
      graphics.drawRect(this.cameraX + this.cursorCol * this.cellWidth, this.cameraY + this.cursorRow * this.cellHeight, this.cellWidth, this.cellHeight);
      this.loadFonts();
      int labelOffset = this.smallFont.getHeight() + 4;
      graphics.setFont(this.smallFont);
      graphics.setColor(0, 0, 0);
      graphics.drawString("" + this.selectedTile, this.cameraX + this.cursorCol * this.cellWidth + 1, this.cameraY + this.cursorRow * this.cellHeight + 1 + this.fontOffset - labelOffset, 0);
      graphics.setColor(255, 255, 255);
      graphics.drawString("" + this.selectedTile, this.cameraX + this.cursorCol * this.cellWidth, this.cameraY + this.cursorRow * this.cellHeight + this.fontOffset - labelOffset, 0);
      graphics.setColor(0, 0, 0);
      graphics.drawString(LevelStore.readMarker(this.board) + " sec", 5, 4 + this.fontOffset + 1, 0);
      graphics.setColor(255, 255, 100);
      graphics.drawString(LevelStore.readMarker(this.board) + " sec", 4, 4 + this.fontOffset, 0);
   }

   /**
    * Unknown facing codes keep whatever sprite cell was set last.
    */
   public void drawHero(Graphics graphics) {
      switch(this.facing) {
      case 100:
         this.spriteCol = 3;
         this.spriteRow = 1;
         break;
      case 101:
         this.spriteCol = 3;
         this.spriteRow = 2;
         break;
      case 102:
         this.spriteCol = 4;
         this.spriteRow = 1;
         break;
      case 103:
         this.spriteCol = 4;
         this.spriteRow = 2;
         break;
      case 104:
         this.spriteCol = 5;
         this.spriteRow = 1;
         break;
      case 105:
         this.spriteCol = 5;
         this.spriteRow = 2;
         break;
      case 106:
         this.spriteCol = 6;
         this.spriteRow = 1;
         break;
      case 107:
         this.spriteCol = 7;
         this.spriteRow = 1;
         break;
      case 108:
         this.spriteCol = 6;
         this.spriteRow = 2;
         break;
      case 109:
         this.spriteCol = 7;
         this.spriteRow = 2;
         break;
      case 110:
         this.spriteCol = 3;
         this.spriteRow = 0;
         break;
      case 111:
         this.spriteCol = 7;
         this.spriteRow = 0;
      }

      this.blockWidthCells = 1;
      this.blockHeightCells = 1;
      // Draws the hero at its pixel position, not its cell, so the walk between cells is smooth.
      this.drawCell(graphics, this.cursorPixelX, this.cursorPixelY);
   }

   /**
    * A 4-pixel bar at the bottom, moved to the top when zoomed out and the hero's target is in row
    * 9 or 10. Fill width is (viewWidth - 2) × percent / 100: 63 pixels at 50% on a 128-pixel view.
    * In monochrome hurry mode the fill blinks by toggling on every paint.
    */
   public void drawTimeBar(Graphics graphics) {
      this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
      int barY = this.viewHeight - 4;
      if (!this.zoomedIn && this.targetRow >= 9) {
         barY = 0;
      }

      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, barY, this.viewWidth, 4);
      if (this.hurryMode) {
         if (Pioo.colorMode == Pioo.monochromeMode) {
            graphics.setColor(255, 255, 255);
         } else {
            graphics.setColor(255, 0, 0);
         }
      } else {
         graphics.setColor(255, 255, 0);
      }

      if (this.timeBarVisible) {
         graphics.fillRect(1, barY + 1, (this.viewWidth - 2) * this.timeBarPercent / 100, 2);
      }

      if (this.hurryMode && Pioo.colorMode == Pioo.monochromeMode) {
         this.timeBarVisible = !this.timeBarVisible;
      }

   }

   /**
    * Life icons always use zoom-size cells, spaced zoomTileSize + 2 pixels apart. The score text
    * is anchored with 24, which is Graphics.TOP | Graphics.RIGHT in MIDP.
    */
   public void drawLives(Graphics graphics) {
      try {
         this.spriteCol = 15;
         this.spriteRow = 7;
         this.drawY = 2;

         for(int i = 0; i != this.lives; ++i) {
            this.drawX = 0 + i * (this.zoomTileSize + 2) + 2;
            this.setClipRect(graphics, this.drawX, this.drawY, this.zoomTileSize, this.zoomTileSize);
            graphics.drawImage(this.spriteImage, this.drawX - this.zoomTileSize * this.spriteCol, this.drawY - this.zoomTileSize * this.spriteRow, 0);
         }

         this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
         graphics.setFont(this.smallFont);
         graphics.setColor(0, 0, 0);
         graphics.drawString(this.scoreText, this.viewWidth - 3 + 1, 1, 24);
         graphics.setColor(255, 255, 255);
         graphics.drawString(this.scoreText, this.viewWidth - 3, 0, 24);
      } catch (Exception e) {
         Utils.showError("ptsco", e);
      }

   }

   /**
    * Shows the zero-based level index with the score, for example "L0 : 500".
    */
   public void updateScoreText() {
      if (this.game.levels != null) {
         this.scoreText = "L" + this.game.levels.getIndex() + " : " + this.score;
      }

   }

   /**
    * A white rounded box 2 pixels larger frames the coloured one, and the text gets a black shadow
    * one pixel down.
    */
   public void drawMessage(Graphics graphics) {
      try {
         this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);
         graphics.setFont(this.largeFont);
         graphics.setColor(255, 255, 255);
         graphics.fillRoundRect(this.messageX - 8 - 2, this.messageY - 4 - 2, this.messageWidth + 16 + 4, 28, 8, 8);
         graphics.setColor(this.messageColor);
         graphics.fillRoundRect(this.messageX - 8, this.messageY - 4, this.messageWidth + 16, 24, 8, 8);
         if (Pioo.screenSize == 0) {
            graphics.setFont(this.smallFont);
         } else {
            graphics.setFont(this.largeFont);
         }

         graphics.setColor(0, 0, 0);
         graphics.drawString(this.message, this.messageX, this.messageY + 1 + this.fontOffset, 0);
         graphics.setColor(255, 255, 255);
         graphics.drawString(this.message, this.messageX, this.messageY + this.fontOffset, 0);
      } catch (Exception e) {
         Utils.showError("ptmsg", e);
      }

   }

   /**
    * The spread grows as the message timer runs down: timer 20 gives spreadX 10 and spreadY 20,
    * and the hero sprite rises 4 × 20 = 80 pixels. Three by two offsets mirrored into four
    * quadrants give 24 icons or squares.
    */
   public void drawExplosion(Graphics graphics) {
      try {
         this.drawX = this.cameraX + this.cursorPixelX;
         this.drawY = this.cameraY + this.cursorPixelY;
         this.spriteCol = 7;
         this.spriteRow = 0;
         int spreadX = this.messageFrames - this.messageTimer;
         int spreadY = (this.messageFrames - this.messageTimer) * 2;
         this.blockWidthCells = 1;
         this.blockHeightCells = 1;
         this.drawCell(graphics, this.cursorPixelX, this.cursorPixelY - spreadY * 4);
         this.setClipRect(graphics, 0, 0, this.viewWidth, this.viewHeight);

         for(int i = 1; i != 4; ++i) {
            for(int j = 1; j != 3; ++j) {
               if (this.explosionImage != null) {
                  graphics.drawImage(this.explosionImage, this.drawX + i * spreadX, this.drawY + j * spreadY, 0);
                  graphics.drawImage(this.explosionImage, this.drawX - i * spreadX, this.drawY - j * spreadY, 0);
                  graphics.drawImage(this.explosionImage, this.drawX + i * spreadX, this.drawY - j * spreadY, 0);
                  graphics.drawImage(this.explosionImage, this.drawX - i * spreadX, this.drawY + j * spreadY, 0);
               } else {
                  graphics.fillRect(this.drawX + i * spreadX, this.drawY + j * spreadY, 4, 4);
                  graphics.fillRect(this.drawX - i * spreadX, this.drawY - j * spreadY, 4, 4);
                  graphics.fillRect(this.drawX + i * spreadX, this.drawY - j * spreadY, 4, 4);
                  graphics.fillRect(this.drawX - i * spreadX, this.drawY + j * spreadY, 4, 4);
               }
            }
         }
      } catch (Exception e) {
         Utils.showError("ptexpl", e);
      }

   }

   public void drawSpriteBlock(Graphics graphics, int x, int y, int col, int row, int widthCells, int heightCells) {
      this.spriteCol = col;
      this.spriteRow = row;
      this.blockWidthCells = widthCells;
      this.blockHeightCells = heightCells;
      this.drawCell(graphics, x, y);
   }

   /**
    * Converts board pixels to screen pixels through the camera and skips blocks fully off-screen:
    * with 24-pixel cells, drawX -24 is skipped and -23 is drawn.
    */
   public void drawCell(Graphics graphics, int x, int y) {
      try {
         this.drawX = this.cameraX + x;
         this.drawY = this.cameraY + y;
         if (this.drawX >= this.viewWidth || this.drawY >= this.viewHeight) {
            return;
         }

         this.drawW = this.cellWidth * this.blockWidthCells;
         this.drawH = this.cellHeight * this.blockHeightCells;
         if (this.drawX <= 0 - this.drawW || this.drawY <= 0 - this.drawH) {
            return;
         }

         this.setClipRect(graphics, this.drawX, this.drawY, this.drawW, this.drawH);
         graphics.drawImage(this.spriteImage, this.drawX - this.cellWidth * (this.spriteCol + this.spriteOffsetX), this.drawY - this.cellHeight * (this.spriteRow + this.spriteOffsetY), 0);
      } catch (Exception e) {
         Utils.showError("ptblock", e);
      }

   }

   /**
    * Ticks every 200 ms, five per second, independent of the frame rate; the whole body is skipped
    * in the editor.
    */
   public void updateTimer() {
      if (System.currentTimeMillis() - this.lastTickTime > 200L) {
         this.lastTickTime = System.currentTimeMillis();

         try {
            if (this.timersActive && !this.paused) {
               if (this.game.editing) {
                  return;
               }

               if (this.timeLeft > 0) {
                  --this.timeLeft;
                  // 55 ticks is 11 seconds. wasHurry makes the message and tone start only on
                  // entering hurry mode, and a time bonus that lifts the count above 55 stops the
                  // hurry sound.
                  if (this.timeLeft <= 55) {
                     this.hurryMode = true;
                     if (!this.wasHurry) {
                        this.showMessage(Utils.translate("HURRY"), 12264072);
                        this.playTone(this.hurryStatus, 1);
                     }
                  } else {
                     if (this.wasHurry) {
                        this.stopSound(this.hurryStatus);
                     }

                     this.hurryMode = false;
                  }

                  this.wasHurry = this.hurryMode;
                  // Death is triggered only once, since handleDeath queues an event that this
                  // check waits on.
                  if (this.timeLeft <= 0 && this.pendingEvent == 0) {
                     this.handleDeath();
                  }
               }

               // Example: 150 ticks left of 300 gives 50%.
               this.timeBarPercent = this.timeLeft * 100 / this.timeLimit;
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * All sound methods act only when Pioo.soundSetting is 1 and pass through to the canvas; the
    * large negative modes are values the canvas interprets for clearing and stopping.
    */
   public void clearSounds() {
      if (Pioo.soundSetting == 1) {
         ((GameListener)this.canvas).playTone(0, -100000);
      }

   }

   public void loadSound(String path) {
      if (Pioo.soundSetting == 1) {
         ((GameListener)this.canvas).loadSound(path);
      }

   }

   /**
    * Playing also requires the game's soundOn flag, whereas loading, clearing and stopping do not.
    */
   public void playTone(int sound, int mode) {
      if (Pioo.soundSetting == 1 && this.game.soundOn) {
         ((GameListener)this.canvas).playTone(sound, mode);
      }

   }

   public void stopSound(int sound) {
      if (Pioo.soundSetting == 1) {
         ((GameListener)this.canvas).playTone(sound, -100001);
      }

   }
}
