package net.zenrifen.drink_reminder.db.entries;

/**
 * Stores settings for notifications
 * <p/>
 * Status of a day of week implemented as follows:
 * <p/>
 * =          1     2     3     4     5     6     7
 * Calendar: SUN | MON | TUE | WED | THU | FRI | SAT |
 * Array:        0     1     2     3     4     5     6
 */

public class NotificationSettings {
    public boolean enabled;
    public boolean onlyVibration;
    public NotificationSound sound;
    public Integer startHours;
    public Integer startMinutes;
    public Integer endHours;
    public Integer endMinutes;
    public Integer intervalMinutes;
    public boolean[] daysEnabled = {true, true, true, true, true, true, true};
}
