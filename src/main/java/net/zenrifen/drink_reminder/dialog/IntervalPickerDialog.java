/*
 * Lets the user pick a reminder interval from a ten-entry wheel and reports the choice in minutes.
 * The constructor inflates the layout, sets up the picker, preselects the entry for the given
 * minutes and wires OK and Cancel to this dialog's own onClick. The picker works in indices 0 to
 * 9, and IntervalFormat turns an index into a label for display and into minutes when OK is
 * pressed.
 */
package net.zenrifen.drink_reminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.format.IntervalFormat;
import net.zenrifen.widgets.Utils;
import net.simonvt.numberpicker.NumberPicker;

public class IntervalPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private IntervalSelectedListener listener;
    private final NumberPicker picker;
    private final Context context;

    public interface IntervalSelectedListener {
        void onIntervalSelected(int minutes);
    }

    /**
     * A null intervalMinutes means no preselection, so the picker keeps whatever value it has
     * after setupPicker.
     */
    public IntervalPickerDialog(Integer intervalMinutes, Context context,
               IntervalSelectedListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.interval_picker_dialog, null);
        setView(view);

        picker = (NumberPicker) view.findViewById(R.id.intervalPicker);
        setupPicker();

        if (intervalMinutes != null) {
            // The index from minutesToIndex has to fall within the 0 to 9 range that setupPicker
            // sets.
            int sel = IntervalFormat.minutesToIndex(intervalMinutes);
            picker.setValue(sel);
        }

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    private void setupPicker() {
        picker.setFocusable(false);
        Utils.showFormattedValue((EditText) picker.findViewById(R.id.np__numberpicker_input));
        picker.setMinValue(0);
        picker.setMaxValue(9);
        // The formatter changes only what is shown, so getValue still returns the raw index and
        // not minutes.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return IntervalFormat.intervalLabel(context, value);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            cancel();
            break;
        case DialogInterface.BUTTON_POSITIVE:
            // With a null listener, OK closes the dialog without reporting anything.
            if (listener != null) {
                int sel = picker.getValue();
                // The index is turned back into minutes here, so callers never see index values.
                listener.onIntervalSelected(IntervalFormat.indexToMinutes(sel));
            }
            break;
        }
    }
}
