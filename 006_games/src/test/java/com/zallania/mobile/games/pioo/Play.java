package com.zallania.mobile.games.pioo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;

import com.zallania.mobile.Phone;

/** Plays Pioo through the phone's keys and menus, as a player does. */
final class Play {
    static final String PIOO = Pioo.class.getName();

    private Play() {
    }

    static Pioo start(String midlet) {
        Phone.start(midlet);
        return pioo();
    }

    static Pioo pioo() {
        return (Pioo) MIDletBridge.getCurrentMIDlet();
    }

    /** Presses 5 through the splash and the title until the main menu shows. */
    static void menu() {
        Phone.waitUntil("the main menu", () -> {
            if (!(Phone.current() instanceof List)) {
                Phone.press('5');
            }
            return Phone.current() instanceof List;
        }, 10000);
    }

    /** Presses * in the game until its menu shows (the game takes no keys during a message or the intro). */
    static void pause() {
        settle();
        Phone.waitUntil("the game's menu", () -> {
            if (!(Phone.current() instanceof List)) {
                Phone.press('*');
            }
            return Phone.current() instanceof List;
        }, 10000);
    }

    static ArrayList<String> labels() {
        List list = (List) Phone.current();
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            labels.add(list.getString(i));
        }
        return labels;
    }

    /** Chooses the entry that reads label, once a menu with it shows, and waits for the screen it brings. */
    static void choose(String label) {
        Phone.waitUntil(label, () -> Phone.current() instanceof List && labels().contains(label), 5000);
        onPhone(() -> Phone.select(labels().indexOf(label)));
        settle();
    }

    static PiooGameScreen game() {
        return (PiooGameScreen) field("gameScreen");
    }

    static SplashScreen splash() {
        return (SplashScreen) field("menuScreen");
    }

    /** Waits until the game takes keys: its canvas shown, no intro, no event waiting, the hero at rest after a frame of it. */
    static PiooGameScreen ready() {
        Phone.waitUntil("the game", () -> Phone.current() instanceof Canvas && game() != null, 5000);
        PiooGameScreen g = game();
        Phone.waitUntil("the game to take keys", () -> g.introTimer == 0 && g.pendingEvent == 0 && g.pendingKey == 5555
                && g.currentMoveDir == 5555 && g.cursorPixelX == g.targetPixelX && g.cursorPixelY == g.targetPixelY, 10000);
        return g;
    }

    /** A key down and up at once, so that the hero takes one step. */
    static void key(int keyCode) {
        Phone.display().keyPressed(keyCode);
        Phone.display().keyReleased(keyCode);
        settle();
    }

    /** Waits until the phone has handed on every event before now (keys, and a new screen's notices). */
    static void settle() {
        onPhone(() -> { });
    }

    /** Fires the current screen's command on the phone's event thread, as the phone does. */
    static void command(String label) {
        onPhone(() -> Phone.command(label));
    }

    /** Runs an action on the phone's event thread, after the events before it. */
    static void onPhone(Runnable action) {
        Throwable[] failed = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Phone.display().getDisplay().callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
            done.countDown();
        });
        Phone.waitUntil("the phone's events", () -> done.getCount() == 0, 5000);
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }

    static PiooGameScreen tap(int keyCode) {
        key(keyCode);
        return ready();
    }

    private static Object field(String name) {
        try {
            Field f = Pioo.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(pioo());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
