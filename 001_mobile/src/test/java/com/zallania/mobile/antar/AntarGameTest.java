package com.zallania.mobile.antar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.FullCanvas;
import com.zallania.mobile.Phone;

/** New game and Continue, flying, rolling, relics, exits, lives. */
public class AntarGameTest {
    static AntarCanvas game;

    /** The camera films a still picture, so that only fly() steers. */
    @BeforeClass
    public static void camera() throws Exception {
        System.setProperty("supports.video.capture", "true");
        Path still = Files.createTempDirectory("still");
        Files.copy(Paths.get("../stubs/frames/frame00.png"), still.resolve("frame00.png"));
        System.setProperty("video.capture.frames", still.toString());
    }

    static GameView stage() {
        return (GameView) AntarMenuTest.field(game, "stage");
    }

    static Walker hero() {
        return stage().getScene();
    }

    static GameScreen hud() {
        return (GameScreen) AntarMenuTest.field(game, "hud");
    }

    static void playing(int level) {
        Phone.waitUntil("level " + level, () -> Phone.current() == game
                && (Integer) AntarMenuTest.field(game, "level") == level && (Boolean) AntarMenuTest.field(game, "running") && stage() != null && !hero().isCaught(), 20000);
    }

    /** Starts a game from menu entry i (0 Continue, 1 New game) and waits until it runs. */
    static void start(int entry, int level) {
        start(entry, level, false);
    }

    static void start(int entry, int level, boolean cheat) {
        AntarMenuTest.intro();
        for (int i = 0; cheat && i < 7; i++)
            Phone.press(Canvas.KEY_NUM6);
        if (cheat)
            Phone.press(Canvas.KEY_NUM1); // the menu again
        AntarMenuTest.pick(entry);
        game = Phone.waitFor(AntarCanvas.class, 5000);
        playing(level);
    }

    /** Opens the in-game menu and picks entry i (0 Continue, 1 Sound, 2 Motion, 3 Main menu, 4 Exit). */
    static void menu(int entry) {
        if (!(Boolean) AntarMenuTest.field(game, "menuOpen")) // sound and motion leave it open
            Phone.press(FullCanvas.KEY_SOFTKEY2);
        int at = (Integer) AntarMenuTest.field(AntarMenuTest.field(game, "menu"), "selected");
        for (; at < entry; at++)
            Phone.press(game.getKeyCode(Canvas.DOWN));
        for (; at > entry; at--)
            Phone.press(game.getKeyCode(Canvas.UP));
        Phone.press(FullCanvas.KEY_SOFTKEY1);
    }

    /** Waits until the rolling hero comes to rest. */
    static void rest() throws Exception {
        int[] y = {-1};
        Phone.waitUntil("the hero at rest", () -> {
            Phone.sleep(400);
            return y[0] == (y[0] = hero().getPlayerY());
        }, 10000);
    }

    /**
     * Holds a key and steers the hero as the camera does, 12 px a step, towards (x, y) or until
     * something stops it; returns whether it got there.
     */
    static boolean fly(int x, int y) throws Exception {
        Phone.display().keyPressed(Canvas.KEY_NUM1);
        int stuck = 0;
        try {
            while (stuck < 10) {
                Walker w = hero();
                int dx = x - w.getPlayerX(), dy = y - w.getPlayerY();
                if (Math.abs(dx) < 12 && Math.abs(dy) < 12)
                    return true;
                int px = w.getPlayerX(), py = w.getPlayerY();
                if (Math.abs(dx) >= 12)
                    if (dx > 0) w.moveRight(12); else w.moveLeft(12);
                else if (dy > 0) w.moveDown(12); else w.moveUp(12);
                Phone.sleep(120);
                stuck = px == w.getPlayerX() && py == w.getPlayerY() ? stuck + 1 : 0;
                if (hud().isPlacing() || w.isCaught())
                    return false;
            }
            return false;
        } finally {
            Phone.display().keyReleased(Canvas.KEY_NUM1);
        }
    }

