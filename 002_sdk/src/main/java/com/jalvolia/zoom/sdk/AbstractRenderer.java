/*
 * Gives result callbacks empty handlers, locking success, failure and timeout as fixed no-ops
 * while subclasses may still override progress.
 */
package com.jalvolia.zoom.sdk;

abstract class AbstractRenderer implements ZoomSessionHandler.ResultCallback {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure() {
    }


    @Override
    public void onProgress(final ProcessingResult status, final FeedbackType resultType) {
    }


    @Override
    public final void onTimeout() {
    }
}
