/*
 * Runs the game on one worker thread that loads each level, updates sprites and the actor, turns
 * camera edge motion into actor moves, steps a numeric stage state machine, then repaints and
 * paces itself to about 20 ms a pass. paint draws one layer at a time: the loading screen, the HUD
 * alone, the options menu, placement controls or the full scene. While a key is held, paint also
 * copies a small screen block into a pixel buffer that the next loop pass turns into a move. Key
 * handlers set flags such as keyHeld and menuOpen that the loop and paint read. Setting gameThread
 * to null ends the loop, after which every resource is dropped.
 */
package com.zallania.mobile.antar;

import com.zallania.mobile.camfun.DirectionTracker;
import com.zallania.mobile.camfun.SobelEdgeDetector;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

/**
 * The Canvas which includes everything.
 */
public final class AntarCanvas extends FullCanvas implements Runnable {

  /******************** Properties */
  public static byte mode = 0;
  /**
   * displayX works out to 183 - 160 = 23, so the camera view sits at (23, 178); pixel sampling and
   * the power bar use the same origin.
   */
  private final static int displayX = 183 - 160, displayY = 178;
  private final int screenWidth, screenHeight;
  private final AntarMidlet midlet;
  private VideoControl videoControl;

  private Thread gameThread;

  private int level = 1;
  /**
   * Fixed-point layout: posX/posY carry 10 fractional bits, so a tile coordinate is the
   * value shifted right by 10; tileX/tileY hold the target the actor glides towards.
   */
  private GameScreen hud;
  private short timeLimit;
  private GameView stage;
  private SpriteList entities;
  private SpriteUpdater animations;
  private LevelSpriteLoader levelLoader;

  private long lastReminderTime;

  private boolean transitioning, frameDrawn, paused, menuOpen,
                  levelStarted, mirrored;

  private OptionsMenu menu;

  /**
   * motionLevel holds the tracker's candidate count from the last processed frame and stays -1
   * until a frame has been processed.
   */
  private int motionLevel = -1, displayWidth, displayHeight,
              frameWidth, frameHeight;

  private boolean keyHeld, frameCaptured, running;

  private short[] videoPixels;
  private SobelEdgeDetector cameraCapture;
  private DirectionTracker motionDetector;

  /******************** Interface */

  public AntarCanvas(AntarMidlet midlet, VideoControl videoControl) throws Exception {
    super();

    this.midlet = midlet;
    this.videoControl = videoControl;
    screenWidth = getWidth();
    screenHeight = getHeight();
    hud = GameScreen.create(this);
    hud.setLives(3);
    menu = new OptionsMenu(1);
    mirrored = !OptionsMenu.isMotionNormal();
    levelLoader = new LevelSpriteLoader();
  }

  /**
   * run compares the current thread with gameThread on each pass, so clearing it ends the loop
   * after the pass in progress, and run then releases resources.
   */
  public final void stop() {

    gameThread = null;
  }

  /**
   * Opening the menu flag makes paint draw the menu and makes run skip gameplay while the canvas
   * is hidden; the HUD's automatic subtraction is switched off too.
   */
  protected final void hideNotify() {

    menuOpen = true;
    if (hud != null) hud.setAutoSubtract(false);
  }

  protected final void showNotify() {
    if (hud != null) hud.requestOverlayRedraw();
  }

  /**
   * Called once, when run exits, to drop every game object and the camera buffers so they can be
   * collected.
   */
  private final void releaseResources() {

    videoPixels = null;

    if (cameraCapture != null) {

      cameraCapture.release();
      cameraCapture = null;
    }

    if (motionDetector != null) {

      motionDetector.release();
      motionDetector = null;
    }

    videoControl = null;

    if (animations != null) {

      animations.stop();
      animations = null;
    }

    menu.release();
    menu = null;
    if (entities != null) entities.dispose();
    entities = null;
    hud.dispose();
    hud = null;
    if (stage != null) stage.dispose();
    stage = null;
    levelLoader = null;
  }

  public final void setLevel(int num) {

    level = num;
  }

