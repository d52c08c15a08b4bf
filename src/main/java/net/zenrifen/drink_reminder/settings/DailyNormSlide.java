/*
 * A tour slide that inflates its layout once and caches it. It registers itself as the listener of
 * the calculator inside that layout. Each norm the calculator reports is stored through
 * AppSettings, and then the picker reloads its values.
 */
package net.zenrifen.drink_reminder.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.zenrifen.drink_reminder.R;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.widgets.DailyNormPicker;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.DailyNormCalculator;
import net.zenrifen.drink_reminder.widgets.dailynorm_calculator.DailyNormListener;

public class DailyNormSlide implements TourSlide, DailyNormListener {

    private View view;
    private DailyNormCalculator calculator;
    private DailyNormPicker picker;
    private Context context;

    private void bindCalculator() {
        calculator.setDailyNormCalculatorListener(this);
    }

    @Override
    public View createView(Context context) {
        // Stored on every call because onDailyNormChanged uses it. createView must therefore run
        // before any calculator callback.
        this.context = context;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tour_guide_slide_daily_norm, null);
            calculator = (DailyNormCalculator) view.findViewById(R.id.daily_norm_calculator);
            picker = (DailyNormPicker) view.findViewById(R.id.daily_norm_picker);
            bindCalculator();
        }

        // Runs on every call, including when the cached view is returned.
        calculator.scheduleUpdate();
        return view;
    }

    @Override
    public void onDailyNormChanged(int newNorm) {
        AppSettings.setDailyNorm(context, newNorm);
        // The save comes first, so the picker reloads after the new norm is stored.
        picker.loadValues();
    }
}
