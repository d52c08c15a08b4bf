/*
 * Describes a popup by id, a check against an Activity, and timing values.
 */
package net.zenrifen.widgets.popup;

import android.app.Activity;

public interface PopupItem {
    String getId();
    boolean canShow(Activity act);
    Long getStartDelay();
    Long getRepeatInterval();
}
