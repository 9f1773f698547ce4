/*
 * Sends SDK events to a server as form posts and keeps events that could not be sent in an
 * encrypted JSON file in the app cache directory. sendEvent stamps the event with the current time
 * and ids. It then either writes it straight to the file when no app name is set, or runs a
 * SendTask on AsyncTask's serial executor; that task enqueues an OkHttp call and, on failure,
 * appends the event to the file if asked to. sendCachedEvents reads and deletes the file, then
 * posts every entry in one request. A one-permit semaphore guards each read-modify-write of the
 * file, and the static flushed flag decides whether a successful send also triggers a cache
 * upload.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

final class EventCache implements ZoomEncryptStrings {
    /**
     * One permit, so saveEvents and the read-and-delete in sendCachedEvents never work on the
     * cache file at the same moment; each acquire is paired with a release in a finally block.
     */
    private static Semaphore uploadSemaphore;
    /**
     * Read by SendTask.onResponse: while true, a successful send also uploads whatever is cached.
     * Written by saveEvents and by a deleting load.
     */
    private static boolean flushed = false;
    private static int sequenceA = 0;
    private static int sequenceB = 1;
    private static char[] keyChars = new char[0];

    /**
     * One event as stored in the cache file and sent in a batch upload; the SerializedName values
     * fix the JSON keys independently of the Java field names.
     */
    static class CacheEntry {
        @SerializedName("diagnosticId")
        String diagnosticId = null;
        @SerializedName("diagnosticSessionId")
        String diagnosticSessionId = null;
        @SerializedName("event")
        String event;
        /**
         * Milliseconds since the epoch, taken when sendEvent ran rather than when the entry is
         * written or uploaded.
         */
        @SerializedName("time")
        long time = 0;

        /**
         * Stores the arguments as given; every caller in this class passes the global id third and
         * the session id fourth.
         */
        CacheEntry(String event, long time, String diagnosticSessionId, String diagnosticId) {
            this.event = event;
            this.time = time;
            this.diagnosticSessionId = diagnosticSessionId;
            this.diagnosticId = diagnosticId;
        }
    }

    static {
        uploadSemaphore = new Semaphore(1);
        int step = sequenceB + 101;
        sequenceA = step % 128;
        if (step % 2 != 0) {
            int crash = 88 / 0;
        }
    }

    /**
     * Same as sendEvent with no completion callback; persistOnFailure decides whether a network
     * failure leaves the event in the cache.
     */
    static void submit(Context context, EventType eventType, boolean persistOnFailure) {
        int step = sequenceA + 97;
        sequenceB = step % 128;
        sendEvent(context, eventType, persistOnFailure, null);
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        int nextStep = sequenceA + 25;
        sequenceB = nextStep % 128;
        if (nextStep % 2 == 0) {
            ((EventCache) null).hashCode();
        }
    }

    static void sendEvent(Context context, EventType eventType, boolean persistOnFailure, Runnable callback) {
        String eventName = EventUploadTask.wrapWithNoise(eventType.toString());
        long time = new Date().getTime();
        // Only these event types carry the session id
        boolean includeSessionId;
        if (eventType == EventType.DIAGNOSTIC_EVENT || eventType == EventType.DIAGNOSTIC_FOLLOW_UP_EVENT) {
            includeSessionId = true;
            int step = sequenceB + 87;
            sequenceA = step % 128;
        } else {
            includeSessionId = false;
        }
        String sessionId;
        if (includeSessionId) {
            int step = sequenceA + 79;
            sequenceB = step % 128;
            sessionId = ZoomCameraController.sessionId;
            if (step % 2 == 0) {
                int crash = 32 / 0;
            }
        } else {
            sessionId = null;
        }
        // Read at call time, so the task sends whichever global id was set when the event was
        // raised.
        String globalId = ZoomCameraController.globalId;
        // The task keeps the application context rather than the caller's, so a pending request
        // does not hold on to an activity.
        final Context applicationContext = context.getApplicationContext();
        // Without an app name the URL cannot be built, so the event is cached regardless of
        // persistOnFailure and the callback is never run.
        if (ZoomSDK.appName == null) {
            saveEvents(context, Collections.singletonList(new CacheEntry(eventName, time, globalId, sessionId)));
            return;
        }
        // The target URL is a fixed prefix followed by the app name.
        final String url = new StringBuilder().append(decryptString("", false, new int[]{}).intern()).append(ZoomSDK.appName).toString();
        // Builds the request in run and also receives its outcome as the OkHttp Callback, so the
        // captured event data is at hand on every path.
        final class SendTask implements Callback, Runnable {
            private String eventName;
            private String globalId;
            private String sessionId;
            private String url;
            private boolean persist = false;
            private Context appContext = null;
            private long time = 0;
            private Runnable callback = null;

            SendTask(String eventName, String globalId, String sessionId, String url, boolean persist, Context appContext, long time, Runnable callback) {
                this.eventName = eventName;
                this.globalId = globalId;
                this.sessionId = sessionId;
                this.url = url;
                this.persist = persist;
                this.appContext = appContext;
                this.time = time;
                this.callback = callback;
            }

            @Override
            public final void run() {
                FormBody.Builder form = new FormBody.Builder().add("", this.eventName);
                form.add("", this.globalId);
                // The session id field is only sent for the two diagnostic event types; for the
                // rest it is null and omitted.
                if (this.sessionId != null) {
                    form.add("", this.sessionId);
                }
                try {
                    Request request = RequestFactory.requestBuilder(this.url).post(form.build()).build();
                    AppInfo.httpClient.newCall(request).enqueue(this);
                } catch (RequestFactory.Code e) {
                    // A request that cannot be built is cached even when persist is false, and the
                    // callback is not run.
                    EventCache.saveEvents(this.appContext, Collections.singletonList(new CacheEntry(this.eventName, this.time, this.globalId, this.sessionId)));
                }
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                // Closes the body to free the connection; the status code is not checked, so any
                // HTTP response counts as delivered and the callback is not run.
                response.close();
                if (EventCache.flushed) {
                    EventCache.sendCachedEvents(this.appContext);
                }
            }

            @Override
            public final void onFailure(Call call, IOException e) {
                // Only network failures reach here; the callback runs whether or not the event was
                // cached.
                if (this.persist) {
                    EventCache.saveEvents(this.appContext, Collections.singletonList(new CacheEntry(this.eventName, this.time, this.globalId, this.sessionId)));
                }
                Runnable pending = this.callback;
                if (pending != null) {
                    pending.run();
                }
            }
        }
        // SERIAL_EXECUTOR starts tasks one at a time in submission order; the HTTP call itself
        // then runs on OkHttp's dispatcher.
        new AsyncLoader(new SendTask(eventName, globalId, sessionId, url, persistOnFailure, applicationContext, time, callback)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Moves all cached entries out of the file and posts them as one batch on the serial executor.
     */
    static void sendCachedEvents(Context context) {
        final Context applicationContext = context.getApplicationContext();
        new AsyncLoader(new Runnable() {
            @Override
            public final void run() {
                List<CacheEntry> cached = null;
                try {
                    uploadSemaphore.acquire();
                    // Passing TRUE deletes the file once read, so these entries exist only in
                    // memory; EventCacheCallback ignores upload failures, so a failed batch is not
                    // written back.
                    cached = loadCachedEvents(applicationContext, Boolean.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    uploadSemaphore.release();
                }
                // cached stays null if loading threw; an absent file yields an empty list, and
                // both cases skip the upload.
                if (cached != null && !cached.isEmpty()) {
                    uploadEvents(cached);
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        int step = sequenceB + 119;
        sequenceA = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Appends entries under the semaphore by loading the current list without deleting, adding to
     * it and rewriting the whole file; with 3 cached and 1 new, the file is rewritten with 4 in
     * that order. Any exception is printed and dropped, so callers never learn that saving failed.
     */
    private static void saveEvents(Context context, List<CacheEntry> entries) {
        int step = sequenceA + 117;
        sequenceB = step % 128;
        try {
            uploadSemaphore.acquire();
            List<CacheEntry> cached = loadCachedEvents(context, Boolean.FALSE);
            cached.addAll(entries);
            writeCache(context, cached);
            if (step % 2 != 0) {
                flushed = true;
            } else {
                flushed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            uploadSemaphore.release();
        }
    }

    /**
     * Serialises the list to JSON, encrypts it with a key derived from the device seed and writes
     * it to a fixed name in the cache directory, replacing the old file. A null list is written as
     * the JSON null literal.
     */
    private static void writeCache(Context context, List<CacheEntry> list) throws Exception {
        Gson serializer = new Gson();
        String json;
        if (list == null) {
            int step = sequenceA + 109;
            sequenceB = step % 128;
            json = serializer.toJson(JsonNull.INSTANCE);
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            // Uses the list's runtime class so Gson writes every CacheEntry field as an array
            // element.
            json = serializer.toJson(list, list.getClass());
        }
        // The key is HMAC-SHA256 of the seed with a constant; loadCachedEvents derives it the same
        // way, and the two must match or the file cannot be read back.
        byte[] key = Digests.hmacSha256(SecureSettings.getSeed(context), decryptString("", true, new int[]{}).intern());
        File file = new File(context.getCacheDir(), decryptString("", true, new int[]{}).intern());
        byte[] plain = json.getBytes(decryptString("", true, new int[]{}).intern());
        byte[] encrypted = new AesCipher(key).encrypt(plain);
        // FileOutputStream truncates an existing file, so only the list passed in survives.
        OutputStream stream = new FileOutputStream(file);
        stream.write(encrypted);
        stream.close();
        int step = sequenceB + 61;
        sequenceA = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Returns a mutable list: empty and new when no file exists, otherwise the decrypted and
     * parsed entries. With deleteAfterRead the file is removed after parsing, so the caller owns
     * the only copy.
     */
    private static List<CacheEntry> loadCachedEvents(Context context, Boolean deleteAfterRead) throws Exception {
        File file = new File(context.getCacheDir(), decryptString("", true, new int[]{}).intern());
        if (file.exists()) {
            byte[] decrypted = EncryptedFileReader.decryptFile(file, Digests.hmacSha256(SecureSettings.getSeed(context), decryptString("", true, new int[]{}).intern()));
            String json = new String(decrypted, decryptString("", true, new int[]{}).intern());
            Class type = CacheEntry[].class;
            Object parsed = new Gson().fromJson(json, type);
            // Primitives.wrap leaves a non-primitive class unchanged, so this is a checked cast to
            // CacheEntry[].
            CacheEntry[] cacheEntries = (CacheEntry[]) Primitives.wrap(type).cast(parsed);
            if (deleteAfterRead.booleanValue()) {
                int step = sequenceA + 115;
                sequenceB = step % 128;
                file.delete();
                if (step % 2 == 0) {
                    flushed = true;
                } else {
                    flushed = false;
                }
            }
            // Arrays.asList is fixed-size, so it is copied into an ArrayList for saveEvents to
            // addAll onto.
            return new ArrayList<>(Arrays.asList(cacheEntries));
        }
        ArrayList<CacheEntry> empty = new ArrayList<>();
        int step = sequenceA + 125;
        sequenceB = step % 128;
        return empty;
    }

    /**
     * Posts all entries in one request to a fixed URL; the response is handled by
     * EventCacheCallback.
     */
    private static void uploadEvents(List<CacheEntry> entries) {
        String url = decryptString("", false, new int[]{}).intern();
        try {
            Request request = RequestFactory.postRequest(url, entries);
            AppInfo.httpClient.newCall(request).enqueue(new EventCacheCallback());
        } catch (RequestFactory.Code e) {
            decryptString("", false, new int[]{}).intern();
            decryptString("", false, new int[]{}).intern();
            e.getMessage();
            return;
        }
        int step = sequenceA + 29;
        sequenceB = step % 128;
    }

    // Decodes an obfuscated string from keyChars using the offsets in keyInfo
    private static String decryptString(String toDecrypt, boolean reverse, int[] keyInfo) {
        // Copies a slice of keyChars chosen by keyInfo (offset, length, shift, rotation), then
        // rebuilds chars from flags and applies the rotation, optional reversal and shift. With
        // flags, each char is doubled, plus one where its flag is 1, minus the previous result:
        // chars [3,5] and flags [1,0] give 7, then 10-7=3. Rotation moves the first rotation chars
        // to the end, so "abcde" with rotation 2 becomes "cdeab".
        try {
            byte[] flags = null;
            if (toDecrypt != null) {
                flags = toDecrypt.getBytes("");
            }
            int offset = keyInfo[0];
            int length = keyInfo[1];
            int shift = keyInfo[2];
            int rotation = keyInfo[3];
            char[] chars = new char[length];
            System.arraycopy(keyChars, offset, chars, 0, length);
            if (flags != null) {
                int step = sequenceA + 43;
                sequenceB = step % 128;
                char[] decoded = new char[length];
                char previous = 0;
                for (int i = 0; i < length; i++) {
                    if (flags[i] == 1) {
                        decoded[i] = (char) (((chars[i] << 1) + 1) - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                        int innerStep = sequenceB + 19;
                        sequenceA = innerStep % 128;
                    }
                    previous = decoded[i];
                }
                chars = decoded;
                int endStep = sequenceA + 119;
                sequenceB = endStep % 128;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            if (shift > 0) {
                int step = sequenceB + 7;
                sequenceA = step % 128;
                int i = 0;
                while (i < length) {
                    int innerStep = sequenceA + 35;
                    sequenceB = innerStep % 128;
                    if (innerStep % 2 == 0) {
                        chars[i] >>>= keyInfo[2];
                        i += 114;
                        continue;
                    }
                    chars[i] -= keyInfo[2];
                    i++;
                }
            }
            return new String(chars);
        } catch (Throwable error) {
            // Any Throwable, such as a bad charset or keyInfo out of range, is rethrown unchanged
            // and undeclared.
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original exception propagates as is; the
        // RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
