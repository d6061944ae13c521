/*
 * Checks the HUD against a 56-step level on an empty map. The score text is read back through a
 * stub Graphics, and the life count through reflection, as the clock runs out, lives are lost and
 * the last one ends the game.
 */
package com.zallania.mobile.games.rotosphere;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallania.mobile.Phone;

/** The HUD's rules the game rests on: the score's digits, lives, time-out and game over. */
public class GameplayScreenTest {
    Level level;
    GameplayScreen hud;

    @BeforeClass
    public static void phone() {
        // fonts and the screen size come from the running phone
        Phone.start(RotoSphereMenuTest.MIDLET);
    }

    /**
     * Builds a fresh level and HUD for each case; the tests expect 50 points and 3 lives right
     * after it.
     */
    void newHud() {
        level = new Level((byte) 56, new byte[6724], new Vector(), null, false);
        level.start();
        hud = new GameplayScreen((byte) 56, Image.createImage(12, 12), Image.createImage(12, 12), null);
        hud.startLevel(level);
        hud.restart();
    }

    /**
     * Keeps only the last string drawn, trimmed, so this reads the score only while it is the
     * final text paint draws; the overridden calls do nothing.
     */
    String score() {
        final String[] drawn = new String[1];
        hud.paint(new Graphics() {
            public void setClip(int x, int y, int w, int h) {
            }

            public void setFont(Font font) {
            }

            public void setColor(int rgb) {
            }

            public void drawImage(Image img, int x, int y, int anchor) {
            }

            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            }

            public void drawString(String s, int x, int y, int anchor) {
                drawn[0] = s.trim();
            }
        });
        return drawn[0];
    }

    int lives() {
        return (Integer) RotoSphereGameTest.get(hud, "lives");
    }

    @Test
    public void theScoreShowsAtLeastTwoDigits() {
        newHud();
        // 50 - 45 leaves 5, padded to two digits, and 99 + 1 needs a third digit.
        assertEquals("Pts:50", score());
        hud.addScore(-45);
        assertEquals("Pts:05", score());
        hud.addScore(94);
        assertEquals("Pts:99", score());
        hud.addScore(1);
        assertEquals("Pts:100", score());
    }

    @Test
    public void livesGoOnTimeOutAndLossUntilTheGameIsOver() {
        newHud();
        hud.setDuration(1000);
        // no time-out during the level's start
        hud.update(System.currentTimeMillis() + 2000);
        assertEquals(3, hud.getState());
        // From state 0, play, the same late update times out with state 1 and takes a life, from 3
        // to 2.
        hud.setState(0);
        hud.update(System.currentTimeMillis() + 2000);
        assertEquals(1, hud.getState());
        assertEquals(2, lives());
        hud.loseLife((byte) 10);
        assertEquals(10, hud.getState());
        assertEquals(1, lives());
        // Sets a level event so the last loss can be seen to clear it: losing the final life gives
        // game over, state 2, and event 0.
        level.setState((byte) 7);
        hud.loseLife((byte) 10);
        assertEquals(2, hud.getState());
        assertEquals(0, level.getEvent());

        // in cheat mode no life is lost
        newHud();
        hud.enableCheatMode();
        hud.loseLife((byte) 1);
        assertEquals(3, lives());
    }
}
