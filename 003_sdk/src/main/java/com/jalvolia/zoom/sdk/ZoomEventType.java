package com.jalvolia.zoom.sdk;

/**
 * Session lifecycle events sent by UploadCache.
 */
enum ZoomEventType {
    LIFECYCLE,
    SUCCESS,
    INTERRUPTED,
    FAILED,
    SESSION_CANCELLED,
    SESSION_FAILED,
    SESSION_SUCCEEDED;

    /**
     * Every event but the lifecycle one, sent before a session exists, carries the session id.
     */
    final boolean includeSessionId() {
        return this != LIFECYCLE;
    }
}
