/*
 * Drives the phone from the splash through the cheat keys, a whole ten-level game and the name
 * entry for the score. Each step is checked through screen pixels, the midlet's flag or the HUD
 * state read by reflection.
 */
package com.zallania.mobile.games.rotosphere;

import static com.zallania.mobile.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The cheat and the end of a game: the cheat skips the ten levels, the score gets a name. */
public class RotoSphereCheatTest {
    /** Whether white shows in the title's top-left corner, where "CheatMode!" is drawn. */
    static boolean whiteInTheCorner() {
        // Scans the top 12 rows of the 176-pixel-wide screen, only the 60 leftmost pixels of each,
        // for opaque white.
        int[] screen = screen();
        for (int i = 0; i < 12 * 176; i++) {
            if (i % 176 < 60 && screen[i] == 0xFFFFFFFF) return true;
        }
        return false;
    }

    @Test
    public void theCheatSkipsEveryLevelToTheEndThenTheScoreIsNamed() {
        start(RotoSphereMenuTest.MIDLET);
        RotoSphereMidlet midlet = (RotoSphereMidlet) MIDletBridge.getCurrentMIDlet();
        Canvas splash = (Canvas) current();
        // The title is up once the pixel at x 88, y 110 reads 0xFF102040.
        waitUntil("the title", () -> screen()[110 * 176 + 88] == 0xFF102040, 5000);
        assertFalse(whiteInTheCorner());
        int[] cheat = {Canvas.UP, Canvas.UP, Canvas.DOWN, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.LEFT};
        for (int action : cheat) {
            press(splash.getKeyCode(action));
        }
        // Seven of the eight keys do not switch cheat mode on; the final RIGHT does.
        assertFalse(midlet.isCheatMode());
        press(splash.getKeyCode(Canvas.RIGHT));
        assertTrue(midlet.isCheatMode());
        waitUntil("CheatMode! on the title", RotoSphereCheatTest::whiteInTheCorner, 2000);
        // the splash stays up for other keys now; the soft key leaves it
        press(splash.getKeyCode(Canvas.FIRE));
        assertEquals(splash, current());
        press(-6);
        waitFor(MainMenu.class, 2000);

        select(0);
        Canvas canvas = waitFor(Canvas.class, 5000);
        Object game = RotoSphereGameTest.get(canvas, "controller");
        GameplayScreen hud = (GameplayScreen) RotoSphereGameTest.get(game, "hud");
        for (int level = 1; level <= 10; level++) {
            final int n = level;
            // With the cheat on, UP during a level's start, state 3, brings state 4, the level
            // finished, within two seconds.
            waitUntil("level " + n, () -> hud.getLevel() == n && hud.getState() == 3, 10000);
            press(canvas.getKeyCode(Canvas.UP));
            waitUntil("level " + n + " done", () -> hud.getState() == 4, 2000);
        }
        waitUntil("the game completed", () -> hud.getState() == 8, 10000);
        int score = hud.getScore();
        // The score must exceed the 50 starting points plus 170 for each of the ten levels, 1750.
        assertTrue(score > 50 + 10 * 170);

        TextBox name = waitFor(TextBox.class, 25000);
        assertEquals("Entrez votre nom", name.getTitle());
        name.setString("Tester");
        command("OK");
        Form best = waitFor(Form.class, 2000);
        // The new score ranks third, above the stored 1700 entry, which moves to fourth.
        assertTrue(RotoSphereMenuTest.text(best).contains("\n3. Tester - Lev 10 - " + score + "\n4. Acme - Lev 1 - 1700\n"));
        command("Retour");
        assertEquals("Nouvelle partie", waitFor(MainMenu.class, 2000).getString(0));
    }
}
