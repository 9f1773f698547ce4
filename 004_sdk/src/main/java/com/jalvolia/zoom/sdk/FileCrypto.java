package com.jalvolia.zoom.sdk;

/**
 * Posted when the access screen's animation ends: hands the retry on to the activity's listener, if it set one.
 */
final class FileCrypto implements Runnable {
    private final ZoomAccessFragment fragment;

    FileCrypto(ZoomAccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.retryListener != null) {
            fragment.retryListener.onRetry();
        }
    }
}
