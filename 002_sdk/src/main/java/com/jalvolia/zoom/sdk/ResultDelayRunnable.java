/*
 * Invokes the completion callback of the PlayResultRunnable behind the given listener; it is
 * posted 2000 ms after the result text starts fading in.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ResultDelayRunnable extends FragmentRunnable {

    private PlayResultAnimatorListener listener;

    ResultDelayRunnable(PlayResultAnimatorListener listener, Fragment target) {
        super(target);
        this.listener = listener;
    }

    @Override
    public final void onFragmentReady() {
        listener.owner.onComplete.run();
    }
}
