package com.jalvolia.zoom.sdk;

/**
 * Ends this screen through the host's onCaptureStart, which shows the capture screen. It is posted
 * 300 ms after the hand-off starts.
 */
final class EnrollTimeoutTask implements Runnable {
    private VerificationPreEnrollFragment owner;
    EnrollTimeoutTask(VerificationPreEnrollFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.onCaptureStart();
    }
}
