/*
 * Completion step of $IdScanCallback$5. Once the results fragment has animated out, it finishes
 * the activity with the session result status and the ID scan status.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$IdScanCallback$5$1 implements Runnable {
    private ZoomSessionActivityImpl$IdScanCallback$5 outer;

    ZoomSessionActivityImpl$IdScanCallback$5$1(ZoomSessionActivityImpl$IdScanCallback$5 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.callback.impl
                .finishWithStatus(this.outer.callback.impl.sessionResult.getStatus(), this.outer.callback.impl.idScanResult
                        .getZoomIDScanStatus());
    }
}
