package com.jalvolia.zoom.sdk;

/**
 * Run in the background as an enrollment starts: gives it a new global id, which the events and the session report
 * then carry.
 */
final class ZoomTaskCallback implements Runnable {
    @Override
    public final void run() {
        ZoomCameraController.generateGlobalId();
    }
}
