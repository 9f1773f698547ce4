package com.jalvolia.zoom.sdk;

/**
 * The engine's match against the verification images, indexed by its ordinal (ZoomNativeBridge.getSessionState).
 */
enum ZoomCaptureState {
    MATCH,
    LOW_CONFIDENCE_MATCH,
    COULD_NOT_DETERMINE_MATCH
}
