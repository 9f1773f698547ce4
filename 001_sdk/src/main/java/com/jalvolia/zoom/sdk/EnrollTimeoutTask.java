package com.jalvolia.zoom.sdk;

/**
 * Ends this screen through the host's onTimeout. It is posted 300 ms after the hand-off starts.
 */
final class EnrollTimeoutTask implements Runnable {
    private PreEnrollFragment owner;
    EnrollTimeoutTask(PreEnrollFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.onTimeout();
    }
}
