package com.jalvolia.zoom.sdk;

import java.io.Serializable;

/**
 * A representation of the current state of liveness processing.
 */
enum LivenessState implements Serializable {
    /**
     * Enums serialize by constant name, so renaming a constant breaks stored values.
     */
    LIVENESS_NOT_CALCULATED,
    LIVENESS_UNDETERMINED,
    ALIVE
}
