/*
 * Builds a tour slide where the user turns drink reminders on or off and picks the active
 * weekdays, start and end time, interval and reminder sound. createView inflates the layout once,
 * looks up the widgets, fills the sound chooser and binds listeners; later calls return the cached
 * view. Each user action writes through AppSettings or NotificationHelper and then calls
 * updateViews, which re-reads the stored NotificationSettings and repaints the controls from them,
 * so stored settings, not widget state, decide what is shown. Time and interval pickers change one
 * value at a time through scheduleAlarm, which reschedules and confirms with a toast.
 */
package net.zenrifen.drink_reminder.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSettings;
import net.zenrifen.drink_reminder.db.entries.NotificationSound;
import net.zenrifen.drink_reminder.dialog.ChoiceItem;
import net.zenrifen.drink_reminder.dialog.IntervalPickerDialog;
import net.zenrifen.drink_reminder.format.IntervalFormat;
import net.zenrifen.drink_reminder.notifications.NotificationHelper;
import net.zenrifen.drink_reminder.widgets.ChooseBox;
import net.zenrifen.drink_reminder.widgets.ChooseListener;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.MediaUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

/**
 * Serves as a TourSlide through createView and is itself the click listener for the start, end,
 * interval and sound-preview buttons.
 */
public class NotificationSettingsSlide implements View.OnClickListener, TourSlide {

    /**
     * The seven weekday boxes share one listener set in bindListeners, and updateViews fills them
     * from daysEnabled, where index 0 is Sunday and 6 is Saturday.
     */
    private CircleCheckBox fridayCheckBox;
    private CircleCheckBox saturdayCheckBox;
    private CircleCheckBox sundayCheckBox;
    private CircleCheckBox mondayCheckBox;
    private CircleCheckBox tuesdayCheckBox;
    private CircleCheckBox wednesdayCheckBox;
    private CircleCheckBox thursdayCheckBox;

    /**
     * Inflated once and reused; once it is non-null, every widget field and listener has already
     * been set up.
     */
    private View view;
    private RoundCheckBox enabledCheckBox;
    private RoundButton startButton;
    private RoundButton endButton;
    private RoundButton intervalButton;
    private CircleButton soundButton;
    private ChooseBox soundChooser;

    /**
     * Replaced on every createView call, so later settings reads, dialogs and toasts use the most
     * recently passed context.
     */
    private Context context;

