/*
 * Starts the unsuccessful ID scan path. If a results fragment exists, it animates out with false
 * while showing unsuccessMessage. Then $IdScanCallback$2$5 either finishes the session or retries
 * with the stored retry mode. Without a results fragment nothing happens.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$IdScanCallback$2 implements Runnable {
    private String unsuccessMessage;
    /**
     * Read by $IdScanCallback$2$5 to choose which side of an ID card to rescan.
     */
    final ZoomIDScanRetryMode zoomIDScanRetryMode;

    ZoomSessionActivityImpl$IdScanCallback$2(ZoomSessionActivityImpl.IdScanCallback callback, String
                                             unsuccessMessage, ZoomIDScanRetryMode zoomIDScanRetryMode) {
        super();
        this.callback = callback;
        this.unsuccessMessage = unsuccessMessage;
        this.zoomIDScanRetryMode = zoomIDScanRetryMode;
    }

    final ZoomSessionActivityImpl.IdScanCallback callback;

    @Override
    public final void run() {
        if(this.callback.impl.resultsFragment == null) {
            return;
        }

        this.callback.impl.resultsFragment.animateOutWithMessage(false, this.unsuccessMessage, new ZoomSessionActivityImpl$IdScanCallback$2$5(this));
    }
}
