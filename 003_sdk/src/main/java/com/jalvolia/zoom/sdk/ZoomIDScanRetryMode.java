package com.jalvolia.zoom.sdk;

/**
 * The side of the document to capture again when the ID scan processor asks for a retry.
 */
public enum ZoomIDScanRetryMode {
    FRONT,
    BACK
}
