/*
 * Fades the oval's fill paint and stroke paint (innerPaint) from alpha 255 down to the alpha of
 * the customized ready-screen fill colour and oval stroke colour. run starts two animators of
 * equal length back to back. The fill animator reports to this object's onAnimationUpdate and the
 * stroke animator reports to an anonymous listener. Both redraw the view on each frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

// Alpha animation from opaque to the configured fill and stroke alpha
final class ColorFadeInAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private int duration;
    final ReadyScreenOvalView view;

    ColorFadeInAnimation(ReadyScreenOvalView view) {
        this.view = view;
        // Both animators use this length, and only the constructor sets it.
        duration = 1000;
    }

    @Override
    public final void run() {
        // Animate fill alpha from opaque to the configured value
        ValueAnimator fillAnimator = ValueAnimator.ofInt(255,
                ViewStyler.resolveAlpha(view.context, ZoomSDK.customization.guidanceCustomization.readyScreenOvalFillColor));
        fillAnimator.setDuration(duration);
        fillAnimator.addUpdateListener(this);

        // Animate stroke alpha from opaque to the configured value
        ValueAnimator strokeAnimator = ValueAnimator.ofInt(255,
                ViewStyler.resolveAlpha(view.context, ZoomSDK.customization.ovalCustomization.strokeColor));
        strokeAnimator.setDuration(duration);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                // innerPaint belongs to the base view; stroke frames are skipped while it is null.
                if (view.innerPaint == null) return;
                view.innerPaint.setAlpha((Integer) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });

        fillAnimator.start();
        strokeAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint != null) {
            view.fillPaint.setAlpha((Integer) animation.getAnimatedValue());
            view.postInvalidateOnAnimation();
        }
    }
}
