/*
 * Defines the three liveness states and folds them into the public ZoomLivenessResult, where only
 * ALIVE stays ALIVE.
 */
package com.jalvolia.zoom.sdk;

import java.io.Serializable;

enum LivenessStatus implements Serializable {
    LIVENESS_NOT_CALCULATED(0),
    LIVENESS_UNDETERMINED(1),
    ALIVE(2);

    /**
     * Integer code for each constant; it equals the ordinal, which the native bridge indexes by.
     */
    private final int value;

    private LivenessStatus(int value) {
        this.value = value;
    }

    // Maps this status to the public ZoomLivenessResult.
    final ZoomLivenessResult toLivenessResult() {
        switch(this) {
            // Both unfinished and undetermined states give the same public result, so callers
            // cannot tell them apart.
            case LIVENESS_NOT_CALCULATED:
                return ZoomLivenessResult.LIVENESS_UNDETERMINED;
            case LIVENESS_UNDETERMINED:
                return ZoomLivenessResult.LIVENESS_UNDETERMINED;
            case ALIVE:
                return ZoomLivenessResult.ALIVE;
            // Never reached by the three constants, but the method needs a return on every path.
            default:
                return ZoomLivenessResult.LIVENESS_UNDETERMINED;
        }
    }
}
