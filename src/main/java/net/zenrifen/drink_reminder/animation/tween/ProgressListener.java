/*
 * Writes a debug log line under the tag EC_PROGRESS when the animation it is attached to is
 * activated and when it is deactivated; onReset keeps the adapter's behaviour.
 */
package net.zenrifen.drink_reminder.animation.tween;

import android.util.Log;

import net.zenrifen.drink_reminder.listeners.ListenerAdapter;
import net.zenrifen.drink_reminder.listeners.ListenerSupport;

/**
 * Logs the start and the end of the progress animation.
 */
public class ProgressListener extends ListenerAdapter {

    @Override
    public void onActivated(ListenerSupport caller) {
        Log.d("EC_PROGRESS", "progress animation started");
    }

    @Override
    public void onDeactivated(ListenerSupport caller) {
        // With TweenAnimator this also logs after a cancel, because a cancelled run is deactivated
        // too.
        Log.d("EC_PROGRESS", "progress animation ended");
    }
}
