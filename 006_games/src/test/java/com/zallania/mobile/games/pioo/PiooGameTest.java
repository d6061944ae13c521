/*
 * Plays whole Pioo games through the Play helper, which sends keys and menu choices on the phone's
 * event thread and waits until the game takes keys again. The first test walks the hero down to
 * the bottom wall with a held key and then steers it back up. It pushes eggs until level 1 ends
 * and level 2 starts, then gives up all three lives to reach the game over and the name box. The
 * second test works through the pause menu's items and checks that ending the game closes each
 * sound player that was loaded at the start.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;
import com.zallania.mobile.games.common.opt.sony.CanvasSony;

public class PiooGameTest {
    @Test
    public void theEggsGoHomeTheLevelEndsAndLosingEveryLifeEndsTheGame() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("New game");
        PiooGameScreen g = Play.ready();
        assertEquals("Level 1", g.message);
        Phone.display().keyPressed('8'); // held down, so the phone repeats it: the hero walks on to the wall
        // keyRepeated is sent every 100 ms until the hero's target row reaches 9; if that takes
        // more than 5 s, the test fails.
        Phone.waitUntil("the bottom wall", () -> {
            Phone.display().keyRepeated('8');
            Phone.sleep(100);
            return g.targetRow == 9;
        }, 5000);
        Phone.display().keyReleased('8');
        // settle lets the release reach the game before ready waits for the hero to come to rest.
        Play.settle();
        Play.ready();
        // Four steps up take the hero from row 9 to row 5, the egg's row.
        for (int row = 9; row > 5; row--) {
            Play.tap('2');
        }
        // From column 2, the first left step reaches column 1 and the second is blocked, so
        // targetCol stays 1.
        Play.tap('4');
        Play.tap('4'); // into the wall: no step
        assertEquals(1, g.targetCol);
        Play.tap('6');
        Play.tap('6'); // into the egg, not in push mode: no step
        assertEquals(2, g.targetCol);
        // The board is read row by row, 11 cells a row, so 3 + 5 * 11 is column 3 of row 5, next
        // to the hero at column 2.
        assertEquals(6, g.board[3 + 5 * 11]);
        Play.tap('5'); // pushes the egg, which pushes the piece before it
        assertEquals(6, g.board[4 + 5 * 11]);
        assertEquals(5, g.board[5 + 5 * 11]);
        Play.tap('5');
        assertEquals("100 points!", g.message);
        // key is used here rather than tap, because this push ends the level; the test waits on
        // the messages instead of on ready.
        Play.key('5');
        Phone.waitUntil("the last egg home", () -> "All eggs home!".equals(g.message), 5000);
        Phone.waitUntil("level 2", () -> p.levels.getIndex() == 1 && "Level 2".equals(g.message), 5000);
        // timeLeft dropping below timeLimit shows that level 2's clock has started.
        Phone.waitUntil("the clock to run", () -> g.timeLeft < g.timeLimit, 5000);

        // Each Give up costs one life, three in all; pause keeps pressing * until the menu shows,
        // because the game ignores keys during its messages.
        for (int life = 3; life > 0; life--) {
            Play.pause();
            Play.choose("Give up");
        }
        Phone.waitUntil("game over", () -> "Game over".equals(g.message), 10000);
        Phone.waitFor(TextBox.class, 10000); // 600 points ask for a name
    }

    @Test
    public void thePauseMenuZoomsSwitchesSoundHelpsPlaysOnGivesUpAndEnds() throws Exception {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("New game");
        PiooGameScreen g = Play.ready();
        // players is a private field of CanvasSony, read by reflection; it is cloned so the test
        // still holds the players after the canvas lets them go.
        Field loaded = CanvasSony.class.getDeclaredField("players");
        loaded.setAccessible(true);
        Vector<?> players = (Vector<?>) ((Vector<?>) loaded.get(Phone.current())).clone();
        assertEquals(7, players.size()); // the game's sounds
        Play.pause();
        assertTrue(g.paused);
        LevelStore levels = p.levels;
        MIDletBridge.getMIDletAccess().pauseApp(); // a call, then back: the game and its menu stay
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(levels, p.levels);
        Play.choose("Zoom");
        Phone.waitUntil("zoomed out", () -> !g.zoomedIn && !g.paused, 5000);
        Play.pause();
        // The first choice turns sound off and renames the item; the second turns it on again, so
        // soundOn ends true.
        Play.choose("Sound: on");
        Play.choose("Sound: off");
        assertTrue(p.soundOn);
        Play.choose("Instructions");
        Phone.waitFor(Form.class, 5000);
        Play.command("Back");
        Play.choose("Continue");
        Play.ready();
        assertFalse(g.paused);
        Play.pause();
        Play.command("Back"); // Back plays on as well
        Play.ready();
        Play.pause();
        Play.choose("Give up");
        Phone.waitUntil("a life lost", () -> "Argh!".equals(g.message), 5000);
        Play.pause();
        Play.choose("End game");
        // End game goes back to the title, which is the splash screen in state 1, and stops the
        // game loop.
        Phone.waitUntil("the title", () -> Play.splash() != null && Play.splash().state == 1, 5000);
        assertFalse(g.running);
        // Each player loaded at the start must now be CLOSED.
        for (Object player : players) {
            assertEquals(Player.CLOSED, ((Player) player).getState()); // forgotten and closed
        }
    }
}
