package com.jalvolia.zoom.sdk;

final class CallbackRunnable implements Runnable {
    private ZoomApiManager.AuthCallback callback;
    private ZoomApiManager.AuthResult result;

    CallbackRunnable(ZoomApiManager.AuthCallback callback, ZoomApiManager.AuthResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        this.callback.onResult(this.result);
    }
}
