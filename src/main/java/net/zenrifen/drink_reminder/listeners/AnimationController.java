/*
 * Gathers PropertyAnimators into one AnimatorSet, then starts them, cancels them or checks whether
 * they are running, all as a group.
 */
package net.zenrifen.drink_reminder.listeners;

import android.animation.AnimatorSet;

/**
 * Plays property animators together.
 */
public class AnimationController {

    private final AnimatorSet animatorSet = new AnimatorSet();

    public void play(PropertyAnimator animator) {
        // Each call adds an independent node, so every animator added here begins together on
        // start().
        animatorSet.play(animator.animator);
    }

    public void start() {
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }

    public boolean isRunning() {
        return animatorSet.isRunning();
    }
}
