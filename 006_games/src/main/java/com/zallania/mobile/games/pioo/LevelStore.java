package com.zallania.mobile.games.pioo;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.zallania.mobile.games.common.Utils;

public class LevelStore {
	private Pioo	game		= null;
	private Vector levels		= null;
	private int index=0;

	public static int	dataOffset=0;
	public static int	minThreshold=5;
	
	
	public String filePath="rien";
	public String levelSet="all";
	public boolean editable=false;
	public int cursor=0;

	public byte[] getLevel(int idx) {
		this.index = idx;
		byte[] ret=null;
		try {
			ret = (byte[])levels.elementAt(idx);
		} catch(Exception e) {
			
		}
		// An index out of range yields a blank level instead of an exception.
		if (ret == null) ret = new byte[125];
		return ret;
	}
	public int getLevelCount() {
		return levels.size();
	}
	public int getIndex() {return this.index;}
	
	public static int readMarker(byte[] buf) {
		return buf[121+dataOffset];
	}
	
	public static void writeMarker(byte[] buf,int val) {
		
		// Values below minThreshold are raised to it, so the byte never holds less than 5 unless
		// minThreshold changes.
		if (val<minThreshold) val = minThreshold;
		
		buf[121+dataOffset] = (byte)val;
	}
	
	public void setIndex(int idx) {
		this.index = idx;
	}

