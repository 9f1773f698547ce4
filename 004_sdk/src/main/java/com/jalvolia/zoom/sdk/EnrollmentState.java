package com.jalvolia.zoom.sdk;

/**
 * The engine's enrollment state, indexed by its ordinal (ZoomNativeBridge.getEnrollmentState).
 */
enum EnrollmentState {
    ENROLLED,
    ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES
}
