// Stand-in for MPAndroidChart (not served): XAxisRenderer (obfuscated name g.h), holds the paint of the x labels.
package com.github.mikephil.charting.g;

import android.graphics.Paint;

public class h {

    private final Paint paintAxisLabels = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** sets the alignment of the x labels */
    public void a(Paint.Align align) {
        paintAxisLabels.setTextAlign(align);
    }

    public Paint getPaintAxisLabels() {
        return paintAxisLabels;
    }
}
