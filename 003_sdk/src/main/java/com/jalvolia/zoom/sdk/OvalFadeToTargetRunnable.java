/*
 * Fades a FrameOverlayView's frame stroke from its current alpha to the alpha of the configured
 * capture-frame stroke color over 100 ms, the reverse direction of OvalFadeOutRunnable.
 * strokePaint must exist when run is called, since its alpha is the start value. Each frame, this
 * object writes the alpha and requests a redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class OvalFadeToTargetRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private FrameOverlayView frameView;

    private int duration;

    OvalFadeToTargetRunnable(FrameOverlayView view) {
        frameView = view;
        duration = 100;
    }

    @Override
    public final void run() {
        int ovalStrokeAlpha = frameView.strokePaint.getAlpha();

        int targetAlpha = ZoomStyleHelper.getColorAlpha(frameView.context, ZoomStyleHelper.getCaptureFrameStrokeColor(frameView.context));

        ValueAnimator oscillator = ValueAnimator.ofInt(new int[] { ovalStrokeAlpha, targetAlpha });
        oscillator.setDuration(duration);
        oscillator.addUpdateListener(this);
        oscillator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (frameView.strokePaint == null) { return; }
        frameView.strokePaint.setAlpha((int) animation.getAnimatedValue());
        frameView.postInvalidateOnAnimation();
    }
}
