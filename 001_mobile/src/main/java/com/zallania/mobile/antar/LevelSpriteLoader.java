/*
 * Turns the packed level tables into game objects for a chosen level. Each table is a flat array
 * of shorts holding records, each a type code followed by a fixed number of fields looked up in
 * recordSizes. filterRecords scans one table and gathers the fields of a single record type. The
 * two getters return point and item-point fields raw, while buildSprites calls filterRecords once
 * per sprite type, feeds each group of fields to a sprite constructor and collects everything in
 * one SpriteList. Build order matters: trampolines get the patrollers built before them, and
 * switches look up laser triggers already in the list.
 */
package com.zallania.mobile.antar;

import java.util.Vector;

import com.zallania.mobile.antar.sprites.AmmoDisplay;
import com.zallania.mobile.antar.sprites.Dropper;
import com.zallania.mobile.antar.sprites.EnergyPickup;
import com.zallania.mobile.antar.sprites.Fireball;
import com.zallania.mobile.antar.sprites.LaserTrigger;
import com.zallania.mobile.antar.sprites.Orbiter;
import com.zallania.mobile.antar.sprites.Patroller;
import com.zallania.mobile.antar.sprites.Shaker;
import com.zallania.mobile.antar.sprites.StaticSprite;
import com.zallania.mobile.antar.sprites.Switch;
import com.zallania.mobile.antar.sprites.Trampoline;
import com.zallania.mobile.antar.sprites.Wave;

public final class LevelSpriteLoader {

    /**
     * Each code is the first short of a record and also the index into recordSizes, so the codes
     * must stay contiguous from 0 and in step with that array.
     */
    private final byte TYPE_POINT          =  0;
    private final byte TYPE_AMMO           =  1;
    private final byte TYPE_ORBITER        =  2;
    private final byte TYPE_WAVE           =  3;
    private final byte TYPE_PATROLLER      =  4;
    private final byte TYPE_TRAMPOLINE     =  5;

    private final byte TYPE_DROPPER_VERT   =  6;
    private final byte TYPE_DROPPER_HORZ   =  7;
    private final byte TYPE_FIREBALL       =  8;
    private final byte TYPE_ITEM_POINT     =  9;
    private final byte TYPE_ENERGY         = 10;
    private final byte TYPE_SWITCH         = 11;
    private final byte TYPE_LASER_VERT     = 12;
    private final byte TYPE_LASER_HORZ    = 13;
    private final byte TYPE_LASER_PRE_VERT = 14;
    private final byte TYPE_LASER_PRE_HORZ = 15;
    private final byte TYPE_SHAKER_L       = 16;
    private final byte TYPE_SHAKER_R       = 17;
    private final byte TYPE_SHAKER_U       = 18;
    private final byte TYPE_SHAKER_D       = 19;
    private final byte TYPE_SPIKE_L        = 20;
    private final byte TYPE_SPIKE_R        = 21;

    /**
     * Counts only the fields after the type code, indexed by the code itself, so entry 9 (item
     * point) is 5 and an item-point record takes six shorts in the table.
     */
    private byte[] recordSizes = { 
        4,    //Point
        3,    //Ammo Display
        2,    //Orbiter
        3,    //Wave
        3,    //Patroller
        2,    //Trampoline
        4,    //Dropper Vertical
        4,    //Dropper Horizontal
        3,    //Fireball
        5,    //Item Point
        2,    //Energy
        3,    //Switch
        8,    //Laser Vertical
        8,    //Laser Horizontal
        8,    //Laser Pre Vertical
        8,    //Laser Pre Horizontal
        3,    //Shaker Left
        3,    //Shaker Right
        3,    //Shaker Up
        3,    //Shaker Down
        2,    //Spikes Left
        2     //Spikes Right
    };
    
