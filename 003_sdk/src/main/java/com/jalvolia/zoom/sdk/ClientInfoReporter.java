/*
 * Hands the native engine four key/value pairs through NativeBridge.q (SDK version, host package
 * name, app token, device model); NativeBridge.initialize queues it on the serial executor
 * whenever an app token is set.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;

final class ClientInfoReporter implements Runnable {
    ClientInfoReporter(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        NativeBridge.q("fnkey_ZOOMSDK_VERSION", ZoomSDK.version());
        NativeBridge.q("fnkey_ZOOMSDK_CLIENT_PACKAGE", this.context.getPackageName());
        NativeBridge.q("fnkey_ZOOMSDK_CLIENT_APPTOKEN", ZoomSDK.appToken);
        NativeBridge.q("fnkey_ZOOMSDK_DEVICEMODEL", Build.MODEL);
    }

    private Context context;
}
