/*
 * Checks the daily-norm calculator against worked values. Each case stores sex, pregnancy,
 * lactation, activity, climate and weight in pounds through AppSettings, builds a calculator on
 * the themed context and reads back its unrounded norm. A second test clicks the calculator's own
 * controls and its climate dialog. A third builds the tour slide, which stores the norm rounded to
 * the hundred.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.settings.DailyNormSlide;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Activity;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Climate;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.DailyNormCalculator;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.Sex;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily-norm calculator's rule: (28 ml/kg for men, 25 for women, + climate + activity [+ 250 pregnancy | 750 lactation]) x 0.66, at most 4000. */
@RunWith(RobolectricTestRunner.class)
public class DailyNormCalculatorTest extends TestHost {

    /**
     * Wraps the test context in the AppThemeWater style so the calculator and slide views inflate
     * with that theme.
     */
    private final Context themed = new ContextThemeWrapper(context, R.style.AppThemeWater);

    /**
     * The settings are stored before the constructor runs because the calculator takes its
     * starting state from them; idle() then runs the queued main-thread work so the norm is ready
     * to read.
     */
    private DailyNormCalculator calculator(Sex sex, boolean pregnant, boolean lactating, Activity activity, Climate climate, int pounds) {
        AppSettings.setSex(context, sex);
        AppSettings.setPregnancy(context, pregnant);
        AppSettings.setLactation(context, lactating);
        AppSettings.setActivity(context, activity);
        AppSettings.setClimate(context, climate);
        AppSettings.setWeight(context, pounds);
        DailyNormCalculator calculator = new DailyNormCalculator(themed);
        idle();
        return calculator;
    }

    private int norm(Sex sex, boolean pregnant, boolean lactating, Activity activity, Climate climate, int pounds) {
        // getPrevDailyNorm gives the value before any rounding, so 1291 rather than 1300.
        return calculator(sex, pregnant, lactating, activity, climate, pounds).getPrevDailyNorm();
    }

    @Test
    public void eachFactorMovesTheNorm() {
        // 154 lb is 69.85 kg: 28 x 69.85 = 1956, and x 0.66 = 1291; COLD and NONE add nothing.
        assertEquals(1291, norm(Sex.MALE, false, false, Activity.NONE, Climate.COLD, 154));
        // 200 lb is 90.72 kg: 28 x 90.72 x 0.66 = 1676.
        assertEquals(1676, norm(Sex.MALE, false, false, Activity.NONE, Climate.COLD, 200));
        assertEquals(1153, norm(Sex.FEMALE, false, false, Activity.NONE, Climate.COLD, 154));
        assertEquals(1318, norm(Sex.FEMALE, true, false, Activity.NONE, Climate.COLD, 154));
        assertEquals(1648, norm(Sex.FEMALE, false, true, Activity.NONE, Climate.COLD, 154));
        // Activity and climate are added before the 0.66 factor: LITE adds 500 ml (+330), HIGH
        // 1000 (+660) and physical work 2000 (+1320); NORMAL climate adds 500 (+330) and HOT 1500
        // (+990).
        assertEquals(1621, norm(Sex.MALE, false, false, Activity.LITE, Climate.COLD, 154));
        assertEquals(1951, norm(Sex.MALE, false, false, Activity.HIGH, Climate.COLD, 154));
        assertEquals(2611, norm(Sex.MALE, false, false, Activity.PHISYCAL_WORK, Climate.COLD, 154));
        assertEquals(1621, norm(Sex.MALE, false, false, Activity.NONE, Climate.NORMAL, 154));
        assertEquals(2281, norm(Sex.MALE, false, false, Activity.NONE, Climate.HOT, 154));
        // 550 lb with physical work and heat gives (28 x 249.5 + 2000 + 1500) x 0.66 = about 6920,
        // which is cut to the 4000 ceiling.
        assertEquals(4000, norm(Sex.MALE, false, false, Activity.PHISYCAL_WORK, Climate.HOT, 550));
    }

    @Test
    public void controlsRecalculateAndStoreTheirChoice() {
        DailyNormCalculator calculator = calculator(Sex.MALE, false, false, Activity.NONE, Climate.COLD, 154);
        // pregnancy and lactation exclude each other; a man has neither
        calculator.findViewById(R.id.daily_norm_sex_female).performClick();
        // Checking lactation after pregnancy unchecks pregnancy, so the norm is the
        // woman-lactating 1648 and lactation is what gets stored.
        calculator.findViewById(R.id.daily_norm_pregnancy).performClick();
        calculator.findViewById(R.id.daily_norm_lactation).performClick();
        idle();
        assertFalse(((RoundCheckBox) calculator.findViewById(R.id.daily_norm_pregnancy)).isChecked());
        assertEquals(1648, calculator.getPrevDailyNorm());
        assertTrue(AppSettings.isLactation(context));
        // Choosing male hides the lactation box and drops its extra, which takes the norm back to
        // the plain 1291.
        calculator.findViewById(R.id.daily_norm_sex_male).performClick();
        idle();
        assertEquals(View.GONE, calculator.findViewById(R.id.daily_norm_lactation).getVisibility());
        assertEquals(1291, calculator.getPrevDailyNorm());

        // The dialog lists climates in enum order, so the child at HOT's ordinal is the HOT row;
        // the positive button recalculates the norm to 2281 and stores the choice.
        calculator.findViewById(R.id.daily_norm_calculator_climate).performClick();
        ((ViewGroup) dialog().findViewById(R.id.choose_one_dialog_values)).getChildAt(Climate.HOT.ordinal()).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2281, calculator.getPrevDailyNorm());
        assertEquals(Climate.HOT, AppSettings.getClimate(context));
    }

    @Test
    public void tourSlideStoresTheCalculatedNormAndShowsItInItsPicker() {
        AppSettings.setWeight(context, 154);
        AppSettings.setActivity(context, Activity.NONE);
        AppSettings.setClimate(context, Climate.HOT);
        View slide = new DailyNormSlide().createView(themed);
        idle();
        // The slide stores the norm to the hundred, 2300 here, and its two pickers show that value
        // and the ml unit.
        assertEquals(2300, AppSettings.getBaseDailyNorm(context));
        assertEquals("2300", text(slide.findViewById(R.id.dailyNormPicker).findViewById(R.id.np__numberpicker_input)));
        assertEquals("ml", text(slide.findViewById(R.id.unitPicker).findViewById(R.id.np__numberpicker_input)));
    }
}
