/*
 * Stand-in for the Nokia UI API's DeviceControl: the emulator has no vibrator, so this does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
