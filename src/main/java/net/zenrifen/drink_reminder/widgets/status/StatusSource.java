/*
 * Declares no methods; ReminderViews and StatusViews extend it as a shared supertype.
 */
package net.zenrifen.drink_reminder.widgets.status;

public interface StatusSource {

}
