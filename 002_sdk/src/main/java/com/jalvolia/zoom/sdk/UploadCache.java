/*
 * Sends an analytics event as a form POST carrying the event text, the request id and, for some
 * events, the session id, and keeps a file in the app's cache directory of items that could not be
 * sent. Sends run on AsyncTask's serial executor. A failed or unbuildable request appends an item
 * to the cache and sets hasPending, and a later response to any send starts uploadPending, which
 * reads and deletes the cache under the same semaphore and posts its items. The file is written
 * through FileCipher and read through EncryptedFileReader with one key from getCacheKey.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * UploadCache sends analytics events to the server and keeps an encrypted cache file
 * of items that could not be sent, which is uploaded once a later send succeeds.
 */

final class UploadCache implements ZoomEncryptStrings {

    // Key used by decodeString
    private static long xorKey;
    // Counters driving the runtime checks spread through this class
    private static int cycle = 0;
    private static int phase = 1;

    static {
        initKey();
    }

    /**
     * One permit, so cache reads and writes in appendToCache and uploadPending never overlap; a
     * read-and-delete cannot interleave with a read-modify-write.
     */
    @NonNull private static Semaphore lock = new Semaphore(1);
    /**
     * Volatile because it is set on the thread that appends and read in the OkHttp response
     * callback; it tells a finished send whether a cached upload is worth starting.
     */
    private static volatile boolean hasPending = false;

    static {
        int i = cycle + 31;
        phase = i % 128;
    }

    /**
     * Fire-and-forget form of sendWithCallback, passing no callback.
     */
    static void send(@NonNull final Context context, @NonNull final ZoomEventType event) {
        int i1 = cycle + 51;
        phase = i1 % 128;
        if (i1 % 2 == 0) {
            sendWithCallback(context, event, null);
            int i2 = 70 / 0;
        } else {
            sendWithCallback(context, event, null);
        }
    }

