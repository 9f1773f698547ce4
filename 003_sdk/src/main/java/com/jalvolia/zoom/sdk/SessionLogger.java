package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Logs how each session ended.
 */
final class SessionLogger {
    static void log(ZoomSessionStatus status, Context context) {
        Log.i("ZoomSDK", "Session " + SessionManager.sessionId + " ended with status: " + status.name());
    }
}
