/*
 * A form that collects sex, pregnancy and lactation, activity level, climate and body weight, and
 * turns them into a recommended daily water amount. Construction loads the values from AppSettings
 * into the widgets. Every change from a check box group, chooser or weight picker updates the
 * fields and calls scheduleUpdate, which waits 400 ms before recalculate. recalculate saves all
 * fields back to AppSettings, computes the norm and tells the listener only when the result
 * differs from the last one.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.dialog.ChoiceItem;
import net.zenrifen.drink_reminder.widgets.ChooseBox;
import net.zenrifen.drink_reminder.widgets.ChooseListener;
import net.zenrifen.drink_reminder.widgets.WeightPicker;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

public class DailyNormCalculator extends LinearLayout {

    private final Context context;
    private RoundCheckBox femaleBox;
    private RoundCheckBox maleBox;
    private CheckBoxGroup<RoundCheckBox> sexGroup;
    private RoundCheckBox pregnancyBox;
    private RoundCheckBox lactationBox;
    private CheckBoxGroup<RoundCheckBox> statusGroup;
    private ChooseBox activityChooser;
    private ChooseBox climateChooser;

    private WeightPicker weightPicker;
    private TextView weightTitle;
    private String weightTitleText;

    /**
     * These are the current form values, which recalculate reads and saveSettings writes.
     */
    private Sex sex;
    private boolean pregnant;
    private boolean lactating;
    private Activity activity;
    private Climate climate;
    private int weight;
    private WeightMetric weightMetric;
    private DailyNormListener listener;

    private Handler handler;
    private Runnable calcTask;
    private int prevDailyNorm = -1;

    public DailyNormCalculator(Context context) {
        this(context, null);
    }

    public DailyNormCalculator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private String formatWeight(double weight, int metric) {
        return formatWeight(weight, metric, false);
    }

    /**
     * Metric 3 formats the value as stones and pounds. Other metrics format it as a number with
     * one decimal, and metric 1 first converts it from pounds to kg. With useSign, a positive
     * value gets a leading plus.
     */
    private String formatWeight(double weight, int metric, boolean useSign) {
        String weightLabel = "";
        if (metric == 3) {
            int[] stonesAndPounds = WeightUtils.toStonePounds(weight);
            weightLabel = WeightUtils.formatStones(stonesAndPounds);
        } else {
            if (metric == 1) {
                weight = WeightUtils.poundsToKg(weight);
            }
            int[] wholeAndTenths = WeightUtils.splitWholeAndTenths(weight);
            float formatted = (float) (wholeAndTenths[0] * 1d + wholeAndTenths[1] / 10d);
            weightLabel = WeightUtils.decimalFormat.format(formatted);
        }

        if (weight > 0 && useSign) {
            weightLabel = "+" + weightLabel;
        }

        return weightLabel;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.daily_norm_calculator, this);

        setOrientation(LinearLayout.VERTICAL);

        femaleBox = (RoundCheckBox) findViewById(R.id.daily_norm_sex_female);
        maleBox = (RoundCheckBox) findViewById(R.id.daily_norm_sex_male);
        sexGroup = new CheckBoxGroup<>();
        sexGroup.setLocked(false);
        sexGroup.setAllowEmpty(true);
        sexGroup.add(femaleBox);
        sexGroup.add(maleBox);
        sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean checked) {
                // Only a newly checked box is acted on, so unchecking does not change sex. The
                // pregnancy and lactation boxes are shown for female and hidden for male, while
                // their stored flags are kept.
                if (checked) {
                    if (femaleBox.equals(v)) {
                        sex = Sex.FEMALE;
                        pregnancyBox.setVisibility(View.VISIBLE);
                        lactationBox.setVisibility(View.VISIBLE);
                        scheduleUpdate();
                    } else if (maleBox.equals(v)) {
                        sex = Sex.MALE;
                        pregnancyBox.setVisibility(View.GONE);
                        lactationBox.setVisibility(View.GONE);
                        scheduleUpdate();
                    }
                }
            }
        });

        pregnancyBox = (RoundCheckBox) findViewById(R.id.daily_norm_pregnancy);
        lactationBox = (RoundCheckBox) findViewById(R.id.daily_norm_lactation);

        statusGroup = new CheckBoxGroup<>();
        statusGroup.setLocked(false);
        statusGroup.add(pregnancyBox);
        statusGroup.add(lactationBox);
        statusGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View v, boolean checked) {
                // Unlike the sex group, both checking and unchecking update the flag, so each box
                // toggles its own value.
                if (pregnancyBox.equals(v)) {
                    pregnant = checked;
                    scheduleUpdate();
                } else if (lactationBox.equals(v)) {
                    lactating = checked;
                    scheduleUpdate();
                }
            }
        });

        activityChooser = (ChooseBox) findViewById(R.id.daily_norm_calculator_activity);
        climateChooser = (ChooseBox) findViewById(R.id.daily_norm_calculator_climate);
        activityChooser.setOnChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View view, ChoiceItem item) {
                // Item keys are enum names, as the lists built below show, so valueOf maps the
                // choice straight back to its constant.
                activity = Activity.valueOf(item.key);
                scheduleUpdate();
            }
        });

        climateChooser.setOnChooseListener(new ChooseListener() {
            @Override
            public void onChoose(View view, ChoiceItem item) {
                climate = Climate.valueOf(item.key);
                scheduleUpdate();
            }
        });

        // Each option's key is the enum name and its title comes from the string resource. The
        // description is empty when the constant has none.
        List<ChoiceItem> activityValues = new ArrayList<>();
        for (Activity a : Activity.values()) {
            Integer descriptionRes = a.getDescriptionRes();
            activityValues.add(
                    new ChoiceItem(
                            a.name(),
                            context.getString(a.getTitleRes()),
                            descriptionRes == null ? "" : context.getString(descriptionRes)
                    )
            );
        }
        activityChooser.setTitle(context.getString(R.string.daily_norm_calculator_activity_dialog_title));
        activityChooser.setValues(activityValues);

        List<ChoiceItem> climateValues = new ArrayList<>();
        for (Climate c : Climate.values()) {
            Integer descriptionRes = c.getDescriptionRes();
            climateValues.add(
                    new ChoiceItem(
                            c.name(),
                            context.getString(c.getTitleRes()),
                            descriptionRes == null ? "" : context.getString(descriptionRes)
                    )
            );
        }
        climateChooser.setTitle(context.getString(R.string.daily_norm_calculator_climate_dialog_title));
        climateChooser.setValues(climateValues);



        weightTitle = (TextView) findViewById(R.id.weight_title);
        weightPicker = (WeightPicker) findViewById(R.id.daily_norm_weight_picker);

        // The handler, calcTask and weightTitle must exist before loadSettings, because
        // scheduleUpdate, which the box and picker listeners call, uses them.
        initHandler();

        weightTitleText = context.getString(R.string.daily_norm_calc_weight_title);

        loadSettings();

        // Schedules the first calculation. Because prevDailyNorm starts at -1, a first
        // non-negative result is always reported.
        scheduleUpdate();
    }

    private void initHandler() {
        // The no-argument Handler binds to the constructing thread's looper, so the delayed
        // calculation runs on that thread.
        handler = new Handler();
        calcTask = new Runnable() {
            @Override
            public void run() {
                recalculate();
            }
        };
    }

    private void loadSettings() {
        sex = AppSettings.getSex(context);
        lactating = AppSettings.isLactation(context);
        pregnant = AppSettings.isPregnancy(context);
        activity = AppSettings.getActivity(context);
        climate = AppSettings.getClimate(context);
        weight = AppSettings.getWeight(context);
        weightMetric = AppSettings.getWeightMetric(context);

        // Any stored sex other than MALE checks the female box.
        if (Sex.MALE.equals(sex)) {
            maleBox.setChecked(true);
        } else {
            femaleBox.setChecked(true);
        }

        lactationBox.setChecked(lactating);
        pregnancyBox.setChecked(pregnant);

        activityChooser.setText(context.getString(activity.getTitleRes()));
        climateChooser.setText(context.getString(climate.getTitleRes()));


        activityChooser.setSelectedValue(new ChoiceItem(activity.name()));
        climateChooser.setSelectedValue(new ChoiceItem(climate.name()));

        weightPicker.setWeight(weight, weightMetric);
        weightPicker.setOnValueChangedListener(new WeightPicker.OnWeightChangedListener() {
            @Override
            public void onWeightChanged(int value, WeightMetric metric) {
                weightMetric = metric;
                weight = value;
                scheduleUpdate();
            }
        });
    }

    private void recalculate() {
        saveSettings();
        int dailyNorm = 0;

        // The stored weight is converted from pounds to kg whatever weightMetric holds.
        double weightKg = WeightUtils.poundsToKg(weight);

        // Worked example with weightKg 70 and climate and activity amounts of 0: male gives
        // round(28 × 70 × 0.66) = 1294. Female gives 25 × 70 = 1750, plus 250 if pregnant and 750
        // if lactating, so with both flags it is round(2750 × 0.66) = 1815.
        switch (sex) {
            case MALE:
                dailyNorm = (int) Math.round((28 * weightKg + climate.getAmount() + activity.getAmount()) * 0.66d);
                break;
            case FEMALE:
                double tmp = 25 * weightKg + climate.getAmount() + activity.getAmount() + (pregnant ? 250 : 0);
                dailyNorm = (int) Math.round((tmp + (lactating ? 750 : 0)) * 0.66d);
                break;
        }

        // The result is capped at 4000 before the comparison, so any inputs that exceed the cap
        // report 4000 once.
        if (dailyNorm > 4000) {
            dailyNorm = 4000;
        }

        // Only a changed value is logged and sent to the listener, so edits that give the same
        // norm stay silent, although settings are saved on every run.
        if (prevDailyNorm != dailyNorm) {

            Log.i("EC_W_DAILY_CALCULATOR", "CALC: " +
                    "sex:" + sex.name() + ", " +
                    (lactating ? "LACTATION " : " ") +
                    (pregnant ? "PREGNANT " : " ") +
                    " activity: " + activity.name() +
                    " climate: " + climate.name() +
                    " weight: " + weight +
                    " metric: " + weightMetric.name() +

                    " >>>> dailyNorm: " + dailyNorm);

            prevDailyNorm = dailyNorm;
            notifyListener(dailyNorm);
        }
    }

    private void saveSettings() {
        AppSettings.setSex(context, sex);
        AppSettings.setLactation(context, lactating);
        AppSettings.setPregnancy(context, pregnant);
        AppSettings.setActivity(context, activity);
        AppSettings.setClimate(context, climate);
        AppSettings.setWeight(context, weight);
        AppSettings.setWeightMetric(context, weightMetric);

        Log.i("EC_SAVE_CALC", "w: " + weight);
    }

    public void scheduleUpdate() {
        if (WeightMetric.LBS.equals(weightMetric)) {
            // In LBS mode the title also shows the weight in stones and pounds, through
            // formatWeight with metric 3.
            weightTitle.setText(weightTitleText + " " + formatWeight(weight, 3));
        } else {
            weightTitle.setText(weightTitleText);
        }

        // Removing the pending task first restarts the 400 ms delay, so a burst of changes causes
        // one recalculation 400 ms after the last.
        handler.removeCallbacks(calcTask);
        handler.postDelayed(calcTask, 400);
    }

    protected void notifyListener(int dailyNorm) {
        if (listener != null) {
            listener.onDailyNormChanged(dailyNorm);
        }
    }

    /**
     * Returns the last norm sent to the listener, or -1 before the first.
     */
    public int getPrevDailyNorm() {
        return prevDailyNorm;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending calculation so that it neither computes nor saves settings after the
        // view is detached.
        handler.removeCallbacks(calcTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDailyNormCalculatorListener(DailyNormListener listener) {
        this.listener = listener;
    }
}
