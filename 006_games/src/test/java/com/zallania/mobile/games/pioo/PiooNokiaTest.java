/*
 * Runs Pioo with its settings pointing at the Nokia canvas. NokiaPioo puts the canvas setting in
 * place before the normal settings load runs. The tests check that the game then plays with the
 * Nokia key codes (arrows, send and the left soft key), and that it pauses when another screen
 * covers the canvas.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.zallania.mobile.Phone;
import com.zallania.mobile.games.common.Utils;
import com.zallania.mobile.games.common.opt.nokia.CanvasNokia;

public class PiooNokiaTest {
    /** Pioo on a phone whose settings.props says canvas: nokia.CanvasNokia. */
    public static class NokiaPioo extends Pioo {
        /**
         * The entry is put in before super.loadSettings runs, so it is already there when the
         * settings are loaded.
         */
        public boolean loadSettings() {
            Utils.settings.put("canvas", "nokia.CanvasNokia");
            return super.loadSettings();
        }
    }

    @Test
    public void theNokiaCanvasPlaysTheGameWithTheNokiaKeys() {
        Pioo p = Play.start(NokiaPioo.class.getName());
        assertTrue(Phone.current() instanceof CanvasNokia);
        Play.menu();
        Play.choose("New game");
        PiooGameScreen g = Play.ready();
        assertTrue(Phone.current() instanceof CanvasNokia);
        Play.tap(-3); // left arrow
        assertEquals(1, g.targetCol);
        Play.tap(-4); // right arrow, then the egg
        Play.tap(-4);
        Play.tap(-10); // the send key pushes
        Play.tap(-10);
        assertEquals("100 points!", g.message);
        // key is used rather than tap, because this push ends level 1; the wait is on the level 2
        // message instead.
        Play.key(-10);
        Phone.waitUntil("level 2", () -> p.levels.getIndex() == 1 && "Level 2".equals(g.message), 10000);
        Play.ready();
        Play.key(-6); // the left soft key opens the game's menu
        Play.choose("Continue");
    }

    @Test
    public void anotherScreenOverTheNokiaCanvasPausesTheGame() {
        Play.start(NokiaPioo.class.getName());
        Play.menu();
        Play.choose("New game");
        PiooGameScreen g = Play.ready();
        // A Form shown over the canvas, as a call would be, must pause the game once its events
        // have been handed on.
        Play.pioo().showDisplayable(new Form("Call")); // a call takes the screen
        Play.settle();
        assertTrue(g.paused);
    }
}
