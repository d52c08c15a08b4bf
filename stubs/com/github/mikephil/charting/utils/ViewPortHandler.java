// Stand-in for MPAndroidChart (not served): ViewPortHandler, the chart's content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    /**
     * Stays all zero here, unlike MPAndroidChart, which sizes it to the chart's content area.
     */
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
