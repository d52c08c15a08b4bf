/*
 * Keeps the drink reminder's user settings as static helpers over the inherited UserPreferences
 * get, put and remove calls. Each value sits under a fixed string key, with a fallback used when
 * the key is absent. Daily-norm reads combine three things: the stored norm (fallback 2500), a
 * rounding step chosen by the USER_METRICS id, and +500 extras for hot and fitness days. Those
 * extras count only on the day their timestamp was set. Notification settings are read into one
 * NotificationSettings object cached in a static field, and each setter here that writes a value
 * held in that object nulls the cache so the next load reads preferences again.
 */
package net.zenrifen.drink_reminder.db;

import android.content.Context;
import android.util.Log;

import java.util.Date;

import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSound;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Activity;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Climate;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Sex;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.WeightMetric;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.preferences.UserPreferences;

public class AppSettings extends UserPreferences {


    /**
     * Fallback for getWeight when no WEIGHT is stored; it is static and not final, so code in this
     * package can change the fallback at run time.
     */
    static int defaultWeight = 155;

    /**
     * Shared by loadNotificationSettings and the notification setters, where null means the next
     * load must read from preferences; because the same object is handed out, a caller that
     * mutates the returned settings changes the cached copy too.
     */
    private static NotificationSettings cachedNotificationSettings;

    public static boolean isFitnessDay(final Context context) {
        return isSetToday(context, "FITNESS_DAY");

    }

    private static boolean isSetToday(final Context context, String property) {
        // A stored 0 is the "not set" marker written by clearTimestamp, and it is also the
        // fallback when the key was never written.
        long time = getLong(context, property, 0);
        if (time == 0) return false;
        Date today = new Date();
        Date setDate = new Date(time);
        // The flag lapses on its own: a timestamp from an earlier day fails the same-day check, so
        // nothing has to clear it when the day changes.
        return DateUtils.isSameDayOf(today, setDate);
    }

    public static void setFitnessDayNow(final Context context) {
        setTimestampNow(context, "FITNESS_DAY");
    }

    public static void clearFitnessDay(final Context context) {
        clearTimestamp(context, "FITNESS_DAY");
    }

    public static boolean isHotDay(final Context context) {
        return isSetToday(context, "HOT_DAY");
    }

    public static void setHotDayNow(final Context context) {
        setTimestampNow(context, "HOT_DAY");
    }

    public static void clearHotDay(final Context context) {
        clearTimestamp(context, "HOT_DAY");
    }

    /**
     * Returns the daily norm raised by 500 ml on a hot day and by another 500 ml on a fitness day.
     * Else same as getBaseDailyNorm.
     */
    public static int getTargetDailyNorm(final Context context) {
        // Example: a base norm of 2500 on a day marked both hot and fitness gives 2500 + 500 + 500
        // = 3500; on the next day both checks fail and the result drops back to 2500.
        int targetDailyNorm = getBaseDailyNorm(context);
        if (isHotDay(context)) targetDailyNorm += 500;
        if (isFitnessDay(context)) targetDailyNorm += 500;
        return targetDailyNorm;
    }

    private static void setTimestampNow(final Context context, String property) {
        // Stores epoch milliseconds from the current clock, which isSetToday later compares
        // against today's date.
        putLong(context, property, new Date().getTime());
    }

    private static void clearTimestamp(final Context context, String property) {
        // Writes 0 rather than removing the key, which isSetToday treats the same as never set.
        putLong(context, property, 0);
    }

    public static void resetDailyNorm(final Context context) {
        // Once the key is removed, getAdjustedDailyNorm falls back to 2500.
        remove(context, "USER_DAILY_NORM");
    }

    /**
     * The goal line of the chart: the stored daily norm, without the hot-day and fitness-day extras.
     */
    public static int getDailyAim(final Context context) {
        return getBaseDailyNorm(context);
    }

    /**
     * Removes what the user entered: the daily norm, the calculator profile and today's hot/fitness day.
     */
    public static void clearUserData(final Context context) {
        // Theme, metric id, notification, ads and rating keys are left in place; only the norm,
        // the calculator inputs and the two day flags are reset.
        resetDailyNorm(context);
        remove(context, "WEIGHT");
        remove(context, "WEIGHT_METRIC");
        remove(context, "SEX");
        remove(context, "LOCTATION");
        remove(context, "PREGNANCY");
        remove(context, "ACTIVITY");
        remove(context, "CLIMATE");
        clearHotDay(context);
        clearFitnessDay(context);
    }

