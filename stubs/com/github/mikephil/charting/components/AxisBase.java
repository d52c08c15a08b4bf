// Stand-in for MPAndroidChart (not served): AxisBase, what the x and y axes share.
package com.github.mikephil.charting.components;

/** the app turns off the grid lines and axis lines of all axes and the labels of the y axes: the chart draws none of them */
public abstract class AxisBase extends ComponentBase {

    /**
     * Ignores the flag in this stub, unlike MPAndroidChart, which stores it for drawing.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
