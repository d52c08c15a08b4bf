// Stand-in for MPAndroidChart (not served): BarDataSet, the bars with their colours and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<c> yVals;
    private List<Integer> colors = new ArrayList<>();
    private int highLightColor = Color.BLACK;
    private int valueTextColor = Color.BLACK;
    /** value text size in dp */
    private float valueTextSize = 9f;
    private Typeface valueTypeface;
    private boolean drawValues = true;

    /** label: the legend text; the chart draws no legend */
    public BarDataSet(List<c> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** one colour per bar, repeated when there are fewer colours than bars */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public List<c> getYVals() {
        return yVals;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
