// Stand-in for MPAndroidChart (not served): OnChartValueSelectedListener (obfuscated name listener.c).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.g;

public interface c {

    /** onValueSelected */
    void a(g e, int dataSetIndex, com.github.mikephil.charting.d.c h);

    /** onNothingSelected */
    void y_();
}
