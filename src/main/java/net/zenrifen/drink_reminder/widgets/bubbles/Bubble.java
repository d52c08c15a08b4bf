/*
 * Models one bubble: the constructor picks a random start column in [fromX, toX), a start depth
 * below the view and a radius, and derives from the radius its rise speed, sway width, sway speed
 * and phase. move places it from the animation progress and view height, and Bubbles then reads x,
 * y and radius to draw it.
 */
package net.zenrifen.drink_reminder.widgets.bubbles;

import android.content.res.Resources;

import java.util.Random;

public class Bubble {
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private float radius;
    private int swing;
    private float riseScale;
    private float angularSpeed;
    private float phase;
    private int baseX = 0;
    private int baseY = 0;

    private static final float maxRadius = 4 * density;
    private static final float minRadius = 3 * density;
    private static final float radiusSpan = maxRadius + minRadius;

    private static final Random random = new Random();

    private float x;
    private float y;

    public Bubble(int fromX, int toX) {
        radius = 10;
        swing = 50;
        riseScale = 1;
        angularSpeed = (float) Math.PI;
        phase = 0;
        baseX = 0;
        baseY = 0;

        baseX = random.nextInt(toX - fromX) + fromX;
        x = baseX;

        // A negative y of up to 250 dp starts the bubble below the bottom edge, because Bubbles
        // draws it at height minus y.
        baseY = (int) (random.nextFloat() * -250 * density);
        y = baseY;

        radius = random.nextFloat() * maxRadius + minRadius;
        // The radius lies in [3 dp, 7 dp), so riseScale runs from 1 to 1.75 and larger bubbles
        // rise faster.
        riseScale = (radius - minRadius) / maxRadius * 0.75f + 1;
        swing = (int) (radius * 1.5f);
        angularSpeed = (radius / radiusSpan) * (random.nextFloat() + 1);
        phase = random.nextFloat() * (float) Math.PI;
    }

    public float getX() {
        return x;
    }

    public void move(float progress, int viewHeight) {
        // At a progress of 25.132, about the 8π end value Bubbles animates to, the bubble has
        // risen riseScale times the view height plus 300 dp.
        y = (float) (baseY + riseScale * (viewHeight + 300 * density) * (progress / 25.132));

        x = (float) (baseX + swing * Math.sin(angularSpeed * progress + phase));
    }

    public float getY() {
        return y;
    }

    public float getRadius() {
        return radius;
    }
}
