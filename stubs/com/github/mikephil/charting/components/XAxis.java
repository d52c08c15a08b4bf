// Stand-in for MPAndroidChart (not served): XAxis, the labels under the bars.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.e;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private int spaceBetweenLabels = 4;
    private int labelsToSkip = 0;
    private boolean labelsToSkipCustom = false;
    private e valueFormatter;

    /** setPosition */
    public void a(XAxisPosition position) {
        this.position = position;
    }

    /** setSpaceBetweenLabels (in characters) */
    public void b(int characters) {
        spaceBetweenLabels = characters;
    }

    /** setLabelsToSkip: draw every (count + 1)-th label; the chart no longer thins the labels out itself */
    public void c(int count) {
        labelsToSkip = count;
        labelsToSkipCustom = true;
    }

    /** setValueFormatter */
    public void a(e formatter) {
        valueFormatter = formatter;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    public boolean isLabelsToSkipCustom() {
        return labelsToSkipCustom;
    }

    public e getValueFormatter() {
        return valueFormatter;
    }
}
