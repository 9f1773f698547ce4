/*
 * Fades the feedback view in while sliding it down into its current position over 750 ms.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class FeedbackSlideInTask implements Runnable {

    private ZoomFeedbackView feedbackView;
    private int duration;
    FeedbackSlideInTask(ZoomFeedbackView feedbackView) {
        this.feedbackView = feedbackView;
        this.duration = 750;
    }

    @Override
    public final void run() {
        float targetY = this.feedbackView.getY();
        this.feedbackView.setVisibility(View.VISIBLE);
        this.feedbackView.setAlpha(0.0F);
        // Starts half the container height above the target, with integer halving: a 101 px
        // container starts 50 px higher.
        this.feedbackView.setY(targetY - (float)(this.feedbackView.feedbackContainer.getHeight() / 2));
        this.feedbackView.animate().setDuration((long)this.duration).alpha(1.0F).y(targetY).start();
    }
}
