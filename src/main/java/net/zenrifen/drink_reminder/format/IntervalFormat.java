/*
 * Maps the ten interval choices, indices 0–9, to minutes (15, 30, 45, 60, 90, 120, 150, 180, 210,
 * 240) and to localized labels, and maps minutes back to an index. Input outside the table falls
 * back to the first entry, and intervalLabelFromMinutes chains minutesToIndex into intervalLabel.
 */
package net.zenrifen.drink_reminder.format;

import android.content.Context;

import net.zenrifen.drink_reminder.R;

/**
 * Logic for converting interval in minutes from index and two ways around.
 * minutes <--> index (0..9)
 */
public class IntervalFormat {

  public static int indexToMinutes(int index) {
    // Starts at 15 because the switch has no default, so an index outside 0–9 returns 15.
    int minutes = 15;

    switch (index) {
      case 0: minutes = 15; break;
      case 1: minutes = 30; break;
      case 2: minutes = 45; break;
      case 3: minutes = 60; break;
      case 4: minutes = 60 + 30; break;
      case 5: minutes = 120; break;
      case 6: minutes = 120 + 30; break;
      case 7: minutes = 180; break;
      case 8: minutes = 180 + 30; break;
      case 9: minutes = 240; break;
    }

    return minutes;
  }

  public static String intervalLabel(Context ctx, int intervalIndex) {
    String result = "";

    switch (intervalIndex) {
      case 0: result = ctx.getString(R.string.interval_15min); break;
      case 1: result = ctx.getString(R.string.interval_30min); break;
      case 2: result = ctx.getString(R.string.interval_45min); break;
      case 3: result = ctx.getString(R.string.interval_1h); break;
      case 4: result = ctx.getString(R.string.interval_1_5h); break;
      case 5: result = ctx.getString(R.string.interval_2h); break;
      case 6: result = ctx.getString(R.string.interval_2_5h); break;
      case 7: result = ctx.getString(R.string.interval_3h); break;
      case 8: result = ctx.getString(R.string.interval_3_5h); break;
      case 9: result = ctx.getString(R.string.interval_4h); break;
      // The default keeps the label in step with the 15-minute fallback of indexToMinutes.
      default: result = ctx.getString(R.string.interval_15min); break;
    }

    return result;
  }

  public static int minutesToIndex(int minutesInterval) {
    int index = 0;

    // Only exact table values match: 100, for example, is not rounded to 90 and falls to index 0.
    switch (minutesInterval) {
      case 15: index = 0; break;
      case 30: index = 1; break;
      case 45: index = 2; break;
      case 60: index = 3; break;
      case 90: index = 4; break;
      case 120: index = 5; break;
      case 150: index = 6; break;
      case 180: index = 7; break;
      case 210: index = 8; break;
      case 240: index = 9; break;
    }

    return index;
  }

  public static String intervalLabelFromMinutes(Context ctx, int minutes) {
    // Any unlisted minute count, such as 100, therefore shows the 15-minute label.
    return intervalLabel(ctx, minutesToIndex(minutes));
  }
}
