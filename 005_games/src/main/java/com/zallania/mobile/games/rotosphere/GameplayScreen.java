package com.zallania.mobile.games.rotosphere;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zallania.mobile.games.common.DeviceInfo;
import com.zallania.mobile.games.common.GameView;

/**
 * Game screen overlay.
 * Draws lives, score and messages depending on the current game state and drives the level timer.
 */
public final class GameplayScreen {
    // game states
    private static final int ST_NONE = 0; // level in progress
    private static final int ST_LIFE_LOST = 1; // a life was lost
    private static final int ST_GAME_OVER = 2; // no more lives
    private static final int ST_LEVEL_START = 3; // level intro animation
    private static final int ST_LEVEL_COMPLETED = 4; // level cleared, bonus count
    private static final int ST_NEXT_LEVEL = 5; // next level requested
    private static final int ST_GAME_ENDED = 6; // game finished
    private static final int ST_RETRY = 7; // level retry requested
    private static final int ST_GAME_COMPLETED = 8; // all levels cleared
    private static final int ST_FAILED = 9; // plays the failure sound once
    private static final int ST_LIFE_LOST_SILENT = 10; // life lost without the alert sound

    /**
     * Seconds of this length are not used by the timer code here; bonuses move the timer by 15000
     * directly.
     */
    private final int timeLimit = 15000;

    /**
     * Elapsed time is measured from here, so pushing it forward gives more time and pulling it
     * back takes some away.
     */
    private long timeOffset = 0; // time the level timer started
    private long msTime = 0; // milliseconds elapsed

    private long levelDuration = 0; // max on going level duration (ms)

    private int lives = 0; // remaining chances to win
    private int state = ST_NONE; // current game state
    private int level = 1; // running level

    private Level currentLevel = null; // current level

    private long messageStart = 0; // time when the message is shown
    /**
     * Duplicates within the two-second window reset the banner timer.
     */
    private String message; // message currently running
    private int messageColor = 0x000000; // color of the current message
    private int messageOffsetY = 0;

    private final Font font; // labels and information font
    private Image lifeIcon; // icon seen in the top-left corner
    private Image ghostIcon; // icon of the ghosts shown at level start

    private int screenWidth = 0; // width of the canvas ready to draw into
    private int screenHeight = 0; // height of the canvas ready to draw into

    private long stateStart = 0; // initial game state time offset
    private long pauseTime = 0; // elapsed time when the game was stopped

    private int score = 0; // current score
    private int bonusBase = 0; // score when the level was completed
    private int bonusTarget = 0; // remaining seconds when the level was completed

    private final GameView soundPlayer; // sound processor
    private boolean stateEntered = false;
    private boolean muted = false;
    private boolean alarmMuted = false;

    private long alarmTime = 0;
    private byte ghostIndex = 0;

    private int remainingSeconds = 0;

    /**
     * Holds x,y pairs, two shorts per ghost slot.
     */
    private final short[] ghostPositions; // fixed array of coords to avoid upcasting
    private boolean darkMode = false;
    private boolean cheatMode = false;

    private byte ghostCount = 0;

    private final short originX; // offsets for centered screens
    private final short originY;