    /**
     * Each table is a run of records with no separators or counts, so one wrong record size shifts
     * how every later short is read.
     */
    private short[] levelData0  = { 1,704,225, 1,21,670,222, 0,193,128,180, 1,20,319,61, 17,706,203, 2,18,253,136, 3,18,348,168, 3,18,577,200, 3,18,462,187, 3,16,350,112, 1 };
    private short[] levelData1  = { 0,661,39,180, 2,11,225,227, 1,1,43,225, 2,17,233,209, 2,5,34,104, 5,607,1,15,169,252, 3,197,250,197,94, 1, 20,635,0, 19,567,137, 4,19,382,167, 4,21,16,222 };
    private short[] levelData2  = { 0,48,70,150, 5,2,500,183, 2,513,190, 3,305,226, 5,2,159,99, 2,122,128, 21,598,243, 20,48,0, 21,148,210, 1,172,214, 2,1,622,247, 3,9,284,213,32,32, 2 };
    private short[] levelData3  = { 0,70,43,300, 5,9,284,615,32,32, 4,2,100,100, 2,82,102, 2,119,250, 2,430,517, 3,200,290, 5,3,376,624, 3,4,175,474, 62,5,195,406, 7,0,179,1,200, 8,143,48,40, 8,322,254,38, 8,87,550,30, 8,99,555,35, 8,123,558,38, 8,131,560,40, 8,150,563,43, 8,170,552,32, 8,200,558,38, 1,604,488,5, 21,577,487, 20,50,0, 9,129,278,32,32, 4 };
    private short[] levelData4  = { 0,328,37,140, 3,1,601,490, 3,7,9,170, 1,177,9,129,278,32,32, 4, 12,341,343,0,395,367,484,367, 1,11,378,606, 1,10,18,45, 2,118,43, 2,80,26, 2,84,70, 2,140,16, 2,97,48, 2,237,432, 5,104,524, 5,178,525, 4,139,613,50, 4,186,614,50, 3,182,294,15, 8,408,552,68, 4,101,612,60, 4,225,613,10, 4,162,612,20, 21,577,487, 20,306,0, 7,7,202, 1,148,2, 198,176, 2,397,209, 2,372,530 };
    private short[] levelData5  = { 12,290,13,0,346,36,421,36, 2,11,466,274,0, 11,487,274,0, 11,508,274,2, 11,527,274,0, 11,546,274,0, 11,566,274,0, 11,586,274,0, 15,405,313,3,432,311,432,101, 1, 11,607,274,0, 11,627,274,0, 9,129,278,32,32, 4, 1,689,299, 5,2,134,209, 2,134,179, 2,83,171, 2,70,206, 2,112,152, 2,101,194, 2,70,121, 7,1,36,1,248, 3,146,288, 5,3,166,290, 7,3,213,292,6, 7,0,65,1,214, 7,1,114,1,160, 7,3,171,1,110, 11,56,293,1,0,320,187,100, 5, 21,666,295, 20,342,0, 2,568,204, 2,547,156 };
    private short[] levelData6  = { 1,694,106, 3,2,296,563, 2,333,586, 2,341,530, 2,287,511, 2,352,477, 2,235,458, 2,305,416, 2,136,315, 2,141,129, 2,97,566, 15,466,456,3,494,454,494,376, 1, 4,509,223,30, 4,442,111,30, 5,507,25, 5,552,140, 7,7,27,1,550, 8,427,420,55, 9,158,41,32,32, 1, 9,62,149,32,32, 1, 9,84,237,32,32, 1, 9,222,299,32,32, 1, 9,46,335,32,32, 1, 9,167,384,32,32, 1, 9,65,456,32,32, 1, 11,369,587,1, 8,561,297,51, 8,430,181,33, 8,593,71,50, 20,90,0, 21,668,104, 21,669,224, 21,671,340, 0, 336,52,70, 5,9,57,72,32,32, 1, 9,170,530,32,32, 1, 9,177,172,32,32, 1, 10,627,493,7,3,75,1,508,7,4,123,1,450,1,702,227,1,1,705,343,1, 10,649,468,10,105,599,10,582,215,10,602,466 };
    private short[] levelData7  = { 0,92,131,120, 4,1,179,214,1, 1,559,215,3, 2,178,146,2, 150,116,2, 562,171,9, 284,213,32,32, 6, 3,454,225,2, 3,433,226,2, 3,414,228,2, 3,394,229,2, 3,369,228,3, 3,344,227,2, 3,318,228,2, 3,291,227,2, 11,649,163,1, 12,459,78,0, 515,102,742,102, 1, 21,534,211, 21,148,210, 20,48,0, 10,657,41,2, 137,160,2, 553,132,2, 609,127, 10,629,48 };
    private short[] levelData8  = { 0,71,46,70, 8,1,179,598,2, 1,181,485,2, 1,174,353,2, 1,175,212,2, 9,51,597,32,32, 1, 8,47,367,60, 8,51,191,60, 3,59,604,5, 10,12,586,20, 48,0, 21,148,210, 21,147,351, 21,153,482, 21,150,595, 2,174,144, 2,167,294, 2,172,435, 10,195,555, 10,201,428 };
    private short[] levelData9  = { 0,72,31,180, 1,1,721,129, 1, 10,23,471,4,369,244,70, 4,82,461,140, 4,142,173,100, 4,12,609,130, 4,358,387,90, 4,315,175,50, 4,152,247,80, 4,228,597,145, 5,166,128, 5,181,128, 5,81,123, 5,98,123, 5,153,412, 5,169,411, 5,192,202, 5,375,198, 5,332,26, 5,113,485, 5,106,483, 5,83,484, 5,424,335, 5,469,411, 5,451,408, 5,318,343, 16,319,566,1, 16,316,294,1, 18,251,151,3, 17,241,398,2, 17,384,458,2, 19,140,85,4, 19,551,584,4, 16,530,205,1, 16,620,503,1, 17,636,257,2, 19,313,225,4, 19,183,510,4, 16,105,594,1, 17,99,292,2, 17,389,277,2, 17,519,436,2, 10,732,581, 10,733,560, 10,703,582, 5,354,199, 5,248,480, 6,629,280,0,176,7,23,177,1, 185, 21,687,126, 20,50,0, 4,446,596,185, 8,614,127,70, 10,22,492, 10,20,515, 10,20,540 };
    private short[] levelData10 = { 2,237,432, 9,511,278,32,32, 4, 3,552,290,15, 2,543,102, 2,580,108, 2,571,138, 2,540,125, 2,563,85, 4,466,613,10, 4,489,614,50, 4,509,613,20, 4,524,612,50, 4,544,613,60, 1,133,490,3, 11,365,605,1, 0,707,44,140, 3, 21,107,487, 20,390,0, 12,261,152,0, 315,177,655,177, 1,5,548,522, 5,615,525, 6,720,166,0,179, 6,717,462,0,125, 2,345,181, 2,417,58, 2,378,544, 2,651,573, 8,337,534,55, 10,467,271 };
    private short[] levelData11 = { 10,99,26, 20,354,1, 10,696,18, 3,603,292, 8,3,538,292, 5, 9,511,278,32,32, 4, 11,687,293,1, 21,18,295, 1, 44,298,2, 15,253,276,3,280,275,280,220,1, 14,253,53,2,280,107,280,187,0,0,365,291,30,2,2, 596,146, 2,559,155, 2,166,172 };
    
