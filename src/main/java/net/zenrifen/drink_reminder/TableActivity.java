/*
 * Main list screen. It shows drink entries newest first in a ListView backed by a database cursor,
 * with a bar chart of daily totals and a dashed daily-aim line above it. ChartDataTask builds the
 * chart data asynchronously from the daily totals; its callback fills the x labels, sets the axis
 * range, moves the viewport and schedules a sync. Adding or tapping an entry opens an
 * AddDrinkDialog. Its onSave and onDelete callbacks write to the database, then reloadEntries
 * swaps the cursor, reloads the chart and restores the scroll position. onResume rebuilds the
 * adapter when the unit setting changes, and a finished sync event triggers a reload.
 */
package net.zenrifen.drink_reminder;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenrifen.drink_reminder.sync2.ChartDataTask;
import net.zenrifen.drink_reminder.db.AppSettings;
import net.zenrifen.drink_reminder.db.DrinkCursorAdapter;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.drink_reminder.db.entries.DrinkEntry;
import net.zenrifen.drink_reminder.db.entries.DrinkTypeEntry;
import net.zenrifen.drink_reminder.dialog.AddDrinkDialog;
import net.zenrifen.drink_reminder.prompts.ActivityTracker;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.WeightUtils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.event.Event;
import net.zenrifen.widgets.event.SyncPayload;

