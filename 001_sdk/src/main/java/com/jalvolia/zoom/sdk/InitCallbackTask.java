/*
 * Holds an init callback and its success flag so the outcome can be delivered later, on whatever
 * thread calls run.
 */
package com.jalvolia.zoom.sdk;

final class InitCallbackTask implements Runnable {

    private ZoomSDK.InitializeCallback callback;
    private boolean success;

    InitCallbackTask(ZoomSDK.InitializeCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public final void run() {
        callback.onCompletion(success);
    }
}
