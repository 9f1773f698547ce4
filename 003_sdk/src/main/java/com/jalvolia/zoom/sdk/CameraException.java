package com.jalvolia.zoom.sdk;

/**
 * Checked exception for a camera that cannot be opened or configured.
 */
final class CameraException extends Exception {
    CameraException(String message) {
        super(message);
    }

    CameraException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
