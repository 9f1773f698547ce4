// Stand-in for Android-SpinKit's PathInterpolatorDonut (com.github.ybq:Android-SpinKit, not on Maven Central): the
// cubic Bezier easing for devices before API 21, here done by the framework's PathInterpolator.
package com.github.ybq.android.spinkit.animation.interpolator;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class PathInterpolatorDonut implements Interpolator {
    private final Interpolator interpolator;

    public PathInterpolatorDonut(float controlX1, float controlY1, float controlX2, float controlY2) {
        interpolator = new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }

    @Override
    public float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
