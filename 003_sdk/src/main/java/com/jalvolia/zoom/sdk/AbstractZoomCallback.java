/*
 * Empty preparation-listener handlers; the ready callback is final and does nothing.
 */
package com.jalvolia.zoom.sdk;

abstract class AbstractZoomCallback implements SessionManager.PreparationListener {
    @Override
    public void onStatusChanged(MessageType update) {
    }

    @Override
    public final void onReady() {
    }
}
