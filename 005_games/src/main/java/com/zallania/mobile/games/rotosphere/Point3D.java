package com.zallania.mobile.games.rotosphere;

/**
 * Point turned in place by SphereGrid.
 */
public final class Point3D {
    public int x;
    public int y;
    public int z;

    public Point3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
