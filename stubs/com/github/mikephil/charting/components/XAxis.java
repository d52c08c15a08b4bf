// Stand-in for MPAndroidChart (not served): XAxis, the labels under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.e;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private e valueFormatter;

    /** setPosition: the labels are always below the bars */
    public void a(XAxisPosition position) {
    }

    /** setSpaceBetweenLabels: no effect once the labels to skip are set */
    public void b(int characters) {
    }

    /** setLabelsToSkip: the app skips none, so the chart draws every label */
    public void c(int count) {
    }

    /** setValueFormatter */
    public void a(e formatter) {
        valueFormatter = formatter;
    }

    public e getValueFormatter() {
        return valueFormatter;
    }
}
