/*
 * Times the span between start and stop with SystemClock.elapsedRealtime and logs it at verbose
 * level under the given tag; if verbose logging was off for that tag at construction, both calls
 * do nothing.
 */
package io.fabric.sdk.android.services.common;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedTimer {

    private final String tag;
    private final String label;
    private final boolean disabled;
    private long startTime;
    private long elapsedTime;

    public ElapsedTimer(String label, String tag) {
        this.label = label;
        this.tag = tag;
        this.disabled = !Log.isLoggable(tag, Log.VERBOSE);
    }

    private void logElapsed() {
        Log.v(this.tag, this.label + ": " + this.elapsedTime + "ms");
    }

    public synchronized void start() {
        if (!this.disabled) {
            this.startTime = SystemClock.elapsedRealtime();
            this.elapsedTime = 0;
        }
    }

    public synchronized void stop() {
        // Zero means no result yet, so a second stop after one start does not log again.
        if (!this.disabled && this.elapsedTime == 0) {
            this.elapsedTime = SystemClock.elapsedRealtime() - this.startTime;
            logElapsed();
        }
    }
}
