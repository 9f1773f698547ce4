package com.jalvolia.zoom.sdk;

/**
 * The outcome of the ID scan that follows a session, carried in {@link ZoomIDScanResult}.
 */
public enum ZoomIDScanStatus {
    SUCCESS,
    SKIPPED,
    TIMED_OUT,
    USER_CANCELED,
    CONTEXT_SWITCH,
    CAMERA_ERROR,
    LANDSCAPE_MODE_NOT_ALLOWED
}
