// Stand-in for MPAndroidChart (not served): Entry (obfuscated name data.g), one value at one x index.
package com.github.mikephil.charting.data;

public class g {

    private final float val;
    private final int xIndex;
    private final Object data;

    public g(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    /** getVal */
    public float b() {
        return val;
    }

    /** getXIndex */
    public int e() {
        return xIndex;
    }

    /** getData: the object attached to the entry */
    public Object f() {
        return data;
    }
}
