package com.zallania.mobile.games.common;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * This is a singleton implicit List. Each option carries two action/value pairs, which are sent to
 * the listener through onCommand when OK or BACK is chosen.
 */
public class OptionList extends List implements CommandListener {
    private Command okCommand = null;
    private Command backCommand = null;

    private Hashtable iconCache = new Hashtable();
    private boolean iconsEnabled = true;

    private GameListener listener = null;

    private static OptionList instance = null;

    // Internal Item class to store options and associated actions
    private static class Item {
        int id;
        String title;
        int okAction;
        int okValue;
        int backAction;
        int backValue;

        Item(int id, String title, int okAction, int okV, int backAction, int backV) {
            this.id = id;
            this.title = title;
            this.okAction = okAction;
            this.okValue = okV;
            this.backAction = backAction;
            this.backValue = backV;
        }
    }

    public Vector items = new Vector();

    /**
     * When set, setSelectedIndex is skipped (for phones with a buggy implementation)
     */
    boolean noSetSelect = false;

    private OptionList(boolean noSetSel) {
        // The title is empty here because open sets it on every use.
        super("", List.IMPLICIT);
        noSetSelect = noSetSel;
        if(okCommand==null) {
            okCommand  = new Command("OK", Command.SCREEN, 1);
            // The BACK label is translated once, when the singleton is created, so Utils.init must
            // load translations before the first open.
            backCommand = new Command(Utils.translate("BACK"), Command.BACK, 2);
            addCommand(okCommand);
            addCommand(backCommand);
        }
    }

    /**
     * Returns the singleton option list (created on first use) with the given title,
     * cleared of previous items.
     */
    public static OptionList open(String title, boolean enableIcons, boolean noSetSel) {
        // noSetSel only takes effect on the first call. Later calls keep the original value.
        if(instance==null) instance = new OptionList(noSetSel);
        instance.setTitle(title);
        instance.iconsEnabled = enableIcons;

        instance.clear();

        return instance;
    }

    public static void setListener(GameListener listener) {
        // This requires open to have been called first, since it fails while instance is null.
        instance.listener = listener;
    }

    public static void show() {
        instance.setCommandListener(instance);
        // show does not make the list current. The caller still has to pass it to
        // Display.setCurrent.
        instance.setSelectedIndex(0,true);
    }

    public void commandAction(Command c, Displayable d) {
        if(items==null) return;

        // items is kept parallel to the list entries by addItem and clear, so the selected index
        // addresses the matching Item.
        if(getSelectedIndex()>=0 && getSelectedIndex() < instance.size()) {
            Item it = (Item)items.elementAt(getSelectedIndex());
            if(it!=null) {
                if(c == backCommand) {
                    // setListener must have been called before any command arrives.
                    listener.onCommand(it.backAction, it.backValue);
                } else {
                    listener.onCommand(it.okAction, it.okValue);
                }
            }
        }
    }

    /**
     * Call this instance method to clear before reuse!
     */
    public void clear() {
        // Clear screen options
        while(instance.size() > 0) {
            instance.delete(0);
        }
        // Both the visible entries and items are emptied together, which keeps the indices in
        // step.
        instance.items.removeAllElements();
    }

    public void addItem(int id, String titleKey, int okAction, int okValue, int backAction, int backValue) {
        Item it = new Item(id, titleKey, okAction, okValue, backAction, backValue);
        items.addElement(it);

        Image im = null;
        if(iconsEnabled) {
            // Icons are cached by id across reopenings, but only successful loads are cached; a
            // missing icon is retried every time.
            im = (Image)iconCache.get("" + id);
            if(im==null) {
                // Missing icons are ignored
                try {
                    im = Image.createImage("/icons/icon_" + id + ".png");
                    iconCache.put("" + id, im);
                } catch(IOException e) {
                }
            }
        }

        // A null image shows the entry as text only.
        instance.append(titleKey, im);
    }

    public void setSelectedIndex(int item, boolean b) {
        // Skipped on phones where setSelectedIndex misbehaves
        if(!noSetSelect) {
            System.out.println("SETSELECT ACTIVATED");
            super.setSelectedIndex(item, b);
        } else {
            System.out.println("NO SETSELECT on buggy phone");
        }
    }
}
