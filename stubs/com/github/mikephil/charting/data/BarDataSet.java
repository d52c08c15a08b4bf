// Stand-in for MPAndroidChart (not served): BarDataSet, the bars with their colours and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private List<Integer> colors;
    private int highLightColor;
    private int valueTextColor;
    private Typeface valueTypeface;

    /** label: the legend text; the chart draws no legend */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    /** one colour per bar */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public int getColor(int index) {
        // Throws past the end here, unlike MPAndroidChart, which wraps the index by the colour
        // count.
        return colors.get(index);
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }
}
