/*
 * Shows how much water the user should have drunk by now. The daily target is spread evenly over
 * today's active window, which is the reminder window when reminders are on for today and 9:00 to
 * 18:00 otherwise. The expected share minus today's total is shown in the user's unit. Reaching
 * the target shows a congratulation instead, and refresh re-runs update with the remembered
 * context and views.
 */
package net.zenrifen.drink_reminder.widgets.status;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.WeightUtils;

public class StatusPresenter {

    private TextView normText;
    private TextView detailText;
    private StatusViews views;
    private Context context;

    private void bindViews(StatusViews views) {
        normText = views.getNormText();
        detailText = views.getDetailText();
    }

    public void refresh() {
        if (context != null) {
            update(context, this.views, false);
        }
    }

    public void update(Context context, StatusViews views, boolean mustBind) {
        this.context = context;
        this.views = views;

        DrinkDatabase drinkDatabase = DrinkDatabase.getInstance(context);

        if (mustBind) {
            bindViews(views);
        }

        int startHours = 9;
        int startMinutes = 0;
        int endHours = 18;
        int endMinutes = 0;

        //local time
        Calendar c = Calendar.getInstance();
        int weekday = c.get(Calendar.DAY_OF_WEEK);

        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);

        int metric = AppSettings.getMetrics(context);

        NotificationSettings s = AppSettings.getNotificationSettings(context);

        if (s.enabled && s.daysEnabled[weekday - 1]) {
            startHours = s.startHours;
            startMinutes = s.startMinutes;
            endHours = s.endHours;
            endMinutes = s.endMinutes;
        }


        long todayTotal = drinkDatabase.getTotalForDate(c.getTime());
        int dailyNorm = AppSettings.getTargetDailyNorm(context);

        // This is checked before the window, so the message shows at any time of day once the
        // target is met.
        if (todayTotal >= dailyNorm) {
            normText.setVisibility(View.VISIBLE);
            normText.setText(context.getString(R.string.you_reach_daily_norm));
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(context.getString(R.string.keep_it_up));
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            return;
        }

        int wStartInMin = startHours * 60 + startMinutes;
        int wEndInMin = endHours * 60 + endMinutes;
        int wTotalInMin = wEndInMin - wStartInMin;
        int wCurrentInMin = h * 60 + m;

        int currentInMin = wCurrentInMin - wStartInMin;

        // A window that crosses midnight, such as 22:00 to 6:00, gets 24 h added: the total is 360
        // − 1320 + 1440 = 480 min, and at 1:00 currentInMin is 60 − 1320 + 1440 = 180, a progress
        // of 0.375.
        if (startHours * 60 + startMinutes > endHours * 60 + endMinutes) {
            if (currentInMin < 0) currentInMin += 24 * 60;
            wTotalInMin += 24 * 60;
        }

        // Nothing is shown before the window starts. After it ends, progress is capped at 1, so
        // the full target is expected.
        if (currentInMin < 0) {
            normText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            return;
        }

        float currentProgress =  currentInMin * 1f / (wTotalInMin * 1f);
        if (currentProgress > 1) currentProgress = 1;

        // Example: a target of 2000, a progress of 0.5 and 600 already drunk leave 400. With
        // metric 1, a value of 437 rounds to 450.
        float leftForToday = dailyNorm * currentProgress - todayTotal;

        // Amounts under 30, including a user ahead of schedule, show no amount.
        if (leftForToday >= 30) {

            // round to whole steps of the chosen unit
            if (metric == 1) {
                leftForToday = Math.round(leftForToday / 50f) * 50;
            } else if (metric == 2) {
                leftForToday = Math.round(WeightUtils.mlToUkOz(leftForToday) / 2f) * 2;
            } else if (metric == 3) {
                leftForToday = Math.round(WeightUtils.mlToUsOz(leftForToday) / 2f) * 2;
            }

            normText.setVisibility(View.VISIBLE);
            normText.setText(context.getString(R.string.you_have_to_drink));

            // Resets the text size that the target-reached branch enlarges to 30 dip.
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            detailText.setVisibility(View.VISIBLE);
            detailText.setText((int) leftForToday + " " + AppText.unitLabel(this.context, metric));

        } else {
            if (todayTotal == 0) {
                normText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
            } else {
                normText.setVisibility(View.VISIBLE);
                normText.setText(context.getString(R.string.have_to_be_drunk_done));
                detailText.setVisibility(View.GONE);
            }
        }
    }

    public void update(Context context, StatusSource source) {
        update(context, (StatusViews) source, true);
    }
}