  public final void startGame() {

    // A second call while a thread exists does nothing; a failure to set the video display mode is
    // swallowed, so the game still starts without a camera view.
    if (gameThread == null) {

      gameThread = new Thread(this);

      try {
          if (videoControl != null) {
              videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
          }
      } catch (Exception e) {
      }

      // The 25×25 frame size must be set before the thread starts, because checkDisplaySize and
      // initCamera read it on the first pass.
      frameHeight = frameWidth = 25;
      gameThread.start();
    }
  }

  public final void paint(Graphics g) {

    if (gameThread == null) return;

    try {
        // The order of these checks sets which layer wins: loading first, then the plain HUD
        // before play, then the menu, then placement, then the full scene.
        if (stage == null || transitioning) {
            hud.drawLoadingScreen(g, level);
            frameDrawn = true;
            return;
        }

        if (!running) {
          hud.paint(g);
          frameDrawn = true;
          return;
        }

        if (menuOpen) {
            menu.paint(g);
            return;
        }

        if (hud.isPlacing()) {
            hud.drawControls(g);
            return;
        }

        // frameDrawn stays false while the scene is drawn, so states 2 and 4 in updateState wait
        // until a full frame has finished.
        frameDrawn = false;
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        // One sample is taken per key hold until applyCameraMotion clears frameCaptured; it reads
        // the screen block where the video is shown into videoPixels as 4444 ARGB, using a
        // scanline length of frameWidth.
        if (keyHeld && !frameCaptured) {
            dg.getPixels(videoPixels, 0,
                         frameWidth, displayX, displayY,
                         frameWidth, frameHeight,
                         DirectGraphics.TYPE_USHORT_4444_ARGB);
            frameCaptured = true;
        }

        if (stage != null) {
            stage.paint(g);
            animations.drawAll(g, stage.getOffsetX(), stage.getOffsetY());
            entities.paintAll(g);
            stage.getScene().render(g);
        }

        // A count below 25 pauses entity updates (run skips them while keyHeld and paused) and
        // shows sign frame 2; a count of 25 or more resumes play.
        if (motionLevel != 0 && keyHeld && !menuOpen) {
            if (motionLevel < 25) {
                hud.setSignFrame(2);
                paused = true;
                hud.setAutoSubtract(false);
            } else {
                hud.setSignFrame(-1);
                paused = false;
                hud.setAutoSubtract(true);
            }
            drawPowerBar(g, Math.abs(motionLevel));
        }
        hud.paint(g);
    } catch (Exception ignore) {}

    frameDrawn = true;
  }

  private final void drawPowerBar(Graphics g, int v) {

    g.setClip(displayX + 34, displayY, 8, 23);
    g.setColor(0x004CA0);
    g.fillRect(displayX + 34, displayY, 8, 23);

    // The value is clamped to 100 and scaled to 14 steps, then capped at 13; for example 60 gives
    // 840 / 100 = 8 pixels, growing up from displayY + 22, and 100 gives 14, which is capped to
    // 13.
    if (v > 100) v = 100;
    v *= 14;
    v /= 100;
    if (v > 13) v = 13;

    g.setColor(0x11D4FF);
    g.fillRect(displayX + 34, displayY + 22 - v, 8, v);
  }

  public final void keyPressed(int code) {

    keyHeld = true;

    // During level start or the ending state 8, any key, soft keys included, turns a shown
    // message's page; once no message is shown it clears levelStarted.
    if (levelStarted || (stage != null && stage.getState() == 8)) {
        if (hud.isMessageShown()) {
            hud.nextPage();
        } else {
            levelStarted = false;
        }
    }

    // Soft keys only dismiss messages
    if (code == FullCanvas.KEY_SOFTKEY1 || code == FullCanvas.KEY_SOFTKEY2) {
      return;
    }
    if (!running) return;

    // Holding a key while playing puts the actor in horizontal mode and turns the HUD subtraction
    // on; keyReleased turns both off again.
    if (!menuOpen) stage.getScene().setHorizontal(true);
    if (!menuOpen) hud.setAutoSubtract(true);
  }

