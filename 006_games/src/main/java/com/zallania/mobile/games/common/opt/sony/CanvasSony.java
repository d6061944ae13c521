package com.zallania.mobile.games.common.opt.sony;

import com.zallania.mobile.games.common.GameListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sony Ericsson canvas that forwards input and painting to a GameListener
 * and plays MIDI sounds.
 *
 */
public class CanvasSony extends Canvas  implements GameListener {
    /**
     * If we have a listener it's registered here, so all event feedback is passed to it
     */
    private GameListener listener = null;

    Vector players = new Vector();

    public CanvasSony() {
        System.out.println("Sony Ericsson canvas created...");
    }

    /**
     * Map a key code to the game's own key codes
     * (100 left, 101 right, 102 up, 103 down, 104 fire).
     */
    private int mapKey(final int keyCode) {
        int action = 0;
        try {
            // getGameAction can throw for unknown codes; 0 then means no action.
            action = getGameAction(keyCode);
        } catch(Exception e) {
            action = 0;
        }

        // Digit keys override the game action. Codes from 200 upwards are reserved for digits that
        // have no direction.
        switch(keyCode) {
            case '7':
                action = 207;
                break;
            case '9':
                action = 209;
                break;
            case '6':
                action = 101;
                break;
            case '4':
                action = 100;
                break;
            case '8':
                action = 103;
                break;
            case '2':
                action = 102;
                break;
            case '5':
                action = 104;
                break;
            case '3':
                action = 203;
                break;
            case '0':
                action = 200;
                break;
            case KEY_POUND:
            case KEY_STAR:
            case '1':
                action = 106;
                break;
        }

        // Map standard game actions to the same codes
        switch(action) {
            case UP:
                action = 102;
                break;
            case LEFT:
                action = 100;
                break;
            case RIGHT:
                action = 101;
                break;
            case DOWN:
                action = 103;
                break;
            case FIRE:
                action = 104;
                break;
            case GAME_A:
            case GAME_B:
            case GAME_C:
            case GAME_D:
                action = 106;
                break;
        };
        return action;
    }

    protected void pointerPressed(int x, int y) {
        // The listener must be set before input arrives; the delegating methods here do not check
        // for null.
        listener.onPointerPressed(x, y);
    }

    protected void keyPressed(int keyCode) {
        listener.keyDown(mapKey(keyCode));
    }

    protected void keyReleased(int keyCode) {
        listener.keyUp(mapKey(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        listener.keyRepeat(mapKey(keyCode));
    }

    public void onCommand(int command, int param) {
        listener.onCommand(command,param);
    }

    /// Set the GameListener

    public void setListener(GameListener listener) {
                this.listener = listener;
    }

    /**
     * Reset the game to start a new one
     */
    public void reset() {
    }

    public void onCanvasChanged(Canvas c) {
    }

    public void render(Graphics g) {
    }

    public void keyDown(int keyCode) {
    }

    public void keyUp(int keyCode) {
    }

    public void keyRepeat(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
    }

    /**
     * Paint by delegating to the listener, if any.
     *
     */
    public void paint(Graphics g) {
        // Painting does nothing until a listener is attached.
        if(listener!=null) listener.render(g);
    }

    /**
     * Called by parent to make myself paused or unpaused; passed on to the listener.
     *
     * @param paused
     */
    public void setPaused(boolean paused) {
        if(listener!=null) listener.setPaused(paused);
    }

    /**
     * Load a MIDI sound resource (name + ".mid") and prefetch its player.
     *
     * @param resource
     *
     */
    public void loadSound(String resource) {
        try {
            System.out.println("loading sound:" + resource);
            // The player index is the order of loads. A failed load keeps its slot empty, so
            // later ids still match their sounds.
            Player p = Manager.createPlayer(
                    this.getClass().getResourceAsStream(resource + ".mid"),
                    "audio/midi"
            );
            p.prefetch();
            players.addElement(p);
        } catch (Exception e) {
            System.out.println("****Error loading mmapi mid file (" + resource +  "): Excep :" + e.getMessage());
            players.addElement(null);
        }
    }

    public void playTone(int id, int loops) {
        try {
            // -100000 forgets all loaded players, so their ids become invalid. The players are
            // closed before they are dropped.
            if(loops==-100000) {
                for(int i=0; i!=players.size(); i++) {
                    if(players.elementAt(i) != null) ((Player)players.elementAt(i)).close();
                }
                players.removeAllElements();
                return;
            }
            // Unknown ids are ignored without any message.
            if(id < 0 || id >= players.size()) {
                return;
            }

            javax.microedition.media.Player p = (Player)players.elementAt(id);

            if(p != null) {
                // Special case to stop/start
                if(loops==-100001) {
                    // STOP IF PLAYING
                    if(p.getState()==javax.microedition.media.Player.STARTED)
                        p.stop();
                }
                // Default to start
                else {
                    if(loops > 0) {
                        p.setLoopCount(loops);
                    } else {
                        // A zero or negative loop count plays effectively forever, using 1000000
                        // loops.
                        p.setLoopCount(1000000);
                    }

                    // start is called regardless of the current state.
                    p.start();
                }
            }
        } catch(Exception f) {
            System.out.println("tonestart error - id:" + id + " loop:" + loops + " : " + f.getMessage());
            f.printStackTrace();
        }
    }

    protected void hideNotify() {
        // Losing visibility, for example because an alert or a call takes the screen, pauses the
        // game. Resuming is left to the listener or its caller.
        if(listener!=null) listener.setPaused(true);
    }
}
