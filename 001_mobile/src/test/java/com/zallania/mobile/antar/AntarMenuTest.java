/*
 * Tests the Antar MIDlet through the emulated phone: the camera splash, which ends after a second
 * key press or a timeout, and the intro canvas, whose menu opens on key 1. intro() starts the
 * MIDlet and opens that menu, and pick() moves down through it and selects. The menu keeps its
 * selection between openings, so each pick count is taken from the entry last used. The menu test
 * chains its steps in one order: Story at 4, then Help 5, About 6, Sound 2 (four UP presses),
 * Motion 3, and Exit 7.
 */
package com.zallania.mobile.antar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.FullCanvas;
import com.zallania.mobile.Phone;

/** The camera splash, the intro and the main menu. */
public class AntarMenuTest {
    /**
     * Runs before any test starts the MIDlet. With this property unset or "false" the MIDlet shows
     * a no-capture form instead of the camera splash.
     */
    @BeforeClass
    public static void camera() {
        System.setProperty("supports.video.capture", "true");
    }

    /**
     * Looks only at fields declared on the object's own class. Any reflection failure becomes an
     * AssertionError, so a renamed field fails the test.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main menu from the intro and picks entry i (0 Continue ... 7 Exit). */
    static void pick(int i) {
        // The current screen must be a canvas with the menu open. getKeyCode maps the DOWN game
        // action to this canvas's own key code.
        Canvas c = (Canvas) Phone.current();
        for (int k = 0; k < i; k++)
            Phone.press(c.getKeyCode(Canvas.DOWN));
        // The left soft key selects the highlighted entry.
        Phone.press(FullCanvas.KEY_SOFTKEY1);
    }

    /**
     * The first key press starts the splash animation and the second ends it.
     */
    static IntroCanvas intro() {
        Phone.start(AntarMidlet.class.getName());
        Phone.waitFor(CameraCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM1);
        IntroCanvas intro = Phone.waitFor(IntroCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1); // opens the menu
        return intro;
    }

    /**
     * The first run shows the splash staying without a key and still staying a second after one
     * key. The second run presses once and waits: the splash is still shown at 4 s, and the intro
     * must follow within 5 s more.
     */
    @Test
    public void splashEndsOnASecondKeyOrSixSecondsAfterTheFirst() throws Exception {
        Phone.start(AntarMidlet.class.getName());
        CameraCanvas splash = Phone.waitFor(CameraCanvas.class, 5000);
        Phone.sleep(300);
        assertTrue(Phone.current() == splash); // no key: the logo stays
        Phone.press(Canvas.KEY_NUM1);
        Phone.sleep(1000);
        assertTrue(Phone.current() == splash); // the columns drop
        Phone.press(Canvas.KEY_NUM1);
        Phone.waitFor(IntroCanvas.class, 5000);

        Phone.start(AntarMidlet.class.getName());
        splash = Phone.waitFor(CameraCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1);
        Phone.sleep(4000);
        assertTrue(Phone.current() == splash);
        Phone.waitFor(IntroCanvas.class, 5000);
    }

    @Test
    public void mainMenuShowsStoryHelpAboutTogglesAndExits() throws Exception {
        // A second game canvas, run on the test thread with a null second argument, must return
        // without ever setting up its hud.
        IntroCanvas intro = intro();
        AntarCanvas stopped = new AntarCanvas((AntarMidlet) field(intro, "midlet"), null);
        stopped.run(); // stopped before its first level: it still lets go of its screen
        assertNull(field(stopped, "hud"));
        // Selecting Story sets introDone. Four key presses page through the story and clear it
        // again.
        pick(4); // Story: four pages, then the menu again
        assertTrue((Boolean) field(intro, "introDone"));
        for (int i = 0; i < 4; i++)
            Phone.press(Canvas.KEY_NUM1);
        assertFalse((Boolean) field(intro, "introDone"));

        pick(1); // Help (the menu keeps its place)
        assertEquals("Help", Phone.waitFor(Form.class, 5000).getTitle());
        Phone.command("exit");
        Phone.waitUntil("the menu", () -> Phone.current() == intro, 5000);
        pick(1); // About
        assertEquals("About", Phone.waitFor(Form.class, 5000).getTitle());
        Phone.command("exit");
        Phone.waitUntil("the menu", () -> Phone.current() == intro, 5000);

        // From About (entry 6), four UP presses reach Sound (entry 2). The asserts give the effect
        // of each soft key on the entry highlighted.
        for (int i = 0; i < 4; i++)
            Phone.press(intro.getKeyCode(Canvas.UP)); // back to Sound
        Phone.press(FullCanvas.KEY_SOFTKEY1);
        assertFalse(OptionsMenu.isSoundOn());
        Phone.press(FullCanvas.KEY_SOFTKEY2);
        assertTrue(OptionsMenu.isSoundOn());
        pick(1); // Motion
        assertFalse(OptionsMenu.isMotionNormal());
        Phone.press(FullCanvas.KEY_SOFTKEY1);
        assertTrue(OptionsMenu.isMotionNormal());

        // Seven presses of key 6 on the open menu switch the game's static mode to 1 and show the
        // cheat message.
        for (int i = 0; i < 7; i++)
            Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, AntarCanvas.mode);
        assertEquals("CHEAT MODE", field(intro, "message"));

        Phone.press(Canvas.KEY_NUM1); // the menu again, still on Motion
        // From Motion (3), four steps down reach Exit (7). The launcher's List then shows that the
        // MIDlet has ended.
        pick(4); // Exit
        Phone.waitFor(List.class, 5000);
    }
}
