/*
 * Records analytics events and tracks one open timed span at a time. startTimedEvent and
 * endTimedEvent bracket a span with marker events and share two static fields, timingActive and
 * lastEventTime. sendEvent stamps each event with the current time and picks its session id from
 * that state. It then queues an EventUploadTask on the serial AsyncTask executor. initClient
 * lazily builds the shared OkHttpClient that the upload task posts through.
 */
package com.jalvolia.zoom.sdk;

import android.os.AsyncTask;

import java.util.Collections;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

final class AnalyticsLogger implements ZoomEncryptStrings {
  /**
   * Shared HTTP client. It is null until initClient first runs, and EventUploadTask calls
   * initClient before reading it.
   */
  static OkHttpClient httpClient;
  /**
   * Start time in milliseconds of the open span, or -1 when no span is open; sendEvent reports it
   * as the session id.
   */
  private static long lastEventTime;
  /**
   * True from startTimedEvent until the span is closed; sendEvent uses it to choose between
   * lastEventTime and the placeholder session id.
   */
  private static boolean timingActive;
  private static char[] obfuscatedTable;
  private static long keySeed;
  static int scrambleIndex = 0;
  static int scrambleOffset;

  static {
    scrambleOffset = 1;
    keySeed = 7688814572398019082L;
    obfuscatedTable = new char[]{};
    httpClient = null;
    lastEventTime = -1L;
    timingActive = false;
    int i = scrambleIndex + 53;
    scrambleOffset = i % 128;
    if (i % 2 == 0) {
    }
  }

  /**
   * Opens a span for str. If a span is still open, the closing marker is sent and the state is
   * reset first, so spans never nest.
   */
  static void startTimedEvent(String str) {
    int a3 = 2 % 2;
    int i1 = scrambleOffset + 75;
    scrambleIndex = i1 % 128;
    // an event that is still being timed is closed first
    endPrevious: {
      if (i1 % 2 != 0) {
        boolean active = timingActive;
        ((AnalyticsLogger) null).superHashCode();
        switch (active ? 80 : 44) {
          case 44:
            break endPrevious;
          default:
            break;
        }
      } else if (!timingActive) {
        break endPrevious;
      }
      int i2 = scrambleOffset + 61;
      scrambleIndex = i2 % 128;
      if (i2 % 2 != 0) {
      }
      sendEvent(decode(13, '\uf3eb', 11).intern(), null);
      timingActive = false;
      lastEventTime = -1L;
    }
    // State is set before the two sends, so the opening marker and str both carry this span's
    // start time as their session id.
    timingActive = true;
    lastEventTime = System.currentTimeMillis();
    sendEvent(decode(0, '\0', 13).intern(), null);
    sendEvent(str, null);
    int i2 = scrambleOffset + 41;
    scrambleIndex = i2 % 128;
    switch (i2 % 2 != 0 ? 79 : 43) {
      case 43:
        return;
      default: {
        int length = ((Object[]) null).length;
        return;
      }
    }
  }

  /**
   * Sends str and the closing marker while timingActive is still true, so both carry the span's
   * start time; only then is the state cleared. If no span is open, both events get the
   * placeholder session id.
   */
  static void endTimedEvent(String str) {
    int a3 = 2 % 2;
    int i1 = scrambleIndex + 85;
    scrambleOffset = i1 % 128;
    if (i1 % 2 == 0) {
    }
    sendEvent(str, null);
    sendEvent(decode(13, '\uf3eb', 11).intern(), null);
    timingActive = false;
    lastEventTime = -1L;
    int i2 = scrambleOffset + 125;
    scrambleIndex = i2 % 128;
    switch (i2 % 2 != 0 ? 1 : 0) {
      case 0:
        return;
      default: {
        ((AnalyticsLogger) null).superHashCode();
        return;
      }
    }
  }

  /**
   * str becomes the event type and str2 the optional debug message; every call here passes null
   * for str2. One currentTimeMillis reading supplies both the numeric event time and the string
   * timestamp.
   */
  static void sendEvent(String str, String str2) {
    int a3 = 2 % 2;
    int i1 = scrambleOffset + 33;
    scrambleIndex = i1 % 128;
    if (i1 % 2 != 0) {
    }
    long currentTimeMillis;
    String timestamp = Long.toString(currentTimeMillis = System.currentTimeMillis());
    String sessionId;
    // Example: if startTimedEvent stored 5000 in lastEventTime, every event sent before the span
    // closes has session id "5000". Otherwise the decoded placeholder is used.
    switch (timingActive ? 0 : 1) {
      case 0:
        sessionId = Long.toString(lastEventTime);
        break;
      default:
        sessionId = decode(24, '\0', 2).intern();
        break;
    }
    // The task is handed to AsyncLoader and run on AsyncTask.SERIAL_EXECUTOR, so upload tasks
    // start one after another in call order.
    new AsyncLoader(new EventUploadTask(str2, str, currentTimeMillis, sessionId, timestamp)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    int i2 = scrambleIndex + 37;
    scrambleOffset = i2 % 128;
    switch (i2 % 2 == 0 ? 0 : 1) {
      case 0: {
        int i3 = 94 / 0;
        return;
      }
      default:
        return;
    }
  }

  /**
   * Synchronized so that concurrent upload tasks create only one client; once httpClient is set,
   * later calls return without building another.
   */
  static synchronized void initClient() {
    int a3 = 2 % 2;
    int i1 = scrambleIndex + 5;
    scrambleOffset = i1 % 128;
    switch (i1 % 2 == 0 ? 0 : 1) {
      case 1:
        if (httpClient == null) {
          break;
        }
        return;
      default: {
        OkHttpClient client = httpClient;
        int i2 = 94 / 0;
        if (client == null) {
          break;
        }
        return;
      }
    }
    // Allowing only ConnectionSpec.MODERN_TLS means this client makes TLS connections and no
    // cleartext ones.
    httpClient = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS)).build();
    int i2 = scrambleOffset + 1;
    scrambleIndex = i2 % 128;
    if (i2 % 2 != 0) {
    }
    int i3 = 2 % 2;
  }

  // Decodes an entry of the scrambled string table
  private static String decode(int offset, char key, int length) {
    int a3 = 2 % 2;
    int i3 = scrambleOffset + 13;
    scrambleIndex = i3 % 128;
    if (i3 % 2 != 0) {
    }
    char[] chars = new char[length];
    int index = 0;
    int i5 = 2 % 2;
    while (true) {
      switch (index < length ? 79 : 28) {
        case 28:
          return new String(chars);
        default: {
          int i6 = scrambleIndex + 73;
          scrambleOffset = i6 % 128;
          switch (i6 % 2 == 0 ? 34 : 89) {
            case 89:
              // Each output char is the table entry at offset+index XORed with index*keySeed and
              // with key, then narrowed to a char.
              chars[index] = (char) (int) (obfuscatedTable[offset + index] ^ index * keySeed ^ key);
              index++;
              break;
            default:
              chars[index] = (char) (int) (obfuscatedTable[offset % index] / (index * keySeed) ^ key);
              index += 71;
              break;
          }
          int i7 = scrambleIndex + 65;
          scrambleOffset = i7 % 128;
          if (i7 % 2 == 0) {
            int i8 = 2 - 4;
            continue;
          }
          int i8 = 2 % 2;
          continue;
        }
      }
    }
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
