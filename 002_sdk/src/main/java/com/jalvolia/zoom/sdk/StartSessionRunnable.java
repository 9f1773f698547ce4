/*
 * Runs after FeedbackFragment's 1000 ms fade-out and asks the hosting session activity to show its
 * reason fragment. When the fragment has no activity, nothing happens.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class StartSessionRunnable extends FragmentRunnable {
    private FeedbackFragment fragment;
    StartSessionRunnable(FeedbackFragment fragment, Fragment fragment2) {
        super(fragment2);
        this.fragment = fragment;
    }
    @Override
    public final void onFragmentReady() {
        final BaseSessionActivity baseSessionActivity = (BaseSessionActivity) fragment.getActivity();
        if (baseSessionActivity != null) {
            baseSessionActivity.showReasonFragment();
        }
    }
}
