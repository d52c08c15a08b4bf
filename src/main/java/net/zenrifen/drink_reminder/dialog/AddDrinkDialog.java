/*
 * Shows a modal form for adding a new drink entry or for editing or deleting an existing one, with
 * a row of drink-type check boxes, a volume picker in the user's unit, and date and time buttons.
 * The constructor inflates the layout and builds the dialog once. Each show(entry) then runs
 * populateForm, which rebuilds the type row from listener.getDrinkTypes() and loads the entry's
 * date and amount into the calendar field and the picker. While the dialog is open, the type group
 * listener updates selectedType and the picker dialogs update calendar. Apply and a confirmed
 * remove both call readEntryFromForm, which writes those values back into the same entry object
 * before it goes to onSave or onDelete.
 */
package net.zenrifen.drink_reminder.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.db.entries.DrinkTypeEntry;
import net.zenrifen.drink_reminder.format.AppText;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.simonvt.numberpicker.NumberPicker;

public class AddDrinkDialog implements View.OnClickListener {
    private final DrinkDialogListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    private final LinearLayout typesContainer;
    private final HorizontalScrollView typesScroll;
    private final CircleButton helpButton;
    private final RoundButton dateButton;
    private final RoundButton timeButton;
    private final TextView titleView;
    private final RoundButton applyButton;
    private final CircleButton cancelButton;
    private final CircleButton removeButton;
    private final NumberPicker volumePicker;
    private final TextView metricLabel;
    /**
     * Refilled from the listener on every populateDrinkTypes call.
     */
    private List<DrinkTypeEntry> drinkTypes;
    /**
     * Entry being shown; readEntryFromForm changes this object in place and passes it back, so an
     * entry handed to show is itself modified.
     */
    private DrinkEntry entry;
    /**
     * Assigned only by the type group listener in setupListeners, from the tag of the box that
     * changed.
     */
    private DrinkTypeEntry selectedType;
    private CircleCheckBox selectedBox;
    /**
     * Picker index times volumeStep gives the shown amount: 10 in millilitre mode, 1 in ounce
     * mode.
     */
    private int volumeStep = 1;
    /**
     * Unit code read once from AppSettings.getMetrics in setupVolumePicker: 1 is millilitres,
     * while 2 and 3 are the two ounce variants converted through WeightUtils.
     */
    private int metricUnit;
    /**
     * Working date and time of the form: filled from the entry on show, changed by the picker
     * dialogs, and copied into the entry on apply or delete.
     */
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog;
    private CheckBoxGroup typeGroup = new CheckBoxGroup<>();

    public AddDrinkDialog(Context context, final DrinkDialogListener listener) {
        this.context = context;
        this.listener = listener;

        typeGroup.setAllowEmpty(true);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.add_drink_dialog, null);
        typesContainer = (LinearLayout) dialogView.findViewById(R.id.drinkTypesContainer);
        metricLabel = (TextView) dialogView.findViewById(R.id.metricLabel);
        dateButton = (RoundButton) dialogView.findViewById(R.id.dateButton);
        timeButton = (RoundButton) dialogView.findViewById(R.id.timeButton);
        titleView = (TextView) dialogView.findViewById(R.id.drinkDetailsTitle);
        applyButton = (RoundButton) dialogView.findViewById(R.id.applyDrinkDetails);
        cancelButton = (CircleButton) dialogView.findViewById(R.id.cancelButton);
        removeButton = (CircleButton) dialogView.findViewById(R.id.removeButton);
        typesScroll = (HorizontalScrollView) dialogView.findViewById(R.id.typesScroll);
        helpButton = (CircleButton) dialogView.findViewById(R.id.helpButton);
        volumePicker = (NumberPicker) dialogView.findViewById(R.id.volumePicker);

        // disable editing of the volume field
        volumePicker.setFocusable(false);
        Utils.showFormattedValue((EditText) volumePicker.findViewById(R.id.np__numberpicker_input));

        // create the dialog
        com.dialog.builder.DialogBuilder.init(context);
        com.dialog.builder.DialogBuilder.setView(dialogView);
        dialog = com.dialog.builder.DialogBuilder.create();
        // Outside touches and cancel requests do not close it; it closes through the buttons or
        // the key listener.
        dialog.setCancelable(false);

