/*
 * Gives listener subclasses no-op camera callbacks; only onFeedback can be overridden, because the
 * failure, success, timeout and glasses-detected handlers are final and do nothing.
 */
package com.jalvolia.zoom.sdk;

/**
 * Empty implementations of the camera listener callbacks.
 */
abstract class BaseCallback implements ZoomCameraController.Listener {
    @Override
    public void onFeedback(SessionStatus sessionStatus, CameraMode cameraMode) {}

    @Override
    public final void onFailure() {}

    @Override
    public final void onSuccess(byte[] bytes) {}

    @Override
    public final void onTimeout() {}

    @Override
    public final void onGlassesDetected() {}
}