    /**
     * Indexed by level number minus one: the public methods map level 1 to levelData0 and level 12
     * to levelData11.
     */
    private short levelTables[][] = { levelData0, levelData1, levelData2, levelData3, levelData4, levelData5, levelData6, levelData7, levelData8, levelData9, levelData10, levelData11 };
    
    // Collects the fields of every record of the given type; returns null on malformed data.
    private final short[] filterRecords(int recordType, short[] levelData) {
    	// An unknown type code fails in the recordSizes lookup, and a truncated last record of the
    	// requested type fails while its fields are copied; both are caught below. A truncated
    	// record of another type just ends the loop.
    	try {
    		Vector filteredRecords = new Vector();
    		byte recordSize;
    		
    		// At the top of each pass, index points at a type code. For {1, 10,20,30, 2, 5,6} and
    		// type 1, it reads 1, copies 10,20,30 and jumps to 4, then reads 2, skips to 7 and
    		// stops, returning {10,20,30}.
    		for (int index = 0; index < levelData.length;) {
    			int entryType = (int)levelData[index++];
    			recordSize = recordSizes[entryType];
    			
    			if (recordType == entryType) {
    				for (int copyOffset = 0; copyOffset < recordSize; copyOffset++) {
    	    			// Vector holds only objects, so each short is boxed here and narrowed back
    	    			// with shortValue below.
    	    			filteredRecords.addElement(new Integer(levelData[index + copyOffset]));
    				}
    			}
    			
    			// Applied to every record, matching or not, because a type code carries no length
    			// of its own.
    			index += recordSize;
        	}
        	
        	// The result holds fields only, no type codes, with the matching records laid end to
        	// end. Its length is therefore a multiple of the record size, and a type that is
        	// absent gives an empty array.
        	short[] records = new short[filteredRecords.size()];
    			
    		for (int i = 0; i < filteredRecords.size(); i++) {
    	    	records[i] = ((Integer)filteredRecords.elementAt(i)).shortValue();
    		}
    		
    		return records;
    	}
    	catch (Exception e) {
    		// Null means the table could not be parsed, not that the type is absent, which gives
    		// an empty array instead.
    		return null;
    	}
    }
    
