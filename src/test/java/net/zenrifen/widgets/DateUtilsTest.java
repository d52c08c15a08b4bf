/*
 * Plain JUnit checks of DateUtils' calendar comparisons: same day, today, recent, and same or
 * current year. Fixed dates probe the exact boundaries, while relative dates are built from the
 * current clock so the checks hold whenever they run.
 */
package net.zenrifen.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0 and each date is exact
     * to the minute.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    /**
     * Set to noon first, and the day shift keeps that hour, so the result sits mid-day.
     */
    private static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    @Test
    public void sameDay() {
        assertTrue(DateUtils.isSameDayOf(date(2024, Calendar.MARCH, 5, 0, 0), date(2024, Calendar.MARCH, 5, 23, 59)));
        // One minute apart, across midnight.
        assertFalse(DateUtils.isSameDayOf(date(2024, Calendar.MARCH, 5, 23, 59), date(2024, Calendar.MARCH, 6, 0, 0)));
        // Same month, day and time, but a different year.
        assertFalse(DateUtils.isSameDayOf(date(2023, Calendar.MARCH, 5, 12, 0), date(2024, Calendar.MARCH, 5, 12, 0)));
    }

    @Test
    public void todayAndRecent() {
        assertTrue(DateUtils.isToday(new Date()));
        assertFalse(DateUtils.isToday(daysFromNow(-1)));
        assertFalse(DateUtils.isToday(daysFromNow(1)));

        // Six days back is recent and seven is not, so the boundary lies between them.
        assertTrue(DateUtils.isRecent(daysFromNow(-6)));
        assertFalse(DateUtils.isRecent(daysFromNow(-7)));
    }

    @Test
    public void sameYear() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

        assertTrue(DateUtils.isSameYear(new Date()));
        assertFalse(DateUtils.isSameYear(lastYear.getTime()));
        assertTrue(DateUtils.isCurrentYear(new Date()));
        assertFalse(DateUtils.isCurrentYear(lastYear.getTime()));
    }
}
