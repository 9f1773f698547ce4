/*
 * Runnable that sends one ConfigPayload through ZoomApiClient.postEvent on a background thread.
 * Its UploadCallback caches the payload on failure and drains the cache on success.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Typeface;

final class SessionReportRunnable implements Runnable {
   static Typeface typefaceRegular;
   static Typeface typefaceBold;
   static Typeface typefaceLight;
   private Context context;
   private boolean upload;
   private ConfigPayload session;

   SessionReportRunnable(Context context, ConfigPayload session, boolean upload) {
      this.context = context;
      this.session = session;
      this.upload = upload;
   }

   SessionReportRunnable() {
   }

   @Override
   public final void run() {
      ZoomApiClient manager = ZoomApiClient.getInstance(this.context);
      ConfigPayload session = this.session;
      boolean upload = this.upload;
      Context context = this.context;
      // upload is false for fresh reports and true for reports replayed from the cache.
      manager.postEvent(session, upload, new SessionReporter.UploadCallback(context, session));
   }
}
