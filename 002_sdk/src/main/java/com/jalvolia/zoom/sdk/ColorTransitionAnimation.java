/*
 * Moves the oval from its current look to the ready look. It blends the fill colour and the stroke
 * colour to the styler's ready values, and it fades a white tint onto the overlay drawable. run
 * reads the current paint colours as start points and starts three animators. The fill frames go
 * to this object's onAnimationUpdate, and the stroke and overlay frames go to anonymous listeners.
 * Each listener writes one of the view's shared drawing objects and then asks for a redraw.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

// Color transition animation for fill and stroke colors
final class ColorTransitionAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {
    final ReadyScreenOvalView view;

    ColorTransitionAnimation(ReadyScreenOvalView view) {
        this.view = view;
    }

    /**
     * Fill, stroke and overlay animations all run 1000 ms and start together. run reads fillPaint
     * and innerPaint without a null check.
     */
    @Override
    public final void run() {
        // Animate fill color transition
        int currentFillColor = view.fillPaint.getColor();
        // The start is whatever colour the fill shows now, possibly from an earlier animation, so
        // successive transitions blend smoothly rather than jumping.
        int targetFillColor = ViewStyler.getReadyOvalFillColor(view.context);
        // ArgbEvaluator blends alpha, red, green and blue channel by channel, so the fill's alpha
        // also changes toward the target's.
        ValueAnimator fillAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentFillColor, targetFillColor);
        fillAnimator.setDuration(1000);
        fillAnimator.addUpdateListener(this);
        fillAnimator.start();

        // Animate stroke color transition
        int currentStrokeColor = view.innerPaint.getColor();
        int targetStrokeColor = ViewStyler.getStrokeColorOpaque(view.context);
        ValueAnimator strokeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentStrokeColor, targetStrokeColor);
        strokeAnimator.setDuration(1000);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.innerPaint == null)
                    return;
                view.innerPaint.setColor((Integer)animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });
        strokeAnimator.start();

        // Animate a white color filter over the overlay drawable
        ValueAnimator overlayAnimator = ObjectAnimator.ofFloat(new float[]{0.0F, 1.0F});
        // The animated float (0 to 1) becomes the tint strength for the overlay filter below.
        overlayAnimator.setDuration(1000);
        overlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.overlayDrawable == null)
                    return;
                float progress = ((Float)animation.getAnimatedValue()).floatValue();
                int whiteWithAlpha = ViewStyler.withAlpha(-1, progress);
                // SRC_ATOP paints the tint only where the drawable already has pixels, so its
                // shape is kept.
                view.overlayDrawable.setColorFilter(whiteWithAlpha, PorterDuff.Mode.SRC_ATOP);
                // On the first frame (progress 0) the filter just set is cleared again, so the
                // drawable starts the animation unfiltered.
                if (progress == 0.0D)
                    view.overlayDrawable.setColorFilter(null);
                view.postInvalidateOnAnimation();
            }
        });
        overlayAnimator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint == null)
            return;
        view.fillPaint.setColor((Integer)animation.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
