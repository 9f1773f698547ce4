package com.jalvolia.zoom.sdk;

import android.animation.ValueAnimator;

// Fade out animation for oval overlay transparency
final class FadeOutAnimation implements ValueAnimator.AnimatorUpdateListener, Runnable {
    /**
     * Fades fill and stroke alpha to 0 over 400 ms, starting from their current alpha. run needs
     * fillPaint and innerPaint set, since it reads them without a null check.
     */
    private int duration;

    final ReadyScreenOvalView view;

    FadeOutAnimation(ReadyScreenOvalView view) {
        this.view = view;
        duration = 400;
    }

    @Override
    public final void run() {
        // Create animator for fill transparency
        ValueAnimator fillAnimator = ValueAnimator.ofInt(view.fillPaint.getAlpha(), 0);
        fillAnimator.setDuration(duration);
        fillAnimator.addUpdateListener(this);

        // Create animator for stroke transparency
        ValueAnimator strokeAnimator = ValueAnimator.ofInt(view.innerPaint.getAlpha(), 0);
        strokeAnimator.setDuration(duration);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.innerPaint == null)
                    return;
                view.innerPaint.setAlpha((Integer)animation.getAnimatedValue());
                view.postInvalidateOnAnimation();
            }
        });

        fillAnimator.start();
        strokeAnimator.start();
    }

    /**
     * This listener does not invalidate. Redraws come from the stroke listener, which runs for the
     * same duration.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        if (view.fillPaint == null)
            return;
        view.fillPaint.setAlpha((Integer)animation.getAnimatedValue());
    }
}