    public static int getWeight(final Context context) {
        return AppSettings.getInt(context, "WEIGHT", defaultWeight);
    }

    public static void setWeight(final Context context, int weight) {
        AppSettings.putInt(context, "WEIGHT", weight);
    }

    public static WeightMetric getWeightMetric(final Context context) {
        String userValue = AppSettings.getString(context, "WEIGHT_METRIC", WeightMetric.KG.name());
        // Enum.valueOf throws IllegalArgumentException if the stored text is not the name of a
        // WeightMetric constant; getSex, getActivity and getClimate read their enums the same way.
        return WeightMetric.valueOf(userValue);
    }

    public static Sex getSex(final Context context) {
        String userValue = AppSettings.getString(context, "SEX", Sex.MALE.name());
        return Sex.valueOf(userValue);
    }

    public static void setSex(final Context context, Sex sex) {
        // Choosing MALE also writes false to the lactation and pregnancy flags before the sex is
        // saved; any other value leaves those flags as they were.
        if (Sex.MALE.equals(sex)) {
            setLactation(context, false);
            setPregnancy(context, false);
        }
        AppSettings.putString(context, "SEX", sex.name());
    }

    public static boolean isLactation(final Context context) {
        return AppSettings.getBoolean(context, "LOCTATION", false);
    }

    public static void setLactation(final Context context, boolean lactating) {
        AppSettings.putBoolean(context, "LOCTATION", lactating);
    }

    public static Activity getActivity(final Context context) {
        String userValue = AppSettings.getString(context, "ACTIVITY", Activity.LITE.name());
        return Activity.valueOf(userValue);
    }

    public static void setActivity(final Context context, Activity activity) {
        AppSettings.putString(context, "ACTIVITY", activity.name());
    }

    public static Climate getClimate(final Context context) {
        String userValue = AppSettings.getString(context, "CLIMATE", Climate.NORMAL.name());
        return Climate.valueOf(userValue);
    }

    public static void setClimate(final Context context, Climate climate) {
        AppSettings.putString(context, "CLIMATE", climate.name());
    }

    public static void setWeightMetric(final Context context, WeightMetric weightMetric) {
        AppSettings.putString(context, "WEIGHT_METRIC", weightMetric.name());
    }

    public static boolean isPregnancy(final Context context) {
        return AppSettings.getBoolean(context, "PREGNANCY", false);
    }

    public static void setPregnancy(final Context context, boolean isPregnancy) {
        AppSettings.putBoolean(context, "PREGNANCY", isPregnancy);
    }

    public static int getBaseDailyNorm(Context context) {
        // The USER_METRICS id decides whether the stored norm is rounded before it is returned.
        int userMetrics = getMetrics(context);
        return AppSettings.getAdjustedDailyNorm(context, userMetrics);
    }

    private static int getAdjustedDailyNorm(Context c, int userMetrics) {
        // 2500 is returned when no norm has been stored, for example right after resetDailyNorm or
        // clearUserData.
        int value = AppSettings.getInt(c, "USER_DAILY_NORM", 2500);// default or calculated
        // Only metrics id 1 passes the value through AppText.roundUpToHundred; any other id
        // returns the stored number unchanged.
        switch (userMetrics) {
            case 1: {
                value = AppText.roundUpToHundred(value); // round to hundred

            }
        }

        return value;

    }

    public static int getMetrics(Context context) {
        // Fallback 1 means that, with no id stored, getAdjustedDailyNorm takes its rounding
        // branch.
        return AppSettings.getInt(context, "USER_METRICS", 1);
    }

    public static void setUserMetrics(final Context context, int metricId) {
        AppSettings.putInt(context, "USER_METRICS", metricId);
    }

    public static Theme getTheme(final Context context) {
        // The theme is stored by its numeric id and mapped back with Theme.fromId.
        int value = AppSettings.getInt(context, "USER_THEME", Theme.THEME_WATER.getId());
        return Theme.fromId(value);
    }

    public static void setTheme(final Context context, Theme theme) {
        AppSettings.putInt(context, "USER_THEME", theme.getId());
    }


    public static void setDailyNorm(final Context context, int dailyNorm) {
        Log.i("EC_UP", "dailyNorm: " + dailyNorm);
        AppSettings.putInt(context, "USER_DAILY_NORM", dailyNorm);
    }

    public static boolean isAdsRemoved(Context context) {
        return AppSettings.getBoolean(context, "ADS_IS_REMOVED", false);
    }