    /**
     * Level numbers are 1-based; 0 or a number above the table count throws
     * ArrayIndexOutOfBoundsException here, outside the catch in filterRecords. Point records come
     * back as groups of four fields.
     */
    public final short[] getBlockRecords(int levelNumber) {
    	return filterRecords(TYPE_POINT, levelTables[levelNumber - 1]);
    }
    
    /**
     * Same lookup as getBlockRecords, for item-point records, which come back as groups of five
     * fields.
     */
    public final short[] getItemRecords(int levelNumber) {
    	return filterRecords(TYPE_ITEM_POINT, levelTables[levelNumber - 1]);
    }
    
    /**
     * Point and item-point records are not turned into sprites here; only the two getters expose
     * them. Each section below filters one type, then steps through the result one record size at
     * a time. Exceptions from sprite constructors are not caught and reach the caller.
     */
    public final SpriteList buildSprites(int levelNumber, GameView view) throws Exception {
    	SpriteList sprites = new SpriteList();
    	short[] levelData = levelTables[levelNumber - 1];
    	byte recordSize;
    	
    	// Ammo Displays
    	
    	short[] ammoEntries = filterRecords(TYPE_AMMO, levelData);
    	// recordSize is shared by every section and must be set to the current type's size before
    	// its loop, or the records would be split at the wrong places.
    	recordSize = recordSizes[TYPE_AMMO];
    	
    	// Integer division counts whole records: ammo records have three fields, so a filtered
    	// length of 6 gives two displays, built from entries 0 to 2 and 3 to 5.
    	for (int index = 0; index < ammoEntries.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new AmmoDisplay(view, (int)ammoEntries[entryIndex + 0], (int)ammoEntries[entryIndex + 1], (int)ammoEntries[entryIndex + 2]));
    	}
    	
    	// Orbiters
    	
    	short[] orbiters = filterRecords(TYPE_ORBITER, levelData);
    	recordSize = recordSizes[TYPE_ORBITER];
    	
