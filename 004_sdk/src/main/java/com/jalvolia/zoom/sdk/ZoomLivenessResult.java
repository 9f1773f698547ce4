package com.jalvolia.zoom.sdk;

public enum ZoomLivenessResult {
    ALIVE,
    LIVENESS_UNDETERMINED
}
