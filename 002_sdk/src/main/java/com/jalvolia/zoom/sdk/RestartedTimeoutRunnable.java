/*
 * Fired by the timer that onStartSetup re-arms. It re-reads the zoomTimeout argument into the
 * fragment and asks the hosting session activity to cancel with it; with no activity attached, it
 * does nothing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class RestartedTimeoutRunnable extends FragmentRunnable {
    private FeedbackFragment fragment;
    RestartedTimeoutRunnable(FeedbackFragment fragment, Fragment fragment2) {
        super(fragment2);
        this.fragment = fragment;
    }
    @Override
    public final void onFragmentReady() {
        final BaseSessionActivity baseSessionActivity = (BaseSessionActivity) fragment.getActivity();
        if (baseSessionActivity != null) {
            fragment.zoomTimeout = fragment.getArguments().getBoolean("zoomTimeout");
            baseSessionActivity.onCancelRequested(fragment.zoomTimeout);
        }
    }
}
