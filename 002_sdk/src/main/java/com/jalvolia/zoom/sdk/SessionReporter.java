/*
 * Reports the outcome of a session to the server in the background and retries failed reports
 * through encrypted cache files. reportSession turns SDK state and the caller's result into a tag
 * list, wraps it in a ConfigPayload and sends it on a LowPriorityThread via SessionReportRunnable.
 * UploadCallback decides what follows: a failure writes the payload to a cache file with
 * CacheWriteTask, and a success starts CacheReadTask, which takes one cached file, deletes it and
 * sends it again. Each successful send pulls in at most one cached report, so the cache drains one
 * file at a time.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

class SessionReporter {
   /**
    * Caller-side result of a session. Only USER_CANCELLED and SESSION_CONTEXT_SWITCH change the
    * tags, and only when processing neither succeeded nor timed out.
    */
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
         // Proceeds when either the session key or externalId is non-empty; externalId is read
         // only when the key is empty, and must then be non-null.
         if(!(sessionKey = p.k(SdkSettings.getSessionKey())).equals("") || !externalId.equals("")) {
            boolean flagged = p.f();
            LivenessState livenessState = p.getModeType();
            // Tag order is fixed: two base tags, the outcome tags, two common tags, a confidence
            // tag, then a liveness tag.
            ArrayList tags = new ArrayList();
            tags.add(StringResolver.resolve(KeyStrings.FIRST_BASE_TAG));
            tags.add(StringResolver.resolve(KeyStrings.SECOND_BASE_TAG));
            ProcessingResult status;
            // The processing status takes precedence over resultCode. Example: with a status that
            // is neither success nor timeout, resultCode SESSION_CONTEXT_SWITCH and extraFlag
            // true, the tags are USER_FAILED, SESSION_IN_PROGRESS and SESSION_CONTEXT_SWITCH.
            if((status = p.getStatus()) == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
               tags.add(StringResolver.resolve(KeyStrings.PROCESSING_SUCCESS));
            } else if(status == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT) {
               tags.add(StringResolver.resolve(KeyStrings.PROCESSING_TIMED_OUT));
            } else {
               if(resultCode == Code.USER_CANCELLED) {
                  tags.add(StringResolver.resolve(KeyStrings.USER_CANCELLED));
               } else {
                  tags.add(StringResolver.resolve(KeyStrings.USER_FAILED));
               }

               if(extraFlag.booleanValue()) {
                  tags.add(StringResolver.resolve(KeyStrings.SESSION_IN_PROGRESS));
               }

               if(resultCode == Code.SESSION_CONTEXT_SWITCH) {
                  tags.add(StringResolver.resolve(KeyStrings.SESSION_CONTEXT_SWITCH));
               }
            }

            tags.add(StringResolver.resolve(KeyStrings.FIRST_COMMON_TAG));
            tags.add(StringResolver.resolve(KeyStrings.SECOND_COMMON_TAG));
            if(flagged) {
               tags.add(StringResolver.resolve(KeyStrings.LOW_CONFIDENCE));
            } else {
               tags.add(StringResolver.resolve(KeyStrings.NOT_LOW_CONFIDENCE));
            }

            if(livenessState == LivenessState.LIVENESS_UNDETERMINED) {
               tags.add(StringResolver.resolve(KeyStrings.LIVENESS_UNDETERMINED));
            } else if(livenessState == LivenessState.LIVENESS_NOT_CALCULATED) {
               tags.add(StringResolver.resolve(KeyStrings.LIVENESS_NOT_CALCULATED));
            } else {
               tags.add(StringResolver.resolve(KeyStrings.LIVENESS_CALCULATED));
            }

            ConfigPayload payload = new ConfigPayload(sessionKey, tags, sessionInfo, externalId, ZoomSessionHandler.sessionId, ZoomSessionHandler.requestId);
            Context appContext = context.getApplicationContext();
            // upload false marks a first attempt; passing the application context means the thread
            // holds no reference to the caller's context.
            SessionReportRunnable task = new SessionReportRunnable(appContext.getApplicationContext(), payload, false);
            LowPriorityThread thread;
            (thread = new LowPriorityThread(task)).setPriority(1);
            thread.start();
         }
      }
   }

   static boolean isAvailable() {
      return SdkSettings.isEnabled();
   }

   /**
    * Loads and resends at most one cached report.
    */
   static void startUpload(Context context) {
      (new SessionReporter.CacheReadTask(context)).execute(new Void[0]);
   }

   /**
    * Synchronized so two read tasks cannot pick and delete the same file. Takes the first file
    * whose name has the cache prefix, and listFiles gives no order, so which file is chosen is
    * unspecified. Returns null when the directory can't be listed, when nothing matches, or when
    * decryption or parsing fails.
    */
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
            // The key is derived from the file's own name, so a renamed file can no longer be
            // decrypted.
            data = EncryptedFileReader.decryptFile(cachedFile, deriveFileKey(context, cachedFile.getName()));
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

   /**
    * HMAC-SHA256 of the file name under the app's cache key; the writer and the reader derive it
    * from the same name, which ties each file to its own key.
    */
   private static byte[] deriveFileKey(Context context, String fileName) throws Exception {
      return CryptoHelper.hmacSha256(SdkSettings.getCacheKey(context), (new StringBuilder("")).append(fileName).toString());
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

         String fileName = (new StringBuilder("")).append(DensityConverter.buildName(22, 22)).toString();
         File file = new File(super.appContext.getCacheDir(), fileName);

         // Write errors are printed and dropped, so a failed write loses that report.
         try {
            byte[] data = this.payload.toBytes();
            FileCipher.write(file, SessionReporter.deriveFileKey(super.appContext, fileName), data);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Clears the reference after writing so the task no longer keeps the payload.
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
         // Replays the report with upload true; its UploadCallback repeats the cycle, re-caching
         // on failure or reading the next file on success.
         if((payload = SessionReporter.loadCachedSession(appContext)) != null) {
            SessionReportRunnable task = new SessionReportRunnable(appContext.getApplicationContext(), payload, true);
            LowPriorityThread thread;
            (thread = new LowPriorityThread(task)).setPriority(1);
            thread.start();
         }
      }
   }

   static final class UploadCallback extends ZoomApiClient.ResultCallback {
      private final ConfigPayload payload;
      private final Context context;

      UploadCallback(Context context, ConfigPayload payload) {
         // Keeps the application context so the callback does not hold the caller's context.
         this.context = context.getApplicationContext();
         this.payload = payload;
      }

      @Override
      public final void onSuccess() {
         // After a successful send, tries to resend one cached report.
         SessionReporter.startUpload(this.context);
      }

      @Override
      public final void onFailure() {
         (new SessionReporter.CacheWriteTask(this.context, this.payload)).execute(new Void[0]);
      }
   }
}
