/*
 * Starts the retry content's sweepController once ReadyScreenRunnable's 10 ms delay passes;
 * FeedbackFragment's pause and session paths stop it.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class RetrySlideshowRunnable extends FragmentRunnable {
    private ReadyScreenRunnable parent;
    RetrySlideshowRunnable(ReadyScreenRunnable parent, Fragment fragment2) {
        super(fragment2);
        this.parent = parent;
    }
    @Override
    public final void onFragmentReady() {
        parent.feedbackFragment.controller.sweepController.start();
    }
}
