/*
 * Fades a FrameOverlayView's frame stroke from its current alpha to fully transparent over 100 ms.
 * run reads the current alpha, so strokePaint must already exist from the view's posted setup.
 * This object, as listener, then writes each alpha and requests a redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class OvalFadeOutRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private FrameOverlayView frameView;
    private int duration;

    OvalFadeOutRunnable(FrameOverlayView view) {
        frameView = view;
        duration = 100;
    }

    @Override
    public final void run() {
        int ovalStrokeAlpha = frameView.strokePaint.getAlpha();

        ValueAnimator oscillator = ValueAnimator.ofInt(new int[] { ovalStrokeAlpha, 0 });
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
