/*
 * Fades the capture frame's border out by animating the stroke paint's alpha from its current
 * value down to 0 over 100 ms; each animator update sets the alpha and schedules a redraw on the
 * next animation frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * FadeOutAnimator implements a runnable and animator update listener in order
 * to animate the border of the capture frame
 */

final class FadeOutAnimator implements Runnable, ValueAnimator.AnimatorUpdateListener {

    private CaptureFrameView view;
    private int duration;

    FadeOutAnimator(@NonNull final CaptureFrameView captureFrameView) {
        this.view = captureFrameView;
        this.duration = 100;
    }

    public final void run() {
        // Starting from the current alpha lets a fade-out begun midway through a fade-in continue
        // from there instead of jumping back to full opacity.
        final int startAlpha = view.strokePaint.getAlpha();
        final ValueAnimator animator = ValueAnimator.ofInt(new int[] { startAlpha, 0 });
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        if (view.strokePaint == null) {
            return;
        }
        view.strokePaint.setAlpha((Integer)valueAnimator.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
