/*
 * Once the results transition has finished, ends the session with the activity's current session
 * status and ID scan status.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$IdScanResultCallback$3$5 implements Runnable {

    private ZoomSessionActivityImpl$IdScanResultCallback$3 outer;

    ZoomSessionActivityImpl$IdScanResultCallback$3$5(final ZoomSessionActivityImpl$IdScanResultCallback$3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.outer.impl.finishSession(this.outer.outer.impl.sessionResult.getStatus(), this.outer.outer.impl.idScanResult.getZoomIDScanStatus());
    }
}
