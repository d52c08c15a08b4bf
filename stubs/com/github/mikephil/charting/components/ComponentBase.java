// Stand-in for MPAndroidChart (not served): ComponentBase, the base of axes, limit lines and the legend.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected int textColor = Color.BLACK;
    /** text size in dp */
    protected float textSize = 10f;

    /** setTextColor */
    public void a(int color) {
        textColor = color;
    }

    /** setTextSize (dp) */
    public void a(float size) {
        textSize = size;
    }

    /** setEnabled: only the legend is switched off, and the chart draws no legend */
    public void e(boolean enabled) {
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
