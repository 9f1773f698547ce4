/*
 * Fades the oval view's overlay drawable from fully opaque (255) to a given alpha over a given
 * number of milliseconds. run starts an animator with this object as its listener, so each frame
 * sets the drawable's alpha and asks for a redraw on the next frame.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

// Alpha fade animation for overlay drawable transparency
final class AlphaAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {
    private int duration;
    private int targetAlpha;
    private ReadyScreenOvalView view;

    AlphaAnimation(ReadyScreenOvalView view, int targetAlpha, int duration) {
        this.view = view;
        this.targetAlpha = targetAlpha;
        this.duration = duration;
    }

    @Override
    public final void run() {
        // Create value animator to fade drawable alpha
        ValueAnimator animator = ValueAnimator.ofInt(255, targetAlpha);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Frames are skipped until the view's posted setup has created the drawable.
        if (view.overlayDrawable == null)
            return;
        view.overlayDrawable.setAlpha((Integer)animation.getAnimatedValue());
        view.postInvalidateOnAnimation();
    }
}
