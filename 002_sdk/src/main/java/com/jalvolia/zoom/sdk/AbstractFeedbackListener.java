/*
 * Base FeedbackListener with empty callbacks; onReadyToStart is final, so subclasses cannot
 * override it.
 */
package com.jalvolia.zoom.sdk;

abstract class AbstractFeedbackListener implements ZoomSessionHandler.FeedbackListener {
    @Override
    public final void onReadyToStart() {
    }

    @Override
    public void onExpressionFeedback(MessageType message) {
    }
}
