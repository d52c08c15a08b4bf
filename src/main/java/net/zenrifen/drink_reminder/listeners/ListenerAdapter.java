/*
 * Gives each ListenerSupport.Listener callback an empty body, so a subclass overrides only the
 * events it needs and inherits no-ops for the others.
 */
package net.zenrifen.drink_reminder.listeners;

/**
 *
 * Empty implementation of ListenerSupport.Listener
 *
 */
public abstract class ListenerAdapter implements ListenerSupport.Listener {

    @Override
    public void onStateChanged(ListenerSupport caller) {
    }

    @Override
    public void onActivated(ListenerSupport caller) {
    }

    @Override
    public void onDeactivated(ListenerSupport caller) {
    }

    @Override
    public void onReset(ListenerSupport caller) {
    }

}
