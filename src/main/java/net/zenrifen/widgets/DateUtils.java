package net.zenrifen.widgets;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels in the device's 12/24-hour setting and calendar day rules.
 */
public class DateUtils {

    /**
     * @return the time of day of the date, e.g. "14:05" or "2:05 PM"
     */
    public static String formatTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Today's date with the given time; hours is 0-23. The seconds stay as they are now, and the
     * time format does not show them.
     */
    public static String formatTime(Context context, int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return formatTime(context, calendar.getTime());
    }

    public static String formatTimeOfDay(Context context, int hours, int minutes) {
        return formatTime(context, hours, minutes);
    }

    /**
     * @return time and day of the timestamp, e.g. "14:05 12 Mar" or "02:05 PM 12 Mar"
     */
    public static String formatTimeMillis(Context context, long millis) {
        // In 12-hour mode "hh" pads the hour, so 2 PM reads "02:05 PM", unlike formatTime's "2:05
        // PM".
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm dd MMM" : "hh:mm a dd MMM";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isSameDayOf(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Both calendars use the default time zone, so the day boundary is the device's local
        // midnight.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isSameDayOf(date, new Date());
    }

    /**
     * @return true if the date is within the last seven days (today included), so its weekday name is unique
     */
    public static boolean isRecent(Date date) {
        // Local midnight six days back: today plus the six days before it make seven. Future dates
        // count as recent too.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.set(Calendar.HOUR_OF_DAY, 0);
        weekAgo.set(Calendar.MINUTE, 0);
        weekAgo.set(Calendar.SECOND, 0);
        weekAgo.set(Calendar.MILLISECOND, 0);
        weekAgo.add(Calendar.DAY_OF_YEAR, -6);
        return !date.before(weekAgo.getTime());
    }

    public static boolean isSameYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isCurrentYear(Date date) {
        return isSameYear(date);
    }
}
