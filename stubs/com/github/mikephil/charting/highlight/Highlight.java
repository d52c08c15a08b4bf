// Stand-in for MPAndroidChart (not served): Highlight (obfuscated name d.c), the selected bar.
package com.github.mikephil.charting.d;

public class c {

    private final int xIndex;

    public c(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