  public final void keyReleased(int code) {

    keyHeld = false;
    if (!running) return;
    stage.getScene().setHorizontal(false);
    hud.setSignFrame(-1);

    // A release of the right soft key during play opens the menu and stops the current sound
    // before any other key handling.
    if (!menuOpen && code == FullCanvas.KEY_SOFTKEY2) {

      menuOpen = true;
      DeviceService.getDevice().play(-1);
      hud.setAutoSubtract(false);
      return;
    }
    hud.setAutoSubtract(false);

    // KEY_NUM6 in mode 1 sets state 3, which updateState handles as a won level.
    if (code == FullCanvas.KEY_NUM6 && mode == 1 && stage != null) {

      stage.setState(3);
    }

    int action = getGameAction(code);
    if (menuOpen) {

      if (action == FullCanvas.UP) menu.moveUp();
      if (action == FullCanvas.DOWN) menu.moveDown();
      // Fire or either soft key activates the highlighted option; toggleOption's return code picks
      // the action.
      if (action == FullCanvas.FIRE || code == FullCanvas.KEY_SOFTKEY1 || code == FullCanvas.KEY_SOFTKEY2) {

        handleMenuAction(menu.toggleOption());
      }
      return;
    }

    // In placement mode, left and right change the selection and any other key ends placement.
    if (hud.isPlacing()) {

      if (action == FullCanvas.LEFT) {

          hud.downgradeSelected();
      } else if (action == FullCanvas.RIGHT) {

          hud.upgradeSelected();
      } else {

          hud.finishPlacing();
          hud.onTouch(false, 0, 0);
          // On levels 1 and 2 with nothing left to collect, finishing placement marks every shaker dead.
          if (level <= 2 && hud.getRemaining() == 0) {
            Vector shakers = entities.getShakers();
            for (int i = 0; i < shakers.size(); i++)
              ((Scene)shakers.elementAt(i)).dead = true;
          }
      }

      return;
    }
  }

  private void handleMenuAction(int opt) {

    // Codes 1 and 2 toggle sound and codes 3 and 4 toggle motion; codes not listed do nothing.
    switch (opt) {

      case 0: {

          menuOpen = false;
          break;
      }

      case 1:
      case 2: {

          OptionsMenu.toggleSound();
          // When sound is being turned off, the current sound is stopped before the device is
          // disabled.
          if (!OptionsMenu.isSoundOn()) DeviceService.getDevice().play(-1);
          DeviceService.getDevice().setEnabled(OptionsMenu.isSoundOn());
          break;
      }

      case 3:
      case 4: {

          OptionsMenu.toggleMotion();
          mirrored = !OptionsMenu.isMotionNormal();
          break;
      }

      case 5: {

          // Clearing gameThread before quitting or returning to the menu lets run exit and release
          // resources.
          gameThread = null;
          midlet.quit();
          break;
      }

      case 8: {

          hud.finishPlacing();
          gameThread = null;
          midlet.showMenu();
          break;
      }
    }
  }

  /**
   * Returns true when the recorded size matches the 25×25 frame or equals 160×120. Without a video
   * control the size is forced to 160×120. Otherwise it reads the control's display size and
   * returns false, so run retries on its next pass: the first call sees 0×0, reads the size and
   * returns false, and the next call returns true if the control reported 160×120.
   */
  private final boolean checkDisplaySize() {

    if (displayWidth == frameWidth && displayHeight == frameHeight)
        return true;

    if (videoControl == null) {

      displayWidth = 160;
      displayHeight = 120;
    }

    if (displayWidth != 160 || displayHeight != 120) {

        displayHeight = videoControl.getDisplayHeight();
        displayWidth = videoControl.getDisplayWidth();
        return false;
    }
    return true;
  }

  /**
   * Runs once, while videoPixels is null. The 25×25 frame gives 625 shorts, and the edge detector
   * is built on that same array, so what paint copies in is what detectEdges reads. animations is
   * created here, before loadLevel needs it.
   */
  private final void initCamera() throws Exception {

    if (videoControl != null) {

        videoControl.setDisplayLocation(displayX, displayY);
        videoControl.setDisplaySize(frameWidth, frameHeight);
        videoControl.setVisible(true);
    }

    videoPixels = new short[frameWidth * frameHeight];
    cameraCapture = new SobelEdgeDetector(frameWidth, frameHeight, videoPixels);
    motionDetector = new DirectionTracker(frameWidth, frameHeight);
    animations = new SpriteUpdater();
  }

