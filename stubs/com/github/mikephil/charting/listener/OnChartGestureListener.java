// Stand-in for MPAndroidChart (not served): OnChartGestureListener (obfuscated name listener.b).
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface b {

    /** onChartGestureStart */
    void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** onChartGestureEnd */
    void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** onChartLongPressed */
    void a(MotionEvent me);

    /** onChartDoubleTapped */
    void b(MotionEvent me);

    /** onChartSingleTapped */
    boolean c(MotionEvent me);

    /** onChartFling */
    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** onChartScale */
    void a(MotionEvent me, float scaleX, float scaleY);

    /** onChartTranslate */
    void b(MotionEvent me, float dX, float dY);
}
