/*
 * Fills a reminder status area in one of three ways. It shows the time of the next reminder, or
 * the weekday and start time of the next enabled day, or an empty icon when neither applies, plus
 * a pulsing alarm icon when notifications are reported disabled. update binds the views when
 * asked, remembers the context and views, and reads NotificationSettings. refresh repeats update
 * with the remembered context and views and does nothing before a first update.
 */
package net.zenrifen.drink_reminder.widgets.status;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.notifications.NotificationPublisher;
import net.zenrifen.widgets.DateUtils;

public class ReminderPresenter {

    private TextView statusText;
    private ImageView bellIcon;
    private ImageView emptyIcon;
    private ImageView alarmIcon;
    private final Animation pulseAnimation;

    private Context context;
    private ReminderViews views;

    public ReminderPresenter(Animation pulseAnimation) {
        this.pulseAnimation = pulseAnimation;
    }

    /**
     * Maps a Calendar weekday constant to its short name. Any other value gives an empty string.
     */
    private String dayName(int weekday) {
        String weekDayStr = "";
        switch (weekday) {
            case (Calendar.SUNDAY):
                weekDayStr = context.getResources().getString(R.string.sundayShort);
                break;

            case (Calendar.MONDAY):
                weekDayStr = context.getResources().getString(R.string.mondayShort);
                break;

            case (Calendar.TUESDAY):
                weekDayStr = context.getResources().getString(R.string.tuesdayShort);
                break;

            case (Calendar.WEDNESDAY):
                weekDayStr = context.getResources().getString(R.string.wednesdayShort);
                break;

            case (Calendar.THURSDAY):
                weekDayStr = context.getResources().getString(R.string.thursdayShort);
                break;

            case (Calendar.FRIDAY):
                weekDayStr = context.getResources().getString(R.string.fridayShort);
                break;

            case (Calendar.SATURDAY):
                weekDayStr = context.getResources().getString(R.string.saturdayShort);
                break;
        }
        return weekDayStr;
    }

    private void bindViews(ReminderViews views) {
        statusText = views.getStatusText();
        bellIcon = views.getBellIcon();
        emptyIcon = views.getEmptyIcon();
        alarmIcon = views.getAlarmIcon();
    }

    public void refresh() {
        if (context != null) {
            update(context, this.views, false);
        }
    }

    /**
     * mustBind must be true on the first call, because only bindViews sets the view fields.
     */
    public void update(Context context, ReminderViews views, boolean mustBind) {
        this.context = context;
        this.views = views;
        if (mustBind) {
            bindViews(views);
        }

        NotificationSettings notificationSettings = AppSettings.getNotificationSettings(context);

        if (notificationSettings.enabled) {

            //weekday starts from 1
            int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            statusText.setVisibility(View.VISIBLE);
            bellIcon.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            alarmIcon.setVisibility(View.GONE);
            alarmIcon.setAnimation(null);

            // This check is independent of the schedule: the alarm icon pulses whenever
            // NotificationPublisher reports notifications disabled.
            if (!NotificationPublisher.isNotificationsEnabled(context)) {
                alarmIcon.setVisibility(View.VISIBLE);
                alarmIcon.setAnimation(pulseAnimation);
            }

            // daysEnabled is indexed from Sunday at 0, because DAY_OF_WEEK runs from SUNDAY = 1.
            if (!notificationSettings.daysEnabled[weekday - 1]) {
                boolean found = false;

                // Checks the following six days, wrapping Saturday to Sunday. For example, with
                // only Sunday enabled and today Friday (6), weekday goes to 7, then wraps to 1,
                // and Sunday's short name is shown with the start time.
                for (int i = 1; i < 7; i++) {
                    if (++weekday > Calendar.SATURDAY) {
                        weekday = Calendar.SUNDAY;
                    }

                    if (notificationSettings.daysEnabled[weekday - 1]) {
                        String time = dayName(weekday) + " "
                                + DateUtils.formatTimeOfDay(context, notificationSettings.startHours, notificationSettings.startMinutes);
                        statusText.setText(time);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    statusText.setVisibility(View.GONE);
                    bellIcon.setVisibility(View.GONE);
                    emptyIcon.setVisibility(View.VISIBLE);
                }

                // Returns here so the empty state at the end is not applied over the day that was
                // found.
                return;
            } else {
                Long nextTime = NotificationHelper.nextAlarmTime(notificationSettings);

                // A null next time falls through to the empty state below, as do disabled
                // notifications.
                if (nextTime != null) {
                    String dateText = DateUtils.formatTimeMillis(context, nextTime);
                    statusText.setText(dateText);

                    return;
                }
            }
        }

        statusText.setVisibility(View.GONE);
        bellIcon.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.VISIBLE);
        alarmIcon.setVisibility(View.GONE);
    }

    public void update(Context context, StatusSource source) {
        // source must be a ReminderViews because it is cast, and views are always bound on this
        // path.
        update(context, (ReminderViews) source, true);
    }
}
