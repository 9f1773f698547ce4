/*
 * Animates the results fragment out with true, and when that completes, starts the ID scan through
 * $Code$5$2. Without a results fragment nothing happens and the scan is not started.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$Code$5 implements Runnable {
    final ZoomSessionActivityImpl.Code code;

    ZoomSessionActivityImpl$Code$5(ZoomSessionActivityImpl.Code code) {
        this.code = code;
    }

    @Override
    public final void run() {
        if(this.code.impl.resultsFragment == null) {
            return;
        }

        this.code.impl.resultsFragment.animateOut(true, new ZoomSessionActivityImpl$Code$5$2(this));
    }
}
