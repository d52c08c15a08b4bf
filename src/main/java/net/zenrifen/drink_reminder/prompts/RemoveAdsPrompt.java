/*
 * Implements the PopupItem contract for an ad-removal offer. canShow requires that ads are not
 * removed, the user has not opted out and the database reports at least 7 days. It then hands off
 * to InAppBillingHelper only for an AdBillingActivity, and true is returned only in that case. The
 * first offer waits 4 days and it repeats every 2 days.
 */
package net.zenrifen.drink_reminder.prompts;

import android.app.Activity;

import net.zenrifen.drink_reminder.AdBillingActivity;
import net.zenrifen.drink_reminder.BaseActivity;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.inappbilling.InAppBillingHelper;
import net.zenrifen.widgets.popup.PopupItem;

public class RemoveAdsPrompt implements PopupItem {

    @Override
    public String getId() {
        return "REMOVE_ADS";
    }

    @Override
    public boolean canShow(Activity activity) {
        boolean result = false;
        boolean isDoNotRemind = AppSettings.isAdsRemovingDoNotRemind(activity);
        if (!AppSettings.isAdsRemoved(activity) && !isDoNotRemind) {
            // The cast to BaseActivity happens before the AdBillingActivity check, so any host
            // must be a BaseActivity.
            long daysCount = ((BaseActivity) activity).getDatabase().getDaysCount();
            if (daysCount >= 7) {
                // Other activity types return false, so the prompt is not reported as shown.
                if (activity instanceof AdBillingActivity) {
                    startPurchase(activity);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public Long getRepeatInterval() {
        return 2 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getStartDelay() {
        // 4 days: 345,600,000 ms.
        return 4 * 24 * 60 * 60 * 1000L;
    }

    public void startPurchase(Activity activity) {
        // Repeated here because this public method can be called directly.
        if (activity instanceof AdBillingActivity) {
            InAppBillingHelper.shouldShowAdsRemoverPrompt((AdBillingActivity) activity);
        }
    }
}
