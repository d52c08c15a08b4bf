/*
 * Wraps a SyncPayload status in an Event named SYNC_EVENT, exposed through both getData and
 * getStatus.
 */
package net.zenrifen.widgets.event;

public class SyncEvent implements Event {

    private final SyncPayload status;

    public SyncEvent(SyncPayload status) {
        this.status = status;
    }

    public String getName() {
        return "SYNC_EVENT";
    }

    public Object getData() {
        return getStatus();
    }

    public SyncPayload getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // A null status makes this throw NullPointerException.
        return "SyncEvent{" +
                "status=" + status.name() +
                '}';
    }
}
