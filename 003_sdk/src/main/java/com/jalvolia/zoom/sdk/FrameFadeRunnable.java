/*
 * Fades a ScanSweepView's background drawable from fully opaque to a caller-chosen alpha over a
 * caller-chosen duration in milliseconds. run starts the animator, and this object, as its
 * listener, writes each value into the drawable's alpha and requests a redraw, skipping frames
 * while the drawable is null.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class FrameFadeRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private ScanSweepView view;
    private int targetAlpha;
    private int duration;

    FrameFadeRunnable(ScanSweepView view, int targetAlpha, int duration) {
        this.view = view;
        this.targetAlpha = targetAlpha;
        this.duration = duration;
    }

    @Override
    public final void run() {
        ValueAnimator oscillator = ValueAnimator.ofInt(new int[] { 255, targetAlpha });
        oscillator.setDuration(duration);
        oscillator.addUpdateListener(this);
        oscillator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.drawable == null) { return; }
        view.drawable.setAlpha((int) animation.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
