/*
 * Checks the statistics screen end to end: the per-day list, the bar chart of daily totals with
 * its target line, and editing, deleting and re-adding drinks through the list's dialogs. Chart
 * data is built in the background, so each step that changes drinks waits in awaitChart until the
 * chart holds a new BarData before reading it. rows flattens each list row to the text a user
 * reads, and bars lists chart values oldest day first. ChartDataTask is also run directly to check
 * unit conversion, bar colours and the highlighted day.
 */
package net.zenrifen.drink_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkDatabase;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.sync2.ChartDataTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends TestHost {

    private final DrinkDatabase db = db();

    @Test
    public void drinksAreListedByDayAndCanBeEditedAndDeleted() throws Exception {
        // Two drinks on the later day and one on the earlier, so the list needs both day headers
        // and the chart two bars.
        drink("2024-03-09 08:00:00.000", DefaultDrinkType.WATER, 500);
        drink("2024-03-10 09:30:00.000", DefaultDrinkType.TEA, 300);
        drink("2024-03-10 18:00:00.000", DefaultDrinkType.WATER, 250);
        TableActivity activity = start(TableActivity.class);
        BarChart chart = activity.findViewById(R.id.chart);
        // Passing null as before means any loaded data ends the wait.
        awaitChart(chart, null);
        ListView list = activity.findViewById(R.id.listView);

        // Newest day first, and newest drink first within a day; only each day's first row carries
        // the day header.
        assertEquals("[10 March 2024 | 6:00 PM Water 250 ml, 9:30 AM Tea 300 ml,"
                + " 09 March 2024 | 8:00 AM Water 500 ml]", rows(list).toString());
        // Bars run oldest day first. The expected values count the tea at 99% of its amount: 250 +
        // 297 = 547, later 250 + 396 = 646, and 396 alone once the water is gone.
        assertEquals("[500.0, 547.0]", bars(chart.getData()).toString());
        assertEquals("2500 ml", chart.getAxisLeft().getLimitLines().get(0).getLabel());
        // The x values are day keys, turned into display text by the axis formatter.
        assertEquals("09 March 2024", chart.getXAxis().getValueFormatter().getXValue("2024-03-09", 0, null));

        // tap the tea, change its amount to 400 ml and save
        BarData shown = chart.getData();
        // Position 1 is the tea, below the later day's water.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Dialog editor = dialog();
        ((NumberPicker) editor.findViewById(R.id.volumePicker)).setValue(40);
        // The picker value of 40 set above saves as 400 ml, as the assert below checks.
        editor.findViewById(R.id.applyDrinkDetails).performClick();
        // Waits for data other than the snapshot taken before the edit, since a rebuilt chart gets
        // a new BarData.
        awaitChart(chart, shown);
        assertEquals(400, db.getEntry(list.getItemIdAtPosition(1)).getAmount());
        assertEquals("9:30 AM Tea 400 ml", rows(list).get(1));
        assertEquals("[500.0, 646.0]", bars(chart.getData()).toString());

        // tap the water of 6 PM, delete it and confirm
        shown = chart.getData();
        // Position 0 is the 6 PM water, the newest drink.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        dialog().findViewById(R.id.removeButton).performClick();
        // The removal asks for confirmation, and the drink goes only on the positive button.
        press(AlertDialog.BUTTON_POSITIVE);
        awaitChart(chart, shown);
        assertEquals("The drink was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[10 March 2024 | 9:30 AM Tea 400 ml, 09 March 2024 | 8:00 AM Water 500 ml]",
                rows(list).toString());
        assertEquals("[500.0, 396.0]", bars(chart.getData()).toString());

        // the add button offers the latest drink again, as a new one
        activity.findViewById(R.id.addDrink).performClick();
        // Applying the add dialog unchanged stores a copy of the latest drink as a new entry, so
        // the count grows from two to three.
        dialog().findViewById(R.id.applyDrinkDetails).performClick();
        DrinkEntry added = db.getLatestEntry();
        assertEquals(DefaultDrinkType.TEA.getId(), added.getDrinkTypeId());
        assertEquals(400, added.getAmount());
        assertEquals(3, db.getCount());

        activity.findViewById(R.id.profileButton).performClick();
        // The profile button opens UserActivity; only the started intent is checked.
        assertEquals(UserActivity.class.getName(), started(activity));
    }

    @Test
    public void withoutDrinksTheEmptyViewShows() throws Exception {
        TableActivity activity = start(TableActivity.class);
        BarChart chart = activity.findViewById(R.id.chart);
        // Even without drinks the chart becomes visible with empty data, which awaitChart requires
        // before it returns.
        awaitChart(chart, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(0, bars(chart.getData()).size());
        assertTrue(chart.getAxisLeft().getLimitLines().isEmpty());
    }

    @Test
    public void unitsChosenOnTheProfileApplyOnReturn() throws Exception {
        drink("2024-03-10 09:30:00.000", DefaultDrinkType.WATER, 500);
        ActivityController<TableActivity> screen = Robolectric.buildActivity(TableActivity.class).setup();
        BarChart chart = screen.get().findViewById(R.id.chart);
        awaitChart(chart, null);

        BarData shown = chart.getData();
        // Stopping and restarting the same screen stands for a visit to the profile. The unit
        // changes in between, and the restart must reload in ounces.
        screen.pause().stop();
        AppSettings.setUserMetrics(context, 2);
        screen.restart().resume();
        awaitChart(chart, shown);

        // 500 ml shows as 18 oz and the 2500 ml target line as 88 oz, which matches a UK fluid
        // ounce of about 28.41 ml rounded to whole ounces.
        assertEquals("[10 March 2024 | 9:30 AM Water 18 oz]", rows((ListView) screen.get().findViewById(R.id.listView)).toString());
        assertEquals("88 oz", chart.getAxisLeft().getLimitLines().get(0).getLabel());
    }

    @Test
    public void chartHasOneBarPerDayInTheChosenUnitAndScrollsToTheLatestDay() throws Exception {
        drink("2024-03-08 10:00:00.000", DefaultDrinkType.WATER, 1000);
        drink("2024-03-10 08:00:00.000", DefaultDrinkType.WATER, 2000);
        drink("2024-03-10 12:00:00.000", DefaultDrinkType.JUICE, 500);

        // UK oz: 1000 ml and 2000 + 500 * 0.92 ml; 70 oz is the norm, reached on the second day
        ChartDataTask task = chartTask(2, 70);
        // 1000 ml gives about 35.2 oz, shown as 35. 2000 ml plus the juice at 92% makes 2460 ml,
        // about 86.6 oz, shown as 87.
        assertEquals("[35.0, 87.0]", bars(task.get()).toString());
        assertEquals("[2024-03-08, 2024-03-10]", task.get().getXVals().toString());
        assertEquals(Table.dateFormat.parse("2024-03-10"), task.getEntries().get(1).getData());
        // The day over the 70 oz norm takes the done colour, and the other keeps the bar colour.
        assertEquals(BAR, task.get().getDataSet().getColor(0));
        assertEquals(DONE, task.get().getDataSet().getColor(1));
        // The highlighted bar is index 1, the latest day.
        assertEquals(1, task.getHighlightIndex());

        // US oz
        assertEquals("[34.0, 83.0]", bars(chartTask(3, 70).get()).toString());
    }

    /**
     * Two distinct opaque colours, so the asserts can tell ordinary bars from bars that reached
     * the norm.
     */
    private static final int BAR = 0xff0000ff;
    private static final int DONE = 0xff00ff00;

    /**
     * Runs a ChartDataTask to its end for a unit code and a daily norm. The onChartDataLoaded
     * override does nothing, so results are read from the task itself.
     */
    private ChartDataTask chartTask(int metric, int norma) throws Exception {
        ChartDataTask task = new ChartDataTask(context, null, metric, BAR, 0, 0, DONE, norma, null) {
            @Override
            public void onChartDataLoaded(BarData sets) {
            }
        };
        // get blocks until the background work has built the data from the daily totals.
        task.execute(db.getDailyTotals()).get();
        return task;
    }

    /** runs the main looper until the chart shows other data than {@code before} */
    private static void awaitChart(BarChart chart, BarData before) throws Exception {
        // Up to 100 rounds of 50 ms real sleep plus 200 ms of looper time. Data is compared by
        // reference, so any newly set BarData ends the wait.
        for (int i = 0; i < 100 && (chart.getData() == before || chart.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            idle(200);
        }
        assertNotNull(chart.getData());
        assertNotEquals(before, chart.getData());
        assertEquals(View.VISIBLE, chart.getVisibility());
    }

    private static List<Float> bars(BarData data) {
        List<Float> values = new ArrayList<>();
        for (BarEntry bar : data.getDataSet().getYVals()) {
            values.add(bar.getVal());
        }
        return values;
    }

    /** each drink row as its user reads it: the day header if shown, time, type, amount and unit */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Footer views are not drink rows and are left out.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            // The regex puts " | " between a day header and the first time: "<day> 6:00 PM Water
            // 250 ml" becomes "<day> | 6:00 PM Water 250 ml". A row that starts with its time has
            // nothing before it to match, so it stays unchanged.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim().replaceFirst("^(.+?) (\\d+:\\d+ [AP]M)", "$1 | $2"));
        }
        return rows;
    }
}
