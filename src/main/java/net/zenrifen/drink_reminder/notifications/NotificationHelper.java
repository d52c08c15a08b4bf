/*
 * Builds and schedules the recurring drink reminder. scheduleAlarm reads the stored
 * NotificationSettings, gets the next trigger time inside the daily start–end window from
 * nextAlarmTime and computeNextAlarmTime, and sets an AlarmManager alarm that broadcasts to
 * NotificationPublisher. buildNotification creates the Notification itself on the channel whose id
 * AppSettings stores. updateSchedule saves changed settings and reschedules, and the cancel
 * methods remove the pending alarm and the shown notification. On Android O and later,
 * createChannel replaces the channel with a fresh id, while ensureChannel creates one only when
 * the stored id has no channel.
 */
package net.zenrifen.drink_reminder.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.Calendar;

import net.zenrifen.drink_reminder.App;
import net.zenrifen.drink_reminder.MainActivity;
import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.WeightUtils;

public class NotificationHelper {

    /**
     * Uses the Android vibration pattern format: alternating off and on durations in milliseconds,
     * starting with an initial delay. The same array feeds both the pre-O builder and the O+
     * channel.
     */
    public static long[] VIBRATION_PATTERN = new long[]{
            100, 400, 200, 200, 100, 200, 100, 200};

