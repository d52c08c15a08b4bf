/*
 * Lists the four sync states a SyncEvent can carry: in progress, done, failed or canceled.
 */
package net.zenrifen.widgets.event;

public enum SyncPayload {
    SYNC_INPROGRESS,
    SYNC_DONE,
    SYNC_FAIL,
    SYNC_CANCELED
}
