/*
 * Stand-in for the Nokia sound API: keeps the tone data and plays nothing (a device part).
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
