package net.zenrifen.drink_reminder.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Water filled up to the progress level (0..100 %), its surface a sine wave.
 * The wave runs while the level moves to a new value.
 */
public class WaveLoadingView extends View {

    private static final int DEFAULT_DURATION = 1000;

    private float level;
    private float phase;
    private int amplitude;
    private ValueAnimator levelAnimator;
    private Paint wavePaint;
    private Path wavePath = new Path();

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(Color.parseColor("#55FFFFFF"));
    }

    /**
     * Moves the water to the level.
     * @param progress level in percents
     * @param duration of the rise (or fall) in ms, 0 sets it at once
     */
    public void setProgress(int progress, int duration) {
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
        if (duration <= 0) {
            level = progress;
            invalidate();
            return;
        }
        final float startPhase = phase;
        levelAnimator = ValueAnimator.ofFloat(level, progress);
        levelAnimator.setDuration(duration);
        levelAnimator.setInterpolator(new DecelerateInterpolator());
        levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (Float) animation.getAnimatedValue();
                phase = startPhase + (float) (4 * Math.PI * animation.getAnimatedFraction());
                invalidate();
            }
        });
        levelAnimator.start();
    }

    /**
     * Moves the water to the level with the default rise animation.
     */
    public void setProgressValue(int progress) {
        setProgress(progress, DEFAULT_DURATION);
    }

    /**
     * @param amplitude height of the wave crests in px
     */
    public void setAmplitude(int amplitude) {
        this.amplitude = amplitude;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float waterY = h - h * Math.max(0, Math.min(100, level)) / 100f;
        // the crests fit between the top and the bottom: flat when empty or full
        float amp = Math.min(amplitude, Math.min(waterY, h - waterY));

        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, waterY + amp * (float) Math.sin(2 * Math.PI * x / w + phase));
        }
        wavePath.lineTo(w, waterY + amp * (float) Math.sin(2 * Math.PI + phase));
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
