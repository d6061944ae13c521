package com.zallania.mobile.games.rotosphere;

import static com.zallania.mobile.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** A game on the shipped levels, and the menu brought up during it. */
public class RotoSphereGameTest {
    Canvas canvas;
    Object game;
    GameplayScreen hud;

    static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    int lives() {
        return (Integer) get(hud, "lives");
    }

    Level level() {
        return (Level) get(game, "level");
    }

    Ball ball() {
        return (Ball) get(game, "ball");
    }

    void newGame() {
        RotoSphereMenuTest.menu();
        select(0);
        canvas = waitFor(Canvas.class, 5000);
        game = get(canvas, "controller");
        hud = (GameplayScreen) get(game, "hud");
    }

    /** Holds a key down until the condition holds. */
    void hold(int gameAction, String what, java.util.function.BooleanSupplier until) {
        display().keyPressed(canvas.getKeyCode(gameAction));
        waitUntil(what, until, 5000);
        display().keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Turns left onto the spikes once the ball is down. */
    void turnToTheSpikes() {
        waitUntil("the ball on the floor", () -> ball().getPixelY() == 266, 8000);
        hold(Canvas.LEFT, "a turn", () -> level().getAngle() > 0 && level().getAngle() <= 48);
    }

    /** Loses a life on the spikes and waits for the retry of level 2. */
    void loseOnTheSpikes(int livesLeft) {
        turnToTheSpikes();
        waitUntil("the ball lost on the spikes", () -> hud.getState() == 10 && lives() == livesLeft, 5000);
        waitUntil("level 2 again", () -> hud.getState() == 0 && hud.getLevel() == 2, 15000);
    }

    @Test
    public void takeTheItemsJumpTurnToTheExitThenLoseEveryLife() {
        newGame();
        waitUntil("the level's start", () -> hud.getState() == 0, 8000);
        // down the shaft the ball takes the curse (-15 s), the points and the magic (+15 s)
        waitUntil("the items taken", () -> hud.getScore() == 130, 5000);
        assertEquals(3, lives());
        waitUntil("the ball on the floor", () -> ball().getPixelY() == 266, 3000);
        hold(Canvas.FIRE, "a jump", () -> ball().getPixelY() < 260);
        waitUntil("the ball down again", () -> ball().getPixelY() == 266, 3000);

        // on its way to the exit the ball takes the extra life (+15 s)
        int left = hud.getRemainingSeconds();
        hold(Canvas.RIGHT, "a turn", () -> level().getAngle() >= 8);
        waitUntil("the exit", () -> hud.getState() == 4, 10000);
        assertEquals(4, lives());
        assertTrue(hud.getRemainingSeconds() > left);
        // the life's message is over, so the level-end banner is not moved off the screen
        assertEquals(0, get(hud, "messageOffsetY"));
        waitUntil("level 2", () -> hud.getLevel() == 2 && hud.getState() == 3, 10000);
        // the seconds left are added to the score
        assertTrue(hud.getScore() > 130 + 150);

        waitUntil("level 2's start", () -> hud.getState() == 0 && lives() == 4, 10000);
        loseOnTheSpikes(3);
        hud.setDuration(1000);
        waitUntil("the time-out", () -> hud.getState() == 1 && lives() == 2, 3000);
        waitUntil("level 2 again", () -> hud.getState() == 0 && hud.getLevel() == 2, 15000);
        loseOnTheSpikes(1);
        // the last life ends the game, and the score asks for a name
        turnToTheSpikes();
        waitUntil("the game over", () -> hud.getState() == 2, 5000);
        waitFor(TextBox.class, 10000);
    }

    @Test
    public void theMenuKeyPausesThenContinueQuitAndTheSwitchesWork() {
        newGame();
        waitUntil("the level's start", () -> hud.getState() == 0, 8000);
        press(-6);
        MainMenu menu = waitFor(MainMenu.class, 2000);
        assertEquals(4, menu.size());
        assertEquals("Continuer", menu.getString(0));
        int left = hud.getRemainingSeconds();
        select(2);
        assertEquals("Son: off", menu.getString(2));
        select(3);
        assertEquals("Musique: off", menu.getString(3));
        sleep(2500);

        select(0);
        assertSame(canvas, waitFor(Canvas.class, 2000));
        assertEquals(Boolean.FALSE, get(game, "paused"));
        assertEquals(Boolean.TRUE, get(hud, "muted"));
        assertEquals(Boolean.TRUE, get(hud, "alarmMuted"));
        // the clock stood still while the menu showed
        assertTrue(hud.getRemainingSeconds() >= left - 1);
        waitUntil("the clock going again", () -> hud.getRemainingSeconds() < left - 1, 4000);

        press(-6);
        waitFor(MainMenu.class, 2000);
        select(1);
        assertEquals("Nouvelle partie", menu.getString(0));
        waitUntil("the game stopped", () -> get(game, "hud") == null, 2000);
        assertNull(get(game, "gameThread"));
    }
}
