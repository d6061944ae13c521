/*
 * Covers how Pioo reads its property files. One test removes the required sound key before the
 * settings load. It expects a Settings Error alert in place of the game, with no levels set up.
 * The other test calls Utils.parseProperties and Utils.loadProperties on the bundled files and
 * checks the keys and values they give.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.zallania.mobile.Phone;
import com.zallania.mobile.games.common.Utils;

public class PiooSettingsTest {
    /** Pioo on a phone whose settings.props lacks the required key sound. */
    public static class PiooWithoutSound extends Pioo {
        /**
         * The key is removed before super.loadSettings runs, so the load meets a table without
         * sound.
         */
        public boolean loadSettings() {
            Utils.settings.remove("sound");
            return super.loadSettings();
        }
    }

    @Test
    public void aMissingRequiredKeyShowsTheSettingsErrorInsteadOfTheGame() {
        Pioo p = Play.start(PiooWithoutSound.class.getName());
        Phone.waitUntil("the settings error",
                () -> Phone.current() instanceof Alert && "Settings Error!".equals(((Alert) Phone.current()).getTitle()), 5000);
        // levels stays null, so the game was never set up.
        assertNull(p.levels);
    }

    @Test
    public void thePropertiesParserAddsTrimmedKeyValueLinesToTheTableGiven() {
        Play.start(Play.PIOO);
        Hashtable table = new Hashtable();
        table.put("kept", "yes");
        // parseProperties fills and returns the same table it is given and keeps what the table
        // already held.
        assertSame(table, Utils.parseProperties("/settings.props", table, 50, ":"));
        assertEquals("yes", table.get("kept"));
        assertEquals("sony.CanvasSony", table.get("canvas"));
        assertEquals("Example Games", table.get("Publisher"));
        assertEquals("150,110,60", table.get("bgcolor"));
        // 16 is the kept entry plus 15 keys from settings.props.
        assertEquals(16, table.size());

        Utils.parseProperties("/missing.props", table, 50, ":"); // a message, and the table as it was
        assertEquals(16, table.size());

        // loadProperties builds a new table and splits each line on = rather than :.
        Hashtable texts = Utils.loadProperties("/translate.utf8.txt", 100, "=");
        assertEquals("Great score!", texts.get("GREAT_SCORE"));
        assertEquals("Levels", texts.get("LEVEL_SHORT")); // the line after the long ones with ':' and ','
    }
}