public class TableActivity extends AdBillingActivity
		implements View.OnClickListener, OnChartGestureListener,
		OnChartValueSelectedListener, AddDrinkDialog.DrinkDialogListener {

	private CircleButton addDrinkButton;
	private CircleButton profileButton;
	private CircleButton showGraphButton;
	private ListView listView;
	private BarChart chart;

	/**
	 * Cursor behind the adapter. This activity owns it: it is replaced in reloadEntries and
	 * onResume and closed in onDestroy.
	 */
	private Cursor drinkListCursor;
	private YAxis leftAxis;
	private int graphLineColor;
	private int labelColor;
	private int aimLabelColor;
	private int aimLineColor;
	private int doneLineColor;

	/**
	 * Index of the bar to bring into view, taken from the chart task when its data arrives.
	 */
	private int highlightIndex;
	private DrinkCursorAdapter adapter;
	private ArrayList<BarEntry> chartDataSets;
	/**
	 * Unit mode from AppSettings.getMetrics. loadChart treats 1 as millilitres, 2 as UK ounces and
	 * 3 as US ounces.
	 */
	private int graphMode;
	private View rootView;
	private LinearLayout emptyView;
	/**
	 * Maps a bar's x index to its date label. updateXLabels writes it and the x-axis formatter
	 * reads it. Keys are overwritten, never removed.
	 */
	private Map<Integer, String> xLabels = new HashMap<>();

	/**
	 * Static, so the list position outlives a single instance of the activity.
	 */
	private static int savedScrollPosition = 0;
	private static int savedScrollOffset = 0;

    private AddDrinkDialog entryEditor;

	@Override
	protected Class getHomeActivityClass() {
		return TableActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.autoSync = true;
		lockPortraitIfNeeded();

		setContentView(R.layout.activity_table);

        rootView = findViewById(R.id.tableActivityRoot);

		chart = (BarChart) findViewById(R.id.chart);
		addDrinkButton = (CircleButton) findViewById(R.id.addDrink);

		profileButton = (CircleButton) findViewById(R.id.profileButton);

		showGraphButton = (CircleButton) findViewById(R.id.showGraph);

		progressIcon = (ImageView) findViewById(R.id.syncIndicator);
		doneIcon = (ImageView) findViewById(R.id.syncDoneIndicator);

		listView = (ListView) findViewById(R.id.listView);
		emptyView = (LinearLayout) findViewById(R.id.emptyListView);

		configureChart();

        setupListView();

		bindListeners();
	}

    /**
     * -1 means there is nothing to restore.
     */
    private void restoreScrollPosition() {
	    if(savedScrollPosition == -1) {
	        return;
        }
        listView.setSelectionFromTop(savedScrollPosition, savedScrollOffset);
    }

    private void setupListView() {
	    // A blank 50dp footer adds space after the last row.
	    View view = new View(this);
	    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(50)));
	    listView.addFooterView(view);

        listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // The empty view replaces the list while the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setSelector(getResources().getDrawable(R.drawable.list_row_selected));
    }

	/**
	 * Load Graph data from database to the chart view
	 */
	private void loadChart() {
		//hide chart during redraw
		chart.setVisibility(View.INVISIBLE);

		// The aim is stored in millilitres and converted to the chart's unit before it goes to the
		// task.
		int aimValue = AppSettings.getDailyAim(this);

		if (graphMode == 2) {
			aimValue = WeightUtils.mlToUkOz(aimValue);
		} else if (graphMode == 3) {
			aimValue = WeightUtils.mlToUsOz(aimValue);
		}

		ChartDataTask chartTask = new ChartDataTask(this,
				chart, graphMode, graphLineColor, labelColor,
				graphLineColor, doneLineColor, aimValue, typeface) {
			@Override
			public void onChartDataLoaded(BarData sets) {
                // Runs once the task has built the data. highlightIndex and chartDataSets must be
                // set before the delayed viewport move below reads them.
                highlightIndex = getHighlightIndex();
				chartDataSets = getEntries();
				updateXLabels(chartDataSets);

                // Old aim lines are always removed, so a chart with no rows shows no stale line.
                leftAxis.removeAllLimitLines();

				if (database.getCount() > 0) {
					int aim = AppSettings.getDailyAim(TableActivity.this);

					long max = database.getMaxDailyTotal();
					String label = "";

					if (graphMode == 1) {
						label = getString(R.string.drinkAimLabel, aim);
					} else if (graphMode == 2) {
						aim = WeightUtils.mlToUkOz(aim);
						max = WeightUtils.mlToUkOz(max);
						label = getString(R.string.aimLabelOz, aim);
					} else if (graphMode == 3) {
						aim = WeightUtils.mlToUsOz(aim);
						max = WeightUtils.mlToUsOz(max);
						label = getString(R.string.aimLabelOz, aim);
					}

					// Adds 20% headroom above the larger of the day maximum and the aim. With max
					// 2300 and aim 2000, the axis max is ceil(2760.0) = 2760.
					long axisMax = (long) Math.ceil((Math.max(max, aim)) * 1.2);

					LimitLine ll = new LimitLine(aim, label);
					ll.setLineWidth(1f);
					ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
					ll.enableDashedLine(5f, 5f, 0f);
					ll.setLineColor(aimLineColor);
					ll.setTextColor(aimLabelColor);
					ll.setTextSize(10f);
					leftAxis.addLimitLine(ll);
					leftAxis.setStartAtZero(true);
					leftAxis.setAxisMaxValue(axisMax);
				}
				chart.setData(sets);
				// At least 1 and at most 6 bars are visible at once; the rest are reached by
				// dragging.
				chart.setVisibleXRangeMinimum(1f);
				chart.setVisibleXRangeMaximum(6f);

				// After 100 ms the view moves so the bar before the highlighted one is at the left
				// edge. With no positive highlight and at least one bar, only the vertical
				// position moves. The chart becomes visible only here, so the redraw stays hidden
				// until then.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (highlightIndex >= 1) {
							chart.moveViewTo(highlightIndex - 1,
									chartDataSets.get(chartDataSets.size() - 1).getVal(), YAxis.AxisDependency.LEFT);
						} else if (chartDataSets.size() > 0) {
							chart.moveViewToY(chartDataSets.get(chartDataSets.size() - 1).getVal(), YAxis.AxisDependency.LEFT);
						}

						chart.setNoDataText("");
						chart.setNoDataTextDescription("");

						chart.invalidate();

						chart.setVisibility(View.VISIBLE);
					}
				}, 100);
                // Every completed chart load schedules a sync.
                scheduleSync();
			}
		};

		// The loading text shows until setData replaces it.
		chart.setNoDataText(getResources().getString(R.string.loading));
		chart.setNoDataTextDescription("");

		chartTask.execute(database.getDailyTotals());
	}

	private void configureChart() {
		// Colours are read from AppTheme by position in this array, with black as the fallback.
		// Index 0 is the bar colour and 3 to 6 are the label, aim and done colours.
		TypedArray chartAttr
                = this.getTheme().obtainStyledAttributes(R.style.AppTheme,
                                                            new int[]{R.attr.graph_line,
                                                                      R.attr.graph_grid_color,
                                                                      R.attr.graph_grid_text_color,
                                                                      R.attr.graph_label_color,
                                                                      R.attr.graph_aim_label_color,
                                                                      R.attr.graph_aim_line_color,
                                                                      R.attr.graph_done_line});
		graphLineColor = chartAttr.getColor(0, Color.BLACK);
		labelColor = chartAttr.getColor(3, Color.BLACK);
		aimLabelColor = chartAttr.getColor(4, Color.BLACK);
		aimLineColor = chartAttr.getColor(5, Color.BLACK);
		doneLineColor = chartAttr.getColor(6, Color.BLACK);
		chartAttr.recycle();

		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(true);

		chart.setDescription("");
		chart.setNoDataText("");

		chart.setNoDataTextDescription("");

		chart.setPinchZoom(false);

		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setSpaceBetweenLabels(0);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setTextColor(labelColor);
		xAxis.setLabelsToSkip(0);
		// Returns the date label for an x index, or a blank string for an index with no Date.
		xAxis.setValueFormatter(new XAxisValueFormatter() {

			@Override
			public String getXValue(String s, int i, ViewPortHandler vh) {
				if (xLabels.containsKey(i)) {
					return xLabels.get(i);
				}
				return "";
			}
		});
		chart.getAxisLeft().setDrawGridLines(false);
		// The chart animates its bars vertically over 1500 ms.
		chart.animateY(1500);
		chart.getLegend().setEnabled(false);
		chart.setDrawBorders(false);

		chart.getRendererXAxis().setTextAlign(Paint.Align.CENTER);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		// Only horizontal zoom is allowed, so the y range set in loadChart stays fixed.
		chart.setScaleXEnabled(true);
		chart.setScaleYEnabled(false);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawGridLines(false);

		// The left axis is hidden but kept as a field, because loadChart adds the aim line to it
		// and sets its maximum.
		leftAxis = chart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);
		leftAxis.setDrawGridLines(false);
	}

	private void bindListeners() {

		chart.setOnChartValueSelectedListener(this);

		addDrinkButton.setOnClickListener(this);
		showGraphButton.setOnClickListener(this);

        profileButton.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
			                        int position, long id) {
				// The row id from the cursor is used to load that entry for editing.
				editEntryById(id);
			}
		});
	}

	private void openProfile() {
        Intent profileActivity = new Intent(this, UserActivity.class);
        startActivity(profileActivity);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	private void openMain() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if (addDrinkButton.equals(v)) {
			// A new entry is built from the latest one, so the dialog opens with the previous
			// drink's values.
			DrinkEntry entry = database.getLatestEntry();
			editEntry(new DrinkEntry(entry));
		} else if (showGraphButton.equals(v)) {
            openMain();
        } else if (profileButton.equals(v)) {
            openProfile();
        }
	}

	private String formatDate(Date date) {
		// Dates in the current year use the short day-month format. Other years use
		// Table.longDateFormat.
		return DateUtils.isCurrentYear(date)
                ? Table.shortDayMonthFormat.format(date)
                : Table.longDateFormat.format(date);
	}

	private void editEntryById(long id) {
		editEntry(database.getEntry(id));
	}

	@Override
	public boolean onChartSingleTapped(MotionEvent me) {
		return false;
	}

	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	@Override
	public void onChartScale(MotionEvent me, float x, float y) {

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {

	}

	@Override
	public void onChartTranslate(MotionEvent me, float x, float y) {

	}

	@Override
	public void onChartFling(MotionEvent me, MotionEvent me1, float x, float y) {

	}

	@Override
	public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture cg) {

	}

	@Override
	public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture cg) {
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (drinkListCursor != null) {
            Log.i("EC_TABLE_ACTIVITY", "onDestroy: drinkListCursor.close()");
			drinkListCursor.close();
			// Set to null after closing so the cursor cannot be closed a second time.
			drinkListCursor = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens settings. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent settingsActivity = new Intent(this, SettingsActivity.class);
			startActivity(settingsActivity);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void updateXLabels(ArrayList<BarEntry> dataSet) {
		for (BarEntry entry : dataSet) {
			Object data = entry.getData();
			// Only bars that carry a Date as their data get a label.
			if (data != null && data instanceof Date) {
				String label = formatDate((Date) data);
				xLabels.put(entry.getXIndex(), label);
			}
		}
	}

	private void editEntry(DrinkEntry entry) {
        // The scroll position is saved before the dialog opens, so the reload after a save or
        // delete returns to the same row.
        saveScrollPosition();
        // The dialog is created lazily and reused. onPause and the unit-change branch of onResume
        // drop it so a fresh one is built.
        if (entryEditor == null) {
            entryEditor = new AddDrinkDialog(this, this);
        }

        // Stops a second show while the dialog is already open, for example after a quick double
        // tap.
        if (!entryEditor.isShowing()) {
            entryEditor.show(entry);
        }
	}

	private void reloadEntries() {
		Cursor oldCursor = drinkListCursor;
        // The new cursor is swapped into the adapter before the old one is closed, so the adapter
        // never holds a closed cursor.
        adapter.swapCursor((drinkListCursor = database.getActiveEntriesDescending()));
        loadChart();
		if (!oldCursor.isClosed()) {
			oldCursor.close();
		}
        restoreScrollPosition();
	}

	@Override
	public void onSave(DrinkEntry entry) {
		// The entry is saved, then a sync is scheduled, then the list and chart reload to show the
		// change.
		database.save(entry);
        scheduleSync();
		reloadEntries();
	}

	@Override
	public void onDelete(DrinkEntry entry) {
		database.delete(entry);
		reloadEntries();
		Utils.showToast(getString(R.string.entryWasDeleted), TableActivity.this);
	}

	@Override
	public List<DrinkTypeEntry> getDrinkTypes() {
		return database.getSummaries();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onPause() {
		// A dialog left open is hidden and discarded when the screen pauses, so the next edit
		// builds a new one.
		if (entryEditor != null && entryEditor.isShowing()) {
			entryEditor.hide();
            entryEditor = null;
		}
        saveScrollPosition();
		super.onPause();
	}

    private void saveScrollPosition() {
        // save index and top position
        savedScrollPosition = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        // Offset of the first visible row from the list's padded top, or 0 when no row is laid
        // out. Together with the index it feeds setSelectionFromTop.
        savedScrollOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
    }

	@Override
	protected void onResume() {
		super.onResume();

        // When themeChanged() reports true, the whole refresh is skipped.
        if (!themeChanged()) {
			// Rebuilds fully on the first resume (no adapter yet) or when the unit setting differs
			// from graphMode. Otherwise it only reloads the data.
			if (adapter == null || graphMode != AppSettings.getMetrics(this)) {
				graphMode = AppSettings.getMetrics(this);

				if (drinkListCursor != null) drinkListCursor.close(); // units changed on the profile
				entryEditor = null;
				drinkListCursor = database.getActiveEntriesDescending();

				adapter = new DrinkCursorAdapter(this,
						drinkListCursor, graphMode);

				listView.setAdapter(adapter);
				listView.invalidate();

				loadChart();

                restoreScrollPosition();
			} else {
				reloadEntries();
			}

			// Registers with ActivityTracker on every resume that is not skipped.
			ActivityTracker.register(this);
		}
	}

	@Override
	public void onMessageEvent(Event event) {
		super.onMessageEvent(event);
		switch (event.getName()) {
			case "SYNC_EVENT":
				SyncPayload payload = (SyncPayload)event.getData();
				// Only a SYNC_DONE payload reloads the list and chart. The scroll position is
				// saved first so the list stays where the user left it.
				if(SyncPayload.SYNC_DONE.equals(payload)) {
                    saveScrollPosition();
                    reloadEntries();
				}
				break;
		}
	}

}
