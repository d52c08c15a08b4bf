// Stand-in for MPAndroidChart (not served): ComponentBase, the base of axes, limit lines and the legend.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean enabled = true;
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

    /** setEnabled */
    public void e(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
