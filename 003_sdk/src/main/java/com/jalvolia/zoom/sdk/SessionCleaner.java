package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Records session lifecycle events, tagged with the session id.
 */
final class SessionCleaner {

    static void recordEvent(Context context, ZoomEventType event) {
        DensityConverter.log(event.name() + " " + SessionManager.sessionId);
    }

    /**
     * Records the event, then runs the runnable on the serial executor, so it runs after the work
     * already queued there and before anything queued later.
     */
    static void register(Context context, ZoomEventType event, Runnable runnable) {
        recordEvent(context, event);
        new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