    /**
     * toDrink is in millilitres. The amount shown is converted to the user's unit and rounded; the
     * text is longer only when the rounded amount is positive.
     */
    public static Notification buildNotification(Context context, float toDrink) {

        String channelId = AppSettings.getNotificationChannelId(context);

        //Round the amount to the nearest multiple of 50 mL / 2 oz
        int quantity = 0;
        int metrics = AppSettings.getMetrics(context);
        // Example: metrics 1 with 730 mL gives 730/50 = 14.6, which rounds to 15, so 750 is shown.
        // Ounce units round to the nearest 2. Any other metrics value leaves quantity at 0, so no
        // amount is added.
        if(metrics == 1) {
            quantity = Math.round(toDrink / 50) * 50;
        } else if(metrics == 2) {
            quantity = (Math.round(WeightUtils.mlToUkOz(toDrink) / 2) * 2);
        } else if(metrics == 3) {
            quantity = (Math.round(WeightUtils.mlToUsOz(toDrink)  / 2) * 2);
        }

        String text = context.getResources().getString(R.string.dailyDrinkNotification);

        String additionalText = "";
        if (quantity > 0) {
            additionalText += context.getString(R.string.you_have_to_drink) + " " + quantity + " " + AppText.unitLabel(context, metrics);
            text += " " + additionalText;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // BigTextStyle lets the longer text with the amount expand instead of being cut to one
        // line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentTitle(context.getResources().getString(R.string.app_drink_name));
        builder.setContentText(text);
        builder.setChannelId(channelId);
        // Lollipop and later need a flat small icon tinted by setColor, so the launcher icon is
        // used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setColor(Color.argb(255, 206, 61, 244));
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }

        builder.setAutoCancel(true);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("NOTIFICATION_EXTRA", true);
        // Request code 0 and flags 0 mean every notification reuses one PendingIntent to
        // MainActivity. The extra tells the activity it was opened from the reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        builder.setContentIntent(contentIntent);


        NotificationSettings ns = AppSettings.getNotificationSettings(context);
        // These defaults affect only pre-O devices. From O on, the channel's settings decide sound
        // and lights. Vibration-only mode keeps lights but no sound; the vibration itself comes
        // from setVibrate below.
        if (ns.onlyVibration) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        } else {

            switch (ns.sound) {
                case STANDARD:
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                    break;
                case WATER:
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                    builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water));
                    break;
            }
        }

        builder.setVibrate(VIBRATION_PATTERN);
        return builder.build();
    }


    /**
     * The request code is the type, so all intents of one type share a single PendingIntent slot.
     * FLAG_UPDATE_CURRENT then replaces the stored extras, such as the notification id, rather
     * than creating a second alarm target.
     */
    public static PendingIntent createPublisherIntent(int type, int notificationId, Context context) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_TYPE, type);
        return PendingIntent.getBroadcast (context, type, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * now is in minutes since the epoch, while start, end and the result are in milliseconds. Each
     * comparison divides by MINUTE_IN_MILLIS first. interval must be above zero, or the loop below
     * never ends.
     */
    public static Long computeNextAlarmTime(long now, long start, long end, int interval) {

        long endMinutes = end / DateUtils.MINUTE_IN_MILLIS;

        // The window crosses midnight. Before today's end, the window began yesterday; after it,
        // the window ends tomorrow. Example: 22:00–06:00 at 23:10 moves end to tomorrow 06:00.
        if (end < start) {
            if (now <= endMinutes) {
                start -= DateUtils.DAY_IN_MILLIS;
            } else {
                end += DateUtils.DAY_IN_MILLIS;
            }
        }

        long originalStart = start;

        // Steps from the window start by whole intervals until the first slot strictly after now.
        // Example: start 08:00, interval 90, now 10:00 gives 09:30, then 11:00.
        while (start / DateUtils.MINUTE_IN_MILLIS <= now) {
            start += interval * DateUtils.MINUTE_IN_MILLIS;
        }

        // The next slot falls past the window end. Example: 08:00–20:45, interval 90, now 20:10
        // steps to 21:30. End 20:45 is still ahead, so 20:45 is returned. At 20:50 the end has
        // passed, so tomorrow 08:00 is returned.
        if (end < start) {
            if (end / DateUtils.MINUTE_IN_MILLIS <= now) {
                return originalStart + DateUtils.DAY_IN_MILLIS;
            } else {
                return end;
            }
        } else {
            return start;
        }

    }

    public static Long nextAlarmTime(NotificationSettings ns) {
        return nextAlarmTime(ns, null);
    }

    public static Long nextAlarmTime(NotificationSettings ns, Integer interval) {
        return nextAlarmTime(ns, Calendar.getInstance(), interval);
    }

    /**
     * Sets the hour and minute fields on cal, so the caller's Calendar is changed. start and end
     * are built on cal's own date. A non-null interval replaces the stored interval for this
     * calculation only and is not saved.
     */
    public static Long nextAlarmTime(NotificationSettings ns, Calendar cal, Integer interval) {

        long now = cal.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS;

        cal.set(Calendar.HOUR_OF_DAY, ns.startHours);
        cal.set(Calendar.MINUTE, ns.startMinutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, ns.endHours);
        cal.set(Calendar.MINUTE, ns.endMinutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long end = cal.getTimeInMillis();

        return computeNextAlarmTime(now, start, end, interval == null ? ns.intervalMinutes : interval);
    }

    /**
     * Logs and tracks the current Do Not Disturb filter by constant name. An unmatched value is
     * reported with an empty name.
     */
    public static void logInterruptionFilter(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int filter = getInterruptionFilter(context);

            String filterName = "";
            switch (filter) {
                case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                    filterName = "INTERRUPTION_FILTER_ALARMS";
                    break;
                case NotificationManager.INTERRUPTION_FILTER_ALL:
                    filterName = "INTERRUPTION_FILTER_ALL";
                    break;
                case NotificationManager.INTERRUPTION_FILTER_NONE:
                    filterName = "INTERRUPTION_FILTER_NONE";
                    break;
                case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                    filterName = "INTERRUPTION_FILTER_PRIORITY";
                    break;
                case NotificationManager.INTERRUPTION_FILTER_UNKNOWN:
                    filterName = "INTERRUPTION_FILTER_UNKNOWN";
                    break;
            }

            Log.i("EC_NOTIF_HELPER", "Notification FILTER: " + filterName);
            App.getInstance().trackEvent("EC_NOTIF_HELPER", "checkDoNotDisturbMode_" + filterName);
        }

    }

    /**
     * Sets a single alarm for the next reminder. It does nothing while reminders are disabled.
     * ensureChannel runs first so a channel exists by the time the alarm posts.
     */
    public static void scheduleAlarm(Context context, Integer interval) {
        NotificationSettings ns = AppSettings.getNotificationSettings(context);
        if (!ns.enabled) {
            return;
        }

        ensureChannel(context);

        Log.i("EC_NOTIF_HELPER", "scheduleNotification: "
                + ns.startHours + ":" + ns.startMinutes + " - "
                + ns.endHours + ":" + ns.endMinutes +
                "(" + ns.intervalMinutes + ")");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Long next = nextAlarmTime(ns, interval);

        if (next != null) {
            PendingIntent publisherIntent = NotificationHelper.createPublisherIntent(1, AppSettings.getNotificationId(context), context);

            // On Marshmallow and later, setExactAndAllowWhileIdle lets the alarm fire at the exact
            // time even in Doze. Older versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("EC_NOTIF_HELPER", "alarmManager.setAndAllowWhileIdle");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, publisherIntent);
            } else {
                Log.i("EC_NOTIF_HELPER", "alarmManager.set");
                alarmManager.set(AlarmManager.RTC_WAKEUP, next, publisherIntent);
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(next);
            Log.i("EC_NOTIF_HELPER", "next scheduled for: " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE));
        }
    }

    /**
     * A null startHours or endHours leaves that bound unchanged. startMinutes and endMinutes are
     * applied only together with their hours. Settings are saved and the alarm rescheduled only
     * when reminders were off or a given value differs, so repeated calls with the same values do
     * nothing.
     */
    public static void updateSchedule(Context context, Integer startHours, Integer startMinutes, Integer endHours, Integer endMinutes, Integer interval) {
        NotificationSettings ns = AppSettings.getNotificationSettings(context);
        if (!ns.enabled
                || (startHours != null && (ns.startHours != startHours || ns.startMinutes != startMinutes))
                || (endHours != null && (ns.endHours != endHours || ns.endMinutes != endMinutes))
                || (interval != null && ns.intervalMinutes != interval)) {

            ns.enabled = true;

            if (startHours != null) {
                ns.startHours = startHours;
                ns.startMinutes = startMinutes;
            }
            if (endHours != null) {
                ns.endHours = endHours;
                ns.endMinutes = endMinutes;
            }
            if (interval != null) {
                ns.intervalMinutes = interval;
            }

            AppSettings.saveNotificationSettings(context, ns);

            rescheduleAlarm(context);


            logInterruptionFilter(context);
            App.getInstance().trackEvent("EC_NOTIF_HELPER", "areNotificationsEnabled_" + NotificationPublisher.isNotificationsEnabled(context));

        }
    }

    /**
     * Returns -1 below API 23, where the interruption filter does not exist.
     */
    public static int getInterruptionFilter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return -1;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If api level minimum 23
        return nm.getCurrentInterruptionFilter();
    }

    public static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel nc = nm.getNotificationChannel(AppSettings.getNotificationChannelId(context));
        if (nc == null) {
            createChannel(context);
        }
    }

    /**
     * Apps cannot change a channel's sound after it is created. The current channel is therefore
     * deleted and a new one is made under the next id from AppSettings, built from the current
     * settings.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String name = context.getString(R.string.notificationSound);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationSettings ns = AppSettings.getNotificationSettings(context);

        nm.deleteNotificationChannel(AppSettings.getNotificationChannelId(context));
        final String id = AppSettings.nextNotificationChannelId(context);

        NotificationChannel channel = new NotificationChannel(id, name, importance);

        // Vibration-only mode clears the channel sound. STANDARD keeps the channel's default
        // sound. WATER plays the bundled raw sound with alarm usage.
        if (ns.onlyVibration) {
            channel.enableLights(true);
            channel.setSound(null, null);
        } else {
            switch (ns.sound) {
                case STANDARD:
                    break;
                case WATER:
                    Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.water);
                    channel.setSound(
                            sound,
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .build()
                    );
                    break;
            }
        }
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableVibration(true);
        channel.setVibrationPattern(VIBRATION_PATTERN);
        // Asks the channel to bypass Do Not Disturb; the system applies this only when the user
        // grants that access.
        channel.setBypassDnd(true);
        nm.createNotificationChannel(channel);
    }

    public static void rescheduleAlarm(Context context) {
        scheduleAlarm(context, null);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted with this tag and id 1, if one is showing.
        notificationManager.cancel("NOTIFICATION_TAG", 1);
    }

    public static void cancelAlarm(Context context) {
        // PendingIntent matching ignores extras, so request code 1 finds the alarm set by
        // scheduleAlarm whatever notification id it carries. Cancelling the PendingIntent as well
        // drops the stored one.
        PendingIntent publisherIntent = NotificationHelper.createPublisherIntent(1, 1, context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(publisherIntent);
        publisherIntent.cancel();
    }

    public static void cancelAll(Context context) {
        cancelAlarm(context);
        cancelNotification(context);
    }

    /**
     * Explains that notifications are blocked and offers to open the app settings. Only the
     * positive button acts; the dialog can't be dismissed without choosing a button.
     */
    public static void showNotificationSettingsDialog(final Context context) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        NotificationPublisher.openAppSettings(context);
                        break;
                }
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(context.getString(R.string.notificationNotAllowed));
        dialog.setPositiveButton(context.getString(R.string.goToAppSettings), listener);
        dialog.setNegativeButton(context.getString(R.string.cancel), listener);
        dialog.setCancelable(false);
        dialog.show();
    }

}
