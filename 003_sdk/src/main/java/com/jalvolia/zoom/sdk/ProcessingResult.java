/*
 * Session result codes; isFinalOutcome treats only SUCCESS and FAILURE as final, so TIMED_OUT and
 * STILL_COMPUTING are not.
 */
package com.jalvolia.zoom.sdk;

enum ProcessingResult {
    ZOOM_CLOSE,
    ZOOM_FAR,
    PROCESSING_COMPLETE_TIMED_OUT,
    PROCESSING_COMPLETE_SUCCESS,
    PROCESSING_COMPLETE_FAILURE,
    PROCESSING_COMPLETE_STILL_COMPUTING;

    final boolean isFinalOutcome() {
        return this == PROCESSING_COMPLETE_FAILURE || this == PROCESSING_COMPLETE_SUCCESS;
    }
}
