/*
 * Enumerates KG and LBS, each tagged with an int code, 1 and 2.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

public enum WeightMetric {
    KG(1),
    LBS(2);

    private final int code;

    WeightMetric(int code) {
        this.code = code;
    }
}
