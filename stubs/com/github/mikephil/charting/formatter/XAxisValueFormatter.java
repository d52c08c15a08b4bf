// Stand-in for MPAndroidChart (not served): XAxisValueFormatter (obfuscated name c.e), turns an x value into its label.
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.h.h;

public interface e {

    /** getXValue: the label for x index {@code index}, whose plain label is {@code original} */
    String a(String original, int index, h viewPortHandler);
}
