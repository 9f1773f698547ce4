/*
 * Reveals the hidden feedback view by fading it in over 750 ms while it slides down to the
 * position it already holds.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class FeedbackRevealRunnable implements Runnable {
    private ZoomFeedbackView feedbackView;
    private int duration;

    FeedbackRevealRunnable(ZoomFeedbackView zoomFeedbackView) {
        this.feedbackView = zoomFeedbackView;
        this.duration = 750;
    }

    @Override
    public void run() {
        float restTranslationY = feedbackView.getY();
        feedbackView.setVisibility(View.VISIBLE);
        feedbackView.setAlpha(0);
        // Starts half the container's height above the rest position, using integer division: Y
        // 400 with height 101 starts at 350.
        feedbackView.setY(restTranslationY - feedbackView.feedbackContainer.getHeight() / 2);
        feedbackView.animate()
                .setDuration(duration)
                .alpha(1)
                .y(restTranslationY)
                .start();
    }
}
