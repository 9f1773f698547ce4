/*
 * Animates the results fragment out with false and continues in $Code$1$2. If there is no results
 * fragment, nothing happens.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$Code$1 implements Runnable {
    final ZoomSessionActivityImpl.Code code;

    ZoomSessionActivityImpl$Code$1(ZoomSessionActivityImpl.Code code) {
        this.code = code;
    }

    @Override
    public final void run() {
        if(this.code.impl.resultsFragment == null) {
            return;
        }

        this.code.impl.resultsFragment.animateOut(false, new ZoomSessionActivityImpl$Code$1$2(this));
    }
}
