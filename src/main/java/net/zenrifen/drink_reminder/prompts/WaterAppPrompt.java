/*
 * Suggests installing another app through a dialog. It does so only when the device is online,
 * that package is not installed, and neither the opt-out flag nor the done flag is stored. As in
 * SyncPrompt, canShow opens the dialog itself and keeps it. Repeated checks while it is showing
 * return true without stacking dialogs.
 */
package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.dialog.WeightTrackerAppDialog;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.popup.PopupItem;

public class WaterAppPrompt implements PopupItem{

    private WeightTrackerAppDialog weightTrackerDialog;

    @Override
    public String getId() {
        return "WATER_APP";
    }

    @Override
    public boolean canShow(Activity activity) {
        boolean result = false;
        boolean isAppInstalled = Utils.isPackageInstalled(activity, "net.zenrifen.w_grapher");
        // Both flags default to false, so on a fresh install neither one blocks the prompt.
        boolean isDoNotShow = AppSettings.getBoolean(activity, "WATER_APP_DO_NOT_REMIND", false);
        boolean isInstallTried = AppSettings.getBoolean(activity, "WATER_APP_DONE", false);
        if (Utils.isNetworkAvailable(activity)) {
            if(!isAppInstalled && !isDoNotShow && !isInstallTried) {
                if (weightTrackerDialog == null || !weightTrackerDialog.isShowing()) {
                    showWeightTrackerApp(activity);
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
        // 3 days = 259,200,000 ms; the start delay below is 5 days = 432,000,000 ms.
        return 3 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getStartDelay() {
        return 5 * 24 * 60 * 60 * 1000L;
    }

    public void showWeightTrackerApp(Activity activity) {
        weightTrackerDialog = new WeightTrackerAppDialog(activity);
        weightTrackerDialog.show();
    }
}
