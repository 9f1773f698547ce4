/*
 * Fades a ScanSweepView's fill and inner-ring paints from fully opaque to the alpha of their
 * configured colors (the ready-screen oval fill and the oval stroke) over one second. run builds
 * two int animators and starts them together. This object listens to the fill animator and an
 * anonymous listener drives the inner ring; each frame writes the alpha and then requests a
 * redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

final class ColorFadeInRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    final ScanSweepView view;
    private int duration;

    ColorFadeInRunnable(ScanSweepView view) {
        this.view = view;
        duration = 1000;
    }

    @Override
    public final void run() {
        int fillTargetAlpha = ZoomStyleHelper.getColorAlpha(view.context, ZoomSDK.customization.guidanceCustomization.readyScreenOvalFillColor);
        ValueAnimator fillOscillator = ValueAnimator.ofInt(new int[] { 255, fillTargetAlpha });
        fillOscillator.setDuration(duration);
        fillOscillator.addUpdateListener(this);

        int innerRingTargetAlpha = ZoomStyleHelper.getColorAlpha(view.context, ZoomSDK.customization.ovalCustomization.strokeColor);
        ValueAnimator innerRingOscillator = ValueAnimator.ofInt(new int[] { 255, innerRingTargetAlpha });
        innerRingOscillator.setDuration(duration);
        innerRingOscillator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Returns quietly while the paint is still null, so a fade started before the
                // paint exists just skips those frames.
                if (view.innerPaint == null) { return; }
                view.innerPaint.setAlpha((int) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });
        fillOscillator.start();
        innerRingOscillator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint == null) { return; }
        view.fillPaint.setAlpha((int) animation.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
