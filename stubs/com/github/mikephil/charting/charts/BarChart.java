// Stand-in for MPAndroidChart (not served): BarChart, a View that keeps its data and settings and draws the bars, the limit (goal) lines and the x labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends View {

    private BarData data;
    private String noDataText = "No chart data available.";
    private float visibleXRangeMinimum = 1f;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private OnChartValueSelectedListener selectionListener;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final XAxisRenderer rendererXAxis = new XAxisRenderer();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    /** x index at the left edge of the content area */
    private float viewX = 0f;
    /** x values the user zoomed to, before the range limits apply */
    private float zoomRange = Float.MAX_VALUE;
    private float barWidth = 1f;
    private float phaseY = 1f;
    /** top of the y range; the range starts at zero */
    private float yMax;
    private Highlight highlight;

    /** size of the values above the bars, in dp */
    private static final float VALUE_TEXT_SIZE = 9f;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    viewX += distanceX / barWidth;
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(e.getX());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector.getPreviousSpanX() > 0 && detector.getCurrentSpanX() > 0) {
                    zoomRange = visibleRange() * detector.getPreviousSpanX() / detector.getCurrentSpanX();
                    invalidate();
                }
                return true;
            }
        });
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        visibleXRangeMinimum = minXRange;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** puts x index {@code xIndex} at the left edge; the whole y range stays in view */
    public void moveViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        viewX = xIndex;
        invalidate();
    }

    /** the whole y range is always in view, so only a redraw */
    public void moveViewToY(float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    /** the bars grow from the bottom during {@code durationMillis} */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    // The app's other settings: it turns off what this chart never draws (the no-data description, bar shadows, the
    // description, the grid background, borders, y zoom) and turns on what it always does (values above the bars,
    // touch, drag, x zoom).

    public void setNoDataTextDescription(String text) {
    }

    /**
     * Ignored in this stub, which never draws shadows; in MPAndroidChart, true draws a shaded area
     * behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * Ignored in this stub, which always puts values above the bars; in MPAndroidChart, false
     * draws them inside the top of each bar.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /**
     * Ignored in this stub, which draws no description; MPAndroidChart draws this text in a corner
     * of the chart.
     */
    public void setDescription(String desc) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    /**
     * Ignored in this stub: onTouchEvent handles gestures whenever data is set, while
     * MPAndroidChart ignores touch when this is false.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, where a scroll always pans; in MPAndroidChart, false turns dragging
     * off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which never scales y; in MPAndroidChart, true lets the user zoom the y
     * axis.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxisRenderer getRendererXAxis() {
        return rendererXAxis;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void select(float x) {
        int index = (int) Math.floor(viewX + (x - viewPortHandler.getContentRect().left) / barWidth);
        BarEntry entry = null;
        for (BarEntry e : data.getDataSet().getYVals()) {
            if (e.getXIndex() == index) {
                entry = e;
            }
        }
        if (entry == null || highlight != null && highlight.getXIndex() == index) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(index);
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, 0, highlight);
            }
        }
        invalidate();
    }

    private int xCount() {
        return data.getXVals().size();
    }

    /** how many x values the content area shows */
    private float visibleRange() {
        float range = Math.min(zoomRange, xCount());
        return Math.max(visibleXRangeMinimum, Math.min(range, visibleXRangeMaximum));
    }

    private float dp(float value) {
        return value * density;
    }

    private float yToPx(float value) {
        RectF r = viewPortHandler.getContentRect();
        return r.bottom - value / yMax * r.height();
    }

    private static String format(float value) {
        return Math.abs(value - Math.round(value)) < 0.05f
                ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getYVals().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // value range, from zero
        float dataMax = 0f;
        for (BarEntry e : set.getYVals()) {
            dataMax = Math.max(dataMax, e.getVal());
        }
        yMax = Float.isNaN(axisLeft.getAxisMaxValue()) ? dataMax * 1.1f : axisLeft.getAxisMaxValue();
        if (yMax <= 0f) {
            yMax = 1f;
        }

        // content area: room for the x labels below and the values above the bars
        Paint labelPaint = rendererXAxis.getPaintAxisLabels();
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextSize(dp(VALUE_TEXT_SIZE));
        RectF r = viewPortHandler.getContentRect();
        r.set(dp(5f), dp(5f) + textPaint.descent() - textPaint.ascent(), getWidth() - dp(5f),
                getHeight() - dp(9f) - labelPaint.descent() + labelPaint.ascent());

        float range = visibleRange();
        barWidth = r.width() / range;
        viewX = Math.max(0f, Math.min(viewX, xCount() - range));

        canvas.save();
        canvas.clipRect(r.left, 0, r.right, getHeight());

        // bars from zero up to their value, the value above each
        textPaint.setTypeface(set.getValueTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getValueTextColor());
        paint.setStyle(Paint.Style.FILL);
        List<BarEntry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float x = r.left + (e.getXIndex() - viewX) * barWidth;
            if (x + barWidth < r.left || x > r.right) {
                continue;
            }
            float space = barWidth * 0.15f / 2f;
            float barTop = Math.max(r.top, yToPx(e.getVal() * phaseY));
            paint.setColor(set.getColor(i));
            canvas.drawRect(x + space, barTop, x + barWidth - space, r.bottom, paint);
            if (highlight != null && highlight.getXIndex() == e.getXIndex()) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(120);
                canvas.drawRect(x + space, barTop, x + barWidth - space, r.bottom, paint);
            }
            canvas.drawText(format(e.getVal()), x + barWidth / 2f, barTop - dp(4f), textPaint);
        }
        textPaint.setTypeface(null);

        // one label per x value, one wider than the room left at either end moved inside the content area
        int first = (int) Math.floor(viewX);
        int last = Math.min(xCount() - 1, (int) Math.ceil(viewX + range));
        for (int i = first; i <= last; i++) {
            float cx = r.left + (i - viewX + 0.5f) * barWidth;
            if (cx >= r.left && cx <= r.right) {
                String label = xAxis.getValueFormatter().getXValue(data.getXVals().get(i), i, viewPortHandler);
                float half = labelPaint.measureText(label) / 2f;
                float x = Math.max(r.left + half, Math.min(r.right - half, cx));
                canvas.drawText(label, x, r.bottom + dp(4f) - labelPaint.ascent(), labelPaint);
            }
        }
        canvas.restore();

        // the dashed limit lines across the content area, their labels above the line at the left
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = yToPx(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setPathEffect(line.getDashPathEffect());
            path.reset();
            path.moveTo(r.left, y);
            path.lineTo(r.right, y);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);

            textPaint.setColor(line.getTextColor());
            textPaint.setTextSize(dp(line.getTextSize()));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.getLabel(), r.left + dp(4f), y - dp(line.getLineWidth()) - dp(4f), textPaint);
        }
    }
}
