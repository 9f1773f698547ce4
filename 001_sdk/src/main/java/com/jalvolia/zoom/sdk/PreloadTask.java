package com.jalvolia.zoom.sdk;

/**
 * Run in the background as a verification starts: gives it a new session id, which the diagnostic
 * events and the session report then carry.
 */
final class PreloadTask implements Runnable {
    @Override
    public final void run() {
        SessionProcessor.resetSessionId();
    }
}
