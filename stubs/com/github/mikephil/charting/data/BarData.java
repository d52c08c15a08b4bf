// Stand-in for MPAndroidChart (not served): BarData (obfuscated name data.a_2), the x labels and the bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class a_2 {

    private final List<String> xVals;
    private final BarDataSet dataSet;

    public a_2(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
