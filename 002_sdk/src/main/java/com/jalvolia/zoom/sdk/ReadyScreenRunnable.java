/*
 * Sets up the center content after onStartSetup posts it. It builds a ready-oval screen placed
 * from the background frame's top and bottom, then either shows it or starts the retry slideshow,
 * depending on fragmentStage. Its feedbackFragment field is read by the runnables it schedules.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Handler;

final class ReadyScreenRunnable extends FragmentRunnable {
    final FeedbackFragment feedbackFragment;
    ReadyScreenRunnable(FeedbackFragment feedbackFragment, Fragment fragment2) {
        super(fragment2);
        this.feedbackFragment = feedbackFragment;
    }
    @Override
    public final void onFragmentReady() {
        // Built on every run, including the retry path, so a later onSessionStop slides in a ready
        // screen that matches the current frame rectangle.
        feedbackFragment.centerContentFragment = FeedbackCenterContentFragment.newInstance(
                feedbackFragment.getResources().getString(R.string.zoom_instructions_header_ready),
                feedbackFragment.getResources().getString(R.string.zoom_instructions_message_ready),
                FeedbackCenterContentFragment.ScreenType.READY_OVAL,
                feedbackFragment.backgroundView.getFrameRect().top,
                feedbackFragment.backgroundView.getFrameRect().bottom
        );

        // Stage 1 means the ready screen was added at creation. The fill is drawn fully opaque, at
        // alpha 255, before the color fade starts 500 ms later.
        if (feedbackFragment.fragmentStage == 1) {
            feedbackFragment.getFragmentManager().beginTransaction()
                    .setCustomAnimations(com.jalvolia.zoom.sdk.R.animator.zoom_no_delay_fade_in, 0)
                    .replace(R.id.centerContentFrameLayout, feedbackFragment.centerContentFragment)
                    .commitAllowingStateLoss();
            feedbackFragment.actionButton.setText(R.string.zoom_action_im_ready);
            feedbackFragment.backgroundView.fillPaint.setAlpha(255);
            feedbackFragment.backgroundView.enableDrawing();

            new Handler().postDelayed(new ReadyColorFadeInRunnable(this, feedbackFragment), 500);

        } else {

            // The slideshow starts only when retry content exists and has at least one image.
            if (feedbackFragment.controller != null && ViewStyler.getRetrySlideshowImages().length != 0) {
                new Handler().postDelayed(new RetrySlideshowRunnable(this, feedbackFragment), 10);
            }
            feedbackFragment.actionButton.setText(R.string.zoom_action_ok);
        }
        // Both branches re-enable the button that onStartSetup disabled.
        feedbackFragment.actionButton.setEnabled(true);
    }
}
