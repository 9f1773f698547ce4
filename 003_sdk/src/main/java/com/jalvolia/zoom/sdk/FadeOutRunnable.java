/*
 * Fades a ScanSweepView's fill and inner-ring paints from their current alphas to fully
 * transparent over 400 ms. run reads both current alphas, so both paints must already exist. It
 * then starts two animators together: this object sets the fill alpha, and an anonymous listener
 * sets the ring alpha and requests the redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class FadeOutRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    final ScanSweepView view;
    private int duration;

    FadeOutRunnable(ScanSweepView view) {
        this.view = view;
        duration = 400;
    }

    @Override
    public final void run() {
        ValueAnimator oscillator = ValueAnimator.ofInt(new int[] { view.fillPaint.getAlpha(), 0 });
        oscillator.setDuration(duration);
        oscillator.addUpdateListener(this);

        ValueAnimator innerRingOscillator = ValueAnimator.ofInt(new int[] { view.innerPaint.getAlpha(), 0 });
        innerRingOscillator.setDuration(duration);
        innerRingOscillator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.innerPaint == null) { return; }
                view.innerPaint.setAlpha((int) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });
        oscillator.start();
        innerRingOscillator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint == null) { return; }
        // No redraw is requested here; the new fill alpha appears on the frame redrawn by the
        // inner-ring listener, whose animator has the same timing.
        view.fillPaint.setAlpha((int) animation.getAnimatedValue());
    }
}
