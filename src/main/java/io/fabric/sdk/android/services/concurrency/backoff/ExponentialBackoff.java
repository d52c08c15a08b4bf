/*
 * Computes a retry delay of initialDelay times multiplier raised to the attempt number.
 */
package io.fabric.sdk.android.services.concurrency.backoff;

public class ExponentialBackoff implements BackoffPolicy {

    private final long initialDelay;
    private final int multiplier;

    public ExponentialBackoff(long initialDelay, int multiplier) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
    }

    @Override
    public long computeDelay(int attempt) {
        // With 1000 and 2, attempts 0, 1 and 2 give 1000, 2000 and 4000.
        return (long) (this.initialDelay * Math.pow(this.multiplier, attempt));
    }
}