    public static void setAdsRemoved(Context context, boolean adsRemoved) {
        AppSettings.putBoolean(context, "ADS_IS_REMOVED", adsRemoved);
    }

    public static int getAppPreRated(Context context) {
        return AppSettings.getInt(context, "APP_PRE_RATED", 0);
    }

    public static void setAppPreRated(Context context, int preRating) {
        AppSettings.putInt(context, "APP_PRE_RATED", preRating);
    }

    public static boolean isAppRated(Context context) {
        return AppSettings.getBoolean(context, "APP_RATED", false);
    }

    public static boolean isAppRateDoNotRemind(Context context) {
        return AppSettings.getBoolean(context, "APP_RATE_DO_NOT_REMIND", false);
    }

    public static void setAppRated(Context context, boolean rated) {
        AppSettings.putBoolean(context, "APP_RATED", rated);
    }

    public static void setAppRateDoNotRemind(Context context, boolean yes) {
        AppSettings.putBoolean(context, "APP_RATE_DO_NOT_REMIND", yes);
    }

    public static void setAppRateLater(Context context, long time) {
        AppSettings.putLong(context, "APP_RATE_LATER", time);
    }

    public static long getAdsRemovingRemindLater(Context context) {
        return AppSettings.getLong(context, "ADS_REMOVING_REMIND_LATER", 0);
    }

    public static void setAdsRemovingRemindLater(Context context, long time) {
        AppSettings.putLong(context, "ADS_REMOVING_REMIND_LATER", time);
    }

    public static boolean isAdsRemovingDoNotRemind(Context context) {
        return AppSettings.getBoolean(context, "ADS_REMOVING_DO_NOT_REMIND", false);
    }

    public static void setAdsRemovingDoNotRemind(Context context, boolean yes) {
        AppSettings.putBoolean(context, "ADS_REMOVING_DO_NOT_REMIND", yes);
    }

    public static boolean isSoundState(final Context context) {
        // Unlike the other flags here, sound defaults to true when the key has never been written.
        return getBoolean(context, "SOUND_STATE", true);
    }

    public static void setSoundState(final Context context, boolean soundState) {
        AppSettings.putBoolean(context, "SOUND_STATE", soundState);
    }

    public static boolean isDatabaseSyncState(final Context context) {
        return getBoolean(context, "DATABASE_SYNC_STATE", false);
    }

    public static void setDatabaseSyncState(final Context context, boolean syncState) {
        AppSettings.putBoolean(context, "DATABASE_SYNC_STATE", syncState);
    }

    /**
     * True - if the user has completed the tour guide
     */
    public static boolean isTourGuideDone(Context context) {
        return AppSettings.getBoolean(context, "TOOUR_GUIDE_IS_DONE", false);
    }

    public static void setTourGuideDone(Context context, boolean isDone) {
        AppSettings.putBoolean(context, "TOOUR_GUIDE_IS_DONE", isDone);
    }

    public static int getNotificationId(final Context context) {
        // The context is not read; the id is always 1.
        return 1;
    }

    public static void resetGraph(Context ctx) {
        remove(ctx, "GRAPH_X_RANGE");
        // Clears GRAPH_STATE_MATRIX_0 through GRAPH_STATE_MATRIX_9; a key with a higher suffix
        // would stay.
        for (int i = 0; i < 10; i++) {
            remove(ctx, "GRAPH_STATE_MATRIX_" + i);
        }

    }

    public static void clearCachedData(Context ctx) {
        // Besides the graph keys, dropping the cached notification settings makes the next
        // getNotificationSettings call read preferences again.
        resetGraph(ctx);
        cachedNotificationSettings = null;
    }

    public static NotificationSettings getNotificationSettings(final Context context) {
        // Passing null for every default leaves the orDefault calls in loadNotificationSettings
        // with their fallbacks 9, 0, 19, 0 and 45.
        return loadNotificationSettings(context, null, null, null, null, null);
    }

