/*
 * Callback with no arguments, signalling that a sign-in attempt failed.
 */
package net.zenrifen.drink_reminder.sync;

public interface SignInFailureCallback {
    void onFailure();
}
