/*
 * Records SDK diagnostic events and either posts each one at once or keeps it in an encrypted file
 * in the app cache for a later batch upload. sendEvent returns early unless the license is valid.
 * It then posts the event through UploadTask if an API key is set, or appends it to the cache if
 * not. Cache reads and writes are serialized by a one-permit semaphore. The cacheWritten flag
 * tells a successful upload to start flushCachedEvents, which reads and deletes the file and posts
 * its events together.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.jalvolia.zoom.sdk.libs.BlockCipher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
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

final class DiagnosticQueue implements ZoomEncryptStrings {
  // Key for the encrypted string constants (placeholder)
  private static int[] STRING_KEY = new int[18];
  /**
   * A single permit makes each read-modify-write of the cache file exclusive across threads.
   */
  private static Semaphore cacheLock = new Semaphore(1);
  /**
   * Set after a successful append and cleared when a read deletes the file; volatile so upload
   * callbacks on other threads see the latest value.
   */
  private static volatile boolean cacheWritten = false;

  static void reportEvent(android.content.Context context, EventType eventType) {
    sendEvent(context, eventType, null);
  }

  /**
   * runnable is handed to UploadTask and runs there only from onFailure; the cache branch never
   * calls it.
   */
  static void sendEvent(android.content.Context context, EventType eventType, final java.lang.Runnable runnable) {
    if (!com.jalvolia.zoom.sdk.SdkInitializer.isLicenseValid()) {
      return ;
    }
    final String eventName = com.jalvolia.zoom.sdk.HttpMethodUtil.padWithNoise(eventType.toString());
    final long time = new Date().getTime();
    final String diagnosticSessionId;
    // Init events carry no diagnosticId, so UploadTask.run leaves that form field out for them.
    final String diagnosticId = (eventType == com.jalvolia.zoom.sdk.EventType.INIT_START || eventType == com.jalvolia.zoom.sdk.EventType.INIT_COMPLETE) ? null : com.jalvolia.zoom.sdk.SessionProcessor.transactionId;
    diagnosticSessionId = com.jalvolia.zoom.sdk.SessionProcessor.sessionId;
    Context applicationContext = context.getApplicationContext();
    // Without an API key nothing is sent; the event goes straight to the cache to be flushed
    // later.
    if (com.jalvolia.zoom.sdk.SdkInitializer.apiKey != null) {
      // The decoded prefix is cut to 45 chars and the API key is appended to form the request
      // target.
      final String postRequestURL = new StringBuilder().append(decrypt(new int[]{447255105, 275103685, -230801579, -243218569, -1984673106, -1193947510,
          -923317284, 1276447274, -810102455, -424378314, -782453314, 263645301, -956266075, -214652669,
          304805668, -1538811290, -923317284, 1276447274, -2072922367, -2119806294, -1643043304, -863360012,
          -638481621, -584456541}, 45).intern()).append(com.jalvolia.zoom.sdk.SdkInitializer.apiKey).toString();
      UploadTask uploadTask = new UploadTask(eventName, diagnosticSessionId, diagnosticId, postRequestURL, applicationContext, time, runnable);
      // SERIAL_EXECUTOR runs these tasks one at a time in submission order, so events are enqueued
      // in the order they were reported.
      new RunnableTask(uploadTask).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    } else {
      appendToCache(context, java.util.Collections.singletonList(new DiagnosticEvent(eventName, time, diagnosticSessionId, diagnosticId)));
    }
  }

  final static class UploadTask implements Callback, Runnable {
    private String eventName;
    private String sessionId;
    private String diagnosticId;
    private String payload;
    /**
     * Set to true by the constructor; no shown code changes it.
     */
    private boolean persistOnFail;
    private Runnable onDone;
    private long timestamp;
    private Context appContext;

    UploadTask(String eventName, String sessionId, String diagnosticId, String payload, Context appContext, long timestamp, Runnable onDone) {
      this.eventName = eventName;
      this.sessionId = sessionId;
      this.diagnosticId = diagnosticId;
      this.payload = payload;
      this.persistOnFail = true;
      this.appContext = appContext;
      this.timestamp = timestamp;
      this.onDone = onDone;
    }

    @Override
    public void run() {
      // The form carries the padded event name and session id; the timestamp is not sent here and
      // is kept only for a cached copy.
      FormBody.Builder requestBuilder = new FormBody.Builder()
          .add("e", eventName);
      requestBuilder.add("diagnosticSessionId", sessionId);
      if (diagnosticId != null) {
        requestBuilder.add("diagnosticId", diagnosticId);
      }
      try {
        Request call = RequestFactory.requestBuilder(payload)
            .post(requestBuilder.build())
            .build();
        ZoomClient.httpClient.newCall(call)
            .enqueue(this);
      } catch (RequestFactory.Code e) {
        appendToCache(appContext, Collections.singletonList(new DiagnosticEvent(eventName, timestamp, sessionId, diagnosticId)));
      }
    }

    @Override
    public void onFailure(Call call, IOException e) {
      if (persistOnFail) {
        appendToCache(appContext, Collections.singletonList(new DiagnosticEvent(eventName, timestamp, sessionId, diagnosticId)));
      }
      if (onDone != null) {
        onDone.run();
      }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      response.close();
      // A successful response suggests the endpoint is reachable, so any events cached earlier are
      // flushed.
      if (cacheWritten) {
        flushCachedEvents(appContext);
      }
    }
  }

  static void flushCachedEvents(Context context) {
    final Context applicationContext = context.getApplicationContext();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        List<DiagnosticEvent> events = null;
        try {
          // Reading with delete set removes the file while the lock is held, so an append running
          // at the same moment starts again from an empty file.
          cacheLock.acquire();
          events = readCache(applicationContext, true);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          cacheLock.release();
        }
        // A missing file or a failed read leaves nothing to send, and no request is made.
        if (events != null && !events.isEmpty()) {
          final String postRequestURL = decrypt(new int[]{447255105, 275103685, -230801579, -243218569, -1984673106, -1193947510, -923317284,
              1276447274, -810102455, -424378314, -782453314, 263645301, -956266075, -214652669, 304805668,
              -1538811290, -923317284, 1276447274, -2072922367, -2119806294, -1643043304, -863360012, 1505485130,
              -894474236, 1609043980, -854124790}, 52).intern();
          try {
            // Events read here exist only in this list now; neither callback below writes them
            // back to the cache.
            Request call = RequestFactory.postRequest(postRequestURL, events);
            ZoomClient.httpClient.newCall(call)
                .enqueue(new Callback() {
                  @Override
                  public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                  }

                  @Override
                  public void onFailure(Call call, IOException e) {
                    // no-op
                  }
                });
          } catch (RequestFactory.Code e) {
            decrypt(new int[]{-1392230540, -1195703140, -326469353, 440587861}, 7).intern();
            decrypt(new int[]{62400709, 1024248376, -2138897792, -810688904, 113280595, 1211117935, 1713584563, -1874147277,
                2067645036, -1548886092, -1295335220, 1796175622, 1919495723, 341097665, 245488611, 1565766994,
                1731578551, -1786029233, 755205909, 1091698070, 727453453, -544791696, 1384737303, 1438756409}, 47)
                .intern();
            e.getMessage();
          }
        }
      }
    };
    RunnableTask backgroundTask = new RunnableTask(runnable);
    backgroundTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
  }

  /**
   * Reads the existing list without deleting it, adds the new events and rewrites the whole file;
   * a missing file counts as an empty list.
   */
  private static void appendToCache(Context context, List<DiagnosticEvent> events) {
    try {
      cacheLock.acquire();
      List<DiagnosticEvent> cachedEvents = readCache(context, false);
      cachedEvents.addAll(events);
      writeCache(context, cachedEvents);
      // Set only after writeCache returns, so a failed write leaves the flag unchanged.
      cacheWritten = true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cacheLock.release();
    }
  }

  // Serializes the events to JSON and stores them encrypted in the cache directory.
  private static void writeCache(Context context, List<DiagnosticEvent> events) throws Exception {
    Gson jsonMapper = new Gson();
    // The type is taken from the list's runtime class, which is ArrayList for every shown caller.
    String json = events != null? jsonMapper.toJson(events, events.getClass()) : jsonMapper.toJson(JsonNull.INSTANCE);
    // The file key is an HMAC-SHA256 of the stored key over a fixed decoded label; readCache
    // derives it the same way, so the two must stay identical or cached data cannot be read.
    byte[] dataKey = ByteEncoder.hmacSha256(SecureStore.getKey(context), decrypt(new int[]{398384248, -1476525156, -1393626699, -926580642, 2104454469, 1215402772, 681531458,
        -161041614, -1835859440, 1246921892}, 18).intern());
    AnalyticsEvent.writeEncryptedFile(new File(context.getCacheDir(), decrypt(new int[]{-923317284, 1276447274, 1736810917, -357998950, 505137808, -1058186793, 766242765,
        -1384316966, -1696375278, -1846672883, 2012666894, 742516163}, 21).intern()), dataKey, json.getBytes(decrypt(new int[]{-1877943430, -850817735, -462344212, 451023378}, 5).intern()));
  }

  // Reads the cached events; when delete is set the cache file is removed afterwards.
  private static List<DiagnosticEvent> readCache(Context context, Boolean delete) throws Exception {
    List<DiagnosticEvent> events = new ArrayList<>();
    // Uses the same decoded file name as writeCache.
    File file = new File(context.getCacheDir(), decrypt(new int[]{-923317284, 1276447274, 1736810917, -357998950, 505137808, -1058186793, 766242765,
        -1384316966, -1696375278, -1846672883, 2012666894, 742516163}, 21).intern());
    if (!file.exists()) return events;

    byte[] dbKey = ByteEncoder.hmacSha256(SecureStore.getKey(context), decrypt(new int[]{398384248, -1476525156, -1393626699, -926580642, 2104454469, 1215402772, 681531458,
        -161041614, -1835859440, 1246921892}, 18).intern());
    byte[] jsonBytes = AnalyticsEvent.decryptFile(file, dbKey);
    String json = new String(jsonBytes, decrypt(new int[]{-1877943430, -850817735, -462344212, 451023378}, 5).intern());
    Class arrayType = DiagnosticEvent[].class;
    Object parsed = new Gson().fromJson(json, arrayType);
    // Primitives.wrap returns non-primitive classes unchanged, so this is a plain cast to
    // DiagnosticEvent[].
    DiagnosticEvent[] parsedEvents = (DiagnosticEvent[]) Primitives.wrap(arrayType).cast(parsed);
    // The file is deleted only after it has been decrypted and parsed, so a failure before this
    // point leaves the cache in place.
    if (delete) {
      file.delete();
      cacheWritten = false;
    }
    // Copied into an ArrayList because Arrays.asList is fixed-size and appendToCache adds to the
    // result.
    events = new ArrayList<>(Arrays.asList(parsedEvents));
    return events;
  }

  /**
   * The SerializedName keys set the JSON field names used both in the cache file and in the batch
   * request.
   */
  static class DiagnosticEvent {
    @SerializedName("event")
    String eventName;
    @SerializedName("time")
    long time = 0;
    @SerializedName("diagnosticSessionId")
    String diagnosticSessionId = null;
    @SerializedName("diagnosticId")
    String diagnosticId = null;

    DiagnosticEvent(String eventName, long time, String diagnosticSessionId, String diagnosticId) {
      this.eventName = eventName;
      this.time = time;
      this.diagnosticSessionId = diagnosticSessionId;
      this.diagnosticId = diagnosticId;
    }
  }

    // Decodes an encrypted string constant, two ints (four chars) per block.
    private static String decrypt(int[] encoded, int obfuscatedCharLength) {
        // Each int holds two UTF-16 chars, high half first, so the output buffer is twice the
        // input length; the input length must be even because every step reads encoded[i + 1].
        char[] block = new char[4];
        char[] out = new char[encoded.length << 1];
        // Works on a copy of STRING_KEY, so any change BlockCipher.process makes to the key stays within this
        // call.
        int[] key = (int[]) STRING_KEY.clone();
        int i = 0;
        while (true) {
            // Each pass decodes one four-char block from two ints and moves i on by 2.
            if (i < encoded.length) {
                block[0] = (char) (encoded[i] >> 16);
                block[1] = (char) encoded[i];
                block[2] = (char) (encoded[i + 1] >> 16);
                block[3] = (char) encoded[i + 1];
                BlockCipher.process(block, key, false);
                out[i << 1] = block[0];
                out[(i << 1) + 1] = block[1];
                out[(i << 1) + 2] = block[2];
                out[(i << 1) + 3] = block[3];
                i += 2;
            } else {
                return new String(out, 0, obfuscatedCharLength);
            }
        }
    }
}
