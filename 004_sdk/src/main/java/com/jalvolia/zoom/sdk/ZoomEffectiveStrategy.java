package com.jalvolia.zoom.sdk;

/**
 * The factors a user was actually enrolled with. The face is part of every enrollment; TWO_FACTOR
 * adds fingerprint or, without a fingerprint, PIN, and THREE_FACTOR adds PIN and, when available,
 * fingerprint.
 */
public enum ZoomEffectiveStrategy {
    NOT_ENROLLED,
    ZOOM_ONLY,
    ZOOM_AND_FINGERPRINT,
    ZOOM_AND_PIN,
    ZOOM_FINGERPRINT_AND_PIN
}
