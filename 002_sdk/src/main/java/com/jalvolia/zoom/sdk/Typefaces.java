package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Typeface;

final class Typefaces implements Runnable {
   static Typeface typefaceRegular;
   static Typeface typefaceBold;
   static Typeface typefaceLight;
   private Context context;
   private boolean upload;
   private ConfigPayload session;

   Typefaces(Context context, ConfigPayload session, boolean upload) {
      this.context = context;
      this.session = session;
      this.upload = upload;
   }

   Typefaces() {
   }

   @Override
   public final void run() {
      ZoomConfigManager manager = ZoomConfigManager.getInstance(this.context);
      ConfigPayload session = this.session;
      boolean upload = this.upload;
      Context context = this.context;
      manager.postEvent(session, upload, new SessionReporter.UploadCallback(context, session));
   }
}