    /**
     * Dereferences every widget field, so it may only run after createView has looked them up;
     * createView calls it once, right after inflating.
     */
    private void bindListeners() {
        enabledCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View view, boolean checkedState) {
                // A check turns reminders on: the box is cleared first, then resetSchedule
                // schedules with no explicit values, and updateViews sets the box from the stored
                // enabled flag. An uncheck goes to disableNotifications.
                if (checkedState) {
                    enabledCheckBox.setChecked(false);
                    resetSchedule();
                } else {
                    disableNotifications();
                }
            }
        });

        soundButton.setOnClickListener(this);
        // Fires before a choice is committed and only previews the sound; nothing is saved here.
        soundChooser.setOnPreChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View view, ChoiceItem choice) {
                // These literal keys must match the keys createView builds from
                // NotificationSound.getValue(); any other key plays nothing.
                switch (choice.key) {
                    case "0":
                        playSound(NotificationSound.STANDARD);
                        break;
                    case "1":
                        playSound(NotificationSound.WATER);
                        break;
                    case "2":
                        playSound(NotificationSound.VIBRATION);
                        break;
                }
            }
        });
        // Runs when a choice is committed and stores it, then repaints.
        soundChooser.setOnChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View view, ChoiceItem choice) {
                switch (choice.key) {
                    case "0":
                        AppSettings.setNotificationOnlyVibration(context, false);
                        AppSettings.setNotificationSound(context, NotificationSound.STANDARD);
                        break;
                    case "1":
                        AppSettings.setNotificationOnlyVibration(context, false);
                        AppSettings.setNotificationSound(context, NotificationSound.WATER);
                        break;
                    // Only the vibration flag is set and the stored sound is left as it was;
                    // playCurrentSound and updateViews both give onlyVibration precedence over
                    // that sound.
                    case "2":
                        AppSettings.setNotificationOnlyVibration(context, true);
                        break;
                }

                // Repaints without a toast, since only the sound label and selection change.
                refreshViews();
            }
        });

        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        intervalButton.setOnClickListener(this);

        // Re-checks a day box when the settings reject the change
        OnCheckedChangeListener onCheckedListener = new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View sender, boolean checkedState) {
                // The sender is matched against each day field in turn. A false return from
                // setNotificationDay is always answered by forcing that box back to checked, so a
                // refused change is treated as an uncheck.
                if (mondayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.MONDAY, checkedState)) {
                        mondayCheckBox.setCheckedState(true, false);
                    }
                } else if (tuesdayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.TUESDAY, checkedState)) {
                        tuesdayCheckBox.setCheckedState(true, false);
                    }
                } else if (wednesdayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.WEDNESDAY, checkedState)) {
                        wednesdayCheckBox.setCheckedState(true, false);
                    }
                } else if (thursdayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.THURSDAY, checkedState)) {
                        thursdayCheckBox.setCheckedState(true, false);
                    }
                } else if (fridayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.FRIDAY, checkedState)) {
                        fridayCheckBox.setCheckedState(true, false);
                    }
                } else if (saturdayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.SATURDAY, checkedState)) {
                        saturdayCheckBox.setCheckedState(true, false);
                    }
                } else if (sundayCheckBox.equals(sender)) {
                    if (!AppSettings.setNotificationDay(context, Calendar.SUNDAY, checkedState)) {
                        sundayCheckBox.setCheckedState(true, false);
                    }
                }
            }
        };

        mondayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        tuesdayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        wednesdayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        thursdayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        fridayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        saturdayCheckBox.setOnCheckedChangeListener(onCheckedListener);
        sundayCheckBox.setOnCheckedChangeListener(onCheckedListener);
    }

    /**
     * Callers pass only the value the user just picked and null for the rest; all five go to
     * NotificationHelper.updateSchedule as given, then the slide is repainted with a confirmation
     * toast.
     */
    private void scheduleAlarm(Integer startHours, Integer startMinutes, Integer endHours,
                               Integer endMinutes, Integer interval) {
        NotificationHelper.updateSchedule(context, startHours, startMinutes,
                endHours, endMinutes, interval);

        updateViews(true);
    }

    /**
     * Gives a one-off preview of a sound without touching the stored settings.
     */
    private void playSound(NotificationSound sound) {
        switch (sound) {
            case WATER:
                MediaUtils.playResource(context, R.raw.water);
                break;
            case STANDARD:
                // Catches any exception from ringtone lookup or playback, so a failed preview only
                // prints a stack trace.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VIBRATION:
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A repeat index of -1 plays the vibration pattern once instead of looping it.
                v.vibrate(NotificationHelper.VIBRATION_PATTERN, -1);
                break;
        }
    }

    /**
     * Repaints all controls from freshly read settings; showMessage adds a toast describing the
     * new schedule or the disabled state.
     */
    private void updateViews(boolean showMessage) {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);

        // Sets the master box from the stored enabled flag.
        enabledCheckBox.setCheckedState(settings.enabled, false);

        // onlyVibration wins over the stored sound; a sound other than WATER or STANDARD leaves
        // the chooser's text and selection unchanged.
        if (!settings.onlyVibration) {

            switch (settings.sound) {
                case WATER:
                    soundChooser.setText(context.getString(R.string.water_sound));
                    soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.WATER.getValue()));
                    break;
                case STANDARD:
                    soundChooser.setText(context.getString(R.string.standard_sound));
                    soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.STANDARD.getValue()));
                    break;
            }

        } else {
            soundChooser.setText(context.getString(R.string.onlyVibration));
            soundChooser.setSelectedValue(new ChoiceItem("" + NotificationSound.VIBRATION.getValue()));
        }

        // When reminders are disabled the day boxes are not updated and keep their last state.
        if (settings.enabled) {
            String startTime = DateUtils.formatTimeOfDay(context, settings.startHours, settings.startMinutes);
            String endTime = DateUtils.formatTimeOfDay(context, settings.endHours, settings.endMinutes);
            startButton.setText(startTime);
            endButton.setText(endTime);
            intervalButton.setText(IntervalFormat.intervalLabelFromMinutes(context, settings.intervalMinutes));

            if (showMessage) {
                // Joins the short names of enabled days with ", ". With daysEnabled true only at
                // indices 0 and 1, the loop adds the Sunday name, then ", ", then the Monday name,
                // so the list always starts with Sunday.
                String daysString = "";
                for (int index = 0; index < 7; ++index) {
                    if (settings.daysEnabled[index]) {
                        if (daysString.length() > 0) daysString += ", ";

                        // index + 1 lines up with the Calendar constants, SUNDAY = 1 through
                        // SATURDAY = 7, so index 0 maps to SUNDAY and index 6 to SATURDAY.
                        switch (index + 1) {
                            case Calendar.MONDAY:
                                daysString += context.getResources().getString(R.string.mondayShort);
                                break;
                            case Calendar.TUESDAY:
                                daysString += context.getResources().getString(R.string.tuesdayShort);
                                break;
                            case Calendar.WEDNESDAY:
                                daysString += context.getResources().getString(R.string.wednesdayShort);
                                break;
                            case Calendar.THURSDAY:
                                daysString += context.getResources().getString(R.string.thursdayShort);
                                break;
                            case Calendar.FRIDAY:
                                daysString += context.getResources().getString(R.string.fridayShort);
                                break;
                            case Calendar.SATURDAY:
                                daysString += context.getResources().getString(R.string.saturdayShort);
                                break;
                            case Calendar.SUNDAY:
                                daysString += context.getResources().getString(R.string.sundayShort);
                                break;
                        }
                    }
                }

                // The range joins the already formatted start and end times, so the toast follows
                // the same 12 or 24 hour style as the buttons.
                String timeLabel = startTime + " - " + endTime;
                Utils.showToast(context.getString(R.string.notificationWasSetup, timeLabel, daysString), context);
            }

            // Same indexing as the loop above: Monday reads index 1 and Sunday reads index 0.
            mondayCheckBox.setChecked(settings.daysEnabled[1]);
            tuesdayCheckBox.setChecked(settings.daysEnabled[2]);
            wednesdayCheckBox.setChecked(settings.daysEnabled[3]);
            thursdayCheckBox.setChecked(settings.daysEnabled[4]);
            fridayCheckBox.setChecked(settings.daysEnabled[5]);
            saturdayCheckBox.setChecked(settings.daysEnabled[6]);
            sundayCheckBox.setChecked(settings.daysEnabled[0]);
        } else {


            // Placeholders show that no schedule is active.
            intervalButton.setText("-- : --");
            startButton.setText("-- : --");
            endButton.setText("-- : --");
            if (showMessage)
                Utils.showToast(context.getString(R.string.notificationWasDisabled), context);
        }
    }

    /**
     * Plays what the user would actually get: vibration when onlyVibration is set, otherwise the
     * stored sound.
     */
    private void playCurrentSound() {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);

        NotificationSound soundToPlay = settings.onlyVibration ? NotificationSound.VIBRATION : settings.sound;
        playSound(soundToPlay);
    }

    /**
     * Does nothing when reminders are already off: no cancel, no save, no repaint and no toast.
     */
    private void disableAlarm(boolean showMessage) {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);

        if (settings.enabled) {
            NotificationHelper.cancelAlarm(context);

            // Only the enabled flag is cleared; the other fields are saved back unchanged.
            settings.enabled = false;
            AppSettings.saveNotificationSettings(context, settings);
            updateViews(showMessage);
        }
    }

    private void refreshViews() {
        updateViews(false);
    }

    /**
     * Opens at the stored start time, using a 24-hour clock when the device is set to one; only
     * the new start is passed on.
     */
    private void showStartPicker() {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);

        new TimePickerDialog(
                context,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        scheduleAlarm(hourOfDay, minute, null, null, null);
                    }
                },
                settings.startHours,
                settings.startMinutes,
                DateFormat.is24HourFormat(context)).show();
    }

    /**
     * Opens at the stored end time, using the device's 12 or 24 hour setting; only the new end is
     * passed on.
     */
    private void showEndPicker() {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);

        new TimePickerDialog(
                context,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        scheduleAlarm(null, null, hourOfDay, minute, null);
                    }
                },
                settings.endHours,
                settings.endMinutes,
                DateFormat.is24HourFormat(context)).show();
    }

    /**
     * Starts from the stored interval in minutes; only the new interval is passed on.
     */
    private void showIntervalPicker() {
        NotificationSettings settings = AppSettings.getNotificationSettings(context);


        new IntervalPickerDialog(settings.intervalMinutes, context, new IntervalPickerDialog.IntervalSelectedListener() {
            @Override
            public void onIntervalSelected(int minutes) {
                scheduleAlarm(null, null, null, null, minutes);
            }
        }).show();

    }

    /**
     * All-null arguments reschedule without changing any value the user has picked.
     */
    private void resetSchedule() {
        scheduleAlarm(null, null, null, null, null);
    }

    /**
     * Disables with a toast, unlike the silent refreshViews path.
     */
    private void disableNotifications() {
        disableAlarm(true);
    }

    /**
     * The first call builds the view; later calls only swap in the new context and return the
     * cached view.
     */
    @Override
    public View createView(Context context) {
        this.context = context;

        if (this.view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the caller attaches the returned view itself.
            this.view = inflater.inflate(R.layout.tour_guide_slide_notification, null);

            enabledCheckBox = (RoundCheckBox) this.view.findViewById(R.id.notificationCheckBox);

            mondayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationMonday);
            tuesdayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationTuesday);
            wednesdayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationWednesday);
            thursdayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationThursday);
            fridayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationFriday);
            saturdayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationSaturday);
            sundayCheckBox = (CircleCheckBox) this.view.findViewById(R.id.notificationSunday);

            startButton = (RoundButton) this.view.findViewById(R.id.timeStartButton);
            endButton = (RoundButton) this.view.findViewById(R.id.timeEndButton);
            intervalButton = (RoundButton) this.view.findViewById(R.id.timeIntervalButton);

            soundButton = (CircleButton) this.view.findViewById(R.id.playNotificationSoundButton);
            soundChooser = (ChooseBox) this.view.findViewById(R.id.notificationSoundChooser);
            soundChooser.setTitle(this.context.getString(R.string.notificationSound));
            List<ChoiceItem> notificationSounds = new ArrayList<>();
            // Items follow the enum's declaration order, each keyed by its getValue() as a string,
            // the same form the chooser listeners switch on and updateViews selects by.
            for (NotificationSound sound : NotificationSound.values()) {
                ChoiceItem item = new ChoiceItem("" + sound.getValue(), this.context.getString(sound.getLabelResId()), "");
                notificationSounds.add(item);
            }
            soundChooser.setValues(notificationSounds);

            // Listeners are bound before the first repaint, and that repaint shows no toast.
            bindListeners();
            refreshViews();

        }

        return this.view;
    }

    /**
     * Dispatches by identity of the clicked view; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(startButton)) {
            showStartPicker();
        } else if (view.equals(endButton)) {
            showEndPicker();
        } else if (view.equals(intervalButton)) {
            showIntervalPicker();
        } else if (view.equals(soundButton)) {
            playCurrentSound();
        }
    }
}
