/*
 * Queues a ColorFadeInRunnable on the parent ReadyScreenRunnable fragment's background view.
 * ReadyScreenRunnable posts this 500 ms after showing the ready screen.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ReadyColorFadeInRunnable extends FragmentRunnable {
    private ReadyScreenRunnable parent;
    ReadyColorFadeInRunnable(ReadyScreenRunnable parent, Fragment fragment2) {
        super(fragment2);
        this.parent = parent;
    }
    @Override
    public final void onFragmentReady() {
        parent.feedbackFragment.backgroundView.postDelayed(new ColorFadeInRunnable(parent.feedbackFragment.backgroundView), 0);
    }
}
