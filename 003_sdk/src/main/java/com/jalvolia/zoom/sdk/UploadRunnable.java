/*
 * Sends one SessionInfo through ZoomApiManager when a thread runs it, together with a
 * CacheCallback that writes the result to the cache on failure and loads the next cached result on
 * success; the flag is passed through unchanged.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

final class UploadRunnable implements Runnable {

    UploadRunnable(Context appContext, Context context, SessionInfo result, boolean shouldAddSessionIdToDevice) {
        this.appContext = appContext;
        this.context = context;
        this.result = result;
        this.shouldAddSessionIdToDevice = shouldAddSessionIdToDevice;
    }

    private Context appContext;
    private Context context;
    private SessionInfo result;
    private boolean shouldAddSessionIdToDevice;

    @Override
    public final void run() {
        ZoomApiManager.getInstance(appContext).sendSessionData(context, result, shouldAddSessionIdToDevice, new ResultCache.CacheCallback(appContext, result));
    }

}
