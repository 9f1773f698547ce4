/*
 * Fired by onCreate's 60-second timer unless a teardown removes it first. It re-reads the
 * zoomTimeout argument and asks the hosting session activity to cancel with it; without an
 * activity it does nothing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class SessionTimeoutRunnable extends FragmentRunnable {
    private FeedbackFragment fragment;
    SessionTimeoutRunnable(FeedbackFragment fragment, Fragment fragment2) {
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
