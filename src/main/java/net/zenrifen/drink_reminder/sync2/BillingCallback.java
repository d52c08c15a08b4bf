package net.zenrifen.drink_reminder.sync2;

/**
 * One callback under two pairs of names: onResult/onError and onSuccess/onFailure.
 * A subclass implements one pair; a call to the other pair reaches it.
 */
public abstract class BillingCallback<T> {

    public void onSuccess(T result) {
        onResult(result);
    }

    public void onFailure() {
        onError();
    }

    public void onResult(T result) {
        onSuccess(result);
    }

    public void onError() {
        onFailure();
    }
}