    @Test
    public void newGameFliesCarriesTheRelicHomeAndWinsTheLevel() throws Exception {
        start(1, 1);
        assertEquals(193, hero().getPlayerX());
        rest(); // released: it rolls down and the floor stops it
        assertTrue(hero().getPlayerY() > 128 && hero().getPlayerY() <= 250 - 24);
        assertFalse(fly(193, 300)); // the floor holds

        // the exit with the relic still lying out: a wave message, play goes on
        fly(193, 70);
        fly(340, 70);
        Phone.waitUntil("the wave message", () -> stage().getState() == 6, 5000);
        assertEquals(0, hud().getUsed());
        fly(hero().getPlayerX(), 190);
        Phone.waitUntil("play again", () -> stage().getState() == 0, 10000);

        // the relic spot opens the panel: RIGHT takes, LEFT puts back
        fly(712, 190);
        Phone.waitUntil("the relic panel", () -> hud().isPlacing(), 10000);
        Phone.press(game.getKeyCode(Canvas.RIGHT));
        Phone.press(game.getKeyCode(Canvas.LEFT));
        assertEquals(0, hud().getUsed());
        Phone.press(game.getKeyCode(Canvas.RIGHT));
        assertEquals(1, hud().getUsed());
        Phone.press(Canvas.KEY_NUM1); // done
        assertFalse(hud().isPlacing());
        assertEquals(0, hud().getRemaining());

        // home with every relic: won, and the next level loads
        fly(712, 70);
        fly(340, 70);
        playing(2);
        menu(4);
        Phone.waitFor(List.class, 5000);
    }

    @Test
    public void aHeldKeyFliesWithTheCameraMotionAndTheMotionOptionMirrorsIt() throws Exception {
        String still = System.setProperty("video.capture.frames", "../stubs/frames"); // moving left
        try {
            start(1, 1);
            rest();
            for (int w = 1; w >= -1; w -= 2) {
                int x = hero().getPlayerX(), y = hero().getPlayerY(), way = w;
                Phone.display().keyPressed(Canvas.KEY_NUM1);
                Phone.waitUntil("the hero flying", () -> (hero().getPlayerX() - x) * way > 48, 10000);
                Phone.display().keyReleased(Canvas.KEY_NUM1);
                assertTrue(Math.abs(hero().getPlayerY() - y) < 24);
                menu(2); // Motion: inverted
                menu(0);
            }
            menu(4);
            Phone.waitFor(List.class, 5000);
        } finally {
            System.setProperty("video.capture.frames", still);
        }
    }

    @Test
    public void inGameMenuContinuesTogglesGoesToTheMainMenuAndExits() throws Exception {
        start(1, 1);
        MIDletBridge.getMIDletAccess().pauseApp(); // a call, then back: the game goes on
        MIDletBridge.getMIDletAccess().startApp();
        Phone.sleep(500);
        assertTrue(Phone.current() == game);
        menu(0);
        assertFalse((Boolean) AntarMenuTest.field(game, "menuOpen"));
        menu(1);
        assertFalse(OptionsMenu.isSoundOn());
        menu(1);
        assertTrue(OptionsMenu.isSoundOn());
        menu(2);
        assertTrue((Boolean) AntarMenuTest.field(game, "mirrored"));
        menu(2);
        assertFalse((Boolean) AntarMenuTest.field(game, "mirrored"));
        menu(3);
        Phone.waitFor(IntroCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1);
        AntarMenuTest.pick(1);
        game = Phone.waitFor(AntarCanvas.class, 5000);
        playing(1);
        menu(4);
        Phone.waitFor(List.class, 5000);
    }

    @Test
    public void deathZoneAndEmptyEnergyCostLivesGameOverSavesTheLevelForContinue() throws Exception {
        start(1, 1, true);
        for (int level = 2; level <= 4; level++) {
            Phone.press(Canvas.KEY_NUM6); // cheat: the level is won
            playing(level);
        }
        rest();
        fly(710, 560); // over the death pool, then let go
        Phone.waitUntil("a life lost", () -> hud().getLives() == 2, 15000);
        playing(4);
        assertEquals(70, hero().getPlayerX());

        for (int lives = 1; lives >= 0; lives--) {
            playing(4);
            int left = lives;
            Phone.waitUntil("a life lost", () -> { // the energy runs out
                GameScreen hud = hud();
                if (hud != null && hud.getLives() > left)
                    hud.subtractTime(hud.getTimeLeft());
                return hud == null || hud.getLives() == left;
            }, 15000);
        }
        Phone.waitFor(IntroCanvas.class, 15000); // game over
        Phone.press(Canvas.KEY_NUM1);
        AntarMenuTest.pick(0); // Continue
        game = Phone.waitFor(AntarCanvas.class, 5000);
        playing(4);
        assertEquals(3, hud().getLives());
        menu(4);
        Phone.waitFor(List.class, 5000);
    }
}
