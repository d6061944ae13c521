/*
 * Checks the high-score table through the screens and through HighScores directly. The first test
 * reads the ten-row list from the title screen in state 2. It then wins the last level for 500
 * points and enters a name, which adds a row to the list. The second test asks HighScores whether
 * scores qualify and adds one. It then reads the record store back into a fresh HighScores and
 * expects the same three arrays.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.zallania.mobile.Phone;

public class PiooScoresTest {
    @Test
    public void theListShowsTheScoresAndAGoodGameAddsANamedRowInItsPlace() {
        Play.start(Play.PIOO);
        Play.menu();
        Play.choose("High scores");
        Phone.waitUntil("the list", () -> Play.splash().state == 2, 5000);
        // Each row gives the place, the score to five digits, the level in brackets and the name;
        // the list runs from 1000 down to 100.
        assertEquals("01. 01000 [01] Examplesoft", Play.splash().lines.elementAt(0));
        assertEquals("10. 00100 [01] Examplesoft", Play.splash().lines.elementAt(9));
        Play.menu(); // any key leaves the list for the title, and the next for the menu
        Play.choose("Go to level");
        Play.choose("Level 3");
        Play.ready();
        Play.tap('6'); // against the egg
        Play.key('5'); // pushes it home, the only egg of the last level: 500 points
        TextBox name = Phone.waitFor(TextBox.class, 10000);
        assertEquals("Great score! Your name?", name.getTitle());
        name.setString("Ann");
        Play.command("OK");
        Phone.waitUntil("the list", () -> Play.splash() != null && Play.splash().state == 2, 5000);
        // A score equal to a listed one goes below it: Ann's 500 takes row 7, after the 500
        // already there, and 400 moves down to row 8; [02] is the index of Level 3.
        assertEquals("06. 00500 [01] Examplesoft", Play.splash().lines.elementAt(5));
        assertEquals("07. 00500 [02] Ann", Play.splash().lines.elementAt(6));
        assertEquals("08. 00400 [01] Examplesoft", Play.splash().lines.elementAt(7));
    }

    @Test
    public void aScoreMustBeatARowAndIsKeptInOrderInTheRecordStore() {
        Pioo p = Play.start(Play.PIOO);
        HighScores scores = new HighScores(p);
        // A score must beat the lowest row, 100; an equal score is not enough.
        assertFalse(scores.isHighScore(100));
        assertTrue(scores.isHighScore(101));
        scores.askName(850, 4);
        Phone.waitFor(TextBox.class, 5000).setString("Bo");
        Play.command("OK");
        // 850 goes in at index 2, between 900 and 800; the rows below move down and the old last
        // row, 100, drops off.
        assertArrayEquals(new short[] {1000, 900, 850, 800, 700, 600, 500, 400, 300, 200}, scores.scoreValues);
        assertEquals("Bo", scores.scoreNames[2]);
        assertEquals(4, scores.scoreLevels[2]);
        // A new HighScores reads the record store again, so equal arrays show that the score was
        // stored.
        HighScores stored = new HighScores(p);
        assertArrayEquals(scores.scoreValues, stored.scoreValues);
        assertArrayEquals(scores.scoreLevels, stored.scoreLevels);
        assertArrayEquals(scores.scoreNames, stored.scoreNames);
    }
}