    /**
     * Initializes a new game screen.
     */
    public GameplayScreen(byte count, Image lifeIcon, Image ghostIcon, GameView sp) {
        super();
        this.ghostCount = count;
        this.lifeIcon = lifeIcon;
        this.ghostIcon = ghostIcon;

        soundPlayer = sp;

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        screenWidth = DeviceInfo.getInstance().getClampedWidth();
        screenHeight = DeviceInfo.getInstance().getClampedHeight();

        // centered container
        final int rawWidth = DeviceInfo.getInstance().getRawWidth();
        final int rawHeight = DeviceInfo.getInstance().getRawHeight();

        // Half the spare space centers the game area inside the raw canvas.
        originX = (short) ((rawWidth - screenWidth) >> 1);
        originY = (short) ((rawHeight - screenHeight) >> 1);

        ghostPositions = new short[count * 2];

        this.darkMode = false;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void enableCheatMode() {
        cheatMode = true;
    }

    public final void update(long systemTime) {
        // Paused time is not counted because setPaused moves timeOffset on resume.
        msTime = systemTime - timeOffset;

        // Only fires while playing, so an expired timer during intro or alert states has no
        // effect.
        if ((msTime > levelDuration) && (state == ST_NONE)) {
            // time is up!
            loseLife((byte) ST_LIFE_LOST);
        }

        // to speed up things
        remainingSeconds = ((int) (levelDuration - msTime)) / 1000;
    }

    public final int getRemainingSeconds() {
        return remainingSeconds;
    }

    public final void setMuted(boolean muteFlag) {
        muted = muteFlag;
    }

    public final void setAlarmMuted(boolean muteFlag) {
        alarmMuted = muteFlag;
    }

    public final void setPaused(boolean pauseState) {
        // check if we're starting or stopping the timer
        if (pauseState) {
            pauseTime = msTime;
        } else // resume the timer
        {
            // Rebases the start so msTime resumes from the value saved at pause.
            timeOffset = System.currentTimeMillis() - pauseTime;
        }
    }

    public final void startLevel(Level newLevel) {
        // check if it's not the first time we're loading a level
        if (currentLevel != null) {
            // The previous level is released before the new one is kept.
            currentLevel.dispose();
            currentLevel = null;
            // collect garbage
            System.gc();
        }

        // assign internal level object
        currentLevel = newLevel;

        // set and start
        setDuration(180000);

        // All ghosts start at the same point and are spread only by the rotation step.
        final int pY = screenHeight / 2;

        for (int i = 0; i < (ghostCount / 2); i++) {
            final Vector points = new Vector(1);
            points.addElement(new Point3D(0, pY, 0));

            final Point3D e =
                    (Point3D) currentLevel.getSphereGrid().rotatePoints(points, ghostIndex).elementAt(0);

            final int mX = 26; // poly offset X
            final int mY = 26; // poly offset Y

            // small offset correction to keep everything symmetric
            final int offsetX = mX + ((screenWidth - 128) >> 1);
            final int offsetY = mY + ((screenHeight - 128) >> 1);
            // e.g. 128-wide screen, e.x 60: (26 + 60) >> 1 = 43.
            final int tx = (offsetX + e.x) >> 1;
            final int ty = (offsetY + e.y) >> 1;

            ghostPositions[(i * 2)] = (short) tx;
            ghostPositions[(i * 2) + 1] = (short) ty;

            // Advances two steps per ghost, wrapping at ghostCount, so positions repeat if half
            // the count exceeds the distinct even steps.
            ghostIndex += 2;
            ghostIndex %= ghostCount;
        }
    }

    public final int getState() {
        return state;
    }

    // it also resets the state timer
    public final void setState(int val) {
        // the new state has not played its entry effects yet
        stateEntered = false;

        state = val;

        // Every timed state counts from this moment.
        stateStart = System.currentTimeMillis();
    }

    public final void loseLife(byte alertType) {
        // if no life remained, end game, otherwise enter the lose chance alert
        if (lives - 1 == 0) {
            if (alertType != ST_LIFE_LOST_SILENT) {
                // set game over message
                setState(ST_GAME_OVER);
            } else {
                // Sets the state without clearing stateEntered, so entry sounds already played are
                // not replayed.
                state = ST_GAME_OVER;
                stateStart = System.currentTimeMillis();
            }

            // signal no lives
            currentLevel.setState((byte) 0);
        } else {
            if (!cheatMode) {
                // In cheat mode the life count stays as is, but the timer and alert still
                // reset.
                --lives;
            }

            // The timer restarts at zero for the retry.
            timeOffset = System.currentTimeMillis();
            msTime = 0;

            setState(alertType);
        }
    }

    public final int getLevel() {
        return level;
    }

    public final void restart() {
        // set level and lives count again (restart)
        level = 1;
        lives = 3;
        setState(ST_LEVEL_START);
        score = 50;
    }

    public final void setDuration(long duration) {
        timeOffset = System.currentTimeMillis();
        levelDuration = duration;
    }

    private final void showMessage(String text, int color) {
        message = text;
        messageColor = color;
        messageStart = System.currentTimeMillis();
        messageOffsetY = 0;
    }

    public final void activateMagic() {
        timeOffset += 15000L;
        // Adds 15 seconds, shows the message, plays sound 4 and adds 50 points.
        showMessage("Option magique!", 0x14D28D);
        playSound(4, 1);
        addScore(50);
    }

    public final void grantExtraLife() {
        timeOffset += 15000L;
        showMessage("Gagné 1 vie!", 0x14D28D);
        playSound(4, 1);
        lives++;
    }

    private final void playSound(int id, int times) {
        if (!muted) {
            soundPlayer.playSound(id, times);
        }
    }

    public final void applyCurse() {
        // Skipped while another message is showing, so overlapping curses are ignored.
        if (messageStart == 0) {
            timeOffset -= 15000L;
            showMessage("OOH NON AIMANT!", 0x992020);
            playSound(5, 1);
        }
    }

    public final void finishLevel() {
        setState(ST_LEVEL_COMPLETED);

        // cache base values
        bonusTarget = ((int) (levelDuration - msTime)) / 1000;
        bonusBase = score;
    }

    public final void addScore(int add) {
        score = score + add;
    }

    public final int getScore() {
        return score;
    }

    public final void rotateGhosts() {
        ghostIndex++;
        // Wraps at half the ghost count while startLevel fills slots up to ghostCount/2.
        ghostIndex %= (ghostCount / 2);
    }

    public final void paint(Graphics g) {
        // position the clipping area to match the game area
        g.setClip(originX, originY, screenWidth, screenHeight);

        // set font
        g.setFont(font);

        g.setColor((darkMode ? 0x000000 : 0xFFFFFF));

        int waitCount = 0;

        // get duration since the last state variation
        final long delay = (System.currentTimeMillis() - stateStart);
        final StringBuffer s = new StringBuffer();
        final StringBuffer str = new StringBuffer();

        switch (state) {

            case ST_LIFE_LOST:
                // Shows the banner for four seconds, then requests a retry.
                final int delaySeconds = (int) delay / 1000;

                if (delaySeconds < 4) {
                    if (!stateEntered) {
                        playSound(1, 1);
                        stateEntered = true;
                    }

                    drawBanner(g, "Perdu!", 0x992020);
                } else {
                    setState(ST_RETRY);
                    currentLevel.setState((byte) 2);
                }
                break;

            case ST_GAME_OVER:
                // get seconds elapsed since last state set
                waitCount = (int) delay / 1000;
                if (waitCount < 5) {
                    drawBanner(g, "GAME OVER", 0x2020AA);

                    if (!stateEntered) {
                        playSound(1, 1);
                        stateEntered = true;
                    }
                    break;
                }

                // Exactly 5 seconds draws nothing; the switch happens from 6 seconds on.
                if (waitCount > 5) {
                    // end game
                    setState(ST_GAME_ENDED);
                }
                break;

            case ST_LEVEL_START:
                // Three ghosts spaced 10 slots apart; the fixed 28 wrap assumes ghostPositions has
                // at least 56 entries.
                g.drawImage(ghostIcon, originX + ghostPositions[(ghostIndex << 1)], originY + ghostPositions[(ghostIndex << 1) + 1],
                        Graphics.TOP | Graphics.LEFT);

                g.drawImage(ghostIcon, originX + ghostPositions[((ghostIndex + 10) % 28) << 1],
                        originY + ghostPositions[(((ghostIndex + 10) % 28) << 1) + 1],
                        Graphics.TOP | Graphics.LEFT);

                g.drawImage(ghostIcon, originX + ghostPositions[((ghostIndex + 20) % 28) << 1],
                        originY + ghostPositions[(((ghostIndex + 20) % 28) << 1) + 1],
                        Graphics.TOP | Graphics.LEFT);

                if (delay < 1000) {
                    s.append("Niveau").append(" ").append(level);

                    drawBanner(g, s.toString(), 0x2020AA);
                }

                // start help text
                if (delay > 1000 && delay < 4500) {
                    if (!stateEntered) {
                        // Sets the alarm clock 53 s back, so the 60 s alarm first fires about 7 s
                        // later.
                        alarmTime = System.currentTimeMillis() - 53000;
                        playSound(0, 1);
                        stateEntered = true;
                    }


                    // Gaps such as 1800 to 2000 leave the buffer empty, and no banner is drawn
                    // then.
                    if (delay > 1000 && delay < 1800) {
                        s.append("Fuyez...");

                    } else {
                        if (delay > 2000 && delay < 2500) {
                            s.append("Fuyez !");

                        } else {
                            if (delay > 2500 && delay < 2800) {
                                s.append("Les");

                            } else {
                                if (delay > 2800 && delay < 4000) {
                                    s.append("Fantômes");

                                } else {
                                    if (delay > 4000 && delay < 4500) {
                                        s.append("Maintenant !");

                                    }
                                }
                            }
                        }
                    }

                    if (s.length() > 0) {
                        drawBanner(g, s.toString(), 0x2020AA);
                    }
                }

                // intro is over, start playing
                if (delay > 4500) {
                    setState(ST_NONE);
                }
                break;

            case ST_LEVEL_COMPLETED:
                // retrieve elapsed seconds
                waitCount = (int) delay / 1000;
                if (waitCount < 4) {
                    s.append("Niveau").append(" ").append(level).append(" ").append("terminé!");
                    drawBanner(g, s.toString(), 0x99069E);

                    if (!stateEntered) {
                        playSound(2, 1);
                        stateEntered = true;
                    }
                } else if (waitCount >= 4) {
                    s.append("Bonus score:").append(" ").append(score);
                    drawBanner(g, s.toString(), 0x14D28D);

                    // add up to 5 bonus points per frame until the target is reached
                    for (int i = 0; i < 5; i++) {
                        if (score < (bonusBase + bonusTarget)) {
                            score++;
                        } else {
                            level++;

                            // check we haven't reached max level
                            if (level > 10) {
                                level = 10;

                                setState(ST_GAME_COMPLETED);
                                break;
                            }

                            setState(ST_NEXT_LEVEL);
                            break;
                        }
                    }
                }
                break;

            case ST_NEXT_LEVEL:
            case ST_GAME_ENDED:
            case ST_RETRY:
                break;

            case ST_GAME_COMPLETED:
                waitCount = (int) delay / 1000;

                if (waitCount < 3) {
                    if (!stateEntered) {
                        playSound(2, 1);
                        stateEntered = true;
                    }

                    drawBanner(g, "Congratulations!", 0x99069E);

                    break;
                }

                if ((waitCount >= 3) && (waitCount <= 6)) {
                    drawBanner(g, "Vous avez gagné!", 0x99069E);

                    break;
                }

                if ((waitCount >= 6) && (waitCount <= 9)) {
                    drawBanner(g, "Merci d'avoir joué :-)", 0x99069E);

                    break;
                }

                if ((waitCount >= 9) && (waitCount <= 12)) {
                    drawBanner(g, "Visit our website:", 0x99069E);

                    break;
                }

                if ((waitCount >= 12) && (waitCount <= 15)) {
                    drawBanner(g, "games.example", 0x99069E);

                    break;
                }

                if ((waitCount >= 15) && (waitCount <= 18)) {
                    drawBanner(g, "Coded by Jane Smith", 0x99069E);

                    break;
                }

                if (waitCount > 18) {
                    // end game
                    setState(ST_GAME_ENDED);
                }
                break;

            case ST_FAILED:
                if (!stateEntered) {
                    playSound(1, 1);
                    stateEntered = true;
                }
                break;

            case ST_LIFE_LOST_SILENT:
                if ((int) delay / 1000 < 4) {
                    drawBanner(g, "Perdu!", 0x992020);
                    break;
                }

                setState(ST_RETRY);
                currentLevel.setState((byte) 2);
                break;

            case ST_NONE:
            default: {
                // Plays even when muted; only alarmMuted silences it.
                if (!alarmMuted && System.currentTimeMillis() - alarmTime > 60000) {
                    soundPlayer.playSound(6, 1);
                    alarmTime = System.currentTimeMillis();
                }

                // show the current message
                if (messageStart > 0) {
                    // duration (ms) to display the message
                    if (System.currentTimeMillis() - messageStart < 2000) {
                        drawBanner(g, message, messageColor);

                        // Moves the banner up 4 pixels each frame while shown.
                        messageOffsetY -= 4;
                    } else {
                        messageStart = 0;
                        message = "";
                        messageOffsetY = 0;
                    }
                }

                final int seconds = ((int) (levelDuration - msTime)) / 1000;

                if (seconds >= 0) {
                    // warn when the time is about to run out
                    if ((messageStart == 0) && seconds > 18 && seconds < 20) {
                        showMessage("Ils arrivent!", 0x992020);
                        playSound(3, 1);
                    }
                }
                break;
            }
        }

        // paint remaining tries
        for (int i = 0; i < lives; i++) {
            // Icons form rows of three, 12 pixels apart.
            final int t_x = i % 3;
            final int t_y = i / 3;

            g.drawImage(lifeIcon, originX + (t_x * 12), originY + (t_y * 12), Graphics.TOP | Graphics.LEFT);
        }

        str.append("    ").append("Pts:");

        // Pads one zero below 10, so 5 shows as 05.
        if (score < 10) {
            str.append("0");
        }

        str.append(score);

        final String strScore = str.toString();
        final int strWidth = font.stringWidth(strScore);
        g.setColor((darkMode ? 0x000000 : 0xFFFFFF));
        // draw black or white score text
        g.drawString(strScore, originX + screenWidth - strWidth, originY + 0,
                Graphics.TOP | Graphics.LEFT);
    }

    private final void drawBanner(Graphics g, String str, int bannerColor) {
        final int strWidth = font.stringWidth(str);
        final int strHeight = font.getHeight();

        final int backLeft = ((screenWidth - strWidth) / 2);
        // messageOffsetY also shifts state banners that draw while a message is scrolling.
        final int backTop = ((screenHeight - strHeight) / 2) + messageOffsetY;

        g.setColor((darkMode ? 0x000000 : 0xFFFFFF)); // outer border

        // A 2-pixel frame around the banner in the text color.
        g.fillRoundRect(originX + backLeft - 6 - 2, originY + backTop - 6 - 2,
                strWidth + 12 + 4, strHeight + 12 + 4, 8, 8);

        g.setColor((darkMode ? 0x000000 : bannerColor)); // banner color

        g.fillRoundRect(originX + backLeft - 6, originY + backTop - 6, strWidth + 12,
                strHeight + 12, 8, 8);

        // draw the shadowed string
        if (!darkMode) {
            g.setColor(0x000000);
            g.drawString(str, originX + backLeft, originY + backTop + 1,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xFFFFFF);
        g.drawString(str, originX + backLeft, originY + backTop,
                Graphics.TOP | Graphics.LEFT);
    }

}
