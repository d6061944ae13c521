/*
 * Stand-in for the phone's camera (capture://video), which MicroEmulator 2.0.4 lacks: a Player with a
 * VideoControl whose video is the image files in the folder that the system property video.capture.frames names,
 * in name order, one every 100 ms, in a loop. Its source size is the first frame's size. In direct video mode,
 * while the player is started and the video visible, the current frame, scaled to the display size, is drawn over
 * its Canvas after each paint, where the phone shows the video; the screen there holds the camera's picture.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.midp.media.BasicPlayer;

class CapturePlayer extends BasicPlayer implements VideoControl, InvocationHandler {
    private static final int FRAME_MILLIS = 100;

    private final Vector frames = new Vector();
    private int x, y, width, height;
    private boolean visible;
    private Object canvas;
    private MIDletAccess midlet;
    private DisplayAccess display, overlay;

    CapturePlayer(String folder) throws IOException, MediaException {
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                BufferedImage frame = files[i].isFile() ? ImageIO.read(files[i]) : null;
                if (frame != null) {
                    frames.addElement(frame);
                }
            }
        }
        if (frames.isEmpty()) {
            throw new MediaException("no camera: video.capture.frames names no folder of images (" + folder + ")");
        }
        width = ((BufferedImage) frames.firstElement()).getWidth();
        height = ((BufferedImage) frames.firstElement()).getHeight();
    }

    public String getContentType() {
        return "video/raw";
    }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.equals(VideoControl.class.getName()) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public void close() {
        setState(CLOSED);
        MIDletBridge.removeMediaPlayer(this);
        if (midlet != null && midlet.getDisplayAccess() == overlay) {
            midlet.setDisplayAccess(display);
        }
    }

    /** Direct video: the emulator's display is wrapped so that the frame is drawn after each paint. */
    public Object initDisplayMode(int mode, Object arg) {
        canvas = arg;
        midlet = MIDletBridge.getMIDletAccess();
        display = midlet.getDisplayAccess();
        overlay = (DisplayAccess) Proxy.newProxyInstance(DisplayAccess.class.getClassLoader(),
                new Class[] {DisplayAccess.class}, this);
        midlet.setDisplayAccess(overlay);
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getDisplayWidth() {
        return width;
    }

    public int getDisplayHeight() {
        return height;
    }

    /** Every call goes on to the emulator's display; after paint, the current frame is drawn. */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(display, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (method.getName().equals("paint") && visible && getState() == STARTED && display.getCurrent() == canvas) {
            BufferedImage frame = (BufferedImage) frames.elementAt(
                    (int) (System.currentTimeMillis() / FRAME_MILLIS % frames.size()));
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    rgb[row * width + col] = frame.getRGB(col * frame.getWidth() / width,
                            row * frame.getHeight() / height);
                }
            }
            Graphics g = (Graphics) args[0];
            g.setClip(x, y, width, height);
            g.drawRGB(rgb, 0, width, x, y, width, height, false);
        }
        return result;
    }
}
