package com.jalvolia.zoom.sdk;

/**
 * The engine's reading of the face expression before a session, indexed by its ordinal
 * (NativeBridge.getFaceStateMessage), so the order must not change.
 */
enum ExpressionState {
    PROCESSING,
    SMILING,
    NO_FACE_DETECTED,
    NEUTRAL
}
