/*
 * Checked exception for SDK errors, built from a message, a cause, or both; the cause-only form
 * reuses the cause's message.
 */
package com.jalvolia.zoom.sdk;

import androidx.annotation.NonNull;

/**
 * ZoomException is an exception with a message and an optional cause
 */

final class ZoomException extends Exception {

    ZoomException(@NonNull final String message) {
        super(message);
    }

    ZoomException(@NonNull final Throwable cause) {
        super(cause.getMessage(), cause);
    }

    ZoomException(@NonNull final String message, @NonNull final Throwable cause) {
        super(message, cause);
    }

    /**
     * True only when the direct cause is an IllegalAccessException; deeper causes are not checked.
     */
    final boolean isCausedByIllegalAccess() {
        final Throwable cause = getCause();
        return cause instanceof IllegalAccessException;
    }
}
