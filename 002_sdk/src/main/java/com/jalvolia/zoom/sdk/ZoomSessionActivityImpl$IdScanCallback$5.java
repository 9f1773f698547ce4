/*
 * Hides both camera containers. Then, if a results fragment exists, it animates the fragment out
 * with true and finishes the activity through $IdScanCallback$5$1. Without a results fragment, the
 * containers are still hidden but the activity is not finished here.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$IdScanCallback$5 implements Runnable {
    final ZoomSessionActivityImpl.IdScanCallback callback;

    ZoomSessionActivityImpl$IdScanCallback$5(ZoomSessionActivityImpl.IdScanCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        ((View)this.callback.impl.idScanCameraContainer).setVisibility(View.INVISIBLE);
        ((View)this.callback.impl.cameraContainer).setVisibility(View.INVISIBLE);
        if(this.callback.impl.resultsFragment == null) {
            return;
        }

        this.callback.impl.resultsFragment.animateOut(true, new ZoomSessionActivityImpl$IdScanCallback$5$1(this));
    }
}
