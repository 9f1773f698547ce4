package com.jalvolia.zoom.sdk;

/**
 * State of one authenticator (face, fingerprint or PIN) in an enrollment or authentication result.
 */
public enum ZoomAuthenticatorState {
    UNUSED,
    COMPLETED,
    FAILED,
    CANCELLED
}
