package com.jalvolia.zoom.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

class SessionReporter {
   enum Code {
      USER_CANCELLED,
      USER_FAILED,
      USER_WAS_SUCCESSFUL,
      USER_TIMED_OUT,
      SESSION_CONTEXT_SWITCH
   }

   static void reportSession(Context context, String sessionInfo, Boolean extraFlag, Code resultCode, String externalId) {
      if(isAvailable()) {
         String sessionKey;
         if(!(sessionKey = ZoomNative.k(DeviceInfo.getIdentifier())).equals("") || !externalId.equals("")) {
            boolean flagged = ZoomNative.f();
            LivenessState livenessState = ZoomNative.getLivenessState();
            ArrayList tags = new ArrayList();
            tags.add(Digests.of(SessionTags.HEADER));
            tags.add(Digests.of(SessionTags.SESSION));
            ZoomStatus status;
            if((status = ZoomNative.getStatus()) == ZoomStatus.PROCESSING_COMPLETE_SUCCESS) {
               tags.add(Digests.of(SessionTags.PROCESSING_SUCCESS));
            } else if(status == ZoomStatus.PROCESSING_COMPLETE_TIMED_OUT) {
               tags.add(Digests.of(SessionTags.PROCESSING_TIMED_OUT));
            } else {
               if(resultCode == Code.USER_CANCELLED) {
                  tags.add(Digests.of(SessionTags.USER_CANCELLED));
               } else {
                  tags.add(Digests.of(SessionTags.PROCESSING_FAILED));
               }

               if(extraFlag.booleanValue()) {
                  tags.add(Digests.of(SessionTags.EXTRA_FLAG));
               }

               if(resultCode == Code.SESSION_CONTEXT_SWITCH) {
                  tags.add(Digests.of(SessionTags.CONTEXT_SWITCH));
               }
            }

            tags.add(Digests.of(SessionTags.SUMMARY));
            tags.add(Digests.of(SessionTags.FOOTER));
            if(flagged) {
               tags.add(Digests.of(SessionTags.FLAGGED));
            } else {
               tags.add(Digests.of(SessionTags.NOT_FLAGGED));
            }

            if(livenessState == LivenessState.LIVENESS_UNDETERMINED) {
               tags.add(Digests.of(SessionTags.LIVENESS_UNDETERMINED));
            } else if(livenessState == LivenessState.LIVENESS_NOT_CALCULATED) {
               tags.add(Digests.of(SessionTags.LIVENESS_NOT_CALCULATED));
            } else {
               tags.add(Digests.of(SessionTags.LIVENESS_DETERMINED));
            }

            ConfigPayload payload = new ConfigPayload(sessionKey, tags, sessionInfo, externalId, ZoomSessionHandler.sessionId, ZoomSessionHandler.requestId);
            Context appContext = context.getApplicationContext();
            Typefaces task = new Typefaces(appContext.getApplicationContext(), payload, false);
            LowPriorityThread thread;
            (thread = new LowPriorityThread(task)).setPriority(1);
            thread.start();
         }
      }
   }

   static boolean isAvailable() {
      return DeviceInfo.isEnabled();
   }

   static void startUpload(Context context) {
      (new SessionReporter.CacheReadTask(context)).execute(new Void[0]);
   }

   private static synchronized ConfigPayload loadCachedSession(Context context) {
      File[] files;
      File cachedFile = null;
      if((files = context.getCacheDir().listFiles()) != null) {
         int count = files.length;

         for(int i = 0; i < count; ++i) {
            File candidate;
            if((candidate = files[i]).getName().startsWith("")) {
               cachedFile = candidate;
               break;
            }
         }
      }

      if(cachedFile != null) {
         byte[] data;
         try {
            data = FileCipher.read(cachedFile, deriveFileKey(context, cachedFile.getName()));
            return ConfigPayload.fromBytes(data);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         } finally {
            // the cached file is consumed whether or not it could be read
            cachedFile.delete();
         }
      }

      return null;
   }

   private static byte[] deriveFileKey(Context context, String fileName) throws Exception {
      return CipherUtil.deriveKey(DeviceInfo.getKeyMaterial(context), (new StringBuilder("")).append(fileName).toString());
   }

   static final class CacheWriteTask extends SafeAsyncTask {
      private ConfigPayload payload;

      CacheWriteTask(@NonNull Context context, ConfigPayload payload) {
         super(context);
         this.payload = payload;
      }

      @Override
      final void doWork() {
         assert super.appContext != null;

         String fileName = (new StringBuilder("")).append(DimensionUtils.createName(22, 22)).toString();
         File file = new File(super.appContext.getCacheDir(), fileName);

         try {
            byte[] data = this.payload.toBytes();
            FileCipher.write(file, SessionReporter.deriveFileKey(super.appContext, fileName), data);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.payload = null;
      }
   }

   static final class CacheReadTask extends SafeAsyncTask {
      CacheReadTask(@NonNull Context context) {
         super(context);
      }

      @Override
      final void doWork() {
         assert super.appContext != null;

         Context appContext = super.appContext.getApplicationContext();
         ConfigPayload payload;
         if((payload = SessionReporter.loadCachedSession(appContext)) != null) {
            Typefaces task = new Typefaces(appContext.getApplicationContext(), payload, true);
            LowPriorityThread thread;
            (thread = new LowPriorityThread(task)).setPriority(1);
            thread.start();
         }
      }
   }

   static final class UploadCallback extends ZoomConfigManager.ResultCallback {
      private final ConfigPayload payload;
      private final Context context;

      UploadCallback(Context context, ConfigPayload payload) {
         this.context = context.getApplicationContext();
         this.payload = payload;
      }

      @Override
      public final void onSuccess() {
         SessionReporter.startUpload(this.context);
      }

      @Override
      public final void onFailure() {
         (new SessionReporter.CacheWriteTask(this.context, this.payload)).execute(new Void[0]);
      }
   }
}
