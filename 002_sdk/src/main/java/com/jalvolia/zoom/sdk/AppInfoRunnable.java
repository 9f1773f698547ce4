/*
 * Passes four labelled values to p.q in turn: the SDK version, the host app's package name,
 * ZoomSDK.appToken and the device model; p.initialize schedules it on AsyncTask's serial executor.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;

final class AppInfoRunnable implements Runnable {
    private Context context;

    AppInfoRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        p.q("fnkey_ZOOMSDK_VERSION", ZoomSDK.version());
        p.q("fnkey_ZOOMSDK_CLIENT_PACKAGE", context.getPackageName());
        p.q("fnkey_ZOOMSDK_CLIENT_APPTOKEN", ZoomSDK.appToken);
        p.q("fnkey_ZOOMSDK_DEVICEMODEL", Build.MODEL);
    }
}
