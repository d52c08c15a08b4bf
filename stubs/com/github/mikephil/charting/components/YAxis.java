// Stand-in for MPAndroidChart (not served): YAxis, the value range and the limit (goal) lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        /**
         * MPAndroidChart also has RIGHT.
         */
        LEFT
    }

    private final List<LimitLine> limitLines = new ArrayList<>();
    private float axisMaxValue = Float.NaN;

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    /** the y range always starts at zero */
    public void setStartAtZero(boolean startAtZero) {
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** the maximum set with setAxisMaxValue, or NaN when it follows the data */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }
}
