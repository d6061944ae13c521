/*
 * Tests RotoBlur by reading the pixels the emulator has painted on a 176-pixel-wide screen,
 * indexed as row * W + column. The logo counts as shown when a probe pixel is white, and the
 * timings count as shown when enough yellow pixels lie in the top 100 rows. startRotoBlur launches
 * a fresh instance and remembers its canvas in a static field, so the next test waits for a
 * different canvas. The tests then check that the picture turns, that the logo slides in, and
 * which keys toggle the logo or the timings.
 */
package com.zallania.mobile.games.rotoblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;
import com.zallania.mobile.games.common.BaseCanvasNokia;
import com.zallania.mobile.games.common.BaseCanvasStandard;

/* The screen is watched as the emulator paints it. */
public class RotoBlurTest {
	/**
	 * Colours are ARGB ints as the emulator reports them.
	 */
	static final int W = 176, GREY = 0xff666677, WHITE = 0xffffffff;
	static Object canvas;

	/* The logo placeholder is a white plate at rows 150-209 once it has slid in. */
	static boolean logoShown() {
		// Row 180, column 100 lies inside the plate.
		return Phone.shown()[180 * W + 100] == WHITE;
	}

	/* The timings are yellow text (smoothed), a colour the picture's green, at most 0x77, never makes. */
	static boolean statsShown() {
		int[] s = Phone.shown();
		int yellow = 0;
		for (int i = 0; i < 100 * W; i++) {
			// A pixel counts as yellow when blue is 0, red equals green, and green is at least
			// 0x80. For example 0xffc0c000 counts, but 0xffc0c010 does not.
			if ((s[i] & 0xff) == 0 && (s[i] >> 16 & 0xff) == (s[i] >> 8 & 0xff) && (s[i] & 0xff00) >= 0x8000) {
				yellow++;
			}
		}
		// More than ten such pixels are needed before the timings count as shown.
		return yellow > 10;
	}

	static void startRotoBlur() {
		Phone.start(RotoBlur.class.getName());
		// Checking against the remembered canvas keeps the screen left over from a previous test
		// from being taken for the new one.
		Phone.waitUntil("a new effect screen", () -> Phone.current() instanceof BaseCanvasNokia && Phone.current() != canvas, 5000);
		canvas = Phone.current();
		// Waits until something has been painted while the logo is not yet at row 180.
		Phone.waitUntil("the logo starting below the screen", () -> Phone.shown() != null && !logoShown(), 5000);
	}

	@Test
	public void effectAnimatesAndLogoSlidesIn() {
		startRotoBlur();
		// The first 130 rows are the picture area, which is compared against later frames.
		int[] first = Arrays.copyOf(Phone.shown(), 130 * W);
		Phone.waitUntil("the picture turning", () -> !Arrays.equals(Arrays.copyOf(Phone.shown(), 130 * W), first), 5000);
		// Row 160 turns white once the plate has risen that far.
		Phone.waitUntil("the logo sliding in", () -> Phone.shown()[160 * W + 100] == WHITE, 10000);
		int[] s = Phone.shown();
		int drawn = 0;
		for (int i = 0; i < 130 * W; i++) {
			// Counts pixels that are not the grey background and have a red byte of at least 0x88.
			if (s[i] != GREY && (s[i] & 0xff0000) >= 0x880000) {
				drawn++;
			}
		}
		assertTrue("the rotated picture is drawn", drawn > 100);
		assertTrue(Phone.current() == canvas);
	}

	@Test
	public void fireTogglesTheLogoOtherKeysTheStats() {
		startRotoBlur();
		Phone.waitUntil("the logo sliding in", RotoBlurTest::logoShown, 10000);
		// Key code -5 is the fire key, which toggles the logo. '1', -1 and 'a' toggle the timings.
		Phone.press(-5);
		Phone.waitUntil("the logo hidden", () -> !logoShown(), 5000);
		assertFalse(statsShown());
		Phone.press(-5);
		Phone.waitUntil("the logo back", RotoBlurTest::logoShown, 5000);
		Phone.press('1');
		Phone.waitUntil("the timings shown", RotoBlurTest::statsShown, 5000);
		assertTrue(logoShown());
		Phone.press(-1);
		Phone.waitUntil("the timings hidden", () -> !statsShown(), 5000);
		Phone.press('#');
		Phone.waitUntil("the logo hidden by '#'", () -> !logoShown(), 5000);
		Phone.press('*');
		Phone.waitUntil("the logo back by '*'", RotoBlurTest::logoShown, 5000);
		assertFalse(statsShown());
		Phone.press('a');
		Phone.waitUntil("the timings shown by a key of no game use", RotoBlurTest::statsShown, 5000);
		assertTrue(logoShown());
	}

	@Test
	public void everyPaintDrawsTheEffect() {
		startRotoBlur();
		// screen() is checked on the first paint the test sees, not after a wait.
		assertEquals(GREY, Phone.screen()[50 * W + 160]);
	}

	/* The canvas of phones without FullCanvas */
	@Test
	public void standardCanvasPaintsEachTimeAndTakesPoundAndStar() {
		startRotoBlur();
		// With phone type 500 and command 22, the controller brings up a BaseCanvasStandard.
		GameController c = new GameController();
		c.setDisplay(Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
		c.phoneType = 500;
		c.onCommand(22, 0);
		// The width comes from this canvas, because it need not equal W.
		int w = Phone.waitFor(BaseCanvasStandard.class, 5000).getWidth(), logo = 160 * w + 100;
		Phone.waitUntil("the effect painted", () -> Phone.screen()[50 * w + 160] == GREY, 5000);
		Phone.waitUntil("the logo sliding in", () -> Phone.screen()[logo] == WHITE, 10000);
		Phone.press('#');
		Phone.waitUntil("the logo hidden by '#'", () -> Phone.screen()[logo] == GREY, 5000);
		Phone.press('*');
		Phone.waitUntil("the logo back by '*'", () -> Phone.screen()[logo] == WHITE, 5000);
	}
}
