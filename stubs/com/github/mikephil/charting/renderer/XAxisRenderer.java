// Stand-in for MPAndroidChart (not served): XAxisRenderer, holds the paint of the x labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class XAxisRenderer {

    private final Paint paintAxisLabels = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** sets the alignment of the x labels */
    public void setTextAlign(Paint.Align align) {
        paintAxisLabels.setTextAlign(align);
    }

    public Paint getPaintAxisLabels() {
        return paintAxisLabels;
    }
}
