/*
 * Fires when no upload progress has been accepted for 60 s: it casts the fragment's activity to
 * BaseSessionActivity and calls onTimeout, and does nothing if the fragment is detached.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class TimeoutRunnable extends FragmentRunnable {

    private ResultFragment resultFragment;

    TimeoutRunnable(ResultFragment resultFragment, Fragment target) {
        super(target);
        this.resultFragment = resultFragment;
    }

    @Override
    public final void onFragmentReady() {
        final BaseSessionActivity activity = (BaseSessionActivity) resultFragment.getActivity();

        if (activity != null) {
            activity.onTimeout();
        }
    }
}
