/*
 * Transitions the results fragment with the flag false and then runs
 * ZoomSessionActivityImpl$FaceMapResultCallback$3$3.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$FaceMapResultCallback$3 implements Runnable {

    final ZoomSessionActivityImpl.FaceMapResultCallback outer;

    ZoomSessionActivityImpl$FaceMapResultCallback$3(final ZoomSessionActivityImpl.FaceMapResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // With no results fragment, nothing further runs and no follow-up screen is shown.
        if (this.outer.impl.resultsFragment != null) {
            this.outer.impl.resultsFragment.transitionResults(false, new ZoomSessionActivityImpl$FaceMapResultCallback$3$3(this));
        }
    }
}
