// Stand-in for MPAndroidChart (not served): ViewPortHandler (obfuscated name h.h), the chart's content area.
package com.github.mikephil.charting.h;

import android.graphics.RectF;

public class h {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
