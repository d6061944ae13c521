/*
 * Plays Pioo through the Play helpers. It switches the level bank between the playable set of
 * three and the editable one, which starts empty. It then edits a level with keys and taps, tests
 * it, adds and deletes levels and saves. After a restart it checks that the saved board and marker
 * are loaded.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.zallania.mobile.Phone;

public class PiooEditorTest {
    @Test
    public void theLevelBankSwitchesBetweenThePlayableAndTheEditableSet() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("Levels: playable");
        assertEquals("Level bank", Phone.current().getTitle());
        Play.choose("editable");
        assertTrue(p.levels.editable);
        assertEquals(0, p.levels.countLevels());
        assertTrue(Play.labels().contains("Edit Level..."));
        Play.choose("Go to level");
        Play.choose("[ NO LEVELS ]"); // nothing to play yet: back to the main menu
        Play.choose("Levels: editable");
        Play.choose("playable");
        assertEquals(3, p.levels.countLevels());
        assertFalse(Play.labels().contains("Edit Level..."));
    }

    @Test
    public void theEditorEditsAddsTestsDeletesAndSavesLevelsThatTheNextRunLoads() {
        Pioo p = Play.start(Play.PIOO);
        Play.menu();
        Play.choose("Levels: playable");
        Play.choose("editable");
        Play.choose("Edit Level...");
        Play.choose("Add Level");
        assertEquals(Arrays.asList("Ed.Level 1", "Add Level", "Test Level 1", "Del. Lev 1", "SAVE Levels",
                "Instructions", "Exit"), Play.labels());
        Play.choose("Instructions");
        Phone.waitFor(Form.class, 5000);
        Play.command("Back");
        Play.choose("Ed.Level 1");
        PiooGameScreen g = Play.ready();
        assertTrue(p.editing);
        assertEquals(5, g.cursorCol); // on the start tile
        assertEquals(1, g.cursorRow);
        // The wall lands at column 5, row 2, one row below where the cursor started.
        Play.tap('8');
        Play.tap('9'); // tile 2, a wall
        // The added second shows after the save as marker 61, one past the default 60.
        Play.tap('5');
        Play.tap('3'); // one second more
        assertEquals(2, g.board[5 + 2 * 11]);
        int w = Phone.current().getWidth(), h = Phone.current().getHeight();
        // The tap places the current tile, the wall, at index 28.
        Play.onPhone(() -> Phone.display().pointerPressed(w / 2 + 24, h / 2)); // the cell right of the cursor's
        assertEquals(2, g.board[6 + 2 * 11]);
        // The copy is compared after the next tap to show that tap left every cell alone.
        byte[] board = g.board.clone();
        Play.onPhone(() -> Phone.display().pointerPressed(w / 2, 2)); // above the board
        assertArrayEquals(board, g.board);
        // After #, the editor's menu is up again and lists Test Level 1.
        Play.key('#');
        Play.choose("Test Level 1");
        Play.ready();
        assertFalse(p.editing);
        // Pausing a test run offers Edit Level, which returns to the editor.
        Play.pause();
        Play.choose("Edit Level");
        Play.ready();
        assertTrue(p.editing);
        Play.key('#');
        // Adding makes a second level, and deleting it leaves one, the edited level that is then
        // saved.
        Play.choose("Add Level");
        Play.choose("Del. Lev 2");
        assertEquals(1, p.levels.countLevels());
        Play.choose("SAVE Levels");
        assertEquals("Levels successfully saved", Phone.waitFor(Alert.class, 5000).getString());

        // The restart reloads from storage, so the count and bytes checked next come from the
        // save.
        Phone.restart(Play.PIOO);
        p = Play.pioo();
        Play.menu();
        Play.choose("Levels: playable");
        Play.choose("editable");
        Phone.waitFor(List.class, 5000);
        assertEquals(1, p.levels.countLevels());
        assertEquals(2, p.levels.getLevel(0)[5 + 2 * 11]);
        assertEquals(61, LevelStore.readMarker(p.levels.getLevel(0)));
    }
}
