package com.jalvolia.zoom.sdk;

/**
 * Listener base whose callbacks do nothing; subclasses may override onResult.
 */
@SuppressWarnings("unused")
abstract class FaceCallbackAdapter implements SessionProcessor.Listener {

    @Override
    public final void onTimeout() { }

    @Override
    public final void onAuditImage(final byte[] auditImageBytes) { }

    /**
     * The only overridable callback; timeout, audit image and completion are final, so subclasses
     * cannot react to them.
     */
    @Override
    public void onResult(final ResultState resultState, final FeedbackType feedbackType) { }

    @Override
    public final void onComplete(final boolean reenrollmentStatus) { }

}
