package com.jalvolia.zoom.sdk;

/**
 * Session lifecycle events recorded by SessionCleaner.
 */
enum ZoomEventType {
    LIFECYCLE,
    SUCCESS,
    INTERRUPTED,
    FAILED,
    SESSION_CANCELLED,
    SESSION_FAILED,
    SESSION_SUCCEEDED
}
