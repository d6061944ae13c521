/*
 * Keeps one shared IMPLICIT List screen whose entries are mirrored index for index by the items
 * Vector; each item carries the action and value to send on OK and on Back. Callers run show to
 * reset the list, addItem for each entry, then selectFirst, which makes the list its own command
 * listener. commandAction then forwards the chosen item's pair to the GameListener given to
 * setListener.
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

public class SelectionList extends List
	implements CommandListener
{
	private static Command okCommand=null;
	private static Command backCommand=null;
	private static Hashtable defaultIcons = new Hashtable();
	private static boolean showIcons=true;
	private static GameListener listener=null;
	private static SelectionList instance=null;
	public static Vector items=new Vector();

	private static class Item {
		int id;
		String label;
		int okAction,okValue,backAction,backValue;
		Item(int id, String label, int okAction, int okValue, int backAction, int backValue) {
			this.id=id;
			this.label=label;
			this.okAction=okAction;
			this.okValue=okValue;
			this.backAction=backAction;
			this.backValue=backValue;
		}

	}


	private SelectionList()
	{
		super("",List.IMPLICIT);
		// The commands are built and added once, with the single instance. The Back label comes
		// from GameUtils.translate, so translations should be loaded first.
		if(okCommand ==null) {
			okCommand=new Command("OK",Command.SCREEN,1);
			backCommand= new Command(GameUtils.translate("BACK"),Command.BACK,2);
			addCommand(okCommand);
			addCommand(backCommand);
		}
	}


	public static SelectionList show(String title, boolean showIcons)
	{
		if(instance == null) {
			instance = new SelectionList();			
		}
		instance.setTitle(title);
		SelectionList.showIcons=showIcons;
		// Clearing here keeps items aligned with the on-screen entries.
		SelectionList.clear();		
		return instance;
	}

	public static void setListener(GameListener gl)
	{
		listener=gl;
	}

	public static void selectFirst()
	{
		instance.setCommandListener(instance);
		// Needs at least one item, since setSelectedIndex marks index 0 in an array sized to the
		// list.
		instance.setSelectedIndex(0,true);
	}

	public void commandAction(Command c, Displayable d)
	{
		if(items == null) return;
		if(getSelectedIndex() >= 0 && getSelectedIndex() < instance.size())
		{
			Item item=(Item)items.elementAt(getSelectedIndex());
			if(item!= null) {
				// Any command other than Back, including the List's implicit select, sends the OK
				// action and value. The listener must already be set.
				if(c == backCommand) {
					listener.onCommand(item.backAction,item.backValue);
				}
				else {
					listener.onCommand(item.okAction,item.okValue);
				}
			}
		}
	}

	public static void clear()
	{	
		while(instance.size() > 0) {
			instance.delete(0);
		}
		items.removeAllElements();
	}

	public static void addItem(int id, String label, int okAction, int okValue, int backAction, int backValue)
	{
		items.addElement(new Item(id,label,okAction,okValue,backAction,backValue));
		Image img=null;
		if(showIcons) {
			// Icons are cached by id and loaded from /icons/icon_<id>.png. A missing file leaves
			// img null, so the entry shows text only and the load is tried again the next time
			// that id is added.
			img = (Image)defaultIcons.get(""+id);
			if(img == null) {
				try {
					img= Image.createImage("/icons/icon_"+id+".png");
					defaultIcons.put(""+id,img);
				}
				catch(IOException e) {
				}
			}
		}
		instance.append(label,img);
	}

	public void setSelectedIndex(int which, boolean on)
	{
		// The on flag is ignored: exactly which becomes selected and every other entry is cleared.
		boolean flag[] = new boolean[size()];
		for(int i=0; i!= flag.length; i++) {
			flag[i]=false;
		}
		flag[which]=true;	
		setSelectedFlags(flag);
	}

}
