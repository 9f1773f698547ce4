/*
 * Holds one analytics event and, when run, posts it as a form field of JSON. run builds a
 * user_properties object from device and app details plus the debug message. It nests that object
 * in an event with the type, time, session id and device fields, and enqueues a POST on
 * AnalyticsLogger's shared client with itself as the callback. Static helpers build random hex
 * strings with characters placed at a random position, and classify HTTP method names.
 */
package com.jalvolia.zoom.sdk;

import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.Sink;

public final class EventUploadTask implements Callback, Closeable, Flushable, Runnable {
  private String debugMessage;
  /**
   * Same instant as timestamp, kept as a number for the "time" field.
   */
  private long eventTime;
  private String eventType;
  private String sessionId;
  private String timestamp;

  EventUploadTask(String debugMessage, String eventType, long eventTime, String sessionId, String timestamp) {
    this.debugMessage = debugMessage;
    this.eventType = eventType;
    this.eventTime = eventTime;
    this.sessionId = sessionId;
    this.timestamp = timestamp;
  }

  /**
   * initClient must come first because httpClient stays null until it runs. The request is
   * enqueued, so run returns before the upload finishes.
   */
  public final void run() {
    AnalyticsLogger.initClient();
    JsonObject userProperties = new JsonObject();
    userProperties.addProperty(
        "deviceName",
        android.os.Build.PRODUCT);
    userProperties.addProperty(
        "deviceModel",
        android.os.Build.MODEL);
    userProperties.addProperty(
        "deviceOsVersion",
        android.os.Build.VERSION.RELEASE);
    userProperties.addProperty(
        "deviceOsType",
        "Android");
    userProperties.addProperty("debugMessage", this.debugMessage != null ? this.debugMessage : "(none)");
    userProperties.addProperty("zoomAppToken", ZoomSDK.appToken);
    userProperties.addProperty("zoomAppNamespace", AppInfo.packageName);
    userProperties.addProperty("zoomAppName", AppInfo.instanceId);
    JsonObject event = new JsonObject();
    event.addProperty("device_id", AppInfo.androidId);
    event.addProperty("event_type", this.eventType);
    event.addProperty("time", Long.valueOf(this.eventTime));
    event.addProperty("platform", "Android");
    event.addProperty(
        "os_version",
        android.os.Build.VERSION.RELEASE);
    event.addProperty("session_id", this.sessionId);
    event.addProperty("timestamp", this.timestamp);
    event.addProperty("app_version", ZoomSDK.version());
    event.addProperty(
        "device_brand",
        android.os.Build.BRAND);
    event.addProperty(
        "device_type",
        android.os.Build.MODEL);
    // The carrier field is left out entirely when no TelephonyManager is available.
    if (AppInfo.telephonyManager != null) {
      event.addProperty("carrier", AppInfo.telephonyManager.getNetworkOperatorName());
    }
    event.addProperty("language", Locale.getDefault().toString());
    event.add("user_properties", userProperties);
    FormBody body = new FormBody.Builder().add("api_key", "").addEncoded("event", event.toString()).build();
    AnalyticsLogger.httpClient.newCall(new Request.Builder().url("https://api.amplitude.com/httpapi").post(body).build()).enqueue(this);
  }

  /**
   * A failed upload is dropped; nothing retries it.
   */
  @Override
  public final void onFailure(Call call, IOException e) {
  }

  @Override
  public final void onResponse(Call call, Response response) throws IOException {
    // Closing releases the connection without reading the body.
    response.close();
  }

  /**
   * Takes a 32-char dashless UUID, writes noiseIndex (2..9) as a digit at position 1, then
   * replaces the char at noiseIndex with message. Example: with noiseIndex 5 the result is chars
   * 0..4 (with '5' at index 1), then message, then chars 6..31.
   */
  static String wrapWithNoise(String message) {
    int noiseIndex = new Random().nextInt(8) + 2;
    String replace = UUID.randomUUID().toString().replace("-", "");
    String str = replace.substring(0, 1) + Integer.toString(noiseIndex) + replace.substring(2);
    return str.substring(0, noiseIndex) + message + str.substring(noiseIndex + 1);
  }

  /**
   * Like wrapWithNoise, but places message.charAt(0) at noiseIndex and message.charAt(1) at
   * 31-noiseIndex. For noiseIndex 3 those positions are 3 and 28, and they can never collide.
   * message needs at least two chars.
   */
  static String embedCharsInNoise(String message) {
    int noiseIndex = new Random().nextInt(8) + 2;
    String replace = UUID.randomUUID().toString().replace("-", "");
    String str = replace.substring(0, 1) + Integer.toString(noiseIndex) + replace.substring(2);
    int length = (replace.length() - 1) - noiseIndex;
    String str2 = str.substring(0, noiseIndex) + message.charAt(0) + str.substring(noiseIndex + 1);
    return str2.substring(0, length) + message.charAt(1) + str2.substring(length + 1);
  }

  /**
   * Comparison is exact and case-sensitive, so "post" returns false.
   */
  public static boolean hasBody(String str) {
    return str.equals("POST") || str.equals("PUT") || str.equals("PATCH") || str.equals("PROPPATCH") || str.equals("REPORT");
  }

  /**
   * True for every method hasBody accepts, plus OPTIONS, DELETE, PROPFIND, LOCK and the empty
   * string.
   */
  public static boolean isBodylessMethod(String str) {
    return hasBody(str) || str.equals("OPTIONS") || str.equals("DELETE") || str.equals("PROPFIND") || str.equals("") || str.equals("LOCK");
  }

  public final void flush() throws IOException {
    ((Sink) null).flush();
  }

  public final void close() throws IOException {
    ((Sink) null).close();
  }

  public EventUploadTask() {
  }
}
