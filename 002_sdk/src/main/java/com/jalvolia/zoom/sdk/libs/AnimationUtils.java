/*
 * Static helpers for spinner animations: state checks that treat a missing animator as neither
 * running nor started, and a factory for cubic Bezier interpolators that also works below API
 * level 21.
 */
package com.jalvolia.zoom.sdk.libs;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.github.ybq.android.spinkit.animation.interpolator.PathInterpolatorDonut;
import com.github.ybq.android.spinkit.sprite.Sprite;

public final class AnimationUtils {

    public AnimationUtils() {
    }

    /**
     * Stops at the first running sprite; calling with no arguments returns false.
     */
    public static boolean anyRunning(Sprite... indicators) {
        for (Sprite indicator : indicators) {
            if (indicator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunning(ValueAnimator valueAnimator) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    public static boolean isStarted(ValueAnimator valueAnimator) {
        if (valueAnimator != null && valueAnimator.isStarted()) {
            return true;
        }
        return false;
    }

    /**
     * The four values are the two control points (x1, y1, x2, y2) of a cubic curve from (0,0) to
     * (1,1); PathInterpolator needs API 21, so older devices get the library's equivalent.
     */
    public static Interpolator createInterpolator(float f, float f2, float f3, float f4) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new PathInterpolator(f, f2, f3, f4);
        }
        return new PathInterpolatorDonut(f, f2, f3, f4);
    }
}
