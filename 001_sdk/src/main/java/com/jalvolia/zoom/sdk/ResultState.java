/*
 * Names capture result states: face distance, glasses mid-enrollment, and four processing
 * outcomes.
 */
package com.jalvolia.zoom.sdk;

enum ResultState {
    ZOOM_CLOSE,
    ZOOM_FAR,
    MID_ENROLLMENT_GLASSES,
    PROCESSING_COMPLETE_TIMED_OUT,
    PROCESSING_COMPLETE_SUCCESS,
    PROCESSING_COMPLETE_FAILURE,
    PROCESSING_COMPLETE_STILL_COMPUTING
}
