/*
 * Lists the reasons a retry was requested, each paired with a fixed integer code, 0 to 4, that
 * getValue returns.
 */
package com.jalvolia.zoom.sdk;

import java.io.Serializable;

/**
 * The reason a retry was requested.
 *
 * @see ZoomFaceBiometricMetrics#getZoomRetryReason()
 */
public enum ZoomRetryReason implements Serializable {
    GENERIC(0),
    BAD_LIGHTING(1),
    FACE_ANGLE(2),
    BAD_LIGHTING_FAILURE_TO_ACQUIRE(3),
    NOT_AVAILABLE(4);

    private final int value;
    ZoomRetryReason(int value) { this.value = value; }
    public final int getValue() { return value; }
}
