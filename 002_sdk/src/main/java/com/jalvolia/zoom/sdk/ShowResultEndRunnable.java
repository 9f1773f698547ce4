/*
 * Runs the completion callback of the ShowResultRunnable behind the listener once a failed
 * non-identity result has faded out.
 */
package com.jalvolia.zoom.sdk;

final class ShowResultEndRunnable extends FragmentRunnable {

    private ShowResultAnimatorListener listener;

    ShowResultEndRunnable(ShowResultAnimatorListener listener, ResultFragment target) {
        super(target);
        this.listener = listener;
    }

    @Override
    public final void onFragmentReady() {
        listener.owner.onComplete.run();
    }
}
