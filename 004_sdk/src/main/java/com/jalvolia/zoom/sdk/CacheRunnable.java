package com.jalvolia.zoom.sdk;

import android.content.Context;

/**
 * Hands a loaded session to {@link AppInfo#sendReport} together with a cache callback.
 */
final class CacheRunnable implements Runnable {
    private Context context;
    private boolean keepExisting;
    private SessionResponse session;

    CacheRunnable(SessionResponse session, boolean keepExisting, Context context) {
        this.session = session;
        this.keepExisting = keepExisting;
        this.context = context;
    }

    @Override
    public final void run() {
        AppInfo.sendReport(session, keepExisting, new SessionCache.CacheCallback(context, session));
    }
}
