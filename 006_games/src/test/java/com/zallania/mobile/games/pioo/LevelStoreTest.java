/*
 * Checks LevelStore on a 125-byte level whose first 121 bytes form an 11-wide grid. cleanLevel
 * clears the earlier nest's 13 and 14 and builds a nest round the last 8: 13 twice to its right,
 * then 14, 13, 13 beneath. It reads byte 121 as the marker, turning 0 and 5 into 60 and keeping 6.
 * clearTile on 8 then empties every grid cell.
 */
package com.zallania.mobile.games.pioo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelStoreTest {
    @Test
    public void cleanLevelBuildsTheNestAroundTheLastNestTileAndGivesShortTimesSixtySeconds() {
        byte[] level = new byte[125];
        level[0] = 8; // an earlier nest, with its body and hole
        level[1] = 13;
        level[11] = 14;
        level[6 + 4 * 11] = 8;
        LevelStore.cleanLevel(level);
        assertEquals(0, level[1]);
        assertEquals(0, level[11]);
        assertEquals(13, level[7 + 4 * 11]);
        assertEquals(13, level[8 + 4 * 11]);
        assertEquals(14, level[6 + 5 * 11]);
        assertEquals(13, level[7 + 5 * 11]);
        assertEquals(13, level[8 + 5 * 11]);
        assertEquals(60, LevelStore.readMarker(level));

        level[121] = 6;
        LevelStore.cleanLevel(level);
        assertEquals(6, LevelStore.readMarker(level));
        level[121] = 5;
        LevelStore.cleanLevel(level);
        assertEquals(60, LevelStore.readMarker(level));
    }

    @Test
    public void clearingTheNestTakesItsBodyAndHoleAlong() {
        byte[] level = new byte[125];
        level[6 + 4 * 11] = 8;
        LevelStore.cleanLevel(level);
        LevelStore.clearTile(level, (byte) 8);
        for (int i = 0; i < 121; i++) {
            assertEquals("cell " + i, 0, level[i]);
        }
    }
}
