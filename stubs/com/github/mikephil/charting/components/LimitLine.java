// Stand-in for MPAndroidChart (not served): LimitLine, a labelled horizontal line at one value (the daily goal).
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        LEFT_TOP
    }

    private final float limit;
    private final String label;
    /** line width in dp */
    private float lineWidth;
    private int lineColor;
    private DashPathEffect dashPathEffect;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /** (dp) */
    public void setLineWidth(float width) {
        // Kept in dp as given, unlike MPAndroidChart, which clamps it to 0.2..12 and converts it
        // to pixels.
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    /** the chart draws the label at the left, above the line */
    public void setLabelPosition(LimitLabelPosition position) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }
}
