/*
 * Shows the unsuccessful ID scan message in the results fragment and then runs
 * ZoomSessionActivityImpl$IdScanResultCallback$1$4 to retry or finish.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$IdScanResultCallback$1 implements Runnable {

    final ZoomSessionActivityImpl.IdScanResultCallback outer;
    private String val$unsuccessMessage;
    /**
     * Read by the nested runnable to choose which ID side to capture again.
     */
    final ZoomIDScanRetryMode val$zoomIDScanRetryMode;

    ZoomSessionActivityImpl$IdScanResultCallback$1(final ZoomSessionActivityImpl.IdScanResultCallback outer, final String val$unsuccessMessage, final ZoomIDScanRetryMode val$zoomIDScanRetryMode) {
        this.outer = outer;
        this.val$unsuccessMessage = val$unsuccessMessage;
        this.val$zoomIDScanRetryMode = val$zoomIDScanRetryMode;
    }

    @Override
    public final void run() {
        // Without a results fragment, neither the message nor the retry step runs.
        if (this.outer.impl.resultsFragment != null) {
            this.outer.impl.resultsFragment.showResultMessage(false, this.val$unsuccessMessage, new ZoomSessionActivityImpl$IdScanResultCallback$1$4(this));
        }
    }
}
