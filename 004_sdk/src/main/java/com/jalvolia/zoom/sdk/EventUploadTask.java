package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.a;
import com.jalvolia.zoom.sdk.libs.bi;
import com.jalvolia.zoom.sdk.libs.bt;
import com.jalvolia.zoom.sdk.libs.cf;
import com.jalvolia.zoom.sdk.libs.ci;
import com.jalvolia.zoom.sdk.libs.cn;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public final class EventUploadTask implements bi, Closeable, Flushable, Runnable {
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
    a paramMap = new a();
    paramMap.ॱ(
        "deviceName",
        android.os.Build.PRODUCT);
    paramMap.ॱ(
        "deviceModel",
        android.os.Build.MODEL);
    paramMap.ॱ(
        "deviceOsVersion",
        android.os.Build.VERSION.RELEASE);
    paramMap.ॱ(
        "deviceOsType",
        "Android");
    paramMap.ॱ("debugMessag" +
            "e", this.debugMessage != null ? this.debugMessage : "(none)");
    paramMap.ॱ("zoomAppToken", ZoomSDK.appToken);
    paramMap.ॱ("zoomAppNamespace", AppInfo.packageName);
    paramMap.ॱ("zoomAppName", AppInfo.instanceId);
    a paramMap2 = new a();
    paramMap2.ॱ("device_id", AppInfo.androidId);
    paramMap2.ॱ("event_type", this.eventType);
    paramMap2.ˊ("time", Long.valueOf(this.eventTime));
    paramMap2.ॱ("platform", "Android");
    paramMap2.ॱ(
        "os_version",
        android.os.Build.VERSION.RELEASE);
    paramMap2.ॱ("session_id", this.sessionId);
    paramMap2.ॱ("timestamp", this.timestamp);
    paramMap2.ॱ("app_version", ZoomSDK.version());
    paramMap2.ॱ(
        "device_brand",
        android.os.Build.BRAND);
    paramMap2.ॱ(
        "device_type",
        android.os.Build.MODEL);
    if (AppInfo.telephonyManager != null) {
      paramMap2.ॱ("carrier", AppInfo.telephonyManager.getNetworkOperatorName());
    }
    paramMap2.ॱ("language", Locale.getDefault().toString());
    paramMap2.ˊ("user_properties", paramMap);
    bt build = new bt.V().ˏ("api_key", "").ˋ("event", paramMap2.toString()).ˎ();
    AnalyticsLogger.httpClient.ˏ(new cf.B().ˋ("https://api.amplitude.com/htt" +
            "papi").ˎ(build).ˋ()).ॱ(this);
  }

  @Override
  public final void ॱ() {
  }

  @Override
  public final void ॱ(ci response) throws IOException {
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
    ((cn) null).flush();
  }

  public final void close() throws IOException {
    ((cn) null).close();
  }

  public EventUploadTask() {
  }
}
