/*
 * Transitions the results fragment with the flag true and, when that finishes, runs
 * ZoomSessionActivityImpl$FaceMapResultCallback$4$3 with the saved next step.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$FaceMapResultCallback$4 implements Runnable {

    /**
     * Kept here so the nested runnable can read it after the transition.
     */
    final ZoomIDScanNextStep val$idScanNextStep;
    final ZoomSessionActivityImpl.FaceMapResultCallback outer;

    ZoomSessionActivityImpl$FaceMapResultCallback$4(final ZoomSessionActivityImpl.FaceMapResultCallback outer, final ZoomIDScanNextStep val$idScanNextStep) {
        this.outer = outer;
        this.val$idScanNextStep = val$idScanNextStep;
    }

    @Override
    public final void run() {
        // A null results fragment skips both the transition and the next step.
        if (this.outer.impl.resultsFragment != null) {
            this.outer.impl.resultsFragment.transitionResults(true, new ZoomSessionActivityImpl$FaceMapResultCallback$4$3(this));
        }
    }
}
