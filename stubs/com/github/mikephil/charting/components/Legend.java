// Stand-in for MPAndroidChart (not served): Legend; the only caller switches it off, so it is never drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
