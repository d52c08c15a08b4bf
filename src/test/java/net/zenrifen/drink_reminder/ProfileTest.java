/*
 * Clicks through UserActivity's panels as a user does, checking what each one stores in
 * AppSettings and shows on screen. The panels cover the daily-norm picker and calculator, units,
 * theme, reminders and sync, plus the rate, mail, settings and cancel buttons. Each panel is
 * opened by clicking its title before its controls are used. Number pickers are turned with D-pad
 * key events plus manually driven scroll frames, because nothing draws the screen in the test.
 * Time dialogs are set with updateTime and confirmed with the positive button.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.Theme;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSound;
import net.zenrifen.widgets.panels.LinearExpandablePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: each job clicked through UserActivity as its user does. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestHost {

    /** Turns the wheel one step, running the frames the display would draw meanwhile. */
    private static void turnUp(View picker) {
        // A D-pad down press and release moves the wheel one step towards the next larger value:
        // 2000 to 2100 ml, 1800 to 1900 ml, or a 45 to 60 min interval.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // 60 frames of 16 ms is close to one second of scroll animation. Each computeScroll
        // advances the picker's scroller one frame, and the final idle() runs whatever the settled
        // value posts.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            picker.computeScroll();
        }
        idle();
    }

    @Test
    public void dailyNormPickerAndCalculator() {
        AppSettings.setDailyNorm(context, 2000);
        UserActivity activity = start(UserActivity.class);
        // The picker shows the stored norm in millilitres.
        assertEquals("Daily norm: 2000 ml", text(activity, R.id.dailyNormTitle));
        assertEquals("2000", text(activity, R.id.np__numberpicker_input));

        // Opens the norm panel; one wheel step stores 2100 at once and retitles the panel.
        click(activity, R.id.dailyNormTitle);
        turnUp(activity.findViewById(R.id.dailyNormPicker));
        assertEquals(2100, AppSettings.getBaseDailyNorm(context));
        assertEquals("Daily norm: 2100 ml", text(activity, R.id.dailyNormTitle));

        // calculator: woman, 71 kg (156 lb), pregnant, stored activity LITE and climate NORMAL
        click(activity, R.id.calculateDailyNorm);
        Dialog calculator = dialog();
        calculator.findViewById(R.id.daily_norm_sex_female).performClick();
        calculator.findViewById(R.id.daily_norm_pregnancy).performClick();
        calculator.findViewById(R.id.weight_picker_lbs).performClick();
        // In pounds, the weight shows as stones and pounds: 156 lb = 11 x 14 + 2.
        assertEquals("Weight: 11 st 2 lb", text(calculator, R.id.weight_title));
        // Switches back to kilograms; the positive button then calculates the norm and shows it in
        // a message dialog.
        calculator.findViewById(R.id.weight_picker_kg).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // (25 x 70.76 kg + 500 + 500 + 250) x 0.66 = 1993 ml, shown and stored to the hundred
        assertEquals(2000, AppSettings.getBaseDailyNorm(context));
        assertEquals("Your daily water norm is 2000 ml", text(dialog(), android.R.id.message));
        assertEquals("Daily norm: 2000 ml", text(activity, R.id.dailyNormTitle));
    }

    @Test
    public void unitsRelabelPickerTitleAndOtherScreens() {
        AppSettings.setDailyNorm(context, 2000);
        UserActivity activity = start(UserActivity.class);
        // The height of the closed norm panel is kept to check that a unit change does not expand
        // it.
        View normPanel = activity.findViewById(R.id.dailyNormContainer);
        int collapsedHeight = normPanel.getHeight();
        click(activity, R.id.metricTitle);
        // UK ounces are code 2: 2000 ml / 28.41 ml per UK oz = 70.4, shown as 70.
        click(activity, R.id.imperialUKCheckBox);
        assertEquals(2, AppSettings.getMetrics(context));
        assertEquals("the closed norm panel stays closed", collapsedHeight, normPanel.getHeight());
        assertEquals("oz", text(activity, R.id.dailyNormPickerMetric));
        assertEquals("Units: UK oz", text(activity, R.id.metricTitle));
        assertEquals("Daily norm: 70 oz", text(activity, R.id.dailyNormTitle));

        // US ounces are code 3: 2000 ml / 29.57 = 67.6, shown as 67, so the value is cut rather
        // than rounded.
        click(activity, R.id.imperialUSCheckBox);
        assertEquals(3, AppSettings.getMetrics(context));
        assertEquals("Units: US oz", text(activity, R.id.metricTitle));
        assertEquals("Daily norm: 67 oz", text(activity, R.id.dailyNormTitle));

        // Cancel goes back to MainActivity, whose texts now show volumes in ounces.
        click(activity, R.id.cancelButton);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(texts(start(MainActivity.class, main).getWindow().getDecorView()).contains(" oz"));

        // Metric is code 1 and brings the title back to 2000 ml.
        click(activity, R.id.metricCheckBox);
        assertEquals(1, AppSettings.getMetrics(context));
        assertEquals("Daily norm: 2000 ml", text(activity, R.id.dailyNormTitle));
    }

    @Test
    public void themeIsStoredAndProfileReopensWithThemePanel() {
        UserActivity activity = start(UserActivity.class);
        click(activity, R.id.themeTitle);
        // Choosing a theme stores it and restarts the profile screen: the activity finishes and a
        // new UserActivity intent is started.
        click(activity, R.id.theme_3);
        assertEquals(Theme.THEME3, AppSettings.getTheme(context));
        assertTrue(activity.isFinishing());
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), reopen.getComponent().getClassName());

        // The reopened screen uses the stored theme and opens with the theme panel expanded, and
        // SettingsActivity picks up the same theme.
        UserActivity themed = start(UserActivity.class, reopen);
        assertEquals(Theme.THEME3, themed.theme);
        assertFalse(((LinearExpandablePanel) themed.findViewById(R.id.themeContainer)).isCollapsed());
        assertEquals(Theme.THEME3, start(SettingsActivity.class).theme);
    }

    @Test
    public void remindersScheduleChangeAndCancel() {
        // Robolectric's media player shadow needs media info for each source it is given. This
        // gives every sound a 500 ms length and no preparation delay, so the sound preview can
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        UserActivity activity = start(UserActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        click(activity, R.id.notificationTitle);
        // Turning reminders on stores them as enabled, schedules an alarm and toasts the default
        // 9:00 AM to 7:00 PM window on all seven days.
        click(activity, R.id.notificationCheckBox);
        assertTrue(AppSettings.getNotificationSettings(context).enabled);
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals("Reminders are set: 9:00 AM - 7:00 PM on Su, Mo, Tu, We, Th, Fr, Sa", ShadowToast.getTextOfLatestToast());

        // Each row holds a button id, an hour and a minute: start at 8:30 and end at 21:00.
        int[][] times = {{R.id.timeStartButton, 8, 30}, {R.id.timeEndButton, 21, 0}};
        for (int[] time : times) {
            click(activity, time[0]);
            ((TimePickerDialog) dialog()).updateTime(time[1], time[2]);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        click(activity, R.id.timeIntervalButton);
        // The interval dialog opens at 45 min, and one step up gives 60.
        assertEquals("45 min", text(dialog(), R.id.np__numberpicker_input));
        turnUp(dialog().findViewById(R.id.intervalPicker));
        press(DialogInterface.BUTTON_POSITIVE);
        NotificationSettings settings = AppSettings.getNotificationSettings(context);
        // Joins the stored fields into one string so that start, end and interval are checked in a
        // single assertion.
        assertEquals("8:30-21:0/60", settings.startHours + ":" + settings.startMinutes + "-" + settings.endHours
                + ":" + settings.endMinutes + "/" + settings.intervalMinutes);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminders are set: 8:30 AM - 9:00 PM"));
        assertEquals("Reminders: 8:30 AM - 9:00 PM", text(activity, R.id.notificationTitle));

        // days: all but one switched off, the last stays on
        for (int day : new int[]{R.id.notificationMonday, R.id.notificationTuesday, R.id.notificationWednesday,
                R.id.notificationThursday, R.id.notificationFriday, R.id.notificationSaturday, R.id.notificationSunday}) {
            // Sunday is clicked last and that click is refused, so only index Calendar.SUNDAY - 1
            // = 0 stays true.
            click(activity, day);
        }
        settings = AppSettings.getNotificationSettings(context);
        for (int i = 0; i < 7; i++) {
            assertEquals(i == Calendar.SUNDAY - 1, settings.daysEnabled[i]);
        }

        // sound: water, standard, vibration only (which keeps the sound); the play button previews the stored one
        for (NotificationSound sound : new NotificationSound[]{NotificationSound.WATER, NotificationSound.STANDARD, NotificationSound.VIBRATION}) {
            // The sound dialog lists its rows by each sound's getValue() index.
            click(activity, R.id.notificationSoundChooser);
            ((ViewGroup) dialog().findViewById(R.id.choose_one_dialog_values)).getChildAt(sound.getValue()).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            settings = AppSettings.getNotificationSettings(context);
            // Choosing vibration keeps the previously stored STANDARD sound and only sets
            // onlyVibration.
            assertEquals(sound == NotificationSound.VIBRATION ? NotificationSound.STANDARD : sound, settings.sound);
            assertEquals(sound == NotificationSound.VIBRATION, settings.onlyVibration);
        }
        // Vibration only is stored, so the preview is checked through the vibrator shadow.
        click(activity, R.id.playNotificationSoundButton);
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Turning reminders off also cancels the scheduled alarm.
        click(activity, R.id.notificationCheckBox);
        assertFalse(AppSettings.getNotificationSettings(context).enabled);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("Reminders are turned off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncSwitchAndSyncNowOffline() {
        UserActivity activity = start(UserActivity.class);
        click(activity, R.id.syncTitle);
        // The switch flips whatever state sync had, so the test compares against the value read
        // before the click.
        boolean before = AppSettings.isDatabaseSyncState(context);
        click(activity, R.id.syncActivateCheckBox);
        assertEquals(!before, AppSettings.isDatabaseSyncState(context));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Sync now shows the connection-required message instead of
        // syncing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(activity, R.id.syncNowButton);
        assertEquals("An internet connection is required for sync", text(dialog(), android.R.id.message));
    }

    @Test
    public void rateMailSettingsAndBack() {
        AppSettings.setDailyNorm(context, 1800);
        UserActivity activity = start(UserActivity.class);
        click(activity, R.id.rateAppButton);
        // The rate button starts a view intent for the app's store page and marks the app as
        // rated.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getData().toString().contains("id=net.zenrifen.drink_reminder"));
        assertTrue(AppSettings.isAppRated(context));

        click(activity, R.id.mailUsButton);
        // Mail us starts a chooser whose wrapped EXTRA_INTENT is the SENDTO intent with a mailto
        // address.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(activity, R.id.settingsButton);
        assertEquals(SettingsActivity.class.getName(), started(activity));

        // A picker step from 1800 is kept when Cancel returns to the main screen, so 1900 stays
        // stored.
        click(activity, R.id.dailyNormTitle);
        turnUp(activity.findViewById(R.id.dailyNormPicker));
        click(activity, R.id.cancelButton);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals(1900, AppSettings.getBaseDailyNorm(context));
    }
}
