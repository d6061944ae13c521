package com.zallania.mobile.games.rotosphere;

import java.util.Vector;

/**
 * Spherical grid of points, rotated around the Z axis with fixed-point sine and cosine tables.
 */
public final class SphereGrid {
    private final int cellSize;
    /**
     * Number of rows; also sets the vertical center of the projection.
     */
    private final int cellCount;
    private int[] rowOffsets;
    private int[] projectedX;
    private int[] projectedY;
    /**
     * Length of the projection tables; an angle passed to rotatePoints must be below this and
     * below 56, the trig table length.
     */
    private byte steps;

    /**
     * Initializes the grid and its projection lookup tables for the given number of rotation steps.
     */
    public SphereGrid(byte steps, int size, int cellCount) {
        this.steps = steps;
        this.cellSize = size;
        this.cellCount = cellCount;
        rowOffsets = new int[cellCount];

        // projection only needs steps
        projectedX = new int[steps];
        // Both tables are indexed by the same step as the sine and cosine tables.
        projectedY = new int[steps];

        // init projection lookup tables
        computeTables();
    }

    // fixed-point sine table, scaled by 1024
    public static int[] sinTable = {0, 114, 227, 338, 444, 544, 638, 724, 800, 867, 922, 966,
            998, 1017, 1023, 1017, 998, 966, 922, 867, 800, 724,
            638, 544, 444, 338, 227, 114, 0, -114, -227, -338,
            -444, -544, -638, -724, -800, -867, -922, -966, -998,
            -1017, -1023, -1017, -998, -966, -922, -867, -800,
            -724, -638, -544, -444, -338, -227, -114};
    // fixed-point cosine table, scaled by 1024
    public static int[] cosTable = {1024, 1017, 998, 966, 922, 867, 800, 724, 638, 544, 444, 338,
            227, 114, 0, -114, -227, -338, -444, -544, -638, -724,
            -800, -867, -922, -966, -998, -1017, -1023, -1017, -998, -966,
            -922, -867, -800, -724, -638, -544, -444, -338, -227,
            -114, 0, 114, 227, 338, 444, 544, 638, 724, 800, 867,
            922, 966, 998, 1017};

    // projected center for each step t, with yc = -size/2 and xc = count/2:
    // X(t) = yc*cos(t) + xc*sin(t) + (size/2 << 10)
    // Y(t) = yc*sin(t) - xc*cos(t) + (count/2 << 10)
    private final void computeTables() {

        // for each line
        for (int i = 0; i < cellCount; i++) {
            // Row offsets are multiples of the cell size.
            rowOffsets[i] = i * cellSize;
        }

        int pH = (cellSize >> 1);  // x
        int pV = (cellCount >> 1);  // y
        // e.g. size 20, count 10: pH 10, pV 5, yc -10, xc 5.
        int yc = pH * -1;
        int xc = pV;

        // going around Z
        for (int i = 0; i < steps; i++) {
            final int sin = sinTable[i];
            final int cos = cosTable[i];

            // calculate projected center
            projectedX[i] = ((yc * cos) + (xc * sin)) +
                    (pH << 10);
            // Results stay scaled by 1024 and are shifted down only in rotatePoints.
            projectedY[i] = ((yc * sin) + (xc * -cos)) +
                    (pV << 10);
        }
    }

    /**
     * Rotates the provided points in place by the given step index and returns the same vector.
     */
    public final Vector rotatePoints(Vector points, int angle) {
        // cache values to be quicker
        final int sin = sinTable[angle];
        final int cos = cosTable[angle];
        // Both offsets already carry the 1024 scale, so they add straight to the raw products
        // below.
        final int PX = projectedX[angle];
        final int PY = projectedY[angle];
        final int size = points.size();
        int X = 0;
        int Y = 0;
        Point3D e = null;

        // rotate each point
        for (int i = 0; i < size; i++) {
            e = (Point3D) points.elementAt(i);

            // project the point 'y' on this line
            X = PX - (sin * e.y);
            // Uses the original y before it is overwritten, so the x and y writes below must stay
            // in this order.
            Y = PY + (cos * e.y);

            // rotate
            X += (cos * e.x);
            Y += ((sin * e.x));

            // Points are changed in place; calling twice rotates twice.
            e.x = (X >> 10);
            e.y = (Y >> 10);
        }

        e = null;

        return points;
    }
}
