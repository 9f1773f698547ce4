/*
 * Lists the motion-check outcomes, with codes 0 to 4 equal to their ordinals, which
 * ZoomNativeBridge.getMotionStatus indexes by.
 */
package com.jalvolia.zoom.sdk;

import java.io.Serializable;

enum MotionStatus implements Serializable {
    MOTION_NOT_CALCULATED(0),
    MOTION_CALCULATED_AND_FAILED(1),
    MOTION_CALCULATED_AND_SUCCEEDED(2),
    MOTION_DISABLED(3),
    MOTION_INSUFFICIENT_SAMPLES(4);

    private final int code;

    private MotionStatus(int code) {
        this.code = code;
    }
}
