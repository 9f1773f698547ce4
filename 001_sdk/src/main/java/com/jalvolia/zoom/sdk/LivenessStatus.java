/*
 * Three liveness states, each holding an integer code, that collapse into a two-way partial result
 * in which only ALIVE maps to success.
 */
package com.jalvolia.zoom.sdk;

import java.io.Serializable;

@SuppressWarnings("unused")
enum LivenessStatus implements Serializable {
    LIVENESS_NOT_CALCULATED(0),
    LIVENESS_UNDETERMINED(1),
    ALIVE(2);

    private final int value;

    LivenessStatus(final int value) { this.value = value; }

    final ZoomDevicePartialLivenessResult toPartialResult() {
        switch (this) {
            case LIVENESS_NOT_CALCULATED:
            case LIVENESS_UNDETERMINED:
                return ZoomDevicePartialLivenessResult.LIVENESS_UNDETERMINED;
            case ALIVE:
                return ZoomDevicePartialLivenessResult.PARTIAL_LIVENESS_SUCCESS;
        }
        // Java requires a return after the enum switch, and undetermined is the fallback.
        return ZoomDevicePartialLivenessResult.LIVENESS_UNDETERMINED;
    }
}
