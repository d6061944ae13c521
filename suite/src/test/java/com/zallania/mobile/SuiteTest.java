/*
 * Checks the built jar's manifest: profile, configuration and suite attributes, then one MIDlet-n
 * entry per GAMES line in order, each naming a class in the jar, and nothing after.
 */
package com.zallania.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.junit.Test;

public class SuiteTest {
    /** The games whose parts are complete, as the phone's launcher lists them. */
    static final String[] GAMES = {
        "Antar,com.zallania.mobile.antar.AntarMidlet",
        "RotoBlur,com.zallania.mobile.games.rotoblur.RotoBlur",
        "Pioo,com.zallania.mobile.games.pioo.Pioo",
        "RotoSphere,com.zallania.mobile.games.rotosphere.RotoSphereMidlet",
    };

    @Test
    public void manifestDescribesTheSuiteAndNamesEveryGame() throws Exception {
        // The path is relative to the working directory, so the jar must be built before this
        // runs.
        try (JarFile jar = new JarFile(new File("target/games.jar"))) {
            Attributes main = jar.getManifest().getMainAttributes();
            assertEquals("MIDP-2.0", main.getValue("MicroEdition-Profile"));
            assertEquals("CLDC-1.1", main.getValue("MicroEdition-Configuration"));
            assertNotNull(main.getValue("MIDlet-Name"));
            assertNotNull(main.getValue("MIDlet-Vendor"));
            assertNotNull(main.getValue("MIDlet-Version"));
            for (int i = 0; i < GAMES.length; i++) {
                // Entries are numbered from 1 and split into name, icon and class; the icon field
                // is ignored.
                String[] entry = main.getValue("MIDlet-" + (i + 1)).split(",");
                assertEquals(GAMES[i], entry[0].trim() + "," + entry[2].trim());
                // For i = 0 this looks up com/zallania/mobile/antar/AntarMidlet.class.
                assertNotNull(jar.getEntry(entry[2].trim().replace('.', '/') + ".class"));
            }
            // A fifth MIDlet entry would mean the manifest lists a game GAMES lacks.
            assertEquals(null, main.getValue("MIDlet-" + (GAMES.length + 1)));
        }
    }
}