	public LevelStore(Pioo game) {
		this.game = game;
		levels = new Vector();
		loadSet("all");
	}
	public void saveLevels() {
		RecordStore recordStore = null;
		try { 
			// The store is deleted and rebuilt so record IDs restart at 1 in list order, as
			// loadLevels expects.
			RecordStore.deleteRecordStore("custom.levels");	
		} catch(Exception e) {
			System.out.println("Could not delete previous levels file:"+e.getMessage());
		}
		try {
			byte[] data;
			// Open record store
			recordStore = RecordStore.openRecordStore("custom.levels", true );
			for(int i=0;i!=levels.size();i++) {
				data = (byte[])levels.elementAt(i);
				cleanLevel(data);
				recordStore.addRecord(data,0,data.length);
			}
			Utils.showMessage("OK", "Levels successfully saved");
		} catch (Exception e)  {
			Utils.showMessage("ERROR","Exception saving levels:"+e);
			System.out.println("Exception saving levels:"+e);
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	public static void clearTile(byte[] buf,byte tileIdx) {
		int i,j,idx=0;
		for(i=0;i!=11;i++) {
			for(j=0;j!=11;j++) {
				// Cells are indexed column plus row times 11, so the 11x11 grid fills bytes 0 to
				// 120 and the marker byte at 121 is never touched.
				if (buf[i+j*11] == tileIdx) buf[i+j*11] = 0;
			}
		}
		
		// Clearing tile 8 removes the exit, so cleanLevel runs again to wipe the 13 and 14 tiles
		// that belonged to it.
		if (tileIdx == 8) cleanLevel(buf);
	}
	
	public static void cleanLevel(byte[] buf) {
		// Find the last tile 8 and clear all tiles 13 and 14
		try {
		int i,j,exitx=-1,exity=-1;
		for(i=0;i!=11;i++) {
			for(j=0;j!=11;j++) {
				if (buf[i+j*11] == 8) {
					exitx=i;
					exity=j;
				}
				// Tiles 13 and 14 are cleared on every pass and rebuilt below only around the last
				// tile 8 found, so earlier copies never survive.
				if ((buf[i+j*11] == 13) ||
					(buf[i+j*11] == 14)) {
					buf[i+j*11] = 0;
				}
			}
		}
		// The nest takes three columns and two rows, so it is only built where it fits in the
		// grid.
		if (exitx!=-1 && exity!=-1 && exitx<9 && exity<10) {
			// Place tiles 13 and 14 next to tile 8
			buf[(exitx+1)+exity*11] = 13;
			buf[(exitx+2)+exity*11] = 13;
			buf[(exitx+0)+(exity+1)*11] = 14;
			buf[(exitx+1)+(exity+1)*11] = 13;
			buf[(exitx+2)+(exity+1)*11] = 13;
		}
		} catch(Exception e) {
			System.out.println("Error cleaning level: "+e.getMessage());
		}
		// Reset the marker if it is at or below the minimum
		if (readMarker(buf) <= minThreshold) writeMarker(buf,60);
	}

	public void removeLevel(int idx) {
	    // Supprime le niveau
		index = idx-1;
		if (index >= levels.size()) index = levels.size()-1;
		if (index < 0) index = 0;
		levels.removeElementAt(idx);
	}
	
	public int countLevels() {
		return levels.size();
	}
	
	
	
	/**
	 * Load a level file
	 * @param set the name of the levelset to load 
	 */
	public void loadSet(String set) {
	    this.levelSet = set;
	    filePath="/data/"+set+".levels";
	    if (set.equals("custom")) setEditable(true);
	    else setEditable(false);
	    loadLevels();		
	}
	
	/**
	 * Sets the editable status
	 * Editable levels are loaded from the local RecordStore
	 */
	private void setEditable(boolean b) {
		this.editable = b;
	}
	
	/**
	 * Load the levels of the current set.
	 * filePath contains the file path to load from when the set is not editable.
	 */
	private void loadLevels() {
		// Levels are loaded from the jar
		// Editable levels are loaded from the RecordStore
		levels.removeAllElements();
		
		System.out.println("Loading levels:"+levelSet);
		
		if (editable == false) {	

			// Load from data
			try {
				System.out.println("Trying to load from jar: "+filePath);
				InputStream in = game.getClass().getResourceAsStream(filePath);
				int len=64;
				int max_levels_per_set=400;
				byte[] tmp;

				// The first 64 bytes of the resource are a header, and levels are fixed 125-byte
				// blocks read until the end of the data or 400 levels. A block may take several
				// reads.
				in.skip(len);
				try {
					for (int i=0;i<max_levels_per_set;i++) {
						tmp= null;
						tmp = new byte[125];
						int got=0, n=0;
						while (got<tmp.length && (n=in.read(tmp, got, tmp.length-got)) > 0) got+=n;
						if (got == tmp.length) {
							cleanLevel(tmp);
							levels.addElement(tmp);
						} else {
							i = max_levels_per_set;
						}
					}
				} catch(Exception e) {}
				in.close();

				System.out.println("Levels loaded :"+levels.size());
			} catch(Exception e) {
				Utils.showMessage("ERROR", "Error loading levels binary file:"+filePath+" :"+e.getMessage());
			}
		} else {
			// Load from record store
			RecordStore recordStore = null;
			try { 
				recordStore = RecordStore.openRecordStore("custom.levels", true ); 
				byte[] buf = new byte[125];	
				byte[] data;
				// Record IDs start at 1 and this loop assumes they run contiguously; records
				// longer than 125 bytes make getRecord fail.
				for (int i=1;i<=recordStore.getNumRecords();i++) {
					recordStore.getRecord(i,buf,0);
					data = new byte[125];
					System.arraycopy(buf,0,data,0,buf.length);
					cleanLevel(data);
					levels.addElement(data);				
				}
			} catch (RecordStoreException e) {
				Utils.showMessage("ERROR","Exception reading levels store: "+e.getMessage());
			} finally {
				try {
					recordStore.closeRecordStore();
				} catch(Exception e) {
				}
			}
		}
		
		System.out.println(levels.size()+" levels loaded (editable:"+editable+")");
	}
	
	/**
	 * For level editor
	 * Add a new level to the level set and select it
	 */
	public void addLevel() {
		// Add a new level to the set
		byte[] tmp = new byte[125];

		// Tile 8 at cell 0 gives cleanLevel an exit to surround.
		tmp[0] = 8;
		tmp[16] = 12;
		
		cleanLevel(tmp);
		writeMarker(tmp,60);
		
		levels.addElement(tmp);

		// Set at the last index slot
		this.setIndex(this.countLevels()-1);
	}
	
}
