package com.jalvolia.zoom.sdk;

/**
 * Checked exception used for SDK error reporting.
 */
final class SdkException extends Exception {
    SdkException(String message) {
        super(message);
    }

    /**
     * The cause must be non-null, because its message becomes this exception's message.
     */
    SdkException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    /*
     * Whether this exception was caused by an IllegalAccessException.
     */
    final boolean causedByIllegalAccess() {
        return getCause() instanceof IllegalAccessException;
    }
}
