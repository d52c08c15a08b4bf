// Stand-in for MPAndroidChart (not served): Highlight (obfuscated name d.c), the selected bar.
package com.github.mikephil.charting.d;

public class c {

    private final int xIndex;
    private final int dataSetIndex;

    public c(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
