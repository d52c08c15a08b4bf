/*
 * Wraps an Android ValueAnimator that steps an int, keeps each frame's value and passes events on
 * to two kinds of listener. Frame updates go to UpdateListeners, which read the kept value through
 * getAnimatedValue. Start, end and cancel reach the ListenerSupport listeners as onActivated,
 * onDeactivated and onReset. Set the duration and interpolator and add listeners before start;
 * end, cancel and reset then act on a run that is under way or already finished.
 */
package net.zenrifen.drink_reminder.animation.tween;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

import net.zenrifen.drink_reminder.listeners.ListenerSupport;

/**
 * Animates an int between the given values on the UI thread.
 * Listeners get onActivated on start, onDeactivated on end (also after a cancel) and onReset on cancel.
 */
public class TweenAnimator extends ListenerSupport {

    public interface UpdateListener {
        void onAnimationUpdate(TweenAnimator animator);
    }

    private final ValueAnimator animator;
    private final Object startValue;
    private Object animatedValue;
    private final ArrayList<UpdateListener> updateListeners = new ArrayList<UpdateListener>();

    /**
     * The first value becomes the start value that reset restores: ofInt(0, 100) restores 0. A
     * call with no values fails on values[0].
     */
    public static TweenAnimator ofInt(int... values) {
        return new TweenAnimator(ValueAnimator.ofInt(values), values[0]);
    }

    private TweenAnimator(ValueAnimator valueAnimator, Object startValue) {
        this.animator = valueAnimator;
        this.startValue = startValue;
        // Before the first frame, getAnimatedValue already returns the start value rather than
        // null.
        this.animatedValue = startValue;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored before the listeners run, so each of them reads this frame's value.
                animatedValue = animation.getAnimatedValue();
                for (UpdateListener listener : updateListeners) {
                    listener.onAnimationUpdate(TweenAnimator.this);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Listener listener : getListeners()) {
                    listener.onActivated(TweenAnimator.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Listener listener : getListeners()) {
                    listener.onDeactivated(TweenAnimator.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator follows a cancel with its end callback, so onReset reaches
                // listeners before onDeactivated.
                for (Listener listener : getListeners()) {
                    listener.onReset(TweenAnimator.this);
                }
            }
        });
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    public Object getAnimatedValue() {
        return animatedValue;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * Jumps to the last value and ends; does nothing once the animation is over
     * (so it may be called from onDeactivated).
     */
    public void end() {
        // Without this check, ValueAnimator.end on an idle animator would jump to the end value
        // and notify the start and end listeners again.
        if (animator.isStarted()) {
            animator.end();
        }
    }

    /**
     * Returns a finished animator to its first value, without notifying anyone.
     */
    public void reset() {
        // Ignored while a run is started, because the next frame would overwrite the value; the
        // ValueAnimator itself is not moved. After ofInt(0, 100) ends, getAnimatedValue goes from
        // 100 back to 0.
        if (!animator.isStarted()) {
            animatedValue = startValue;
        }
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public boolean isReady() {
        // Ready only while frames are being produced, which excludes a start delay.
        return isRunning();
    }
}
