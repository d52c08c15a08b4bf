/*
 * Formats a millilitre amount in the unit code read from AppSettings on each call, converting to
 * UK or US ounces where needed.
 */
package net.zenrifen.drink_reminder.format;

import android.content.Context;
import android.content.res.Resources;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.WeightUtils;

public class VolumeFormat {

  public static String formatVolume(Context context, long mlAmount) {
    Resources res = context.getResources();

    long amountInGlobalMetric;
    String unit;
    int metric = AppSettings.getMetrics(context);
    
    // Unlike AppText.formatAmount, any code other than 2 or 3 falls back to millilitres and the
    // millilitre label.
    if (metric == 2) {
      amountInGlobalMetric = WeightUtils.mlToUkOz(mlAmount);
      unit = res.getString(R.string.oZMetric);    		
    } else if (metric == 3) {
      amountInGlobalMetric = WeightUtils.mlToUsOz(mlAmount);     
      unit = res.getString(R.string.oZMetric);
    } else {
      amountInGlobalMetric = mlAmount;
      unit = res.getString(R.string.mlMetric);
    }

    return amountInGlobalMetric + " " + unit;
  }
}
