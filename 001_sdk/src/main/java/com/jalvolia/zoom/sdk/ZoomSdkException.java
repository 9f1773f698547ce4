package com.jalvolia.zoom.sdk;

/**
 * Internal class: Exception used internally by ZoOm
 */
final class ZoomSdkException extends Exception {
    ZoomSdkException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause.
     */
    ZoomSdkException(String message, Exception e) {
        super(message, e);
    }
}
