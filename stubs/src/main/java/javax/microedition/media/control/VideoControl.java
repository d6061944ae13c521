/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator 2.0.4 lacks: the members the suite calls, as the
 * camera stand-in (capture://video) gives them.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getDisplayWidth();

    int getDisplayHeight();
}
