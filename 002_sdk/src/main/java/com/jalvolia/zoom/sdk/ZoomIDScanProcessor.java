/*
 * A single-method hook that receives an ID scan result plus a callback for replying.
 */
package com.jalvolia.zoom.sdk;

public interface ZoomIDScanProcessor {
    void processZoomIDScanResultWhileZoomWaits(ZoomIDScanResult zoomIDScanResult, ZoomIDScanResultCallback zoomIDScanResultCallback);
}
