/*
 * Checks the prompts MainActivity shows on resume. The add-drink tooltip comes first, then the
 * sync, rating, ad-removal and other-app dialogs, each held to its own start delay and a 12-hour
 * gap after the previous prompt. Time is moved forward by pulling back every stored POPUP_MANAGER
 * timestamp, then pausing and resuming the activity so that it checks again. A second test drives
 * each dialog's buttons directly, and a third checks how tracked event names are cut.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Date;
import java.util.Map;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.dialog.RateAppDialog;
import net.zenrifen.drink_reminder.dialog.StartSyncDialog;
import net.zenrifen.drink_reminder.dialog.WeightTrackerAppDialog;
import net.zenrifen.drink_reminder.inappbilling.InAppBillingHelper;
import net.zenrifen.drink_reminder.prompts.SyncPrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest extends TestHost {

    /**
     * TestHost's context is the application, so it can be used as App for trackEvent and
     * preferences.
     */
    private final App app = (App) context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppSettings.setTourGuideDone(app, true);
        // Eight past days, each with a 300 ml water entry, give the app a drinking history before
        // the main screen opens.
        for (int day = 1; day <= 8; day++) {
            drink(new Date(System.currentTimeMillis() - day * 86400000L), DefaultDrinkType.WATER, 300);
        }
        // setup() creates, starts and resumes the activity; the controller is kept so that
        // backAfter can pause and resume it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** the prompt shown when the user comes back to the main screen the given hours later, or null */
    private Dialog backAfter(long hours) {
        // Every Long under a POPUP_MANAGER key is moved back by the given hours, so the prompt
        // logic sees that much time as passed; the shifts add up across calls.
        SharedPreferences prefs = app.getSharedPreferences("user_properties", 0);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("POPUP_MANAGER") && entry.getValue() instanceof Long) {
                prefs.edit().putLong(entry.getKey(), (Long) entry.getValue() - hours * 3600000L).commit();
            }
        }
        // The resume is where the screen checks for a due prompt, and settle() lets the prompt
        // show.
        controller.pause().resume();
        settle();
        Dialog dialog = dialog();
        // A dismissed dialog still returned by dialog() counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int id) {
        // The click must be handled, otherwise the button was not clickable.
        assertTrue(dialog.findViewById(id).performClick());
        settle();
    }

    private String startedUri() {
        // Returns the data URI of the next intent the activity started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void promptsComeOneAtATimeByTheirRules() {
        // the help tooltip above the add button, first of all
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        ViewGroup content = (ViewGroup) tooltip.getContentView();
        assertEquals("Tap here to add a drink", text(content.getChildAt(0)));
        int[] arrow = new int[2], button = new int[2];
        content.getChildAt(1).getLocationOnScreen(arrow);
        View addDrink = activity.findViewById(R.id.addDrink);
        addDrink.getLocationOnScreen(button);
        // The arrow's centre lies within 1 px of the button's centre, and the arrow's bottom is at
        // or above the button's top.
        assertEquals(button[0] + addDrink.getWidth() / 2f, arrow[0] + content.getChildAt(1).getWidth() / 2f, 1);
        assertTrue(arrow[1] + content.getChildAt(1).getHeight() <= button[1]);
        assertNull("12 hours between prompts", backAfter(11));

        // The gap is counted from the tooltip: 11 hours show nothing, and 2 more make 13, when the
        // sync prompt is due.
        Dialog sync = backAfter(2);
        click(sync, R.id.decline_button);
        assertEquals("Sync is turned off", ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getBoolean(app, SyncPrompt.doNotRemindKey, false));
        // Declining sync turns it off and stores the do-not-remind flag.
        assertNull("the others wait their start delays", backAfter(13));

        // Three days later the rating dialog asks twice, and the second yes opens the store page
        // and marks the app as rated.
        Dialog rate = backAfter(3 * 24);
        assertEquals("Do you like Drink Reminder?", text(rate, R.id.message));
        click(rate, R.id.button1);
        assertEquals("Would you rate Drink Reminder in the store?", text(rate, R.id.message));
        click(rate, R.id.button1);
        assertEquals("https://play.google.com/store/apps/details?id=net.zenrifen.drink_reminder", startedUri());
        assertTrue(AppSettings.isAppRated(app));

        Dialog removeAds = backAfter(24);
        int toasts = ShadowToast.shownToastCount();
        click(removeAds, R.id.yesButton);
        // Waits until a new toast appears, since the purchase answer arrives later than the click.
        settle(() -> ShadowToast.shownToastCount() > toasts);
        // The purchase fails with a connection error, so ads stay on and their container stays
        // visible.
        assertEquals("the billing stand-in sells nothing", "Connection error", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isAdsRemoved(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsContainer).getVisibility());

        Dialog waterApp = backAfter(24);
        // The last prompt's install button opens another app's store page; a week later nothing is
        // shown.
        click(waterApp, R.id.install_button);
        assertEquals("https://play.google.com/store/apps/details?id=net.zenrifen.w_grapher", startedUri());
        assertNull("nothing left to prompt", backAfter(7 * 24));
    }

    @Test
    public void dialogButtonsDoWhatTheySay() {
        RateAppDialog rate = new RateAppDialog(activity);
        rate.show();
        Dialog dialog = dialog();
        // The second button on the first question leads to the feedback question, whose yes starts
        // a mail chooser, marks the app as rated and closes the dialog.
        click(dialog, R.id.button2);
        assertEquals("Would you tell us what we could do better?", text(dialog, R.id.message));
        click(dialog, R.id.button1);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(AppSettings.isAppRated(app) && !rate.isShowing());

        new RateAppDialog(activity).show();
        dialog = dialog();
        assertEquals("opens where the user left it", "Would you tell us what we could do better?", text(dialog, R.id.message));
        // Later stores an APP_RATE_LATER time; on the next showing, the second button stores
        // do-not-remind.
        click(dialog, R.id.button3);
        assertTrue(AppSettings.getLong(app, "APP_RATE_LATER", 0) > 0 && !dialog.isShowing());
        new RateAppDialog(activity).show();
        click(dialog(), R.id.button2);
        assertTrue(AppSettings.isAppRateDoNotRemind(app));

        new WeightTrackerAppDialog(activity).show();
        // Later leaves the do-not-remind flag false, and decline sets it.
        click(dialog(), R.id.later_button);
        assertFalse(AppSettings.getBoolean(app, "WATER_APP_DO_NOT_REMIND", false));
        new WeightTrackerAppDialog(activity).show();
        click(dialog(), R.id.decline_button);
        assertTrue(AppSettings.getBoolean(app, "WATER_APP_DO_NOT_REMIND", false));

        InAppBillingHelper.showAdsRemoverDialog(activity);
        click(dialog(), R.id.laterButton);
        // Later stores a remind-later time, so the prompt is not due for two days; setting that
        // time to 1 ms after the epoch makes it due again.
        assertTrue(AppSettings.getAdsRemovingRemindLater(app) > 0);
        assertFalse("not again within two days", InAppBillingHelper.shouldShowAdsRemoverPrompt(activity));
        AppSettings.setAdsRemovingRemindLater(app, 1);
        assertTrue(InAppBillingHelper.shouldShowAdsRemoverPrompt(activity));
        click(dialog(), R.id.noButton);
        assertTrue(AppSettings.isAdsRemovingDoNotRemind(app));

        new StartSyncDialog(activity).show();
        // Later on the sync dialog turns sync off but stores no do-not-remind flag, and activate
        // turns sync on.
        click(dialog(), R.id.later_button);
        assertEquals("Sync is turned off", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isDatabaseSyncState(app) || AppSettings.getBoolean(app, SyncPrompt.doNotRemindKey, false));
        new StartSyncDialog(activity).show();
        click(dialog(), R.id.activate_button);
        assertTrue(AppSettings.isDatabaseSyncState(app));
    }

    @Test
    public void trackedEventNamesAreCutTo40Characters() {
        // The expected name is X_, then the category, then the action with its spaces and comma
        // turned to underscores, cut to 40 characters: 2 + 20 + 2 + 12 + 2 + 2. The trailing comma
        // in the match shows the name ends there.
        app.trackEvent("EC_WEIGHT_APP_DIALOG", "remind later, maybe tomorrow");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("name=X_EC_WEIGHT_APP_DIALOG__remind_later__ma,")));
    }
}
