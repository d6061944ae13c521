/*
 * Runs the MIDlet life cycle. The first startApp builds the main menu and shows a splash screen
 * through a platform view from DeviceInfo; later calls do nothing. Every screen change goes
 * through showScreen, which first stops the view held in gameView (the splash) and, when the menu
 * is shown, drops the high score table. getHighScores creates that table on demand, and it stays
 * in memory until the menu is shown or the app is destroyed. onGameOver ties the game, menu and
 * high scores together, asking for a name when the score qualifies.
 */
package com.zallania.mobile.games.rotosphere;

import com.zallania.mobile.games.common.DeviceInfo;
import com.zallania.mobile.games.common.GameView;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class RotoSphereMidlet extends javax.microedition.midlet.MIDlet {
    private GameView gameView = null;
    private Display display = null;
    private MainMenu menu;
    private HighScores highScores;
    private boolean cheatMode = false;
    /**
     * Set to 1 after the first startApp, so a resume after pauseApp neither rebuilds the menu nor
     * replays the splash.
     */
    private byte started = 0;

    /**
     * Creates the table on demand; its constructor loads the saved scores.
     */
    private final HighScores getHighScores(RotoSphereMidlet m) {
        if (highScores == null) highScores = new HighScores(m);
        return highScores;
    }

    public final void releaseHighScores() {
        if (highScores != null) {
            highScores.release();
            highScores = null;
            System.gc();
        }
    }

    private void releaseResources() {
        releaseHighScores();
        if (menu != null) {
            menu.stopGame();
            menu = null;
        }
    }

    public void enableCheatMode() {
        cheatMode = true;
    }

    public boolean isCheatMode() {
        return cheatMode;
    }

    /**
     * True when the microedition.platform property is absent or exactly "j2me"; any other value
     * gives false.
     */
    public boolean isJ2meDevice() {
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.compareTo("j2me") != 0) return false;
        return true;
    }

    public boolean isMonochrome() {
        return !display.isColor();
    }

    public final void showMenu() {
        showScreen(this.menu);
    }

    public final void startApp() {
        if (display == null) display = Display.getDisplay(this);

        if (started == 0) {
            if (menu == null) menu = new MainMenu(this);
            // Errors while creating or starting the splash are swallowed, and started is set
            // anyway, so there is no retry.
            try {
                this.gameView = DeviceInfo.getInstance().createGame(
                        new SplashScreen(this));
                display.setCurrent(gameView.getCanvas());
                gameView.start();
            } catch (Exception e) {
            }
            started = 1;
        }
    }

    public final MainMenu getMenu() {
        return this.menu;
    }

    public final void stopGame() {
        // gameView is cleared after the stop, so repeated calls stop the view only once.
        if (this.gameView != null) {
            this.gameView.stop();
            this.gameView = null;
        }
    }

    public final void pauseApp() {
        // Forwards hidden=true to the menu's game, if one exists.
        if (this.menu != null) this.menu.onVisibilityChanged(true);
    }

    public final void destroyApp(boolean unconditional) {
        releaseResources();
        notifyDestroyed();
    }

    public final void showScreen(Displayable d) {
        stopGame();
        // The menu is recognised by comparing classes; only showing the menu frees the high score
        // table.
        if (d.getClass().equals(this.menu.getClass())) releaseHighScores();
        System.gc();
        display.setCurrent(d);
    }

    public final void onGameOver(int score, int level) {
        // The game is stopped and the menu rebuilt as the new-game menu before the score check, so
        // both outcomes end on a menu with no game.
        menu.stopGame();
        menu.refreshMenu();
        HighScores highScores = getHighScores(this);
        if (highScores.qualifiesForHighScore(score))
            highScores.requestName(level, score);
        else
            showMenu();
    }

    public final String getHighScoreText() {
        HighScores theScores = getHighScores(this);
        StringBuffer sb = new StringBuffer();
        // One line per entry, for example "1. AB - Lev 3 - 2100".
        for (int i = 0; i < theScores.names.length; i++) {
            sb
                    .append(i + 1)
                    .append(". ")
                    .append(theScores.names[i])
                    .append(" - Lev ")
                    .append(theScores.levels[i])
                    .append(" - ").append(theScores.scores[i])
                    .append("\n");
        }
        return sb.toString();
    }
}
