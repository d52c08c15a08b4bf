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

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.a_2;
import com.github.mikephil.charting.data.c;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private a_2 data;
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private String description = "Description";
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    // the y range is always shown whole (no y zoom), so these two are only kept
    private boolean pinchZoom = false;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private float visibleXRangeMinimum = 1f;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private com.github.mikephil.charting.listener.c selectionListener;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final com.github.mikephil.charting.g.h rendererXAxis = new com.github.mikephil.charting.g.h();
    private final com.github.mikephil.charting.h.h viewPortHandler = new com.github.mikephil.charting.h.h();

    /** x index at the left edge of the content area */
    private float viewX = 0f;
    /** x values the user zoomed to, before the range limits apply */
    private float zoomRange = Float.MAX_VALUE;
    private float barWidth = 1f;
    private float phaseY = 1f;
    private float yMin;
    private float yMax;
    private com.github.mikephil.charting.d.c highlight;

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
                if (dragEnabled && !scaleDetector.isInProgress()) {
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
                if (scaleXEnabled && detector.getPreviousSpanX() > 0 && detector.getCurrentSpanX() > 0) {
                    zoomRange = visibleRange() * detector.getPreviousSpanX() / detector.getCurrentSpanX();
                    invalidate();
                }
                return true;
            }
        });
    }

    public a_2 getData() {
        return data;
    }

    public void setData(a_2 data) {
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

    /** moveViewTo: puts x index {@code xIndex} at the left edge; the whole y range stays in view */
    public void a(float xIndex, float yValue, YAxis.AxisDependency axis) {
        viewX = xIndex;
        invalidate();
    }

    /** moveViewToY: the whole y range is always in view, so only a redraw */
    public void a(float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    /** animateY: the bars grow from the bottom during {@code durationMillis} */
    public void a(int durationMillis) {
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

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(com.github.mikephil.charting.listener.c listener) {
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

    public com.github.mikephil.charting.g.h getRendererXAxis() {
        return rendererXAxis;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void select(float x) {
        int index = (int) Math.floor(viewX + (x - viewPortHandler.getContentRect().left) / barWidth);
        c entry = null;
        for (c e : data.getDataSet().getYVals()) {
            if (e.e() == index) {
                entry = e;
            }
        }
        if (entry == null || highlight != null && highlight.getXIndex() == index) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.y_();
            }
        } else {
            highlight = new com.github.mikephil.charting.d.c(index, 0);
            if (selectionListener != null) {
                selectionListener.a(entry, 0, highlight);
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
        return r.bottom - (value - yMin) / (yMax - yMin) * r.height();
    }

    private static String format(float value) {
        return Math.abs(value - Math.round(value)) < 0.05f
                ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    private void useText(AxisBase axis) {
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextSize(dp(axis.getTextSize()));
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
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty()) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f - textPaint.ascent() + textPaint.descent(), textPaint);
            }
            return;
        }

        // value range
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (c e : set.getYVals()) {
            dataMin = Math.min(dataMin, e.b());
            dataMax = Math.max(dataMax, e.b());
        }
        yMin = axisLeft.isStartAtZeroEnabled() ? 0f : dataMin - Math.abs(dataMin) * 0.1f;
        yMax = Float.isNaN(axisLeft.getAxisMaxValue()) ? dataMax + Math.abs(dataMax) * 0.1f : axisLeft.getAxisMaxValue();
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        // content area: room for the axis labels and the values above the bars
        float left = dp(5f), top = dp(5f), right = dp(5f), bottom = dp(5f);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            useText(axisLeft);
            left += textPaint.measureText(format(yMax)) + dp(8f);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            useText(axisRight);
            right += textPaint.measureText(format(yMax)) + dp(8f);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            useText(xAxis);
            bottom += textPaint.descent() - textPaint.ascent() + dp(4f);
        }
        if (set.isDrawValuesEnabled() && drawValueAboveBar) {
            textPaint.setTextSize(dp(set.getValueTextSize()));
            top += textPaint.descent() - textPaint.ascent();
        }
        RectF r = viewPortHandler.getContentRect();
        r.set(left, top, getWidth() - right, getHeight() - bottom);

        float range = visibleRange();
        barWidth = r.width() / range;
        viewX = Math.max(0f, Math.min(viewX, xCount() - range));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(r, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);

        canvas.save();
        canvas.clipRect(r.left, 0, r.right, getHeight());

        // bars, from zero (or the bottom of the range) up to their value
        float base = Math.max(yMin, Math.min(0f, yMax));
        textPaint.setTypeface(set.getValueTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        List<c> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            c e = entries.get(i);
            float x = r.left + (e.e() - viewX) * barWidth;
            if (x + barWidth < r.left || x > r.right) {
                continue;
            }
            float space = barWidth * 0.15f / 2f;
            paint.setStyle(Paint.Style.FILL);
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(x + space, r.top, x + barWidth - space, r.bottom, paint);
            }
            float barTop = Math.max(r.top, yToPx(base + (e.b() - base) * phaseY));
            float barBottom = yToPx(base);
            paint.setColor(set.getColor(i));
            canvas.drawRect(x + space, barTop, x + barWidth - space, barBottom, paint);
            if (highlight != null && highlight.getXIndex() == e.e()) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(120);
                canvas.drawRect(x + space, barTop, x + barWidth - space, barBottom, paint);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(dp(set.getValueTextSize()));
                float y = drawValueAboveBar ? barTop - dp(4f) : barTop + dp(4f) - textPaint.ascent();
                canvas.drawText(format(e.b()), x + barWidth / 2f, y, textPaint);
            }
        }
        textPaint.setTypeface(null);

        // x grid lines and labels, one per x value, thinned out when they would not fit (unless the skip is set)
        List<String> labels = new ArrayList<>();
        int first = (int) Math.floor(viewX);
        int last = Math.min(xCount() - 1, (int) Math.ceil(viewX + range));
        Paint labelPaint = rendererXAxis.getPaintAxisLabels();
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(dp(xAxis.getTextSize()));
        float widest = 0f;
        for (int i = first; i <= last; i++) {
            String label = data.getXVals().get(i);
            if (xAxis.getValueFormatter() != null) {
                label = xAxis.getValueFormatter().a(label, i, viewPortHandler);
            }
            labels.add(label);
            widest = Math.max(widest, labelPaint.measureText(label));
        }
        float needed = widest + xAxis.getSpaceBetweenLabels() * labelPaint.measureText("h");
        int step = xAxis.isLabelsToSkipCustom() ? xAxis.getLabelsToSkip() + 1
                : Math.max(1, (int) Math.ceil(needed / barWidth));
        for (int i = first; i <= last; i++) {
            float cx = r.left + (i - viewX + 0.5f) * barWidth;
            if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(dp(1f));
                canvas.drawLine(cx, r.top, cx, r.bottom, paint);
            }
            if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && i % step == 0 && cx >= r.left && cx <= r.right) {
                // a label wider than the room left at either end is moved inside the content area
                String label = labels.get(i - first);
                float half = labelPaint.measureText(label) / 2f;
                float x = Math.max(r.left + half, Math.min(r.right - half, cx));
                canvas.drawText(label, x, r.bottom + dp(4f) - labelPaint.ascent(), labelPaint);
            }
        }
        canvas.restore();

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(dp(1f));
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
        }
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);

        if (description != null && !description.isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(9f));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - right - dp(10f), getHeight() - bottom - dp(10f), textPaint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp(1f));
            canvas.drawRect(r, paint);
        }
    }

    /** grid lines, labels and axis line of one y axis: six steps over the value range */
    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF r = viewPortHandler.getContentRect();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1f));
        useText(axis);
        textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int k = 0; k <= 5; k++) {
            float value = yMin + (yMax - yMin) * k / 5f;
            float y = yToPx(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(format(value), leftSide ? r.left - dp(4f) : r.right + dp(4f),
                        y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = leftSide ? r.left : r.right;
            canvas.drawLine(x, r.top, x, r.bottom, paint);
        }
    }

    /** the dashed limit lines across the content area, their labels above the line at the left */
    private void drawLimitLines(Canvas canvas, YAxis axis) {
        RectF r = viewPortHandler.getContentRect();
        for (LimitLine line : axis.getLimitLines()) {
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

            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                textPaint.setColor(line.getTextColor());
                textPaint.setTextSize(dp(line.getTextSize()));
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(line.getLabel(), r.left + dp(4f), y - dp(line.getLineWidth()) - dp(4f), textPaint);
            }
        }
    }
}
