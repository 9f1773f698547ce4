package com.jalvolia.zoom.sdk;

/**
 * Status updates default to no-op; onReady is final and empty.
 */
abstract class AbstractZoomCallback implements SessionManager.Code {
    @Override
    public void onStatusChanged(StatusUpdate update) {
    }

    @Override
    public final void onReady() {
    }
}
