/*
 * Static helpers that turn millilitre amounts, unit codes and dates into display strings through
 * string resources and the shared widget utilities, plus small UI actions: an OK-only dialog, a
 * feedback email and a rating prompt. Unit codes are 1 for millilitres, 2 for UK ounces and 3 for
 * US ounces; formatAmount converts the value first and then appends the label from unitLabel.
 */
package net.zenrifen.drink_reminder.format;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import java.util.Date;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.WeightUtils;

public class AppText {
  public static int roundUpToHundred(int val) {
    // Rounds up to the next multiple of 100: 250 gives 2.5, ceil 3, so 300; 300 stays 300; -150
    // gives ceil(-1.5) = -1, so -100.
    return ((int)Math.ceil((double)val/100))*100;
  }

  public static String appVersionLabel(Context ctx) {
    String ver = Utils.getAppVersionName(ctx);

    return String.format(ctx.getResources().getString(R.string.app_ver), ver);
  }

  public static String unitLabel(Context ctx, int metric) {
    String result = "";

    // Codes 2 and 3 share one ounce label; any other code leaves the result as an empty string.
    switch (metric) {
      case 1:
        result = ctx.getResources().getString(R.string.mlMetric);
        break;
      case 2:
      case 3:
        result = ctx.getResources().getString(R.string.oZMetric);
        break;
    }

    return result;
  }

  public static String formatAmount(Context ctx, int metric, long amountInMl) {
    long val;
    // An unknown code passes the millilitre value through unchanged and gets the empty label, so
    // 500 becomes "500 " with a trailing space.
    if (metric == 2) {
      val = WeightUtils.mlToUkOz(amountInMl);
    } else if (metric == 3) {
      val = WeightUtils.mlToUsOz(amountInMl);
    } else {
      val = amountInMl;
    }

    return val + " " + unitLabel(ctx, metric);
  }

  public static String formatTime(Context ctx, Date date) {
    return DateUtils.formatTime(ctx, date);
  }

  public static String formatDayLabel(Context ctx, Date day, boolean abbrMonthName) {
    String textDay;

    String additional = "";
    if (DateUtils.isToday(day)) {
      textDay = ctx.getString(R.string.today);
    } else {
      // The weekday suffix is added only to recent days other than today.
      if (DateUtils.isRecent(day)) {
        additional = " (" + Table.weekdayFormat.format(day) + ")";
      }

      // abbrMonthName picks the abbreviated or full-month formatter; dates from another year use
      // the medium or long date formatter instead.
      if (DateUtils.isSameYear(day)) {

        textDay = abbrMonthName ? Table.dayMonthAltFormat.format(day) + additional :
          Table.dayFullMonthFormat.format(day) + additional;
      } else {
        textDay = abbrMonthName ? Table.mediumDateFormat.format(day) + additional :
          Table.longDateFormat.format(day) + additional;
      }
    }

    return textDay;
  }

  public static void showMessage(Context ctx, String text) {
    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

    // The null listener makes OK simply dismiss the dialog; because it is not cancelable, back or
    // an outside tap will not close it.
    alert.setMessage(text).setPositiveButton(ctx.getString(R.string.ok), null).setCancelable(false).show();
  }

  /**
   * Formats a day label using the full month name.
   */
  public static String formatDayLong(Context context, Date day) {
    return formatDayLabel(context, day, false);
  }

  public static void sendFeedbackEmail(Context context) {
    try {
      // The subject carries the version label and the SDK level; with no email app installed, the
      // exception is caught and a toast is shown instead.
      Utils.sendEmail(context.getString(R.string.wdTrackerFeedbackEmailSubject)
        + " " + appVersionLabel(context) + " (" + Build.VERSION.SDK_INT + ")",
        context.getString(R.string.sendEmail), context);
    } catch (ActivityNotFoundException anfe) {
      Utils.showToast(context.getResources().getString(R.string.no_email_client), context);
    }
  }

  public static void rateApp(Context context) {
    Utils.rateApp(context);
    // The app is marked as rated as soon as the store page is launched, whether or not the user
    // actually rates it.
    AppSettings.setAppRated(context, true);
  }
}
