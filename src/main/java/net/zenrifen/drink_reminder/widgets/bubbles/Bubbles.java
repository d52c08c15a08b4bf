/*
 * Draws up to 100 bubbles rising from the bottom of the view. startBubbles builds a fresh Bubble
 * set across a horizontal range and starts a 2.5 s linear animation of the bubleAnimationProgress
 * property from 0 to 8π. Each set of that property stores the progress and invalidates, and onDraw
 * then moves every bubble to that progress and paints it. A start is refused while the animation
 * is still running, and detaching cancels it.
 */
package net.zenrifen.drink_reminder.widgets.bubbles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.zenrifen.drink_reminder.listeners.AnimationController;
import net.zenrifen.drink_reminder.listeners.PropertyAnimator;
import net.zenrifen.widgets.Utils;

public class Bubbles extends View {

    /**
     * The capacity is fixed, and bubleCount may exceed it, so every loop also stops at 100.
     */
    private Bubble[] bubles = new Bubble[100];
    private int color = Color.WHITE;
    private int bubleCount;
    private AnimationController animationController;
    private Paint fillPaint;
    private Paint strokePaint;
    private float progress;

    public Bubbles(Context context) {
        this(context, null);
    }

    public Bubbles(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Bubbles(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs, defStyleAttr);
    }

    private void updateBubbles(float progress) {
        for (int i = 0; i < 100 && i < bubleCount; i++) {
            bubles[i].move(progress, this.getHeight());
        }
    }

    private void initPaints(Context context, AttributeSet attrs, int defStyleAttr) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#33FFFFFF"));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(Utils.dpToPx(1));

        setupAnimation();
    }

    private void setupAnimation() {
        // The property name matches getBubleAnimationProgress and setBubleAnimationProgress. The
        // 8π end value matches the 25.132 divisor in Bubble.move, so each bubble finishes its full
        // rise when the animation ends.
        PropertyAnimator propertyAnimator = PropertyAnimator.ofFloat(this, "bubleAnimationProgress", new float[]{0, (float) (2f * 4f * Math.PI)});
        propertyAnimator.setRepeatCount(0);
        propertyAnimator.setDuration(2500L);
        propertyAnimator.setInterpolator(new LinearInterpolator());

        animationController = new AnimationController();
        animationController.play(propertyAnimator);
    }

    private void createBubbles(int from, int to, int count) {
        int toX = Math.abs(to);
        int fromX = Math.abs(from);

        // Bubble picks its column with nextInt(toX - fromX), which needs a positive bound, so an
        // empty or inverted range yields no bubbles. Both bounds are made absolute before this
        // check.
        if (toX - fromX <= 0) {
            bubleCount = 0;
            return;
        }

        bubleCount = count;

        for (int i = 0; i < 100 && i < count; i++) {
            bubles[i] = new Bubble(fromX, toX);
        }
    }

    private void startAnimator() {
        animationController.start();
    }

    private void stopAnimator() {
        animationController.cancel();
    }

    /**
     * @param from left start from X
     * @param to   right x
     * @param n    maximum number
     */
    public boolean startBubbles(int from, int to, int n) {
        if (animationController.isRunning()) {
            Log.i("EC_Bubbles","Animation is already running");
            return false;
        }

        createBubbles(from, to, n);
        startAnimator();
        return true;
    }

    /**
     * Spans the current width. Before layout the width is 0, so the guard in createBubbles leaves
     * the view empty.
     */
    public boolean startBubbles() {
        if (!animationController.isRunning()) {
            createBubbles(0, getWidth(), 75);
            startAnimator();
            return true;
        }
        return false;
    }

    public float getBubleAnimationProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = this.getHeight();
        // Positions are recomputed from the stored progress on every draw rather than in the
        // setter.
        updateBubbles(progress);

        for (int i = 0; i < 100 && i < bubleCount; i++) {
            // Bubble y grows upward, so it is subtracted from the height. Each bubble is a
            // translucent fill plus an outline in the settable color.
            canvas.drawCircle(bubles[i].getX(), h - bubles[i].getY(), bubles[i].getRadius(), fillPaint);
            canvas.drawCircle(bubles[i].getX(), h - bubles[i].getY(), bubles[i].getRadius(), strokePaint);
        }
    }

    public void setBubleAnimationProgress(float value) {
        progress = value;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        strokePaint.setColor(color);
    }
}
