/*
 * Wraps an ObjectAnimator made by ofFloat and exposes only its setup. AnimationController runs it
 * by reading the package-private animator field.
 */
package net.zenrifen.drink_reminder.listeners;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;

/**
 * Animates a float property of a target object (through its setter) between the given values.
 */
public class PropertyAnimator {

    final ObjectAnimator animator;

    private PropertyAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static PropertyAnimator ofFloat(Object target, String property, float... values) {
        // ObjectAnimator works out the setter from the property name, so "alpha" calls
        // target.setAlpha(float) on each frame.
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    public void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }
}
