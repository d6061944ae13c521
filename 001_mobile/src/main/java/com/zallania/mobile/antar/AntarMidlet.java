/*
 * Serves as the MIDlet's entry point and screen controller. startApp reads the
 * supports.video.capture property and shows either a plain form with an exit command or the
 * CameraCanvas splash. When the splash ends it calls showMenu, and the menu calls resumeLevel or
 * restartLevel. Those two build a camera Player and an AntarCanvas game view through startPreview.
 * stopPreview and quit tear the view and player down again. The reached level is cached in the
 * static savedLevel and persisted as a single int record in the "Antar" record store.
 */
package com.zallania.mobile.antar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AntarMidlet extends MIDlet implements CommandListener{
	
	public AntarMidlet() {
	}
	
	public final void startApp() {
		
		// Called again when the platform resumes the MIDlet; its screens are set up by then.
		if (display != null) return;
		display = Display.getDisplay(this);
		String videoCapture = System.getProperty("supports.video.capture");
		// A missing property or any value other than "true" counts as no video capture.
		if ((videoCapture == null) || (!videoCapture.equals("true"))) {
			if (form == null) form = new Form("Antar");
			display.setCurrent(form);
	        Command exitCommand = new Command("exit", Command.EXIT, 0);
	        form.addCommand(exitCommand);
			form.append("This device doesn't support video capture.");
	        form.setCommandListener(this);
		}
		else{
			// LevelData has to be set up before the splash and game screens are created.
			LevelData.initialize();
			splash = new CameraCanvas(this);
			display.setCurrent(splash);
		}
	}
	public final void pauseApp() {}
	public final void destroyApp(boolean unconditional) {

	}
	/**
	 * EXIT always ends the MIDlet. BACK comes from the form built by showMessage and returns to
	 * the menu screen.
	 */
	public final void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.EXIT){
			quit();
		}
		if (c.getCommandType() == Command.BACK){
			display.setCurrent(menu);
		}
	}
	/**
	 * The preview is stopped before LevelData and DeviceService are released. Exceptions are
	 * swallowed so that notifyDestroyed is still reached.
	 */
	public final void quit(){
		try{
			stopPreview();
			LevelData.releaseInstance();
			DeviceService.shutdown();
			destroyApp(true);
		}
		catch(Exception e){
			
		}
		notifyDestroyed();
	}
	/**
	 * A capture player is created and realized on every call, but it is only prefetched, started
	 * and handed to a new AntarCanvas when no view exists. A level of 0 keeps the canvas's own
	 * starting level. Failures propagate to resumeLevel or restartLevel, which show them in an
	 * alert.
	 */
	private final void startPreview(int level)throws Exception {
		DeviceService.getInstance().setMode(-1);
		player = null;
		player = Manager.createPlayer("capture://video");
        player.realize();
		
		if (view == null){
			VideoControl vc = (VideoControl) player.getControl("VideoControl");
			player.prefetch();
			player.start();
			view = new AntarCanvas(this, vc);
			if (level != 0)
				view.setLevel(level);
			display.setCurrent(view);
			view.startGame();
		}	
	}
	public final void showError(Exception e)
	{
		// The alert shows both toString() and getMessage(), separated by "***". It stays until the
		// user dismisses it, then the lazily created form is shown.
		Alert a = new Alert("Exception", e.toString() + "***" + e.getMessage(), null, null);
		if (form == null) form = new Form("Antar");
		a.setTimeout(Alert.FOREVER);
		display.setCurrent(a, form);
	}
	public final void showMenu(){
		try{
			// releaseScreens nulls menu, so a new IntroCanvas is built on every call.
			releaseScreens();
			stopPreview();
			if (menu == null){
				menu = new IntroCanvas(this);
			}
			display.setCurrent(menu);
		}
		
		catch(Exception e){
			showError(e);
		}
	}
	private void releaseScreens() {
		if (splash != null){
			splash.stop();
			splash = null;
		}
		if (menu != null){
			menu.stop();
			menu = null;
		}
	}
	public final void resumeLevel(){				
		int level;
		// A savedLevel of 0 means nothing has been read yet in this VM. loadLevel returns 0 when
		// no store exists, and that is mapped to level 1. For example, a stored 3 caches
		// savedLevel = 3 and starts the preview at level 3.
		if (savedLevel == 0){
			level = loadLevel();
			if (level == 0){
				level = 1;
			}
			savedLevel = (byte)level;
		}
		else{
			level = savedLevel;
		}
		releaseScreens();
		try{
			if (view == null)
				startPreview(level);
		}	
		catch(Exception e){
			showError(e);
		}
	}
	public final void restartLevel()
	{
		releaseScreens();
		// The store is rewritten only when the cached level differs from 1. saveLevel also updates
		// the cache.
		if (savedLevel != 1){
			saveLevel(1);
		}
		if (savedLevel == 0){	
			savedLevel = 1;
		}
		
		try{
			if (view == null)
				startPreview(0);
		}	
		catch(Exception e){
			showError(e);
		}
	}
	/**
	 * The view is stopped first. The player is then stopped only while STARTED, and deallocated
	 * and closed only from REALIZED onward, so an unrealized player is left alone.
	 */
	public final void stopPreview(){
		if (view != null){
			view.stop();
			view = null;
		}
		
		try{
			if (player != null){
				if (player.getState() == Player.STARTED){
					player.stop();
				}
				if (player.getState() >= Player.REALIZED){
					player.deallocate();
					player.close();
				}
			}
		}	
		catch(Exception e){
			showError(e);
		}
	}
	public final void showMessage(String title, String text) {
        Form f = new Form(title);
        f.append(text);
        // Being a BACK command, it makes commandAction return to the menu rather than quit.
        Command exitCommand = new Command("exit", Command.BACK, 0);
        f.addCommand(exitCommand);
		f.setCommandListener(this);
		display.setCurrent(f);
	}
	public final void saveLevel(int level)
	{
		
		RecordStore rs = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream oos = null;
		// The cache is updated before any I/O, so the in-memory level holds even if writing fails.
		savedLevel = (byte)level;	
	    try {
	    	try{
				// The whole store is deleted first, so after a successful save it holds exactly
				// one record. A missing store is ignored.
				RecordStore.deleteRecordStore("Antar");
			} catch (RecordStoreNotFoundException e) {	
			}
	        rs = RecordStore.openRecordStore("Antar", true);
	        baos = new ByteArrayOutputStream();
	        oos = new DataOutputStream(baos);
			
	        // DataOutputStream writes the level as four big-endian bytes, which loadLevel reads
	        // back with readInt.
	        oos.writeInt(level);
	        byte[] data = baos.toByteArray();
	        rs.addRecord(data, 0, data.length);
            
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (oos != null) oos.close();
	            if (baos != null) baos.close();
	            if (rs != null) rs.closeRecordStore();
	            oos = null;
	            baos = null;
	            rs = null;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }    
	    }
	}
	/**
	 * Returns 0 only when the store does not exist. Any other read failure falls back to the
	 * initial value 1.
	 */
	private final int loadLevel(){
		int l = 1;
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream ois = null;

	    try {  
	        try {
				rs  = RecordStore.openRecordStore("Antar", false);
			} catch (RecordStoreNotFoundException e) {
				try {
		            if (rs != null) rs.closeRecordStore();
		        } catch (Exception e2) {
		            e2.printStackTrace();
		        }    
				return 0;
			}
			// The enumeration is unordered, but saveLevel leaves a single record, so the first id
			// is that record.
			RecordEnumeration re = rs.enumerateRecords(null,null,false);
            int recId = re.nextRecordId();
           
            byte[] data = rs.getRecord(recId);			
			bais = new ByteArrayInputStream(data);
			ois = new DataInputStream(bais);
			l = ois.readInt();
	    }catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (ois != null) ois.close();
	            if (bais != null) bais.close();
	            if (rs != null) rs.closeRecordStore();
	            ois = null;
	            bais = null;
	            rs = null;
	        } catch (Exception e) {
	            e.printStackTrace();
            }    
	    }
	    return l;
	}
	private CameraCanvas splash;
	private IntroCanvas menu;
	private Display display;
	private Form form = null;
	private Player player;
	private AntarCanvas view = null;
	
	/**
	 * Static, so it survives for the life of the VM, shared by any instance. 0 means "not loaded".
	 */
	private static byte savedLevel = 0;
}
