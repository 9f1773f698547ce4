package com.jalvolia.zoom.sdk;

public enum ZoomExternalImageSetVerificationResult {
    MATCH,
    LOW_CONFIDENCE_MATCH,
    COULD_NOT_DETERMINE_MATCH
}
