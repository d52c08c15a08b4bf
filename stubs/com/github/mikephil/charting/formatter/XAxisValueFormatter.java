// Stand-in for MPAndroidChart (not served): XAxisValueFormatter, turns an x value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {

    /** the label for x index {@code index}, whose plain label is {@code original} */
    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
