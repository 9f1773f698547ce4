/*
 * Passes the SDK version, host package name, license key and device model to native code as four
 * string settings, run as a background task.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.Build;

final class ConfigWriter implements Runnable {
   private Context context;

   ConfigWriter(Context context) {
      this.context = context;
   }

   @Override
   public final void run() {
      o.r("fnkey_ZOOMSDK_VERSION", ZoomSDK.version());
      o.r("fnkey_ZOOMSDK_CLIENT_PACKAGE", this.context.getPackageName());
      // The key is read when the task runs, not when it is built, so whatever value is current at
      // that moment is sent.
      o.r("fnkey_ZOOMSDK_CLIENT_APPTOKEN", SdkInitializer.licenseKey);
      o.r("fnkey_ZOOMSDK_DEVICEMODEL", Build.MODEL);
   }
}
