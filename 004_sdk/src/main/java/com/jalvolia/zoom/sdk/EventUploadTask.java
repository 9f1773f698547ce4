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
  private long eventTime;
  private String eventType;
  private String sessionId;
  private String timestamp;

  EventUploadTask(String debugMessage2, String eventType2, long eventTime2, String sessionId2, String timestamp2) {
    this.debugMessage = debugMessage2;
    this.eventType = eventType2;
    this.eventTime = eventTime2;
    this.sessionId = sessionId2;
    this.timestamp = timestamp2;
  }

  public final void run() {
    AnalyticsLogger.initClient();
    JsonObject paramMap = new JsonObject();
    paramMap.addProperty(
        "deviceName",
        android.os.Build.PRODUCT);
    paramMap.addProperty(
        "deviceModel",
        android.os.Build.MODEL);
    paramMap.addProperty(
        "deviceOsVersion",
        android.os.Build.VERSION.RELEASE);
    paramMap.addProperty(
        "deviceOsType",
        "Android");
    paramMap.addProperty("debugMessag" +
            "e", this.debugMessage != null ? this.debugMessage : "(none)");
    paramMap.addProperty("zoomAppToken", ZoomSDK.appToken);
    paramMap.addProperty("zoomAppNamespace", AppInfo.packageName);
    paramMap.addProperty("zoomAppName", AppInfo.instanceId);
    JsonObject paramMap2 = new JsonObject();
    paramMap2.addProperty("device_id", AppInfo.androidId);
    paramMap2.addProperty("event_type", this.eventType);
    paramMap2.addProperty("time", Long.valueOf(this.eventTime));
    paramMap2.addProperty("platform", "Android");
    paramMap2.addProperty(
        "os_version",
        android.os.Build.VERSION.RELEASE);
    paramMap2.addProperty("session_id", this.sessionId);
    paramMap2.addProperty("timestamp", this.timestamp);
    paramMap2.addProperty("app_version", ZoomSDK.version());
    paramMap2.addProperty(
        "device_brand",
        android.os.Build.BRAND);
    paramMap2.addProperty(
        "device_type",
        android.os.Build.MODEL);
    if (AppInfo.telephonyManager != null) {
      paramMap2.addProperty("carrier", AppInfo.telephonyManager.getNetworkOperatorName());
    }
    paramMap2.addProperty("language", Locale.getDefault().toString());
    paramMap2.add("user_properties", paramMap);
    FormBody build = new FormBody.Builder().add("api_key", "").addEncoded("event", paramMap2.toString()).build();
    AnalyticsLogger.httpClient.newCall(new Request.Builder().url("https://api.amplitude.com/htt" +
            "papi").post(build).build()).enqueue(this);
  }

  @Override
  public final void onFailure(Call call, IOException e) {
  }

  @Override
  public final void onResponse(Call call, Response response) throws IOException {
  }

  static String wrapWithNoise(String message) {
    int noiseIndex = new Random().nextInt(8) + 2;
    String replace = UUID.randomUUID().toString().replace("-", "");
    String str = replace.substring(0, 1) + Integer.toString(noiseIndex) + replace.substring(2);
    return str.substring(0, noiseIndex) + message + str.substring(noiseIndex + 1);
  }

  static String embedCharsInNoise(String message) {
    int noiseIndex = new Random().nextInt(8) + 2;
    String replace = UUID.randomUUID().toString().replace("-", "");
    String str = replace.substring(0, 1) + Integer.toString(noiseIndex) + replace.substring(2);
    int length = (replace.length() - 1) - noiseIndex;
    String str2 = str.substring(0, noiseIndex) + message.charAt(0) + str.substring(noiseIndex + 1);
    return str2.substring(0, length) + message.charAt(1) + str2.substring(length + 1);
  }

  public static boolean hasBody(String str) {
    return str.equals("POST") || str.equals("PUT") || str.equals("PATCH") || str.equals("PROPPATCH") || str.equals("REPORT");
  }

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
