package net.zenrifen.drink_reminder.db;

public enum Metric {
    METRIC(1),
    IMPERIAL_US(2),
    IMPERIAL_UK(3);

    private final int id;

    Metric(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
