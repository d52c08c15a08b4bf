/*
 * Chooses at most one popup per call from a list of PopupItem entries, rotating through them and
 * saving timestamps through UserPreferences. show first requires minInterval to have passed since
 * any popup was last recorded. showNext then starts just after the last shown id, skips items
 * still inside their start delay or not yet due for a repeat, and records the first item whose
 * canShow returns true. Per-item keys hold each item's last show time and first-check time, and
 * shared keys hold the latest show time and id.
 */
package net.zenrifen.widgets.popup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.zenrifen.widgets.preferences.UserPreferences;

import java.util.List;

public class PopupManager {
    /**
     * 12 hours in milliseconds (43,200,000); the no-argument constructor keeps this value but
     * leaves items null, so showNext returns at once.
     */
    private long minInterval = 12 * 60 * 60 * 1000; //  12 h
    private List<PopupItem> items;

    public PopupManager() {
    }

    public PopupManager(List<PopupItem> items) {
        this(items, 12 * 60 * 60 * 1000);
    }

    public PopupManager(List<PopupItem> items, long minInterval) {
        this.items = items;
        this.minInterval = minInterval;
    }

    private void recordShown(Context ctx, PopupItem item) {
        String key = "POPUP_MANAGER_" + item.getId();
        long now = System.currentTimeMillis();
        UserPreferences.putLong(ctx, key, now);
        UserPreferences.putLong(ctx, "POPUP_MANAGER_POPUP_MANAGER_LAST_SHOW_TIME", now);
        UserPreferences.putString(ctx, "POPUP_MANAGER_POPUP_MANAGER_LAST_SHOW_ID", item.getId());
    }

    private boolean isStartDelayPassed(Context ctx, PopupItem item) {
        String key = "POPUP_MANAGER_START_" + item.getId();
        Long delay = item.getStartDelay();
        if (delay == null)
            return true;
        long now = System.currentTimeMillis();
        long saved = UserPreferences.getLong(ctx, key, -1);
        // The first check stores now and compares against it, so the delay counts from the first
        // time the item is considered, and a positive delay fails on that first check.
        if (saved == -1) {
            UserPreferences.putLong(ctx, key, System.currentTimeMillis());

            saved = now;
        }
        return (now - saved) >= delay;
    }

    private boolean isIntervalPassed(Activity act) {

        // The default of 0 lets the very first run pass.
        long lastShowAppTime = UserPreferences.getLong(act, "POPUP_MANAGER_POPUP_MANAGER_LAST_SHOW_TIME", 0);
        long now = System.currentTimeMillis();
        return (now - lastShowAppTime ) >= this.minInterval;
    }

    private boolean isRepeatAllowed(Context ctx, PopupItem item) {
        String key = "POPUP_MANAGER_" + item.getId();
        long now = System.currentTimeMillis();
        long saved = UserPreferences.getLong(ctx, key, -1);
        if ( saved != -1) {
            Long repeat = item.getRepeatInterval();
            // An item already shown with no repeat interval is never shown again; one shown at
            // time t with repeat r is allowed again once now reaches t + r.
            if (repeat == null) {
                return false;
            } else {
                if ((saved + repeat) > now)
                    return false;
            }
        }
        return true;
    }

    public void show(Activity act)
    {
       boolean isPassed = isIntervalPassed(act);

        if (!isPassed)
        {
            Log.i("EC_POPUP_MANAGER", "Show Popup: not today");
        }
        else
        {
            showNext(act);
        }
    }
    public void showNext(Activity act)
    {
        Log.i("EC_POPUP_MANAGER", "start.");
        if (this.items == null || this.items.size() == 0)
            return;


        int start = 0;
        String lastShowId = UserPreferences.getString(act, "POPUP_MANAGER_POPUP_MANAGER_LAST_SHOW_ID", "");
        if (!lastShowId.isEmpty()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (lastShowId.equals(this.items.get(i).getId())) {
                    // With items [a, b, c], last id b gives start 2 and last id c wraps to 0; an
                    // id not in the list leaves start at 0.
                    start = (i+1 == this.items.size()) ? 0 : i+1;
                    break;
                }
            }
        }

        int itemCount = this.items.size();
        for(int offset=0; offset<itemCount; offset++) {
            int index = (start+offset) % itemCount;
            PopupItem item = this.items.get(index);
            if (!isStartDelayPassed(act, item)) {
                Log.i("EC_POPUP_MANAGER", "cancel popup start: " + item.getId());
                continue;
            }
            if (!isRepeatAllowed(act, item)) {
                Log.i("EC_POPUP_MANAGER", "cancel popup repeat: " + item.getId());
                continue;
            }

            if (item.canShow(act)) {
                Log.i("EC_POPUP_MANAGER", "popup was shown: " + item.getId());
                recordShown(act, item);
                return;
            }
        }
    }

}
