package net.zenrifen.drink_reminder.sync2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.widgets.WeightUtils;

/**
 * Reads the daily totals (one row per day, oldest first) off the main thread and makes the chart's bars of them:
 * one bar per day in the units of the metric, coloured as done when it reaches the daily norm.
 * The cursor is closed when read.
 */
public abstract class ChartDataTask extends AsyncTask<Cursor, Void, BarData> {

    private final int metric;
    private final int barColor;
    private final int valueColor;
    private final int highlightColor;
    private final int doneColor;
    private final int dailyNorm;
    private final Typeface typeface;

    /**
     * Replaced on the worker thread when the task finishes. Until then getEntries returns an empty
     * list and getHighlightIndex returns -1.
     */
    private ArrayList<BarEntry> entries = new ArrayList<>();
    private int highlightIndex = -1;

    /**
     * @param metric 1 ml, 2 UK oz, 3 US oz
     * @param dailyNorm the daily norm in the units of the metric
     */
    public ChartDataTask(Context context, BarChart chart, int metric, int barColor, int valueColor,
                         int highlightColor, int doneColor, int dailyNorm, Typeface typeface) {
        this.metric = metric;
        this.barColor = barColor;
        this.valueColor = valueColor;
        this.highlightColor = highlightColor;
        this.doneColor = doneColor;
        this.dailyNorm = dailyNorm;
        this.typeface = typeface;
    }

    public abstract void onChartDataLoaded(BarData sets);

    /**
     * @return x index of the latest day's bar, -1 when there are no bars
     */
    public int getHighlightIndex() {
        return highlightIndex;
    }

    public ArrayList<BarEntry> getEntries() {
        return entries;
    }

    @Override
    protected BarData doInBackground(Cursor... params) {
        Cursor cursor = params[0];
        ArrayList<BarEntry> bars = new ArrayList<>();
        List<String> xVals = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        DrinkEntry day;
        // readEntry gives null once the cursor has no more rows, which ends the loop.
        while ((day = DrinkTable.readEntry(cursor, true)) != null) {
            long amount = day.getAmount();
            // Any other metric keeps ml. The ounce conversions round to whole ounces, e.g. 1000 ml
            // is 35 UK oz or 34 US oz. The bars and the comparison with dailyNorm both use these
            // rounded units.
            if (metric == 2) {
                amount = WeightUtils.mlToUkOz(amount);
            } else if (metric == 3) {
                amount = WeightUtils.mlToUsOz(amount);
            }
            // The x index is the row's position, not its date: a day with no row gets no bar, and
            // the xVals labels carry the dates.
            int index = bars.size();
            bars.add(new BarEntry(amount, index, day.getDate()));
            xVals.add(Table.dateFormat.format(day.getDate()));
            // Reaching the norm exactly already counts as done.
            colors.add(amount >= dailyNorm ? doneColor : barColor);
        }
        // Closed here; the caller must not read the cursor once the task has run.
        cursor.close();

        BarDataSet dataSet = new BarDataSet(bars, "");
        dataSet.setColors(colors);
        dataSet.setHighLightColor(highlightColor);
        dataSet.setValueTextColor(valueColor);
        dataSet.setValueTypeface(typeface);

        entries = bars;
        highlightIndex = bars.size() - 1;
        return new BarData(xVals, dataSet);
    }

    @Override
    protected void onPostExecute(BarData sets) {
        onChartDataLoaded(sets);
    }
}
