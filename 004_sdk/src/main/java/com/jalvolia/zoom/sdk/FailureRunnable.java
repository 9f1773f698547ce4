/*
 * Calls the host activity's onFailure when run; PreEnrollFragment passes it to animateOut.
 */
package com.jalvolia.zoom.sdk;

final class FailureRunnable implements Runnable {
    private PreEnrollFragment fragment;

    FailureRunnable(PreEnrollFragment preEnrollFragment) {
        fragment = preEnrollFragment;
    }

    @Override
    public void run() {
        fragment.host.onFailure();
    }
}
