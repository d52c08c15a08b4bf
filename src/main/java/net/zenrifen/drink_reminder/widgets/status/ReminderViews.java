/*
 * Supplies a status TextView and bell, empty and alarm ImageViews; a StatusSource subtype.
 */
package net.zenrifen.drink_reminder.widgets.status;

import android.widget.ImageView;
import android.widget.TextView;

public interface ReminderViews extends StatusSource {
    TextView getStatusText();

    ImageView getBellIcon();

    ImageView getEmptyIcon();

    ImageView getAlarmIcon();
}
