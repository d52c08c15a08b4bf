/*
 * Unit systems with the integer ids that the cursor adapter compares against.
 */
package net.zenrifen.drink_reminder.db;

public enum Metric {
    METRIC(1),
    IMPERIAL_UK(2),
    IMPERIAL_US(3);

    private final int id;

    Metric(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
