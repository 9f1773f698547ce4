/*
 * Hides both camera containers, then transitions the results fragment with the flag true and
 * finishes the session through ZoomSessionActivityImpl$IdScanResultCallback$3$5.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$IdScanResultCallback$3 implements Runnable {

    final ZoomSessionActivityImpl.IdScanResultCallback outer;

    ZoomSessionActivityImpl$IdScanResultCallback$3(final ZoomSessionActivityImpl.IdScanResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        ((View) this.outer.impl.idScanCameraContainer).setVisibility(4);
        ((View) this.outer.impl.cameraContainer).setVisibility(4);
        // If resultsFragment is null, the containers stay hidden but the session is not finished
        // here.
        if (this.outer.impl.resultsFragment != null) {
            this.outer.impl.resultsFragment.transitionResults(true, new ZoomSessionActivityImpl$IdScanResultCallback$3$5(this));
        }
    }
}
