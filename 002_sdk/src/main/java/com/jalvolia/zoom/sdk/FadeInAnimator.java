/*
 * Animates the capture frame's border from its current alpha up to the alpha taken from the
 * configured stroke color, over 100 ms. run builds and starts the animator, and each update writes
 * the new alpha into the view's strokePaint and asks for a redraw on the next animation frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * FadeInAnimator implements a runnable and animator update listener in order to
 * animate the border of the capture frame
 */

final class FadeInAnimator implements Runnable, ValueAnimator.AnimatorUpdateListener {
    private CaptureFrameView view;
    private int duration;

    FadeInAnimator(@NonNull final CaptureFrameView captureFrameView) {
        this.view = captureFrameView;
        this.duration = 100;
    }

    public final void run() {
        // run reads strokePaint directly, so it must be called after the view's posted setup has
        // created the paint.
        final int startAlpha = view.strokePaint.getAlpha();
        final int endAlpha = ViewStyler.resolveAlpha(view.context, ViewStyler.getCaptureFrameStrokeColor(view.context));
        final ValueAnimator animator = ValueAnimator.ofInt(new int[] { startAlpha, endAlpha});
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        if (view.strokePaint == null) {
            return;
        }
        final int alpha = (Integer)valueAnimator.getAnimatedValue();
        view.strokePaint.setAlpha(alpha);
        view.postInvalidateOnAnimation();
    }
}
