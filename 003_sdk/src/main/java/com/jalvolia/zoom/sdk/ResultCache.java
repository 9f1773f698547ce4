/*
 * Sends a finished session's outcome to the server on a low-priority thread and keeps failed
 * uploads on disk for later retries. submitResult builds a SessionInfo from a token, a tag list
 * and identifiers and hands it to UploadRunnable with a CacheCallback. If sending fails,
 * CacheWriter encrypts the serialized result into a cache file whose key is derived from its name;
 * if it succeeds, Code reads, decrypts and deletes one cached file and uploads it again, so the
 * cache drains one file per successful upload.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class is responsible for caching Sessions to be retried,
 * storing them in an encrypted form on disk, and loading/decrypting them.
 */
class ResultCache {
    /**
     * Outcome reported by the caller; in the tag list only USER_CANCELLED and
     * SESSION_CONTEXT_SWITCH get their own handling, and every other value counts as a failure.
     */
    enum SessionOutcome {
        USER_CANCELLED,
        USER_FAILED,
        USER_WAS_SUCCESSFUL,
        USER_TIMED_OUT,
        SESSION_CONTEXT_SWITCH
    }

    static void submitResult(final Context context,
                             final Boolean sessionInProgress,
                             final SessionOutcome sessionOutcome,
                             String cancellationReason,
                             @Nullable JsonObject videoFrame,
                             String combinedPayload) {
        // When submission is turned off in settings, nothing is built or sent.
        if (!isEnabled()) {
            return;
        }

        final String sessionToken = NativeBridge.k(SdkSettings.getSessionKey());

        // Nothing is sent unless a token, a cancellation reason or a frame is present; the payload
        // alone is not enough. The cancellation reason is dereferenced, so null throws.
        if (sessionToken.equals("") && cancellationReason.equals("") && videoFrame == null) { //combinedPayload can be empty
            return;
        }

        final boolean sawLowConfidence = NativeBridge.g();
        final LivenessState result = NativeBridge.getMode();

        // Tags are appended in a fixed order: two base tags, outcome tags, two common tags, one
        // confidence tag and one liveness tag. For example, a timed-out result with low confidence
        // and undetermined liveness gives seven entries: base, base, timed out, common, common,
        // low confidence, liveness undetermined.
        ArrayList<String> cancellationReasonArray = new ArrayList<>();
        cancellationReasonArray.add(StringResolver.resolve(KeyStrings.FIRST_BASE_TAG));

        cancellationReasonArray.add(StringResolver.resolve(KeyStrings.SECOND_BASE_TAG));

        final ProcessingResult processingResult = NativeBridge.getSessionStatus();
        if (processingResult == ProcessingResult.PROCESSING_COMPLETE_SUCCESS) {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.PROCESSING_SUCCESS));
        }
        else if (processingResult == ProcessingResult.PROCESSING_COMPLETE_TIMED_OUT) {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.PROCESSING_TIMED_OUT));
        }
        else {
            // Reached only when processing neither succeeded nor timed out; any outcome but
            // USER_CANCELLED is tagged as a failure, so a context switch gets both the failure tag
            // and the context-switch tag.
            if (sessionOutcome == SessionOutcome.USER_CANCELLED) {
                cancellationReasonArray.add(StringResolver.resolve(KeyStrings.USER_CANCELLED));
            }
            else {
                cancellationReasonArray.add(StringResolver.resolve(KeyStrings.USER_FAILED));
            }

            // The Boolean is auto-unboxed, so passing null throws NullPointerException.
            if (sessionInProgress) {
                cancellationReasonArray.add(StringResolver.resolve(KeyStrings.SESSION_IN_PROGRESS));
            }

            if (sessionOutcome == SessionOutcome.SESSION_CONTEXT_SWITCH) {
                cancellationReasonArray.add(StringResolver.resolve(KeyStrings.SESSION_CONTEXT_SWITCH));
            }
        }

        cancellationReasonArray.add(StringResolver.resolve(KeyStrings.FIRST_COMMON_TAG));
        cancellationReasonArray.add(StringResolver.resolve(KeyStrings.SECOND_COMMON_TAG));
        if (sawLowConfidence) {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.LOW_CONFIDENCE));
        }
        else {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.NOT_LOW_CONFIDENCE));
        }

        if (result == LivenessState.LIVENESS_UNDETERMINED) {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.LIVENESS_UNDETERMINED));
        }
        else if (result == LivenessState.LIVENESS_NOT_CALCULATED) {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.LIVENESS_NOT_CALCULATED));
        }
        else {
            cancellationReasonArray.add(StringResolver.resolve(KeyStrings.LIVENESS_CALCULATED));
        }


        // Session and request identifiers are read from SessionManager's static fields at this
        // moment.
        final SessionInfo result1 = new SessionInfo(sessionToken, videoFrame, cancellationReasonArray, null, cancellationReason, SessionManager.sessionId, SessionManager.requestId, combinedPayload);

        // Only the application context is passed on, so the background upload does not hold the
        // caller's context.
        Context appContext = context.getApplicationContext();
        Thread thread = new PriorityThread(new UploadRunnable(appContext.getApplicationContext(), appContext, result1, false));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Check for cached results and upload them to the server.
     */
    static void startCacheLoad(Context context) {
        // load a cached result
        new Code(context).execute();
    }

    /**
     * Get one cache file and return information about its session if possible.
     */
    private static synchronized SessionInfo findCachedResult(Context context) {
        // Takes the first entry returned by listFiles, whose order the platform does not
        // guarantee; each call consumes one file, and synchronized keeps two loaders from taking
        // the same file.
        File resultFile = null;
        File[] files;
        if ((files = context.getCacheDir().listFiles()) != null) {
            for (File file : files) {
                if (file.getName().startsWith("")) {
                    resultFile = file;
                    break;
                }
            }
        }

        SessionInfo cachedResult = null;
        if (resultFile != null) {
            try {
                // The key is rebuilt from the file's name, the same input CacheWriter used, so a
                // renamed file cannot be decrypted.
                byte[] clientPayload = AnalyticsEvent.decryptFile(resultFile, ResultCache.decryptCache(context, resultFile.getName()));
                return SessionInfo.deserialize(clientPayload);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in every case, including after the return above and after a failed decrypt,
                // so an unreadable file is dropped instead of being retried forever.
                resultFile.delete();
            }
        }

        return cachedResult;
    }

    /**
     * Whether session results are submitted.
     */
    static boolean isEnabled() {
        return SdkSettings.isEnabled();
    }

    /**
     * Derives the per-file cipher key as an HMAC of the file name under the settings cache key;
     * reading and writing both call this, so both must use the same name.
     */
    private static byte[] decryptCache(Context context, String name) throws Exception {
        return CryptoHelper.hmacSha256(SdkSettings.getCacheKey(context), "".concat(String.valueOf(name)));
    }

    /**
     * Background task that loads a cached result and posts it again.
     */
    static final class Code extends BackgroundTask {
        /**
         * {@link BackgroundTask#appContext}
         */
        Code(@NonNull Context appContext) {
            super(appContext);
        }

        /**
         * {@link BackgroundTask#performWork()}
         */
        @Override
        final void performWork() {
            assert appContext != null;
            // check if there is a cached result
            Context context = appContext.getApplicationContext();
            // Consumes one cached file. The upload passes true for shouldAddSessionIdToDevice,
            // unlike a fresh submission, and its CacheCallback loads the next file on success.
            SessionInfo cachedResult = findCachedResult(context);

            if (cachedResult != null) {
                final SessionInfo result = cachedResult;
                Thread thread = new PriorityThread(new UploadRunnable(context.getApplicationContext(), context, result, true));
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
    }

    /**
     * Writes the result to the cache when posting fails and loads the next cached result when it succeeds.
     */
    static final class CacheCallback extends ZoomApiManager.ResultCallback {
        private final Context appContext;
        private final SessionInfo result;

        CacheCallback(Context appContext, SessionInfo result) {
            this.appContext = appContext.getApplicationContext();
            this.result = result;
        }

        @Override
        public final void onSuccess() {
            // A successful upload is the point at which one more cached result is retried.
            ResultCache.startCacheLoad(appContext);
        }

        @Override
        public final void onFailure() {
            // A failed upload, fresh or taken from the cache, is written to a cache file again.
            new CacheWriter(appContext, result).execute();
        }
    }

    /**
     * Background task for adding a result to the cache.
     */
    static final class CacheWriter extends BackgroundTask {
        private SessionInfo result;

        /**
         * {@link BackgroundTask#appContext}
         */
        CacheWriter(@NonNull Context appContext, SessionInfo result) {
            super(appContext);
            this.result = result;
        }

        /**
         * Writes the specified result into the cache if possible.
         */
        @Override
        final void performWork() {
            assert appContext != null;
            // name of the cache file
            String fileName = "".concat(String.valueOf(DensityConverter.buildName(22, 22)));
            // The name serves both as the file name and as the key-derivation input, which lets
            // findCachedResult rebuild the key from the name alone.
            File file = new File(appContext.getCacheDir(), fileName);
            try {
                final byte[] mock = result.serialize();

                byte[] content = ResultCache.decryptCache(appContext, fileName);
                final byte[] data = new AesCipher(content).encrypt(mock);
                // Try-with-resources closes the stream; a write error is rethrown to the outer
                // catch, which only prints the trace.
                try (final FileOutputStream os = new FileOutputStream(file)) {
                    os.write(data);
                } catch (IOException e) {
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // clear result for GC
            result = null;
        }
    }
}