    public static void saveNotificationSettings(final Context context, NotificationSettings settings) {
        putBoolean(context, "NOTIFICATION_IS_SET", settings.enabled);
        putBoolean(context, "NOTIFICATION_ONLY_VIBRATION", settings.onlyVibration);
        putInt(context, "NOTIFICATION_SOUND", settings.sound.getValue());
        // Each Integer field goes through orDefault with the same fallback
        // loadNotificationSettings uses, so a saved and reloaded object gets matching times.
        putInt(context, "NOTIFICATION_START_HOURS", orDefault(settings.startHours, 9));
        putInt(context, "NOTIFICATION_START_MINUTES", orDefault(settings.startMinutes, 0));
        putInt(context, "NOTIFICATION_END_HOURS", orDefault(settings.endHours, 19));
        putInt(context, "NOTIFICATION_END_MINUTES", orDefault(settings.endMinutes, 0));
        putInt(context, "NOTIFICATION_INTERVAL", orDefault(settings.intervalMinutes, 45));
        // settings.daysEnabled must hold at least 7 entries; index 0 is Sunday, per the table in
        // NotificationSettings.
        for (int i = 0; i < 7; i++) {
            putBoolean(context, "NOTIFICATION_DAYS_" + i, settings.daysEnabled[i]);
        }
        // The cache is cleared only after every key is written, so the next load sees all the new
        // values; createChannel runs after the values are stored.
        cachedNotificationSettings = null;
        NotificationHelper.createChannel(context);
    }

    public static NotificationSettings loadNotificationSettings(final Context context, Integer defStartHours, Integer defStartMinutes, Integer defEndHours, Integer defEndMinutes, Integer defInterval) {
        NotificationSettings ns;
        // The default arguments matter only on a cache miss; once an object is cached, later calls
        // get it back whatever defaults they pass.
        if (cachedNotificationSettings != null) {
            ns = cachedNotificationSettings;
        } else {
            ns = new NotificationSettings();
            ns.enabled = AppSettings.getBoolean(context, "NOTIFICATION_IS_SET", false);
            ns.onlyVibration = AppSettings.getBoolean(context, "NOTIFICATION_ONLY_VIBRATION", false);
            ns.sound = NotificationSound.fromValue(AppSettings.getInt(context, "NOTIFICATION_SOUND", 0));
            ns.startHours = AppSettings.getInt(context, "NOTIFICATION_START_HOURS", orDefault(defStartHours, 9));
            ns.startMinutes = AppSettings.getInt(context, "NOTIFICATION_START_MINUTES", orDefault(defStartMinutes, 0));
            ns.endHours = AppSettings.getInt(context, "NOTIFICATION_END_HOURS", orDefault(defEndHours, 19));
            ns.endMinutes = AppSettings.getInt(context, "NOTIFICATION_END_MINUTES", orDefault(defEndMinutes, 0));
            ns.intervalMinutes = AppSettings.getInt(context, "NOTIFICATION_INTERVAL", orDefault(defInterval, 45));
            for (int i = 0; i < 7; i++) {
                // The fallback for each day is the field's own initial value, true, so a day with
                // no stored key counts as enabled.
                ns.daysEnabled[i] = AppSettings.getBoolean(context, "NOTIFICATION_DAYS_" + i, ns.daysEnabled[i]);
            }
            cachedNotificationSettings = ns;
        }
        return ns;
    }

    public static void setNotificationOnlyVibration(final Context context, boolean newState) {
        putBoolean(context, "NOTIFICATION_ONLY_VIBRATION", newState);
        cachedNotificationSettings = null;
        // Sound and vibration changes also rerun NotificationHelper.createChannel, which
        // setNotificationDay does not do.
        NotificationHelper.createChannel(context);
    }

    public static void setNotificationSound(final Context context, NotificationSound newSound) {
        putInt(context, "NOTIFICATION_SOUND", newSound.getValue());
        cachedNotificationSettings = null;
        NotificationHelper.createChannel(context);
    }

    public static boolean setNotificationDay(Context context, int day, boolean newState) {
        // The day is 1-based as in the Calendar row of NotificationSettings, so day 1 (Sunday)
        // writes NOTIFICATION_DAYS_0 and day 7 writes NOTIFICATION_DAYS_6; the method always
        // returns true.
        putBoolean(context, "NOTIFICATION_DAYS_" + (day - 1), newState);
        cachedNotificationSettings = null;
        return true;
    }

    public static String getNotificationChannelId(final Context context) {
        // With no counter stored, the id is notification_channel_id_1.
        return "notification_channel_id_" + getLong(context, "NOTIFICATION_CHANNEL_ID", 1);
    }

    public static String nextNotificationChannelId(final Context context) {
        // Example: with the counter unset it is read as 1, stored as 2, and the method returns
        // notification_channel_id_2; getNotificationChannelId then returns the same string.
        long version = getLong(context, "NOTIFICATION_CHANNEL_ID", 1);
        version += 1;
        putLong(context, "NOTIFICATION_CHANNEL_ID", version);
        return "notification_channel_id_" + version;
    }


}
