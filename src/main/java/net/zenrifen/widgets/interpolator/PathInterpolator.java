/*
 * Turns a curve in the unit square into an animation timing function. The constructor samples the
 * path once, by arc length, into xs and ys. getInterpolation binary-searches xs and blends
 * linearly between the two bracketing samples.
 */
package net.zenrifen.widgets.interpolator;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Custom quadratic 2D Bezier curve interpolation.
 */
public class PathInterpolator implements Interpolator {

    private final float[] xs;
    private final float[] ys;

    public PathInterpolator(float controlX, float controlY) {
        this(buildPath(controlX, controlY));
    }

    public PathInterpolator(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);

        float pathLength = pathMeasure.getLength();
        // Samples are about 0.002 units apart, with one extra so both ends are included; a
        // straight diagonal of length about 1.414 gives 707 + 1 = 708 points.
        int numPoints = (int) (pathLength / 0.002f) + 1;

        xs = new float[numPoints];
        ys = new float[numPoints];

        float[] position = new float[2];
        for (int i = 0; i < numPoints; ++i) {
            float distance = (i * pathLength) / (numPoints - 1);
            pathMeasure.getPosTan(distance, position, null);

            xs[i] = position[0];
            ys[i] = position[1];
        }
    }

    /**
     * @return A path 2D quadratic Bezier curve from (0,0) to (1,1) with control x and control y.
     */
    private static Path buildPath(float controlX, float controlY) {
        Path result = new Path();
        result.moveTo(0, 0);
        result.quadTo(controlX, controlY, 1.0f, 1.0f);
        return result;
    }

    @Override
    public float getInterpolation(float input) {
        int startIndex = 0;
        int endIndex = xs.length - 1;

        // Relies on xs rising along the path. The loop ends on adjacent indices with xs[start] <=
        // input < xs[end] when the input is in range.
        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (input < xs[midIndex]) {
                endIndex = midIndex;
            } else {
                startIndex = midIndex;
            }
        }

        float xRange = xs[endIndex] - xs[startIndex];
        // Two samples sharing an x would make the division below divide by zero, so the earlier y
        // is returned instead.
        if (xRange == 0) {
            return ys[startIndex];
        }

        float tInRange = input - xs[startIndex];
        float fraction = tInRange / xRange;

        float startY = ys[startIndex];
        float endY = ys[endIndex];
        // Inputs outside the sampled x range land on the first or last pair and are extrapolated
        // along that segment.
        return startY + (fraction * (endY - startY));
    }
}
