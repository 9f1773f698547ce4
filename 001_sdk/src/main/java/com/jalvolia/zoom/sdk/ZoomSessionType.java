package com.jalvolia.zoom.sdk;

/**
 * The type of a Zoom session: Enroll, Authenticate, or Verify.
 */
enum ZoomSessionType {
    /**
     * Package-private; only code in this package can refer to these constants.
     */
    ENROLL,
    AUTHENTICATE,
    VERIFY
}
