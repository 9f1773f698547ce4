/*
 * Cross-fades a ScanSweepView's fill and inner-ring paint colors from their current values to the
 * ready-oval fill and stroke colors over one second. Over the same second it ramps a white color
 * filter across the background drawable. run starts three animators at once: this object handles
 * the fill updates, anonymous listeners handle the ring and the drawable, and each one requests a
 * redraw per frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;

final class ColorTransitionRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
    final ScanSweepView view;

    ColorTransitionRunnable(ScanSweepView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // fillPaint and innerPaint must already exist when run is called, because their current
        // colors are read here as the start values.
        int fillStartColor = view.fillPaint.getColor();
        int fillFinalColor = ZoomStyleHelper.getReadyOvalFillColor(view.context);
        // ArgbEvaluator blends the alpha, red, green and blue channels separately, so a half-way
        // frame is the channel-wise midpoint of the two colors.
        ValueAnimator fillOscillator = ValueAnimator.ofObject(new ArgbEvaluator(),
                new Object[] { fillStartColor, fillFinalColor });
        fillOscillator.setDuration(1000);
        fillOscillator.addUpdateListener(this);
        fillOscillator.start();

        int innerRingStartColor = view.innerPaint.getColor();
        int innerRingFinalColor = ZoomStyleHelper.getStrokeColor(view.context);
        ValueAnimator innerRingOscillator = ValueAnimator.ofObject(new ArgbEvaluator(),
                new Object[] { innerRingStartColor, innerRingFinalColor });
        innerRingOscillator.setDuration(1000);
        innerRingOscillator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.innerPaint == null) { return; }
                view.innerPaint.setColor((int) animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });
        innerRingOscillator.start();

        // Tint the background drawable towards white
        ValueAnimator drawableOscillator = ObjectAnimator.ofFloat(new float[] { 0.0f, 1.0f });
        drawableOscillator.setDuration(1000);
        drawableOscillator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.drawable == null) { return; }

                // The value runs from 0.0 to 1.0 and becomes the alpha of the white filter; on the
                // 0.0 frame the filter is removed right after being set, so the drawable starts
                // untinted.
                float alpha = (float) animation.getAnimatedValue();
                int colorWithAlpha = ZoomStyleHelper.withAlpha(Color.WHITE, alpha);
                view.drawable.setColorFilter(colorWithAlpha, PorterDuff.Mode.SRC_ATOP);
                if (alpha == 0.0) { view.drawable.setColorFilter(null); }
                view.postInvalidateOnAnimation();
            }
        });
        drawableOscillator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint == null) { return; }
        view.fillPaint.setColor((int) animation.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
