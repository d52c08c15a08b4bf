/*
 * Tests reminder scheduling and the alarm receiver under Robolectric. nextAlarmTime is checked
 * directly against fixed clock times on 10 March, once with a daytime window and once with a
 * window that wraps past midnight. The receiver test saves settings built around the real current
 * time, records drinks, calls NotificationPublisher.onReceive directly, and then reads the posted
 * notifications and the next alarm through Robolectric shadows.
 */
package net.zenrifen.drink_reminder.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zenrifen.drink_reminder.TestHost;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends TestHost {

    /**
     * Enabled settings with the standard sound; start and end are hours and minutes of the day,
     * and the interval is in minutes.
     */
    private static NotificationSettings window(int startH, int startM, int endH, int endM, int interval) {
        NotificationSettings ns = new NotificationSettings();
        ns.enabled = true;
        ns.sound = NotificationSound.STANDARD;
        ns.startHours = startH;
        ns.startMinutes = startM;
        ns.endHours = endH;
        ns.endMinutes = endM;
        ns.intervalMinutes = interval;
        return ns;
    }

    /**
     * Milliseconds are cleared because set() leaves them from the current clock, and expected and
     * computed times are compared exactly as longs.
     */
    private static Calendar today(int h, int m) {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 10, h, m, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static long next(NotificationSettings ns, int h, int m) {
        return NotificationHelper.nextAlarmTime(ns, today(h, m), null);
    }

    @Test
    public void nextReminderTimeBeforeInsideAndAfterTheWindow() {
        NotificationSettings day = window(9, 0, 19, 0, 45);
        // Before the window opens, the first reminder is at its start.
        assertEquals(today(9, 0).getTimeInMillis(), next(day, 7, 0));
        // Slots run 9:00, 9:45, 10:30 at 45 minutes apart, so after 10:10 the next one is 10:30.
        assertEquals(today(10, 30).getTimeInMillis(), next(day, 10, 10));
        // 18:45 has passed and the next slot, 19:30, lies past the end, so the end time 19:00 is
        // expected.
        assertEquals(today(19, 0).getTimeInMillis(), next(day, 18, 50));
        Calendar tomorrow = today(9, 0);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Once the window has closed, the next reminder is its start on the following day.
        assertEquals(tomorrow.getTimeInMillis(), next(day, 20, 0));

        // 22:00 to 06:00 crosses midnight.
        NotificationSettings night = window(22, 0, 6, 0, 60);
        Calendar midnight = today(0, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        // Hourly slots run 22:00, 23:00, 00:00, so after 23:10 the next one is midnight starting
        // 11 March.
        assertEquals(midnight.getTimeInMillis(), next(night, 23, 10));
        // 3:10 lies inside the window that opened at 22:00 the night before; hourly slots lead to
        // 4:00 the same day.
        assertEquals(today(4, 0).getTimeInMillis(), next(night, 3, 10));
    }

    /** A reminder window of ten hours whose middle is now, whatever the time of day. */
    private void enableWindowAroundNow() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A full day is added before the modulo so that times before 5:00 don't go negative: at
        // 02:00 (120 min), start is (120 - 300 + 1440) % 1440 = 1260, i.e. 21:00, and end is 420,
        // i.e. 07:00.
        int start = (minutes - 300 + 24 * 60) % (24 * 60);
        int end = (minutes + 300) % (24 * 60);
        AppSettings.saveNotificationSettings(context, window(start / 60, start % 60, end / 60, end % 60, 45));
    }

    /**
     * Runs the receiver synchronously with notification id 1; the shadow lists every notification
     * still active, which is why the test cancels all of them before its second call.
     */
    private List<Notification> receive() {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 1);
        new NotificationPublisher().onReceive(context, intent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void receiverRemindsOfTheAmountDueUntilTheNormIsReached() {
        enableWindowAroundNow();
        // Stamped now, so the drink falls inside the window and on today.
        drink(new Date(), DefaultDrinkType.WATER, 250);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // half the window has passed: half of 2500 ml is due, 250 ml drunk
        List<Notification> shown = receive();
        assertEquals(1, shown.size());
        String text = String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        // Half of 2500 is 1250, less the 250 drunk, gives 1000; the spaces keep a number such as
        // 10000 from matching.
        assertTrue(text, text.contains(" 1000 "));
        assertTrue("the standard sound, also where there are no channels", (shown.get(0).defaults & Notification.DEFAULT_SOUND) != 0);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());

        // once the norm is reached it stays silent, but the next alarm is set
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // 250 + 2250 = 2500, the whole norm for the day.
        drink(new Date(), DefaultDrinkType.WATER, 2250);
        assertEquals(0, receive().size());
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }
}
