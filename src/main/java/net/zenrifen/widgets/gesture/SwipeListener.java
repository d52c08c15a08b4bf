/*
 * Turns touch events on a view into swipe, press and tap callbacks. onTouch passes each event to a
 * GestureDetector, whose listener's onFling picks the dominant axis and fires one of the four
 * swipe hooks. Press and tap events go straight to onPress, onTapUp and onTapConfirmed. Subclasses
 * override the empty hooks they need.
 */
package net.zenrifen.widgets.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeListener (Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                onPress();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTapConfirmed();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTapUp();
            }
        });
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onPress() {
    }

    /**
     * Default false leaves tap-up unconsumed, and subclasses return true to consume it.
     */
    public boolean onTapUp()
    {
        return false;
    }

    public boolean onTapConfirmed()
    {
        return false;
    }

    public void onSwipeUp() {
    }
    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Horizontal wins only when strictly larger, so equal distances go to the vertical
                // branch; for example, dx=150, dy=-40 with vx=300 fires onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                }
                else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                // Reached for any fling that throws no exception, even one below the 100
                // thresholds that fires no hook.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
