/*
 * A two-wheel picker for the daily drinking goal, with one wheel for the unit (ml, UK oz, US oz)
 * and one for the amount in that unit, while the stored goal is kept in millilitres. Unit codes 1
 * to 3 match unit-wheel positions 0 to 2. The constructor inflates the layout, configures both
 * wheels, and loadValues reads unit and goal from AppSettings. Turning the unit wheel saves the
 * unit and reloads both wheels. Turning the amount wheel converts the shown amount back to
 * millilitres and saves it.
 */
package net.zenrifen.drink_reminder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.WeightUtils;
import net.simonvt.numberpicker.NumberPicker;

public class DailyNormPicker extends LinearLayout {

    private final Context context;
    private NumberPicker aimPicker;
    private NumberPicker unitPicker;
    /**
     * Current unit code 1 to 3. It stays null until the first setUnit, which is how setUnit tells
     * the initial load from a real unit switch.
     */
    private Integer unit;

    /**
     * Used in ml mode, where the wheel counts hundreds: value 20 displays as 2000.
     */
    private static NumberPicker.Formatter hundredsFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value + "00";
        }
    };

    public DailyNormPicker(Context context) {
        this(context, null);
    }

    public DailyNormPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews();
    }

    /**
     * Converts a millilitre goal to the wheel's scale for the current unit and caps it at that
     * unit's maximum. For ml, 2000 becomes 20, and 6000 becomes 60, which is capped to 50. Ounce
     * values are rounded to whole ounces and capped at 200. Needs unit already set, because the
     * comparisons unbox it.
     */
    private void setAimValue(double value) {
        //convert
        if (unit == 1) {            // ml
            value = value / 100;
        } else if (unit == 2) {     // UK oz
            value = WeightUtils.mlToUkOz(value);
        } else if (unit == 3) {     // US oz
            value = WeightUtils.mlToUsOz(value);
        }

        // round to integer
        int newVal = (int) Math.round(value);

        // truncate to max value
        int maxVal;
        if (unit == 1) {
            maxVal = 50;
            if (newVal > maxVal) {
                newVal = maxVal;
            }
        } else if (unit == 2 || unit == 3) {
            maxVal = 200;
            if (newVal > maxVal) {
                newVal = maxVal;
            }
        }

        // set Picker
        aimPicker.setValue(newVal);
    }

    private void setUnit(int newUnit) {
        // Does nothing when the unit is unchanged, so reloading the same unit keeps the wheel's
        // range and value.
        if (unit == null || unit != newUnit) {
            int oldAim = 0;
            if (unit != null) {
                // Read before unit changes, so the wheel value is still read in the old unit and
                // carried over as millilitres.
                oldAim = getAimValue();
            }

            unitPicker.setValue(newUnit - 1);
            if (newUnit == 1) {
                aimPicker.setMaxValue(50);
                aimPicker.setFormatter(hundredsFormatter);
            } else if (newUnit == 2) {
                aimPicker.setMaxValue(200);
                aimPicker.setFormatter(null);
            } else if (newUnit == 3) {
                aimPicker.setMaxValue(200);
                aimPicker.setFormatter(null);
            }

            if (unit == null) {
                unit = newUnit;
            } else {
                unit = newUnit;
                // On a switch the old goal is re-expressed in the new unit; on the first load the
                // caller sets the goal itself.
                setAimValue(oldAim);
            }
        }
    }

    private void initViews() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.daily_norm_picker, this);

        aimPicker = (NumberPicker) findViewById(R.id.dailyNormPicker);
        unitPicker = (NumberPicker) findViewById(R.id.unitPicker);

        aimPicker.setMinValue(1);
        aimPicker.setFocusable(false);
        Utils.showFormattedValue((EditText) aimPicker.findViewById(R.id.np__numberpicker_input));
        Utils.showFormattedValue((EditText) unitPicker.findViewById(R.id.np__numberpicker_input));

        unitPicker.setValue(1);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(2);

        unitPicker.setFocusable(false);
        unitPicker.setWrapSelectorWheel(true);

        // Shows unit names instead of 0 to 2; any other index falls back to the ml label.
        unitPicker.setFormatter(new NumberPicker.Formatter() {
            String mlText = context.getResources().getString(R.string.mlMetric);
            String ozUkText = context.getResources().getString(R.string.oZUKMetric);
            String ozUsText = context.getResources().getString(R.string.oZUSMetric);

            @Override
            public String format(int index) {
                String text = null;
                switch (index) {
                    case 0:
                        text = mlText;
                        break;
                    case 1:
                        text = ozUkText;
                        break;
                    case 2:
                        text = ozUsText;
                        break;

                    default:
                        text = mlText;
                        break;
                }

                return text;
            }
        });

        loadValues();

        // Listeners are attached after loadValues has set both wheels, so the save handlers are
        // not registered during that first load.
        setListeners();
    }

    private void saveUnit(int newUnit) {
        AppSettings.setUserMetrics(context, newUnit);

        // Reloading applies the new unit, then resets the amount wheel from the stored base goal
        // rather than from the converted value.
        loadValues();
    }

    private void setListeners() {
        unitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Wheel position 0 to 2 becomes unit code 1 to 3.
                int unit = newVal + 1;
                saveUnit(unit);
            }
        });

        aimPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker aimPicker, int oldVal, int newVal) {
                int value = getAimValue();
                saveAim(value);
            }
        });
    }

    private void saveAim(int aimValue) {
        AppSettings.setDailyNorm(context, aimValue);
    }

    /**
     * Inverse of setAimValue: in ml mode, wheel value 20 gives 2000 ml; ounce values go through
     * WeightUtils to millilitres.
     */
    private int getAimValue() {
        // get normed value
        int value = aimPicker.getValue();
        // result value is mlMetric
        if (unit == 1) {                // ml
            value = value * 100;
        } else if (unit == 2) {         // UK oz
            value = WeightUtils.ukOzToMl(value);
        } else if (unit == 3) {         // US oz
            value = WeightUtils.usOzToMl(value);
        }

        return value;
    }

    public void loadValues() {
        // load unit
        int unit = AppSettings.getMetrics(context);
        // The unit must be applied before the goal, because setAimValue scales and caps by unit.
        setUnit(unit);

        // load aim
        int aim = AppSettings.getBaseDailyNorm(context);
        setAimValue(aim);
    }

}
