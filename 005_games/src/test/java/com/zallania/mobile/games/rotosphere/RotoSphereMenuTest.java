/*
 * Runs the midlet on the phone to check the splash's logo and title, and that a key or about
 * twelve seconds lead to the main menu. It also checks the sound and music switches, the score,
 * help and about forms, and the exit. menu and text are shared with the other tests.
 */
package com.zallania.mobile.games.rotosphere;

import static com.zallania.mobile.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash and the main menu, as a new user tries them. */
public class RotoSphereMenuTest {
    static final String MIDLET = "com.zallania.mobile.games.rotosphere.RotoSphereMidlet";

    /** Starts the game and leaves its splash with a key once the title shows. */
    static MainMenu menu() {
        // Waits on one pixel, x 88, y 110 of the 176-wide screen, turning 0xFF102040 when the
        // title shows; a key pressed on the logo before that is not taken.
        start(MIDLET);
        Canvas splash = (Canvas) current();
        waitUntil("the title", () -> screen()[110 * 176 + 88] == 0xFF102040, 5000);
        press(splash.getKeyCode(Canvas.FIRE));
        return waitFor(MainMenu.class, 3000);
    }

    /**
     * Joins the items' text with no separator, so any line breaks come from the items themselves.
     * An item that is not a StringItem fails the cast.
     */
    static String text(Form form) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            s.append(((StringItem) form.get(i)).getText());
        }
        return s.toString();
    }

    @Test
    public void logoThenTitleThenTheMenuByKeyOrAfterTwelveSeconds() {
        start(MIDLET);
        Canvas splash = (Canvas) current();
        // The logo shows black at the pixel the title later colours.
        assertEquals(0xFF000000, screen()[110 * 176 + 88]);
        // a key on the logo is not taken
        press(splash.getKeyCode(Canvas.FIRE));
        assertSame(splash, current());
        waitUntil("the title", () -> screen()[110 * 176 + 88] == 0xFF102040, 5000);
        press(splash.getKeyCode(Canvas.FIRE));
        assertEquals("Nouvelle partie", waitFor(MainMenu.class, 3000).getString(0));

        start(MIDLET);
        long started = System.currentTimeMillis();
        // With no key pressed, the menu comes on its own more than 11 seconds after the start but
        // within 16.
        waitFor(MainMenu.class, 16000);
        assertTrue(System.currentTimeMillis() - started > 11000);
    }

    @Test
    public void soundAndMusicSwitchOffAndOnAgain() {
        MainMenu menu = menu();
        // Selecting a switch flips its label and keeps it selected. Here sound and music sit at 1
        // and 2, while the in-game menu has them at 2 and 3.
        select(1);
        assertEquals("Son: off", menu.getString(1));
        assertEquals(1, menu.getSelectedIndex());
        // the game reads this flag as "muted"
        assertTrue(menu.isSoundOff());
        select(2);
        assertEquals("Musique: off", menu.getString(2));
        assertEquals(2, menu.getSelectedIndex());
        select(1);
        assertEquals("Son: on", menu.getString(1));
        assertEquals("Musique: off", menu.getString(2));
    }

    @Test
    public void bestScoresHelpAboutAndExit() {
        MainMenu menu = menu();
        select(3);
        Form scores = waitFor(Form.class, 2000);
        assertEquals("Meilleur score", scores.getTitle());
        assertTrue(text(scores), text(scores).startsWith("1. Acme - Lev 1 - 2100\n2. Acme - Lev 1 - 1900\n"));
        command("Retour");
        waitFor(MainMenu.class, 2000);

        select(4);
        Form help = waitFor(Form.class, 2000);
        assertEquals("Aide", help.getTitle());
        assertTrue(text(help).contains("touche 5"));
        command("Retour");
        waitFor(MainMenu.class, 2000);

        select(5);
        Form about = waitFor(Form.class, 2000);
        assertEquals("A propos", about.getTitle());
        command("Retour");
        assertSame(menu, waitFor(MainMenu.class, 2000));

        RotoSphereMidlet midlet = (RotoSphereMidlet) MIDletBridge.getCurrentMIDlet();
        select(6);
        assertNull(midlet.getMenu());
    }
}
