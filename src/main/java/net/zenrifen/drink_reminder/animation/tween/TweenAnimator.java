package net.zenrifen.drink_reminder.animation.tween;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

import net.zenrifen.drink_reminder.listeners.ListenerSupport;

/**
 * Animates an int between the given values on the UI thread.
 * Listeners get onActivated on start, onDeactivated on end (also after a cancel),
 * onReset on cancel and onStateChanged on every repeat.
 */
public class TweenAnimator extends ListenerSupport {

    public interface UpdateListener {
        void onAnimationUpdate(TweenAnimator animator);
    }

    private final ValueAnimator animator;
    private final Object startValue;
    private Object animatedValue;
    private ArrayList<UpdateListener> updateListeners = null;

    public static TweenAnimator ofInt(int... values) {
        return new TweenAnimator(ValueAnimator.ofInt(values), values[0]);
    }

    private TweenAnimator(ValueAnimator valueAnimator, Object startValue) {
        this.animator = valueAnimator;
        this.startValue = startValue;
        this.animatedValue = startValue;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = animation.getAnimatedValue();
                if (updateListeners != null) {
                    ArrayList<UpdateListener> copy = new ArrayList<UpdateListener>(updateListeners);
                    for (int i = 0; i < copy.size(); i++) {
                        copy.get(i).onAnimationUpdate(TweenAnimator.this);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onActivate();
                ArrayList<Listener> copy = copyListeners();
                for (int i = 0; i < copy.size(); i++) {
                    copy.get(i).onActivated(TweenAnimator.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onDeactivate();
                ArrayList<Listener> copy = copyListeners();
                for (int i = 0; i < copy.size(); i++) {
                    copy.get(i).onDeactivated(TweenAnimator.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onReset();
                ArrayList<Listener> copy = copyListeners();
                for (int i = 0; i < copy.size(); i++) {
                    copy.get(i).onReset(TweenAnimator.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                ArrayList<Listener> copy = copyListeners();
                for (int i = 0; i < copy.size(); i++) {
                    copy.get(i).onStateChanged(TweenAnimator.this);
                }
            }
        });
    }

    private ArrayList<Listener> copyListeners() {
        ArrayList<Listener> listeners = getListeners();
        return listeners == null ? new ArrayList<Listener>() : new ArrayList<Listener>(listeners);
    }

    public TweenAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addUpdateListener(UpdateListener listener) {
        if (updateListeners == null)
            updateListeners = new ArrayList<UpdateListener>();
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
        if (animator.isStarted()) {
            animator.end();
        }
    }

    /**
     * Returns a finished animator to its first value, without notifying anyone.
     */
    public void reset() {
        if (!animator.isStarted()) {
            animatedValue = startValue;
        }
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public boolean isReady() {
        return isRunning();
    }
}
