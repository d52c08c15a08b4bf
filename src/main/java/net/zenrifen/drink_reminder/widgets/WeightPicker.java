/*
 * Lets the user enter body weight on a number picker in kilograms or pounds, with the unit chosen
 * by two circle check boxes in one group. Weight always goes in and out in pounds, and is
 * converted when the kg scale is shown. Child views are found in onFinishInflate, which must run
 * before the other public methods are used.
 */
package net.zenrifen.drink_reminder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.WeightMetric;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.simonvt.numberpicker.NumberPicker;

public class WeightPicker extends LinearLayout implements OnCheckedChangeListener {

    private final Context context;

    private NumberPicker picker;
    private CircleCheckBox kgCheckBox;

    private CircleCheckBox lbsCheckBox;

    private CheckBoxGroup<CircleCheckBox> checkBoxGroup;

    private OnWeightChangedListener weightListener;

    /**
     * Unit the picker's number is shown in; getWeight reads it to decide whether to convert.
     */
    private WeightMetric currentMetric = WeightMetric.KG;

    public WeightPicker(Context context) {
        this(context, null);
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflateLayout();
    }

    private void inflateLayout() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.weight_picker, this);
    }

    /**
     * The value is in pounds; for KG it is converted and rounded up, so a conversion giving 68.04
     * shows 69.
     */
    public void setWeight(int value, WeightMetric metric) {
        switch (metric) {
            case KG:
                kgCheckBox.setChecked(true);
                picker.setValue((int) Math.ceil(WeightUtils.poundsToKg(value)));
                break;

            case LBS:
                lbsCheckBox.setChecked(true);
                picker.setValue(value);
                break;
        }
    }

    @Override
    public void onCheckedChanged(View checkBox, boolean isChecked) {
        // Uncheck events are ignored; only the newly checked box switches the unit.
        if (isChecked) {
            // Read before currentMetric changes, so the picker number is still taken in its old
            // unit and turned into pounds.
            double value = getWeight();
            if (kgCheckBox.equals(checkBox)) {
                currentMetric = WeightMetric.KG;

                picker.setMaxValue(250);
                picker.setValue((int) Math.ceil(WeightUtils.poundsToKg(value)));
            } else if (lbsCheckBox.equals(checkBox)) {
                currentMetric = WeightMetric.LBS;

                // The range is widened before setValue so pound values above the kg limit of 250
                // are not cut off; the double is truncated here, not rounded up as in the kg
                // branch.
                picker.setMaxValue(550);
                picker.setValue((int) value);
            }

            if (weightListener != null) {
                int newWeight = (int) getWeight();
                weightListener.onWeightChanged(newWeight, currentMetric);
            }
        }
    }

    public WeightMetric getCurrentMetric() {
        return this.currentMetric;
    }

    /**
     * Always returns pounds: a kg picker value goes through kgToPounds, and an lbs value is
     * returned as is.
     */
    public double getWeight() {
        int value = picker.getValue();
        double result = value;
        switch (currentMetric) {
            case KG:
                result = WeightUtils.kgToPounds(value);
                break;

            case LBS:
                result = value;
                break;
        }

        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views come from the weight_picker layout inflated into this view; until this runs,
        // every field used below is null.
        picker = (NumberPicker) findViewById(R.id.weight_picker_picker);
        kgCheckBox = (CircleCheckBox) findViewById(R.id.weight_picker_kg);
        lbsCheckBox = (CircleCheckBox) findViewById(R.id.weight_picker_lbs);
        checkBoxGroup = new CheckBoxGroup<>();
        checkBoxGroup.setLocked(false);
        checkBoxGroup.setAllowEmpty(true);
        checkBoxGroup.add(kgCheckBox);
        checkBoxGroup.add(lbsCheckBox);
        checkBoxGroup.setOnCheckedChangeListener(this);
        kgCheckBox.setChecked(true);
        picker.setValue(155);
    }

    /**
     * Also hooks picker scrolling, so each change reports the truncated pound weight with
     * currentMetric; unit switches report through onCheckedChanged once this is set.
     */
    public void setOnValueChangedListener(OnWeightChangedListener listener) {
        this.weightListener = listener;
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (weightListener != null) {
                    int newWeight = (int) getWeight();
                    weightListener.onWeightChanged(newWeight, currentMetric);
                }
            }
        });
    }

    /**
     * Weight arrives in whole pounds, truncated, together with the unit the picker currently
     * shows.
     */
    public interface OnWeightChangedListener {
        public abstract void onWeightChanged(int weight, WeightMetric metric);
    }
}
