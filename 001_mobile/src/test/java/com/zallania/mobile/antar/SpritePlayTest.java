package com.zallania.mobile.antar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.nokia.mid.ui.FullCanvas;
import com.zallania.mobile.Phone;
import com.zallania.mobile.antar.sprites.AmmoDisplay;
import com.zallania.mobile.antar.sprites.StaticSprite;

/**
 * Each sprite kind acts in play. The game runs level 1; the relic spot is worked with the
 * keys, then, with the in-game menu open, level sprites are built by the game's own loader around
 * a hero put at a chosen spot of a fresh level view, and stepped as the game loop steps them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpritePlayTest {
    static AntarCanvas game;

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @BeforeClass
    public static void newGame() throws Exception {
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.capture.frames", "../stubs/frames");
        Phone.start(AntarMidlet.class.getName());
        Phone.waitFor(CameraCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(Canvas.KEY_NUM1);
        Canvas intro = Phone.waitFor(IntroCanvas.class, 5000);
        Phone.press(Canvas.KEY_NUM1);
        Phone.press(intro.getKeyCode(Canvas.DOWN));
        Phone.press(FullCanvas.KEY_SOFTKEY1); // New game
        game = Phone.waitFor(AntarCanvas.class, 10000);
        Phone.waitUntil("level 1 in play", () -> {
            try {
                return (Boolean) field(game, "running");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
    }

    /** The level's sprites, built on a view and set up as loadLevel does. */
    static SpriteList build(int level, GameView view) throws Exception {
        SpriteList sprites = new LevelSpriteLoader().buildSprites(level, view);
        sprites.startAll();
        return sprites;
    }

    /** The level's sprites around a hero at x,y of the loaded level 1 map, open there. */
    static SpriteList level(int level, int x, int y) throws Exception {
        return build(level, new GameView(1, x, y));
    }

    /** Runs n game ticks and gives the time they cost the player. */
    static long step(SpriteList sprites, int n) {
        long time = GameScreen.getInstance().getTimeLeft();
        for (int i = 0; i < n; i++) {
            sprites.removeDead();
            sprites.updateAll();
        }
        return time - GameScreen.getInstance().getTimeLeft();
    }

    @Test
    public void eachSpriteKindActsInPlay() throws Exception {
        // Relic spot of level 1: touching it opens the panel, RIGHT takes its one relic, LEFT puts
        // it back; finishing with it carried takes the tutorial hints away.
        SpriteList entities = (SpriteList) field(game, "entities");
        GameScreen hud = GameScreen.getInstance();
        assertEquals(6, entities.getShakers().size());
        hud.onTouch(true, 700, 220);
        assertTrue(hud.isPlacing());
        Phone.press(game.getKeyCode(Canvas.RIGHT));
        assertEquals(1, hud.getUsed());
        Phone.press(game.getKeyCode(Canvas.LEFT));
        assertEquals(0, hud.getUsed());
        Phone.press(game.getKeyCode(Canvas.RIGHT));
        Phone.press(game.getKeyCode(Canvas.FIRE));
        assertEquals(0, hud.getRemaining());
        Phone.waitUntil("the hints gone", () -> entities.getShakers().isEmpty(), 5000);

        Phone.press(FullCanvas.KEY_SOFTKEY2); // in-game menu: the game loop stops moving things
        assertTrue((Boolean) field(game, "menuOpen"));

        // Energy pickup (level 5 at 18,45): ten seconds more, once.
        SpriteList sprites = level(5, 18, 45);
        assertEquals(-10000, step(sprites, 1));
        assertEquals(0, step(sprites, 5));

        // Fireball (level 4 at 322,254, leaps 38): harmless at rest, hurts at the top of its leap.
        sprites = level(4, 322, 200);
        assertEquals(0, step(sprites, 5));
        assertEquals(5000, step(sprites, 20));

        // Orbiter (level 3 round 500,183): reaches a hero at the far side of its circle only
        // after part of a turn.
        sprites = level(3, 460, 180);
        assertEquals(0, step(sprites, 10));
        assertEquals(5000, step(sprites, 30));

        // Laser of level 2 (beam x 197, y 94-252): on, it hurts.
        assertEquals(5000, step(level(2, 190, 150), 1));
        // Falling onto its switch (225,227) turns it off: the hero then flies into the beam unhurt.
        GameView view = new GameView(1, 226, 212);
        sprites = build(2, view);
        Walker hero = view.getScene();
        for (int i = 0; i < 5; i++) {
            hero.update();
            assertEquals(0, step(sprites, 1));
        }
        hero.setHorizontal(true);
        hero.moveLeft(36);
        for (int i = 0; i < 40; i++)
            hero.glideToTarget();
        assertTrue(hero.getPlayerX() < 199);
        assertEquals(0, step(sprites, 3));
    }

    /** The map code at x,y of the level, read by a hero put there. */
    static int code(int level, int x, int y) throws Exception {
        GameView view = new GameView(level, x, y);
        return view.getTileAt((y - view.getOffsetY()) * 128 + x - view.getOffsetX());
    }

    @Test
    public void levelPackHasFloorsAndPutsStartsRelicSpotsAndExitsWhereTheTablesDo() throws Exception {
        if (!(Boolean) field(game, "menuOpen"))
            Phone.press(FullCanvas.KEY_SOFTKEY2);
        LevelSpriteLoader loader = new LevelSpriteLoader();
        for (int level = 1; level <= 12; level++) {
            short[] start = loader.getBlockRecords(level);
            int free = code(level, start[0] + 12, start[1] + 12);
            assertTrue("level " + level + " start", free != 0x23 && free != 0xC0 && free != 0x02 && free != 0x04);
            // Let go at the start, the hero rolls down onto a floor it can see, as the game loop runs it.
            GameView view = new GameView(level, start[0], start[1]);
            for (int i = 0; i < 100; i++) {
                view.updateScroll();
                view.updateFrame();
            }
            // It lives (touching the death pool sets state 1) and rests on a floor, its ball within a pixel of it.
            Walker hero = view.getScene();
            assertTrue("level " + level + " floor", view.getState() == 0
                    && code(level, hero.getPlayerX() + 12, hero.getPlayerY() + 25) == 0x23);
            SpriteList sprites = build(level, view);
            for (Object o : (Vector<?>) field(sprites, "objects")) {
                Scene s = (Scene) o;
                if (s instanceof AmmoDisplay)
                    assertEquals("level " + level + " relic spot", 0x02, code(level, s.mapX + 16, s.mapY + 12));
                if (s instanceof StaticSprite && s.width == 72)
                    assertEquals("level " + level + " exit", 0x04, code(level, s.mapX + 36, s.mapY + 12));
            }
        }
        // Level 12 is level 6 mirrored, whichever of the two was loaded before.
        Field map = GameView.class.getDeclaredField("frameData");
        map.setAccessible(true);
        byte[] twelve = ((byte[]) map.get(null)).clone();
        new GameView(6, 100, 100);
        byte[] six = (byte[]) map.get(null);
        for (int i = 0; i < six.length; i++)
            assertEquals(twelve[i], six[i - i % 768 + 767 - i % 768]);
        new GameView(12, 100, 100);
        assertArrayEquals(twelve, (byte[]) map.get(null));
    }
}
