package com.zallania.mobile.antar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.FullCanvas;
import com.zallania.mobile.Phone;
import com.zallania.mobile.antar.sprites.AmmoDisplay;
import com.zallania.mobile.camfun.DirectionTracker;
import com.zallania.mobile.camfun.SobelEdgeDetector;

/** The rules the other tests rest on: collision masks against map codes, camera direction, relic counts. */
public class AntarRulesTest {
    static AntarCanvas game;

    /** A level-1 game, held in its in-game menu so that only the test moves it. */
    @BeforeClass
    public static void game() throws Exception {
        AntarGameTest.camera();
        AntarGameTest.start(1, 1);
        game = AntarGameTest.game;
        Phone.press(FullCanvas.KEY_SOFTKEY2);
    }

    static short[] window() throws Exception {
        Field f = GameView.class.getDeclaredField("pixels");
        f.setAccessible(true);
        return (short[]) f.get(null);
    }

    /** Whether the hero at (x, y) of the window is blocked, the window free but for code at the given spots. */
    static boolean blocked(Walker hero, int direction, int x, int y, int code, int... spots) throws Exception {
        short[] w = window();
        java.util.Arrays.fill(w, (short) 0x57);
        for (int s : spots)
            w[s] = (short) code;
        Field d = Walker.class.getDeclaredField("direction");
        d.setAccessible(true);
        d.set(hero, direction);
        Method m = Walker.class.getDeclaredMethod("isBlockedAt", int.class, int.class, boolean.class);
        m.setAccessible(true);
        GameView stage = AntarGameTest.stage();
        return (Boolean) m.invoke(hero, x + stage.getOffsetX(), y + stage.getOffsetY(), true);
    }

    @Test
    public void masksBlockOnTwoProbesOfAnySolidCodeAndReportTheCode() throws Exception {
        synchronized (game) { // the game thread waits at its state update
            GameView stage = AntarGameTest.stage();
            Walker hero = stage.getScene();
            int below = 60 * 128 + 50 + 24 * 128; // the row under a hero at (50, 60)
            int[] floor = {below + 10, below + 11, below + 12, below + 13};
            hero.setHorizontal(false);
            for (int code : new int[] {0x23, 0x04, 0x02, 0xC0}) {
                assertFalse(blocked(hero, 0, 50, 60, code, floor));
                assertTrue(blocked(hero, 0, 50, 61, code, floor)); // one pixel lower
                assertFalse(blocked(hero, 0, 50, 61, code, floor[1])); // one probe alone
            }
            assertEquals(1, stage.getState()); // 0xC0 is the death zone
            stage.setState(0);
            assertFalse(blocked(hero, 0, 50, 61, 0x33, floor)); // other codes are free

            int right = 60 * 128 + 50 + 24; // the column right of the hero
            int[] wall = {right + 10 * 128, right + 11 * 128, right + 12 * 128};
            assertTrue(blocked(hero, 2, 51, 60, 0x23, wall)); // rolling right
            assertFalse(blocked(hero, 1, 51, 60, 0x23, wall)); // rolling left
            hero.setHorizontal(true);
            assertTrue(blocked(hero, 1, 51, 60, 0x23, wall)); // flying: every side
            hero.setHorizontal(false);
            assertTrue(blocked(hero, 2, 51, 60, 0x04, wall)); // the exit, relics left: a wave
            assertEquals(5, stage.getState());
            stage.setState(0);
        }
    }

    @Test
    public void directionComesFromTheEdgesOfTwoFrames() {
        DirectionTracker tracker = new DirectionTracker(25, 25);
        assertEquals(-1, tracker.process(line(10, true))); // nothing to compare yet
        assertEquals(4, tracker.process(line(12, true))); // a column two pixels on: right
        assertEquals(3, tracker.process(line(10, true))); // and back: left
        assertEquals(-1, tracker.process(line(10, false))); // a row across it: no agreement
        assertEquals(6, tracker.process(line(12, false))); // the row two pixels lower: down
        assertEquals(-1, tracker.process(line(12, false))); // the same frame again
        assertEquals(21, tracker.candidateCount()); // edge points of the last frame
        tracker.process(new short[25 * 25]);
        assertEquals(1, tracker.candidateCount()); // none: one placeholder, under 25 the game pauses
    }

    @Test
    public void edgesLieWhereTheFrameHasThemSoTheTrackerSeesItsMotion() {
        short[] frame = new short[25 * 25];
        SobelEdgeDetector sobel = new SobelEdgeDetector(25, 25, frame);
        DirectionTracker tracker = new DirectionTracker(25, 25);
        int dir = -1;
        for (int x = 3; x <= 5; x += 2) { // a light square at the upper left, then two pixels right
            java.util.Arrays.fill(frame, (short) 0);
            for (int k = 0; k < 36; k++)
                frame[(4 + k / 6) * 25 + x + k % 6] = (short) 0xFFFF;
            short[] edges = sobel.detectEdges();
            assertEquals(-1, edges[4 * 25 + x]); // its corner
            assertEquals(0, edges[20 * 25 + 24 - x]); // not the opposite one
            dir = tracker.process(edges);
        }
        assertEquals(4, dir); // right
    }

    /** An edge image with one edge column (or row) at i. */
    static short[] line(int i, boolean column) {
        short[] edges = new short[25 * 25];
        for (int k = 2; k < 23; k++)
            edges[column ? k * 25 + i : i * 25 + k] = -1;
        return edges;
    }

    @Test
    public void relicPanelTakesAndPutsBackAndTheWaveCountsWhatIsLeft() throws Exception {
        synchronized (game) {
            GameView stage = AntarGameTest.stage();
            GameScreen hud = AntarGameTest.hud();
            AmmoDisplay a = new AmmoDisplay(stage, 100, 100, 2), b = new AmmoDisplay(stage, 300, 100, 3);
            a.init();
            b.init();
            Vector spots = new Vector();
            spots.addElement(a);
            spots.addElement(b);
            hud.setSprites(spots);
            hud.setTotal(5);
            Field lock = GameScreen.class.getDeclaredField("lastStartDrag");
            lock.setAccessible(true);

            lock.set(hud, 0L);
            hud.onTouch(true, 200, 100); // nothing there
            assertFalse(hud.isPlacing());
            hud.onTouch(true, 110, 95);
            assertTrue(hud.isPlacing());
            hud.upgradeSelected();
            hud.upgradeSelected();
            hud.upgradeSelected(); // only two lie here
            hud.downgradeSelected();
            hud.finishPlacing();
            assertEquals(1, hud.getUsed());
            assertEquals(4, hud.getRemaining());

            hud.onTouch(true, 300, 100); // refused for 5 s
            assertFalse(hud.isPlacing());
            lock.set(hud, 0L);
            hud.onTouch(true, 300, 100);
            hud.upgradeSelected();
            hud.upgradeSelected();
            hud.finishPlacing();
            assertEquals(3, hud.getUsed());
            assertEquals(2, hud.getRemaining());

            hud.runWave(); // the relics carried are saved, the rest wait
            assertEquals(0, hud.getUsed());
            assertEquals(2, hud.getRemaining());
            assertEquals(1, a.getAmmo());
            assertEquals(1, b.getAmmo());
        }
    }
}
