/*
 * Implements the PopupItem contract for a rate-app request, and the check in canShow opens the
 * dialog itself. canShow returns true only when the app is not yet rated, the user has not opted
 * out, the network is up and the database reports at least 7 days. It also returns true when a
 * dialog it opened earlier is still showing. The first showing is delayed 3 days and it repeats
 * every 2 days.
 */
package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;
import android.util.Log;

import net.zenrifen.drink_reminder.BaseActivity;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.dialog.RateAppDialog;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.popup.PopupItem;

public class RateAppPrompt implements PopupItem {

    private RateAppDialog rateDialog;

    @Override
    public String getId() {
        return "RATE_APP";
    }

    @Override
    public boolean canShow(Activity activity) {
        boolean result = false;
        boolean isDoNotRemind = AppSettings.isAppRateDoNotRemind(activity);
        if (!AppSettings.isAppRated(activity) && !isDoNotRemind) {
            boolean isOnline = Utils.isNetworkAvailable(activity);
            Log.i("EC_RATE_APP", "showRateApp is online: " + isOnline);

            // The cast requires a BaseActivity. The days count is only queried when online,
            // because && short-circuits.
            if (isOnline && ((BaseActivity) activity).getDatabase().getDaysCount() >= 7) {
                // An open dialog still counts as shown, but no second dialog is stacked on top of
                // it.
                if (rateDialog == null || !rateDialog.isShowing()) {
                    showRateDialog(activity);
                    result = true;
                } else {
                    result = true;
                }
            }
        } else {
            Log.i("EC_RATE_APP", "showRateApp NO");
        }
        return result;
    }

    @Override
    public Long getRepeatInterval() {
        // 2 days in milliseconds: 2*24*60*60*1000 = 172,800,000.
        return 2 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getStartDelay() {
        // 3 days: 259,200,000 ms.
        return 3 * 24 * 60 * 60 * 1000L;
    }

    public void showRateDialog(Activity activity) {
        rateDialog = new RateAppDialog(activity);
        rateDialog.show();
    }
}
