/*
 * Fades a FeedbackView in over 750 ms while sliding it down into place. It records the view's
 * current Y, makes it visible but transparent, lifts it by half the container's height, then
 * animates alpha to 1 and Y back.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class FeedbackFadeInRunnable implements Runnable {

    private FeedbackView feedbackView;
    private int duration;

    FeedbackFadeInRunnable(FeedbackView feedbackView) {
        this.feedbackView = feedbackView;
        duration = 750;
    }

    @Override
    public final void run() {
        final float finalY = feedbackView.getY();
        feedbackView.setVisibility(View.VISIBLE);
        feedbackView.setAlpha(0f);
        feedbackView.setY(finalY - feedbackView.feedbackContainer.getHeight() / 2);
        feedbackView.animate()
                .setDuration(duration)
                .alpha(1f)
                .y(finalY)
                .start();
    }
}
