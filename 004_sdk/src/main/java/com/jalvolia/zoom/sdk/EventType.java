package com.jalvolia.zoom.sdk;

/**
 * The name is what is sent for an event.
 */
enum EventType {
    STARTED,
    SUCCEEDED,
    FAILED,
    CANCELLED,
    SESSION_ENDED,
    SESSION_SUCCEEDED,
    SESSION_FAILED,
    GLASSES,
    DIAGNOSTIC_EVENT,
    DIAGNOSTIC_FOLLOW_UP_EVENT
}
