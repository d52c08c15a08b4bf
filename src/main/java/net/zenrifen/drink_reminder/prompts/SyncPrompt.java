/*
 * Decides whether to offer database synchronisation and, when it does, opens a StartSyncDialog
 * itself from inside canShow. The last dialog created is kept in a field. A later check made while
 * that dialog is still showing returns true without opening a second one.
 */
package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;

import net.zenrifen.drink_reminder.BaseActivity;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.dialog.StartSyncDialog;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.popup.PopupItem;

public class SyncPrompt implements PopupItem {

    /**
     * Settings key for the opt-out flag, read with a default of false.
     */
    public static String doNotRemindKey = "START_SYNC_DO_NOT_REMIND";
    private StartSyncDialog syncDialog;

    @Override
    public String getId() {
        return "START_SYNC";
    }

    @Override
    public boolean canShow(Activity activity) {
        boolean result = false;
        boolean isSynchronising = AppSettings.isDatabaseSyncState(activity);
        boolean isOnline = Utils.isNetworkAvailable(activity);
        boolean isDoNotRemind = AppSettings.getBoolean(activity, doNotRemindKey, false);
        // All three must hold: no sync already running, network available, and no opt-out stored.
        if (!isSynchronising && isOnline && !isDoNotRemind) {
            // Only a BaseActivity gives access to the database, so any other activity returns
            // false.
            if (activity instanceof BaseActivity) {
                long daysCount = ((BaseActivity) activity).getDatabase().getDaysCount();
                // A day count of zero returns false, and nothing is shown.
                if (daysCount == 0) {
                    result = false;
                } else if (syncDialog == null || !syncDialog.isShowing()) {
                    showSyncDialog(activity);
                    result = true;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public Long getRepeatInterval() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
        return 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getStartDelay() {
        return null;
    }

    public void showSyncDialog(Activity activity) {
        syncDialog = new StartSyncDialog(activity);
        syncDialog.show();
    }
}
