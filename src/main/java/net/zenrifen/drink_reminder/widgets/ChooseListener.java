/*
 * Callback interface reporting which choice item a view was used to pick.
 */
package net.zenrifen.drink_reminder.widgets;

import android.view.View;

import net.zenrifen.drink_reminder.dialog.ChoiceItem;

public interface ChooseListener {
    public void onChoose(View v, ChoiceItem item);
}
