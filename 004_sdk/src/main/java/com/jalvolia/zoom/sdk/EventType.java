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
    DIAGNOSTIC_FOLLOW_UP_EVENT,
    // The events of a verification (DiagnosticQueue).
    INIT_START,
    INIT_COMPLETE,
    SESSION_START,
    SESSION_SUCCESS,
    SESSION_ERROR,
    SESSION_FAILURE,
    ABORTED,
    FAILURE,
    SUCCESS
}