  // Our main game loop!
  public final void run() {

    while (Thread.currentThread() == gameThread) {

      try {

        long time = System.currentTimeMillis();
        // Until the display size settles, the rest of the pass is skipped, including the sleep.
        if (!checkDisplaySize()) continue;
        if (videoPixels == null) initCamera();

        if (stage == null || transitioning) {
            loadLevel();
            transitioning = false;
        } else {
            // Wait for message to lift before beginning level
            if (levelStarted && !running) {
                if (!hud.isMessageShown()) {
                    running = true;
                }
            } else {
                // The actual main gameplay loop
                if (!menuOpen && running) {

                    // A reminder sound plays at most once per 60 seconds, and only while the stage
                    // is in state 0.
                    if (System.currentTimeMillis() - lastReminderTime >
                        60 * 1000l && stage != null &&
                        stage.getState() == 0) {

                        lastReminderTime = System.currentTimeMillis();
                        DeviceService.getDevice().play(1);
                    }
                    if (!(keyHeld && paused)) {

                        entities.removeDead();
                        entities.updateAll();
                    }

                    // While placing, camera moves, gliding and scrolling are held back, but
                    // entities keep updating.
                    if (!hud.isPlacing()) {

                        if (frameCaptured) applyCameraMotion();
                        if (keyHeld) stage.getScene().glideToTarget();
                        stage.updateScroll();
                        stage.updateFrame();
                    }
                }
            }
        }

        updateState();
        repaint();
        serviceRepaints();

        // The sleep pads each pass to 20 ms: a 7 ms pass sleeps 13 ms, and a 30 ms pass still
        // sleeps 5 ms.
        time = System.currentTimeMillis() - time;
        if (time < 20) {

            Thread.sleep(20 - time);
        } else {

            Thread.sleep(5);
        }
      } catch (Exception e) {

        // Any exception ends the loop and is handed to the midlet to show.
        running = false;
        gameThread = null;
        midlet.showError(e);
      }
    }
    running = false;
    releaseResources();
  }

  public final boolean isInputEnabled() {

    return keyHeld && !paused;
  }

  private void loadLevel() throws Exception {
    if (stage != null) {
        stage.dispose();
        stage = null;
    }
    short[] blob = levelLoader.getBlockRecords(level);
    // Block records give the start position in entries 0 and 1, the time limit in entry 2 and the
    // HUD total in entry 3.
    short x = blob[0], y = blob[1];
    timeLimit = blob[2];

    stage = new GameView(level, x, y);
    stage.getScene().setHorizontal(false);
    if (entities != null) {
        entities.dispose();
    }
    entities = levelLoader.buildSprites(level, stage);
    entities.startAll();

    // Item records come in groups of five: x, y, spacing, frame, count
    short[] v = levelLoader.getItemRecords(level);
    // Groups of five are counted with integer division, so trailing entries that don't fill a
    // group are ignored.
    int len = v.length / 5;
    animations.releaseAll();
    for (int i = 0; i < len; i++) {

        // offset points at a group's count, so offset - 4 is x, offset - 3 is y, offset - 2 is
        // spacing and offset - 1 is frame; the group {10, 20, 16, 0, 3} adds three images at x 10,
        // 26 and 42, all at y 20.
        int offset = i * 5 + 4;
        int num = v[offset];
        for (int i2 = 0; i2 < num; i2++)
            animations.add(new AnimatedImage("/fireall.png", v[offset - 4] +
                                             i2 * v[offset - 2], v[offset - 3],
                                             v[offset - 2], v[offset - 1]));
    }

    paused = false;
    stage.getScene().setHorizontal(false);
    hud.setDuration(blob[2]);
    hud.setTotal(blob[3]);
    hud.setSprites(entities.getAmmoDisplays());
    hud.requestBackgroundRedraw();

    System.gc();
    // levelStarted makes run wait until the HUD message is gone before it sets running.
    levelStarted = true;
    animations.start();
  }