    	for (int index = 0; index < orbiters.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Orbiter(view, (int)orbiters[entryIndex + 0], (int)orbiters[entryIndex + 1]));
    	}
    	
    	// Waves
    	
    	short[] waves = filterRecords(TYPE_WAVE, levelData);
    	recordSize = recordSizes[TYPE_WAVE];
    	
    	for (int index = 0; index < waves.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Wave(view, (int)waves[entryIndex + 0], (int)waves[entryIndex + 1], (int)waves[entryIndex + 2]));
    	}
    	
    	// Patrollers
    	
    	short[] patrollers = filterRecords(TYPE_PATROLLER, levelData);
    	recordSize = recordSizes[TYPE_PATROLLER];
    	// Patrollers are also kept in their own array, sized to the number of patroller records,
    	// so that the trampolines below can be handed them.
    	Patroller[] patrollerItems = new Patroller[patrollers.length / recordSize];
    	
    	for (int index = 0; index < patrollers.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		Patroller patroller = new Patroller(view, (int)patrollers[entryIndex + 0], (int)patrollers[entryIndex + 1], (int)patrollers[entryIndex + 2]);
    		
    		sprites.add(patroller);
    		patrollerItems[index] = patroller;
    	}
    	
    	// Trampolines
    	
    	short[] trampolines = filterRecords(TYPE_TRAMPOLINE, levelData);
    	recordSize = recordSizes[TYPE_TRAMPOLINE];
    	
    	for (int index = 0; index < trampolines.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// Every trampoline receives the same patroller array, which is why patrollers are
    		// built first. A level without patrollers passes an empty array.
    		sprites.add(new Trampoline(view, (int)trampolines[entryIndex + 0], (int)trampolines[entryIndex + 1], patrollerItems));
    	}
    	
    	// Droppers (Vertical)
    	
    	short[] droppersV = filterRecords(TYPE_DROPPER_VERT, levelData);
    	recordSize = recordSizes[TYPE_DROPPER_VERT];
    	
    	for (int index = 0; index < droppersV.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// The four fields go to the constructor in order. The type code is not passed, so
    		// vertical and horizontal droppers differ only in what those fields hold.
    		sprites.add(new Dropper(view, (int)droppersV[entryIndex + 0], (int)droppersV[entryIndex + 1], (int)droppersV[entryIndex + 2], (int)droppersV[entryIndex + 3]));
    	}
    	
    	// Droppers (Horizontal)
    	
    	short[] droppersH = filterRecords(TYPE_DROPPER_HORZ, levelData);
    	recordSize = recordSizes[TYPE_DROPPER_HORZ];
    	
    	for (int index = 0; index < droppersH.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// Built the same way as the vertical droppers above, from this type's own records.
    		sprites.add(new Dropper(view, (int)droppersH[entryIndex + 0], (int)droppersH[entryIndex + 1], (int)droppersH[entryIndex + 2], (int)droppersH[entryIndex + 3]));
    	}
    	
    	// Fireballs
    	
    	short[] fireballs = filterRecords(TYPE_FIREBALL, levelData);
    	recordSize = recordSizes[TYPE_FIREBALL];
    	
    	for (int index = 0; index < fireballs.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Fireball(view, (int)fireballs[entryIndex + 0], (int)fireballs[entryIndex + 1], (int)fireballs[entryIndex + 2]));
    	}
    	
    	// Energy Pickups
    	
    	short[] energies = filterRecords(TYPE_ENERGY, levelData);
    	recordSize = recordSizes[TYPE_ENERGY];
    	
    	for (int index = 0; index < energies.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new EnergyPickup(view, (int)energies[entryIndex + 0], (int)energies[entryIndex + 1]));
    	}
    	
    	// Laser Triggers (Vertical)
    	
    	short[] laserTriggersV = filterRecords(TYPE_LASER_VERT, levelData);
    	recordSize = recordSizes[TYPE_LASER_VERT];
    	
    	for (int index = 0; index < laserTriggersV.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// All eight fields are passed through in order. The four laser types use the same
    		// constructor and differ only in which records they take, and all of them are in the
    		// list before the switches are built.
    		sprites.add(new LaserTrigger(view, (int)laserTriggersV[entryIndex + 0], (int)laserTriggersV[entryIndex + 1], (int)laserTriggersV[entryIndex + 2], (int)laserTriggersV[entryIndex + 3], (int)laserTriggersV[entryIndex + 4], (int)laserTriggersV[entryIndex + 5], (int)laserTriggersV[entryIndex + 6], (int)laserTriggersV[entryIndex + 7]));
    	}
    	
    	// Laser Triggers (Horizontal)
    	
    	short[] laserTriggersH = filterRecords(TYPE_LASER_HORZ, levelData);
    	recordSize = recordSizes[TYPE_LASER_HORZ];
    	
    	for (int index = 0; index < laserTriggersH.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new LaserTrigger(view, (int)laserTriggersH[entryIndex + 0], (int)laserTriggersH[entryIndex + 1], (int)laserTriggersH[entryIndex + 2], (int)laserTriggersH[entryIndex + 3], (int)laserTriggersH[entryIndex + 4], (int)laserTriggersH[entryIndex + 5], (int)laserTriggersH[entryIndex + 6], (int)laserTriggersH[entryIndex + 7]));
    	}
    	
    	// Laser Triggers (Pre Vertical)
    	
    	short[] laserTriggersPreV = filterRecords(TYPE_LASER_PRE_VERT, levelData);
    	recordSize = recordSizes[TYPE_LASER_PRE_VERT];
    	
    	for (int index = 0; index < laserTriggersPreV.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new LaserTrigger(view, (int)laserTriggersPreV[entryIndex + 0], (int)laserTriggersPreV[entryIndex + 1], (int)laserTriggersPreV[entryIndex + 2], (int)laserTriggersPreV[entryIndex + 3], (int)laserTriggersPreV[entryIndex + 4], (int)laserTriggersPreV[entryIndex + 5], (int)laserTriggersPreV[entryIndex + 6], (int)laserTriggersPreV[entryIndex + 7]));
    	}
    	
    	// Laser Triggers (Pre Horizontal)
    	
    	short[] laserTriggersPreH = filterRecords(TYPE_LASER_PRE_HORZ, levelData);
    	recordSize = recordSizes[TYPE_LASER_PRE_HORZ];
    	
    	for (int index = 0; index < laserTriggersPreH.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new LaserTrigger(view, (int)laserTriggersPreH[entryIndex + 0], (int)laserTriggersPreH[entryIndex + 1], (int)laserTriggersPreH[entryIndex + 2], (int)laserTriggersPreH[entryIndex + 3], (int)laserTriggersPreH[entryIndex + 4], (int)laserTriggersPreH[entryIndex + 5], (int)laserTriggersPreH[entryIndex + 6], (int)laserTriggersPreH[entryIndex + 7]));
    	}
    	
    	// Switches
    	
    	short[] switches = filterRecords(TYPE_SWITCH, levelData);
    	// Switches are built after all laser triggers, because they search the laser triggers already in
    	// the sprite list.
    	recordSize = recordSizes[TYPE_SWITCH];
    	
    	for (int index = 0; index < switches.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		// The third field is the id that is matched against laser triggers and also passed to
    		// the constructor; the first two fields come before it.
    		short switchId = switches[entryIndex + 2];
    		
    		// Asked of the sprite list once per switch. The loop below stops at the first trigger
    		// that qualifies, so when several triggers match, the earliest one in this list is
    		// linked.
    		Vector triggers = sprites.getLaserTriggers();
    		
    		for (int triggerIndex = 0; triggerIndex < triggers.size(); triggerIndex++) {
    			// Every trigger is cast to LaserTrigger, so any other kind of trigger in the list
    			// throws ClassCastException here.
    			LaserTrigger laserTrigger = (LaserTrigger)triggers.elementAt(triggerIndex);
    			
    			// With id 0 the first trigger is enough to add the switch, and null is passed. If
    			// the list has no triggers, or no trigger matches the id, the switch is skipped
    			// without an error.
    			if (switchId == 0 || laserTrigger.matchesId(switchId)) {
    				// The break means each switch record yields at most one Switch.
    				sprites.add(new Switch(view, (int)switches[entryIndex + 0], (int)switches[entryIndex + 1], switchId, (switchId == 0) ? null : laserTrigger));
    				break;
    			}
    		}
    	}
    	
    	// Shakers (Left)
    	
    	short[] shakersL = filterRecords(TYPE_SHAKER_L, levelData);
    	recordSize = recordSizes[TYPE_SHAKER_L];
    	
    	for (int index = 0; index < shakersL.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// The four shaker types share one constructor and the same three fields. As with
    		// droppers, the direction is carried only by the values in each record.
    		sprites.add(new Shaker(view, (int)shakersL[entryIndex + 0], (int)shakersL[entryIndex + 1], (int)shakersL[entryIndex + 2]));
    	}
    	
    	// Shakers (Right)
    	
    	short[] shakersR = filterRecords(TYPE_SHAKER_R, levelData);
    	recordSize = recordSizes[TYPE_SHAKER_R];
    	
    	for (int index = 0; index < shakersR.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Shaker(view, (int)shakersR[entryIndex + 0], (int)shakersR[entryIndex + 1], (int)shakersR[entryIndex + 2]));
    	}
    	
    	// Shakers (Up)
    	
    	short[] shakersU = filterRecords(TYPE_SHAKER_U, levelData);
    	recordSize = recordSizes[TYPE_SHAKER_U];
    	
    	for (int index = 0; index < shakersU.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Shaker(view, (int)shakersU[entryIndex + 0], (int)shakersU[entryIndex + 1], (int)shakersU[entryIndex + 2]));
    	}
    	
    	// Shakers (Down)
    	
    	short[] shakersD = filterRecords(TYPE_SHAKER_D, levelData);
    	recordSize = recordSizes[TYPE_SHAKER_D];
    	
    	for (int index = 0; index < shakersD.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new Shaker(view, (int)shakersD[entryIndex + 0], (int)shakersD[entryIndex + 1], (int)shakersD[entryIndex + 2]));
    	}
    	
    	// Spikes (Left)
    	
    	short[] spikesL = filterRecords(TYPE_SPIKE_L, levelData);
    	recordSize = recordSizes[TYPE_SPIKE_L];
    	
    	for (int index = 0; index < spikesL.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		// Left and right spikes use the same image path and differ only in the four numbers
    		// after it. Each record supplies just the two values passed before the path.
    		sprites.add(new StaticSprite(view, (int)spikesL[entryIndex + 0], (int)spikesL[entryIndex + 1], "/g.png", 85, 54, 72, 24));
    	}
    	
    	// Spikes (Right)
    	
    	short[] spikesR = filterRecords(TYPE_SPIKE_R, levelData);
    	recordSize = recordSizes[TYPE_SPIKE_R];
    	
    	for (int index = 0; index < spikesR.length / recordSize; index++) {
    		int entryIndex = index * recordSize;
    		
    		sprites.add(new StaticSprite(view, (int)spikesR[entryIndex + 0], (int)spikesR[entryIndex + 1], "/g.png", 0, 54, 84, 24));
    	}
    	
    	// Sprites sit in the list in section order, from ammo displays first to right spikes last.
    	return sprites;
    }
}
