/*
 * Keeps a lazily created list of Listener objects for a subclass, which reports its readiness
 * through isReady. The list is null whenever no listener is registered, so getListeners can return
 * null. copy, which clone delegates to, makes a shallow clone whose listener list is a new list
 * holding the same listener references, so adding or removing listeners on one object does not
 * change the other.
 */
package net.zenrifen.drink_reminder.listeners;

import java.util.ArrayList;

public abstract class ListenerSupport implements Cloneable {
    /**
     * Null instead of an empty list whenever nothing is registered, so callers of getListeners
     * must handle null.
     */
    ArrayList<Listener> listeners = null;

    /**
     * is the object ready for use
     */
    public boolean checkReady() {
        return isReady();
    } ;


    public abstract boolean isReady() ;

    public void onActivate() {
        ;
    }

    /**
     * adds a listener, creating the list on first use
     */
    public void addListener(Listener listener) {
        if (listeners == null)
            listeners = new ArrayList<Listener>();
        listeners.add(listener);
    }

    public void onDeactivate() {
        ;
    }

    /**
     * removes a listener; the list is dropped once it becomes empty
     *
     * @param  listener - removed listener
     */
    public void removeListener(Listener listener) {
        if (listeners == null)
            return;

        listeners.remove(listener);
        // Dropping the emptied list keeps the null-means-none rule, and addListener creates a new
        // list on the next add.
        if (listeners.size() == 0)
            listeners = null;
    }

    public void onReset() {
        ;
    }

    /**
     * interface for all event listener
     *
     */
    public static interface Listener {
        void onStateChanged(ListenerSupport caller);

        void onActivated(ListenerSupport caller);

        void onDeactivated(ListenerSupport caller);

        void onReset(ListenerSupport caller);
    }


    @Override
    public Object clone() {
        return copy();
    }

    public ListenerSupport copy() {
        ListenerSupport result;
        try {
            result = (ListenerSupport) super.clone();
            // not clone listeners
            if (listeners != null) {
                ArrayList<Listener> sourceListeners = listeners;
                result.listeners = new ArrayList<Listener>();

                for (int i = 0, c = sourceListeners.size(); i < c; i++) {
                    result.listeners.add(sourceListeners.get(i));
                }
            }
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError();
        }
        return result;
    }

    public ArrayList<Listener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners=null;
        }
    }
}
