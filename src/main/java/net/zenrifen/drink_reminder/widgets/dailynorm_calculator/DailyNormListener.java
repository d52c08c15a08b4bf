/*
 * Single-method callback handed the new daily norm as an int.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

public interface DailyNormListener {
    void onDailyNormChanged(int dailyNorm);
}
