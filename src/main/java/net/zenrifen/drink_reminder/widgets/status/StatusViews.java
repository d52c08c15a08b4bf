/*
 * A StatusSource that supplies a norm TextView and a detail TextView.
 */
package net.zenrifen.drink_reminder.widgets.status;

import android.widget.TextView;

public interface StatusViews extends StatusSource {
    public TextView getNormText();
    public TextView getDetailText();
}