  private synchronized void updateState() {

    if (gameThread == null || stage == null) return;
    int state = stage.getState();
    // The state was read before this timeout check, so the switch still acts on the old state, and
    // state 1 is handled on the next pass.
    if (running && hud.getTimeLeft() == 0) {
        stage.setState(1); // Out of time for level
    }

    // State 1 ends when the actor's step reaches 12 and moves to 7; 7 takes a life and moves to 2;
    // 2 returns to the menu when no lives are left or reloads the level. State 3 moves to 4, which
    // goes to the next level or, at level 12, to the closing pages in state 8. States 5 and 6 show
    // a message and then return to 0.
    switch (state) {
        case 1: {
            // The sound plays once because setCaught follows at once.
            if (!stage.getScene().isCaught())
                DeviceService.getDevice().play(3);
            stage.getScene().setCaught();
            if (stage.getScene().isComplete())
                stage.setState(7);
            break;
        }
        case 2: {
            if (!hud.isMessageShown() && frameDrawn) {
                if (hud.getLives() == 0) {
                    // Out of lives for current session
                    gameThread = null;
                    midlet.saveLevel(level);
                    midlet.showMenu();
                    return;
                }
                transitioning = true;
            }
            break;
        }

        case 3: {
            DeviceService.getDevice().play(2);
            hud.onWin();
            stage.setState(4);
            running = false;
            break;
        }
        case 4: {
            // Level finished, move on
            if (!hud.isMessageShown() && frameDrawn) {
                if (level == 12) {
                    hud.requestBackgroundRedraw();
                    String[] pages = new String[2];
                    pages[0] = "Congratulations!" + "~All relics are " +
                             "saved~~The End";
                    pages[1] = "Thanks for playing!";
                    hud.showPages(pages, 0xFF370B55);
                    stage.setState(8);
                    levelStarted = true;
                } else {
                    level += 1;
                    transitioning = true;
                }
            }
            break;
        }
        case 5: {
            // Once some relics are used, the HUD starts a wave and its duration is reset to the
            // level's time limit from the block records.
            if (hud.getUsed() == 0) {
                hud.showMessage("Save all relics!", 0xFF370B55);
            } else {
                String msg = "Relics saved: " + hud.getUsed() + "~" +
                             "Relics left:" + " " + hud.getRemaining() +
                             "~" + "~" + "Battery fully~charged" +
                             "~" + "~Continue!";
                hud.showMessage(msg, 0xFF370B55);
                hud.runWave();
                hud.setDuration((long) timeLimit);
            }
            stage.setState(6);
            break;
        }
        case 6: {
            if (!hud.isMessageShown()) stage.setState(0);
            break;
        }
        case 7: {
            hud.loseLife();
            stage.setState(2);
            running = false;
            break;
        }
        case 8: {
            if (!hud.isMessageShown()) {

                hud.finishPlacing();
                gameThread = null;
                midlet.showMenu();
            }
            break;
        }
    }
  }

  private final void applyCameraMotion() {

    frameCaptured = false;
    // Once the actor is caught, the sampled frame is discarded without any move.
    if (stage.getScene().isCaught()) return;
    short[] edges = cameraCapture.detectEdges();

    int dir = motionDetector.process(edges);
    // motionLevel is refreshed even when no key is held, but the direction is dropped in that
    // case.
    motionLevel = motionDetector.candidateCount();
    if (!keyHeld) dir = -1;

    // When mirrored, the direction is flipped as 7 - dir, so 0 and 7, 1 and 6, and so on, trade
    // places.
    if (mirrored && dir != -1) dir = 7 - dir;

    // The cases pair up as opposites (0 down-right and 7 up-left, 1 down and 6 up, 2 down-left and
    // 5 up-right, 3 right and 4 left), so mirroring reverses each move; -1 and any other value
    // move nothing.
    switch (dir) {

      case 0: stage.getScene().moveDownRight(12); break;
      case 1: stage.getScene().moveDown(12); break;
      case 2: stage.getScene().moveDownLeft(12); break;
      case 3: stage.getScene().moveRight(12); break;
      case 4: stage.getScene().moveLeft(12); break;
      case 5: stage.getScene().moveUpRight(12); break;
      case 6: stage.getScene().moveUp(12); break;
      case 7: stage.getScene().moveUpLeft(12); break;
    }
  }
}
