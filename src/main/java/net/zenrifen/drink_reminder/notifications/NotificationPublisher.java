/*
 * Decides, each time its alarm broadcast arrives, whether to post a drink reminder, and then
 * arranges the next alarm. onReceive stores the context and works out how far the user is behind a
 * pace that spreads the daily target evenly over the reminder window. It shows a notification only
 * when the weekday is enabled and that shortfall is above 30, or when the window has just started.
 * Building the notification and scheduling the alarm are handed to NotificationHelper. Static
 * helpers check whether the alarm exists and whether notifications are allowed, and open the app's
 * system settings page.
 */
package net.zenrifen.drink_reminder.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.Calendar;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;

public class NotificationPublisher extends BroadcastReceiver {

    public static String EXTRA_NOTIFICATION_ID = "d-reminder-notification-id";
    public static String EXTRA_NOTIFICATION_TYPE = "d-reminder-notification-type";

    public static String NOTIFICATION_NAME = "d-reminder-notification";

    public static String CHANNEL_ID = "net.zenrifen.drink_reminder.NOTIFICATION_CHANNEL";

    /**
     * Set at the start of onReceive and read by every private helper, so those helpers must not
     * run before onReceive sets it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        Log.i("EC_NTF_PUBLISHER", "onReceive");

        NotificationSettings ns = AppSettings.getNotificationSettings(context);

        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the day - 1 index into
        // daysEnabled.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        float toDrink = getRemainingAmount();
        // -777 is the value getRemainingAmount returns near the window start, so it counts as
        // needing a reminder.
        boolean moreThanOneBottle = toDrink > 30 || toDrink == -777;

        if (!ns.daysEnabled[day - 1] || !moreThanOneBottle) {
            if (moreThanOneBottle) {
                Log.i("EC_NTF_PUBLISHER", "not show for day: " + day);
            } else {
                Log.i("EC_NTF_PUBLISHER", "already drank enough: " + toDrink);
                // When the user is on pace, the alarm is rescheduled with interval 10 and the
                // early return skips the default reschedule. This branch is also taken on a
                // disabled day when the user is on pace.
                scheduleNotification(10);
                return;
            }
        } else {
            Log.i("EC_NTF_PUBLISHER", "show for day: " + day);
            showNotification(intent, toDrink);
        }

        scheduleNextNotification();

    }

    private void showNotification(Intent intent, float toDrink) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NotificationHelper.buildNotification(context, toDrink);
        // The same tag and id replace an earlier notification, and a missing id extra falls back
        // to 0.
        notificationManager.notify("NOTIFICATION_TAG", intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0), notification);
    }

    public static boolean isScheduled(Context context) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        // FLAG_NO_CREATE makes this return null instead of creating an intent, so it only tests
        // whether one with request code 1 already exists.
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private float getRemainingAmount() {
        DrinkDatabase db = DrinkDatabase.getInstance(context);

        // Window used when custom notification hours are disabled.
        int startH = 9, startM = 0, endH = 18, endM = 0;

        Calendar cal = Calendar.getInstance();
        int currentH = cal.get(Calendar.HOUR_OF_DAY);
        int currentM = cal.get(Calendar.MINUTE);


        NotificationSettings ns = AppSettings.getNotificationSettings(context);
        if (ns.enabled) {
            startH = ns.startHours;
            startM = ns.startMinutes;

            endH = ns.endHours;
            endM = ns.endMinutes;

            int startInMinutes = startH * 60 + startM;
            int nowInMinutes = currentH * 60 + currentM;
            // close to the start of the reminder period: always remind
            if (Math.abs(startInMinutes - nowInMinutes) < 10) {
                return -777;
            }
        }

        long drunkToday = db.getTotalForDate(cal.getTime());
        int total = AppSettings.getTargetDailyNorm(context);
        // At or above the target, 0 is returned, which is below the threshold of 30.
        if (drunkToday >= total) return 0f;


        int timeFrame = endH * 60 + endM - (startH * 60 + startM);
        int passedTime = currentH * 60 + currentM - (startH * 60 + startM);

        // Handles overnight windows. For 22:00 to 06:00, timeFrame is -960 + 1440 = 480, and at
        // 01:00 passedTime is -1260 + 1440 = 180.
        if (startH * 60 + startM > endH * 60 + endM) {
            timeFrame += 24 * 60;
            if (passedTime < 0) passedTime += 24 * 60;
        }


        // For 9:00 to 18:00 at 13:30, this is 270 / 540 = 0.5. With a target of 2000 and 800
        // drunk, the result is 0.5 * 2000 - 800 = 200. The cap keeps the expected amount at the
        // full target after the window ends.
        float timePart = passedTime * 1f / timeFrame * 1f;
        if (timePart > 1f) {
            timePart = 1f;
        }

        return (timePart * total) - drunkToday;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Required when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }


    public void scheduleNextNotification() {
        scheduleNotification(null);
    }

    public void scheduleNotification(Integer interval) {
        // The interval is passed through unchanged, null included.
        NotificationHelper.scheduleAlarm(context, interval);
    }

}