    static void sendWithCallback(@NonNull final Context context, @NonNull final ZoomEventType event, @Nullable final Runnable callback) {
        // With upload disabled in SdkSettings the event is dropped entirely, not cached.
        if (!SdkSettings.isUploadEnabled()) {
            return;
        }
        final OkHttpClient client = ZoomApiClient.getHttpClient(context);
        // This event text becomes the first form field; requestId and sessionId follow in that
        // order.
        final String analytics = FrameProcessingTask.insertAtRandomPosition(event.toString());
        new Date().getTime();
        final String sessionId;
        // Only events whose includeSessionId returns true carry the session id; otherwise extra is
        // null and the third form field is left out.
        if (event.includeSessionId()) {
            int i1 = cycle + 91;
            phase = i1 % 128;
            sessionId = SessionManager.sessionId;
            int i2 = cycle + 45;
            phase = i2 % 128;
        } else {
            sessionId = null;
        }
        final String requestId = SessionManager.requestId;
        final Context appContext = context.getApplicationContext();
        // Without a server identifier there is no URL to post to, so the event goes straight to
        // the cache further down.
        if (ServerSettings.identifier != null) {
            final String url = decodeString("").intern() + ServerSettings.identifier;
            // UploadRequest is both the task run on the serial executor and the OkHttp callback
            // for the call it enqueues.
            final class UploadRequest implements Callback, Runnable {
                private String key;
                private String value;
                private String extra;
                private String url;
                private OkHttpClient client;
                private boolean clearOnFailure;
                private Context appContext;
                private Runnable onSuccess;
                UploadRequest(
                    @NonNull String key,
                    @NonNull String value,
                    String extra,
                    @NonNull String url,
                    @NonNull OkHttpClient client,
                    @NonNull Context appContext,
                    Runnable onSuccess
                ) {
                    this.key = key;
                    this.value = value;
                    this.extra = extra;
                    this.url = url;
                    this.client = client;
                    // Always true here, so every network failure caches an item.
                    this.clearOnFailure = true;
                    this.appContext = appContext;
                    this.onSuccess = onSuccess;
                }
                @Override
                public final void run() {
                    final FormBody.Builder builder = new FormBody.Builder().add("", key);
                    builder.add("", value);
                    if (extra != null) {
                        builder.add("", extra);
                    }
                    try {
                        // If building the request throws a CryptoException, an item is cached
                        // instead of sending, and the callback is not run on this path.
                        final Request request = Code.newBuilder(url).post(builder.build()).build();
                        client.newCall(request).enqueue(this);
                    } catch (Code.CryptoException e) {
                        appendToCache(appContext, Collections.singletonList(new UploadItem()));
                    }
                }
                @Override
                public final void onResponse(final Call call, final Response resp) throws IOException {
                    // The body is never read, so any HTTP status counts as a sent event and may
                    // start a pending upload.
                    resp.close();
                    if (hasPending) {
                        uploadPending(appContext);
                    }
                }
                @Override
                public final void onFailure(final Call call, final IOException e) {
                    if (clearOnFailure) {
                        appendToCache(appContext, Collections.singletonList(new UploadItem()));
                    }
                    // The callback given to sendWithCallback runs here, only after a network
                    // failure and after the item is cached; a response never runs it.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                }
            }
            // Queued on AsyncTask.SERIAL_EXECUTOR, so these tasks start one at a time in
            // submission order.
            RunnableTask task = new RunnableTask(new UploadRequest(analytics, requestId, sessionId, url, client, appContext, callback));
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            return;
        }
        appendToCache(context, Collections.singletonList(new UploadItem()));
        int i3 = cycle + 119;
        phase = i3 % 128;
        if (i3 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }
    
    /**
     * Reads and deletes the whole cache in one locked step, then posts every cached item in a
     * single request built by Code.encryptObject, ignoring the response through EmptyCallback.
     * Because the file is deleted at read time, a failed post leaves nothing cached for a later
     * retry.
     */
    static void uploadPending(@NonNull final Context context) {
        final Context appContext = context.getApplicationContext();
        final class PendingUpload implements Runnable {
            @Override
            public final void run() {
                List<UploadItem> pending = null;
                try {
                    // Any exception while locking or reading leaves pending null, so nothing is
                    // posted.
                    lock.acquire();
                    pending = readCache(appContext, true);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.release();
                }
                // A missing or empty cache sends no request.
                if ((pending != null) && !pending.isEmpty()) {
                    final String postUrl = decodeString("").intern();
                    try {
                        final OkHttpClient client = ZoomApiClient.getHttpClient(appContext);
                        final Request request = Code.encryptObject(postUrl, pending);
                        client.newCall(request).enqueue(new EmptyCallback());
                    } catch (Code.CryptoException e) {
                        // The request could not be built; the pending items are dropped
                    }
                }
            }
        }
        RunnableTask task = new RunnableTask(new PendingUpload());
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        int i1 = cycle + 57;
        phase = i1 % 128;
    }

    /**
     * A read-modify-write of the whole cache: the current items are read without deleting, the new
     * ones are appended, the full list is rewritten, and only then is hasPending set. On any
     * exception the error is printed and hasPending is left unchanged.
     */
    private static void appendToCache(@NonNull final Context context, @NonNull final List<UploadItem> UploadItems) {
        int i1 = cycle + 15;
        phase = i1 % 128;
        try {
            lock.acquire();
            List<UploadItem> updatedUploadItems = readCache(context, false);
            updatedUploadItems.addAll(UploadItems);
            writeCache(context, updatedUploadItems);
            hasPending = true;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            lock.release();
        }
        int i2 = cycle + 53;
        phase = i2 % 128;
    }

    /**
     * Serializes the list to JSON with Gson, with a null list becoming JSON null, and writes it to
     * the cache file with the key from getCacheKey.
     */
    private static void writeCache(@NonNull final Context context, final List<UploadItem> items) throws Exception {
        final Gson gson = new Gson();
        final String json;
        if (items != null) {
            json = gson.toJson(items, items.getClass());
        } else {
            int i1 = phase + 23;
            cycle = i1 % 128;
            json = gson.toJson(JsonNull.INSTANCE);
            int i2 = phase + 117;
            cycle = i2 % 128;
        }
        final byte[] key = getCacheKey(context);
        FileCipher.write(new File(context.getCacheDir(), decodeString("").intern()), key, json.getBytes(decodeString("").intern()));
        int i3 = cycle + 99;
        phase = i3 % 128;
    }

    /**
     * Returns a new mutable ArrayList so appendToCache can add to it, and a missing file gives an
     * empty list. With clearOnRead the file is deleted and hasPending cleared right after parsing,
     * still under the caller's lock.
     */
    @NonNull private static List<UploadItem> readCache(@NonNull final Context context, final Boolean clearOnRead) throws Exception {
        final File file = new File(context.getCacheDir(), decodeString("").intern());
        if (file.exists()) {
            final byte[] bytes = EncryptedFileReader.decryptFile(file, getCacheKey(context));
            final String json = new String(bytes, decodeString("").intern());
            final Class<?> arrayType = UploadItem[].class;
            final Object parsed = new Gson().fromJson(json, arrayType);
            // For an array type the wrapper class is the type itself, so this is a plain checked
            // cast to UploadItem[].
            final UploadItem[] uploadItems = (UploadItem[]) Primitives.wrap(arrayType).cast(parsed);
            if (clearOnRead) {
                int i1 = cycle + 121;
                phase = i1 % 128;
                file.delete();
                hasPending = false;
                int i2 = phase + 35;
                cycle = i2 % 128;
            }
            return new ArrayList<>(Arrays.asList(uploadItems));
        }
        return new ArrayList<>();
    }

    /**
     * The key is HMAC-SHA256 of the SdkSettings device key with a fixed string, so the file stays
     * readable as long as the device key stays the same.
     */
    private static byte[] getCacheKey(Context context) throws Exception {
        int i = phase + 109;
        cycle = i % 128;
        final byte[] ret = CryptoHelper.hmacSha256(SdkSettings.getDeviceKey(context), decodeString("").intern());
        if (i % 2 != 0) {
            int intVar = ((UploadCache) null).hashCode();
        }
        int i2 = phase + 25;
        cycle = i2 % 128;
        if ((i2 % 2) != 0) {
            int intVar = ((UploadCache) null).hashCode();
        }
        return ret;
    }

    static class UploadItem {}

    // Decodes an obfuscated string: the first char is the per-string key, the rest is XOR-encoded with it and xorKey
    private static String decodeString(String str) {
        Object value = str;
        if (value != null) {
            int i = phase + 125;
            cycle = i % 128;
            value = ((String) value).toCharArray();
        }
        char[] chars = (char[]) value;
        char key = chars[0];
        char[] strBuilder = new char[chars.length - 1];
        int index = 1;
        while (index < chars.length) {
            int step = phase + 77;
            cycle = step % 128;
            if ((step % 2) == 0) {
                // Each output char is the input char XORed with index times the first char and
                // with xorKey; the cast to char keeps only the low 16 bits.
                strBuilder[index - 1] = (char) (chars[index] ^ index * key ^ xorKey);
                index++;
            } else {
                strBuilder[index * 1] = (char) (chars[index] & index / key & xorKey);
                index += 118;
            }
        }
        return new String(strBuilder);
    }

    /**
     * Runs from the first static block, so the key is set before any decodeString call in this
     * class.
     */
    static void initKey() {
        xorKey = -3251746330267588713L;
    }
}
