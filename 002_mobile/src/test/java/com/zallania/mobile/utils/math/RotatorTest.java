/*
 * Checks Rotator on a 5 x 3 picture: unchanged at 0 degrees, turned clockwise at 90 and 180, with
 * the source left intact, then zoom and offset.
 */
package com.zallania.mobile.utils.math;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

public class RotatorTest {
	static final short[] PICTURE = {
		1, 2, 3, 4, 5,
		6, 7, 8, 9, 10,
		11, 12, 13, 14, 15};

	@Test
	public void turnsClockwiseAboutTheCentreAtUnitZoomLeavingTheSource() {
		short[] before = PICTURE.clone();
		Rotator r = new Rotator(5, 3, 4);
		// Each result is cloned because the next rotate call overwrites the same array.
		assertArrayEquals(PICTURE, r.rotate(PICTURE, 0, 100, 0, 0).clone());
		// At 90 degrees only the middle three columns map inside the 3-row source. The outer
		// columns are 0.
		assertArrayEquals(new short[] {
			0, 12, 7, 2, 0,
			0, 13, 8, 3, 0,
			0, 14, 9, 4, 0}, r.rotate(PICTURE, 90, 100, 0, 0).clone());
		assertArrayEquals(new short[] {
			15, 14, 13, 12, 11,
			10, 9, 8, 7, 6,
			5, 4, 3, 2, 1}, r.rotate(PICTURE, 180, 100, 0, 0).clone());
		assertArrayEquals(before, PICTURE);
	}

	@Test
	public void radiusAboveUnitEnlargesAndOffsetsMoveTheResult() {
		short[] out = new Rotator(5, 3, 4).rotate(PICTURE, 0, 200, 0, 0);
		// At radius 200 the step is 512/1024 of a source pixel. Across the middle row, u runs
		// 1024, 1536, 2048, 2560, 3072, which gives source columns 1, 1, 2, 2, 3.
		assertArrayEquals(new short[] {7, 7, 8, 8, 9}, Arrays.copyOfRange(out, 5, 10));
		out = new Rotator(5, 3, 4).rotate(PICTURE, 0, 100, 1, 0);
		// An offsetX of 1 starts the row at u = -1024, so source column -1, which is outside the
		// source and gives 0.
		assertArrayEquals(new short[] {0, 6, 7, 8, 9}, Arrays.copyOfRange(out, 5, 10));
	}
}
