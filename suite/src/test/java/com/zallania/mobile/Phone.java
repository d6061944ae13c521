package com.zallania.mobile;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Test helper: runs one MIDlet in MicroEmulator's headless mode in this JVM and works its keys and commands. */
public final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet as the emulator does and waits for its first screen. */
    public static void start(String midletClass) {
        Headless.main(new String[] {"--appclassloader", "system", midletClass});
        waitUntil("a first screen", () -> current() != null, 5000);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    public static void waitUntil(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen is " + current());
            }
            sleep(20);
        }
    }

    /** Waits until the current screen is of the given class, and returns it. */
    public static <T> T waitFor(Class<T> type, long millis) {
        waitUntil(type.getName(), () -> type.isInstance(current()), millis);
        return type.cast(current());
    }

    /** Presses and releases a key, as a player does. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(60);
        display().keyReleased(keyCode);
        sleep(60);
    }

    /** Fires the current screen's command with this label. */
    public static void command(String label) {
        Displayable d = current();
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects an entry of the current List and fires its select command. */
    public static void select(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** The current screen as ARGB pixels, painted as the phone paints it. */
    public static int[] screen() {
        Displayable d = current();
        Image image = Image.createImage(d.getWidth(), d.getHeight());
        display().paint(image.getGraphics());
        int[] rgb = new int[d.getWidth() * d.getHeight()];
        image.getRGB(rgb, 0, d.getWidth(), 0, 0, d.getWidth(), d.getHeight());
        return rgb;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Object call(Object target, String name) {
        try {
            Method m = Displayable.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screen as the emulator itself last painted it, as ARGB pixels, or null before its first paint.
     */
    public static int[] shown() {
        Image image = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        if (image == null) {
            return null;
        }
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Starts the MIDlet again as start does, then gives it back the record stores of the run before, as a phone keeps them. */
    public static void restart(String midletClass) {
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        start(midletClass);
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
    }
}