        // stretch the dialog window to the full width
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        // Must run after the dialog is created, since it attaches the key listener to it.
        setupListeners();
        // The unit is read only here, so a changed unit setting applies only to dialogs
        // constructed afterwards.
        setupVolumePicker();
    }

    private String formatDate(Date date) {
        return AppText.formatDayLabel(context, date, true);
    }

    private String formatTime(Date date) {
        return AppText.formatTime(context, date);
    }

    /**
     * Copies the given entry's date into calendar and refreshes both button labels.
     */
    private void applyEntryDate(DrinkEntry entry) {
        calendar.setTime(entry.getDate());
        updateDateTimeButtons();
    }

    /**
     * Rebuilds the type row with one inflated box per type from the listener. Each box is
     * registered in typeGroup and tagged with its DrinkTypeEntry so the group listener can recover
     * it, and the box whose id equals the entry's drink type id is remembered in selectedBox.
     */
    private void populateDrinkTypes() {
        TypedValue tv = new TypedValue();
        // The theme attribute holds the name of a color resource, which is then looked up by name
        // to get the tint for the built-in icons.
        context.getTheme().resolveAttribute(R.attr.icon_tint_name, tv, true);
        int colorId = context.getResources().getIdentifier(tv.string.toString(), "color", context.getPackageName());
        ColorStateList tint = AppCompatResources.getColorStateList(context, colorId);

        // remove all views from container
        typesContainer.removeAllViews();

        // clear already registered group
        typeGroup.clear();

        // fetch available drink types
        drinkTypes = listener.getDrinkTypes();

        // Reset so that a box from an earlier show is not taken as the selection.
        selectedBox = null;
        LinearLayout parentBox = null;

        for (DrinkTypeEntry dtEntry : drinkTypes) {
            // prepare beverage button
            if (dtEntry.getHydrationKf() < 0) {
                // A negative hydration coefficient gets the danger-styled layout.
                parentBox = (LinearLayout) inflater.inflate(R.layout.circle_danger_check_box, typesContainer, false);
            } else {
                parentBox = (LinearLayout) inflater.inflate(R.layout.circle_check_box, typesContainer, false);
            }
            final CircleCheckBox typeBox = (CircleCheckBox) parentBox.findViewById(R.id.beverage_icon);
            final TextView typeLabel = (TextView) parentBox.findViewById(R.id.beverage_caption);
            typeGroup.add(typeBox);

            if (entry.getDrinkTypeId() == dtEntry.getId()) {
                selectedBox = typeBox;
            }

            if (dtEntry.getName() != null) { // custom user drink
                typeBox.setTitle(dtEntry.getName());
            } else {
                // Built-in types carry no name, so their label and icon come from the
                // DefaultDrinkType constant named by getNameRef; valueOf throws for a name that
                // matches no constant.
                DefaultDrinkType defaultDrinkType = DefaultDrinkType.valueOf(dtEntry.getNameRef());
                typeLabel.setText(context.getResources().getString(defaultDrinkType.getNameResId()));
                typeBox.setImageResource(defaultDrinkType.getIconResId());

                // apply theme specific tint
                Drawable wrappedDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(typeBox.getDrawable());
                android.support.v4.graphics.drawable.DrawableCompat.setTintList(wrappedDrawable, tint);
                typeBox.setImageDrawable(wrappedDrawable);
            }

            // add drink type to UI
            typeBox.setTag(dtEntry);
            typesContainer.addView(parentBox);
        }

        // select current drink type
        selectedBox.setChecked(true);

        // Delayed by 700 ms so that the row has been laid out and getLeft of the selected box's
        // parent gives a real position; the scroll stops 10 dp to the left of it to leave a
        // margin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // scroll to the selected element
                if (typesScroll != null && selectedBox != null) {
                    typesScroll.smoothScrollTo(((LinearLayout) selectedBox.getParent()).getLeft() - Utils.dpToPx(10), 0);
                }
            }
        }, 700);
    }

    private void showDrinkTypesGuide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(R.layout.drink_types_guide_in_container)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Writes the form into entry: the selected type id, the picker index times volumeStep
     * converted to millilitres, and the calendar time. For example, in millilitre mode index 25
     * gives 25 * 10 = 250 ml, while in unit 2 index 8 gives 8 ounces, which pass through
     * WeightUtils.ukOzToMl.
     */
    private DrinkEntry readEntryFromForm() {
        entry.setDrinkTypeId(selectedType.getId());
        int metricValue = volumePicker.getValue() * volumeStep;
        if (metricUnit != 1) {
            if (metricUnit == 2) {
                metricValue = WeightUtils.ukOzToMl(metricValue);
            } else if (metricUnit == 3) {
                metricValue = WeightUtils.usOzToMl(metricValue);
            }
        }
        entry.setAmount(metricValue);

        entry.setDate(calendar.getTime());
        return entry;
    }

    /**
     * Sets the step, range and unit label for the stored unit. Millilitres use indices 1 to 500
     * with step 10, so 10 to 5000 ml, and both ounce units use 1 to 200 with step 1. Any other
     * code leaves volumeStep at 1 and the picker's range and label unchanged.
     */
    private void setupVolumePicker() {
        metricUnit = AppSettings.getMetrics(context);
        switch (metricUnit) {
            case 1:
                volumeStep = 10;
                volumePicker.setMinValue(1);
                volumePicker.setMaxValue(500);
                metricLabel.setText(context.getResources().getString(R.string.mlMetric));
                break;
            case 2:
            case 3:
                volumeStep = 1;
                volumePicker.setMinValue(1);
                volumePicker.setMaxValue(200);
                metricLabel.setText(context.getResources().getString(R.string.oZMetric));
                break;
        }

        // Shows the amount rather than the index, so index 25 displays as 250 in millilitre mode.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.getDefault(), "%d", i * volumeStep);
            }
        };
        volumePicker.setFormatter(formatter);
    }

    private void setupListeners() {
        typeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean checked) {
                // The tag is the DrinkTypeEntry set in populateDrinkTypes; it is assigned on
                // uncheck as well as on check.
                selectedType = (DrinkTypeEntry) v.getTag();
            }
        });

        // All six buttons share onClick, which tells them apart by the clicked view.
        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // dismiss the dialog on any key press
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                arg0.dismiss();
                return true;
            }
        });
    }

    private void updateDateTimeButtons() {
        dateButton.setText(formatDate(calendar.getTime()));
        timeButton.setText(formatTime(calendar.getTime()));
    }

    /**
     * Called from show before the dialog appears; populateDrinkTypes runs first so that
     * selectedBox is set, and then the id decides between add and update mode.
     */
    private void populateForm() {
        // prepare drink types
        populateDrinkTypes();

        // A null id marks an entry not yet stored: add labels, no remove button, and the date
        // taken from a freshly created DrinkEntry instead of the passed one.
        if (entry.getId() == null) {
            titleView.setText(context.getString(R.string.addDrinkDialogTitle));
            applyButton.setText(context.getString(R.string.addNewDrinkButton));
            removeButton.setVisibility(View.GONE);
            applyEntryDate(new DrinkEntry());
        } else {
            titleView.setText(context.getString(R.string.updateDrinkDialogTitle));
            applyButton.setText(context.getString(R.string.updateDrinkButton));
            removeButton.setVisibility(View.VISIBLE);
            applyEntryDate(entry);
        }

        // Converts the stored millilitres back to a picker index with integer division, so 255 ml
        // in millilitre mode becomes index 25 and is saved back as 250 ml.
        int metricValue = (int) entry.getAmount();
        if (metricUnit == 1) {
            metricValue = metricValue / volumeStep;
        } else if (metricUnit == 2) {
            metricValue = WeightUtils.mlToUkOz(metricValue) / volumeStep;

        } else if (metricUnit == 3) {
            metricValue = WeightUtils.mlToUsOz(metricValue) / volumeStep;
        }
        volumePicker.setValue(metricValue);
    }

    public void hide() {
        dialog.hide();
    }

    /**
     * Binds the entry, or a new one, and opens the dialog. A null argument becomes an unsaved
     * water entry with amount 200, which the millilitre picker shows as index 20.
     */
    public void show(DrinkEntry entry) {
        this.entry = entry;
        if (this.entry == null) {
            this.entry = new DrinkEntry(null, DefaultDrinkType.WATER.getId(), 200l);
        }
        populateForm();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing the clicked view with the stored views through
        // equals.
        if (helpButton.equals(v)) {
            showDrinkTypesGuide();
        } else if (cancelButton.equals(v)) {
            dialog.dismiss();
        } else if (dateButton.equals(v)) {
            final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The month is zero-based in both DatePicker and Calendar, so it passes
                    // through unchanged; the time of day is kept.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    updateDateTimeButtons();
                }
            };

            new DatePickerDialog(context, datePickerListener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (timeButton.equals(v)) {
            final TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    // Seconds are zeroed so the stored time matches the minute shown; milliseconds
                    // are left as they were.
                    calendar.set(Calendar.SECOND, 0);
                    updateDateTimeButtons();
                }
            };

            // Uses 24-hour mode when the device's time format setting asks for it.
            new TimePickerDialog(context, timePickerListener, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();

        } else if (removeButton.equals(v)) {
            // Shared by both buttons; only the positive one acts, and the negative one just closes
            // the confirmation.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            // The form is read first, so the deleted entry carries any unsaved
                            // edits; then the main dialog closes.
                            AddDrinkDialog.this.listener.onDelete(readEntryFromForm());
                            AddDrinkDialog.this.dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.askDeleteEntry))
                    .setPositiveButton(context.getString(R.string.yesDeleteEntry), listener)
                    .setNegativeButton(context.getString(R.string.noDeleteEntry), listener)
                    .setCancelable(false)
                    .show();

        } else if (applyButton.equals(v)) {
            // onSave receives the same entry object, now holding the form values.
            listener.onSave(readEntryFromForm());
            dialog.dismiss();
        }
    }

    /**
     * Callbacks supplied by the owner: getDrinkTypes is called on every show, onSave on apply, and
     * onDelete after a confirmed remove.
     */
    public interface DrinkDialogListener {

        List<DrinkTypeEntry> getDrinkTypes();

        void onSave(DrinkEntry updatedEntry);

        void onDelete(DrinkEntry deletedEntry);
    }
}
