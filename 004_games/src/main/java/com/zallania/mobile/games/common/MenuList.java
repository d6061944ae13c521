/*
 * An implicit-mode phone list menu in which each row carries two action codes, each with a value;
 * when a command fires, the row under the cursor decides what the GameListener receives. addItem
 * appends to both the on-screen List and the items vector, so row i of the List always matches
 * element i of items, and clearItems empties both. Icons are loaded from the jar by button id and
 * cached for reuse. Commands reach the listener only after activate, and setListener must come
 * first because commandAction calls the listener without a null check.
 */
package com.zallania.mobile.games.common;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuList
extends List
implements CommandListener {

    private Command okCommand = null;
    private Command backCommand = null;
    /**
     * Images already loaded, keyed by the button id written as a decimal string, e.g. "3".
     */
    private Hashtable iconCache = new Hashtable();
    boolean showIcons = true;
    private GameListener listener = null;
    /**
     * Item entries in the same order as the visible rows, so a selected index found on the List
     * can be used here directly.
     */
    public Vector items = new Vector();

    public MenuList(String title, boolean showIcons) {
        super(title, List.IMPLICIT);
        this.showIcons = showIcons;
        okCommand = new Command("\u786e\u5b9a", Command.SCREEN, 1);
        backCommand = new Command("\u8fd4\u56de", Command.BACK, 2);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    public void activate() {
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // With no row selected, getSelectedIndex is -1 and the command is ignored.
        if (items == null || getSelectedIndex() < 0) return;

        Item selected = (Item) items.elementAt(getSelectedIndex());
        if (selected == null) return;

        // Any command other than backCommand runs the row's ok action and value, including the
        // select command an IMPLICIT List fires when a row is chosen.
        if (c == backCommand) {
            listener.onCommand(selected.backAction, selected.backValue);
        } else {
            listener.onCommand(selected.okAction, selected.okValue);
        }
    }

    public void clearItems() {
        // Deletes index 0 once per stored item, so the List shrinks from the front until it is
        // empty; items is cleared only afterwards because the loop bound reads its size.
        for (int i = 0; i != items.size(); i++) {
            delete(0);
        }
        items.removeAllElements();
    }

    public void addItem(int buttonId, String text, int okAction, int okValue, int backAction, int backValue) {
        items.addElement(new Item(buttonId, text, okAction, okValue, backAction, backValue));
        Image img = null;
        if (showIcons) {
            img = (Image) iconCache.get("" + buttonId);
            if (img == null){
                try {
                    // For buttonId 3 this loads "/icons/icon_3.png". A failed load is not
                    // cached, so it is tried again on the next addItem.
                    img = Image.createImage("/icons/icon_" + buttonId + ".png");
                    iconCache.put(""+buttonId,img);
                } catch (IOException e) {
                    // icon missing: the item is shown without one
                }
            }
        }
        // With icons off, or when the image failed to load, img is still null and the row shows
        // text only.
        append(text, img);
    }

    /**
     * Holds one row's button id, label, and the ok and back action/value pairs that commandAction
     * passes to the listener.
     */
    static class Item {
        int id = 0;
        String label = "NOLABEL";
        int okAction = 0;
        int okValue = 0;
        int backAction = 0;
        int backValue = 0;

        Item(int id, String label, int okAction, int okValue, int backAction, int backValue) {
            this.id = id;
            this.label = label;
            this.okAction = okAction;
            this.okValue = okValue;
            this.backAction = backAction;
            this.backValue = backValue;
        }
    }
}
