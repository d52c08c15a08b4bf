// Stand-in for MPAndroidChart (not served): XAxis, the labels under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * MPAndroidChart also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        BOTTOM
    }

    private XAxisValueFormatter valueFormatter;

    /** the labels are always below the bars */
    public void setPosition(XAxisPosition position) {
    }

    /** no effect once the labels to skip are set */
    public void setSpaceBetweenLabels(int characters) {
    }

    /** the app skips none, so the chart draws every label */
    public void setLabelsToSkip(int count) {
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public XAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
