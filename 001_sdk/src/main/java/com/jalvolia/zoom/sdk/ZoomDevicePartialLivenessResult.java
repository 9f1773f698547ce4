package com.jalvolia.zoom.sdk;

/**
 * The result of a Zoom session, from the perspective of local device partial liveness result.
 */
public enum ZoomDevicePartialLivenessResult {
    LIVENESS_UNDETERMINED("Liveness Undetermined"),
    PARTIAL_LIVENESS_SUCCESS("Partial Liveness Success");

    private final String message;

    ZoomDevicePartialLivenessResult(String message) {
        this.message = message;
    }

    /**
     * Get the message describing the ZoomDevicePartialLivenessResult.
     *
     * @return  String
     */
    @Override
    public final String toString() {
        // Returns the display text, not the constant name, so valueOf cannot parse this output.
        return message;
    }
}
