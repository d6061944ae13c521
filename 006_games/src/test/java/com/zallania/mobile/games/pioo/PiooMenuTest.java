/*
 * Drives Pioo's start-up screens and main menu through the Play helper. The splash screen (state
 * 0) turns into the title (state 1) by itself, and a 5 on the title opens the main menu. The tests
 * then pick each entry: Go to level, the Sound and Difficulty toggles, and the Instructions, About
 * and Exit screens. A toggle renames its own entry, so the tests choose an item by the label it
 * shows at that moment.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;

public class PiooMenuTest {
    @Test
    public void theSplashGivesWayToTheTitleByItselfAndTheTitleToTheMainMenuOnAKey() {
        Play.start(Play.PIOO);
        assertTrue(Phone.current() instanceof Canvas);
        assertEquals(0, Play.splash().state);
        // The title must come within 6 s with no key pressed.
        Phone.waitUntil("the title", () -> Play.splash().state == 1, 6000);
        Phone.press('7'); // the title counts 7s towards its cheat and stays
        SplashScreen title = Play.splash();
        assertEquals(1, title.state);
        Phone.press('5');
        List menu = Phone.waitFor(List.class, 5000);
        assertEquals("Pioo", menu.getTitle());
        // The Sound entry sits at index 3, which the sound test reads back after the toggle.
        assertEquals(Arrays.asList("New game", "Go to level", "High scores", "Sound: on", "Difficulty: easy",
                "Levels: playable", "Instructions", "About", "Exit"), Play.labels());
        title.playTone(0, 0); // the title's thread may still reach its intro sound once the title is closed
    }

    @Test
    public void goToLevelListsTheLevelsAndStartsTheOneChosen() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("Go to level");
        assertEquals("Select level", Phone.current().getTitle());
        assertEquals(Arrays.asList("Level 1", "Level 2", "Level 3"), Play.labels());
        Play.command("Back");
        Play.choose("Go to level");
        Play.choose("Level 3");
        // Level 3 is the last of the three, so it opens with Last level!, and the level index
        // counts from 0.
        assertEquals("Last level!", Play.ready().message);
        assertEquals(2, p.levels.getIndex());
    }

    @Test
    public void theSoundItemSwitchesSoundOffAndOnAgain() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("Sound: on");
        assertFalse(p.soundOn);
        assertEquals("Sound: off", Play.labels().get(3));
        Play.choose("Sound: off");
        assertTrue(p.soundOn);
    }

    @Test
    public void difficultyGoesRoundAndSetsTheTimeOfTheLevel() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        // Each choice moves one step round easy, normal and hard; four choices starting from easy
        // land on normal, which is difficulty 1.
        Play.choose("Difficulty: easy");
        Play.choose("Difficulty: normal");
        Play.choose("Difficulty: hard");
        Play.choose("Difficulty: easy");
        assertEquals(1, p.difficulty);
        Play.choose("New game");
        // level 1 gives 30; normal doubles it, then 5 ticks of 200 ms a unit
        assertEquals(300, Play.ready().timeLimit);
    }

    @Test
    public void instructionsAboutAndExitOnlyOnceConfirmed() {
        Play.start(Play.PIOO);
        Play.menu();
        Play.choose("Instructions");
        assertTrue(text().startsWith("Push every egg into the hole of the nest"));
        Play.command("Back");
        Play.choose("About");
        assertTrue(text(), text().contains("Published by:"));
        Play.command("Back");
        // Exit asks first; Back returns to the menu without quitting, and only OK ends the MIDlet.
        Play.choose("Exit");
        assertEquals("Do you really want to quit?", text());
        Play.command("Back");
        Play.choose("Exit");
        Phone.waitFor(Form.class, 5000);
        Play.command("OK");
        // The end shows as the current MIDlet no longer being a Pioo.
        Phone.waitUntil("Pioo to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Pioo), 5000);
    }

    /**
     * Waits up to 5 s for a Form and returns the text of its first item, which must be a
     * StringItem.
     */
    private static String text() {
        return ((StringItem) Phone.waitFor(Form.class, 5000).get(0)).getText();
    }
}
