// Stand-in for MPAndroidChart (not served): ComponentBase, the base of axes, limit lines and the legend.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected int textColor = Color.BLACK;
    /** text size in dp */
    protected float textSize = 10f;

    public void setTextColor(int color) {
        textColor = color;
    }

    /** (dp) */
    public void setTextSize(float size) {
        // Kept in dp as given, unlike MPAndroidChart, which clamps it to 6..24 and converts it to
        // pixels.
        textSize = size;
    }

    /** only the legend is switched off, and the chart draws no legend */
    public void setEnabled(boolean enabled) {
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
