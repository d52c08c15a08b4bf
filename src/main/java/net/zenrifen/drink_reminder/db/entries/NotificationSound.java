/*
 * Maps each notification sound option to a stored integer and a string resource for its label;
 * fromValue turns a stored integer back into the matching constant.
 */
package net.zenrifen.drink_reminder.db.entries;

import net.zenrifen.drink_reminder.R;

public enum NotificationSound {
    STANDARD(0, R.string.standard_sound),
    WATER(1, R.string.water_sound),
    VIBRATION(2, R.string.onlyVibration);

    private final int value;

    private final int labelResId;

    private NotificationSound(int value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }

    public int getValue() {
        return this.value;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public static NotificationSound fromValue(int value) {
        for (NotificationSound ns : NotificationSound.values()) {
            if (ns.getValue() == value) return ns;
        }
        // An integer no constant holds, such as 7, falls back to STANDARD rather than failing.
        return NotificationSound.STANDARD;
    }


}
