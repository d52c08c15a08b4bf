// Stand-in for Fabric's BackoffPolicy interface implemented by ExponentialBackoff (Fabric SDK not available).
package io.fabric.sdk.android.services.concurrency.backoff;

public interface BackoffPolicy {
    long computeDelay(int attempt);
}
