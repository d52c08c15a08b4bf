// Stand-in for MPAndroidChart (not served): BarEntry (obfuscated name data.c), the value of one bar.
package com.github.mikephil.charting.data;

public class c extends g {

    public c(float val, int xIndex, Object data) {
        super(val, xIndex, data);
    }
}
