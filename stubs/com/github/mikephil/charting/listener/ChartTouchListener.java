// Stand-in for MPAndroidChart (not served): ChartTouchListener, only its gesture kinds.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        /**
         * Only NONE here; MPAndroidChart also has DRAG, PINCH_ZOOM, FLING and other gestures.
         */
        NONE
    }
}
