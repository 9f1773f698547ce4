/*
 * Holds the SDK's process-wide setup and licensing state in static fields and drives
 * initialization. setup must run first, because it builds the HTTP client and caches the license
 * key, Android ID, package name and instance ID that later calls read. initialize then accepts a
 * local license check, or fetches configuration from the server and applies it through
 * handleConfigResponse, or falls back to stored settings through applyLocalConfig; each path posts
 * its outcome to the caller's callback through AsyncTask. mode records the InitState reached,
 * refreshConfig refetches only from OFFLINE_READY, and sendReport posts session results together
 * with device details.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class AppInfo implements ZoomEncryptStrings {
  static String licenseKey;
  static OkHttpClient httpClient;
  /**
   * Holds one of the InitState values; it starts at NOT_STARTED and is changed by initialize,
   * applyLocalConfig, handleConfigResponse, setState and resetMode.
   */
  private static int mode;
  static String androidId;
  static TelephonyManager telephonyManager;
  static String packageName;
  static String instanceId;
  private static String deviceId;
  /**
   * Taken from the server's data.ck field each time a configuration response parses far enough to
   * reach it.
   */
  static String sessionKey;
  /**
   * Incremented once for each report that the server accepts with a successful status.
   */
  static int successCount;
  /**
   * Saved through SecureSettings.saveState; it comes from the server's wr field online, or from
   * SecureSettings.isLocked when falling back to stored settings.
   */
  private static boolean writeEnabled;
  /**
   * Guards setup, so only the first call's context and key take effect.
   */
  private static boolean initialized;
  /**
   * Both package lists are read by isLicenseValid.
   */
  private static final String[] debugPackages;
  private static final String[] releasePackages;
  /**
   * Filled once in the static block and read by every decryptString call, so it must be in place
   * before any string is decoded.
   */
  private static char[] decodeTable;
  private static long xorKey;
  private static int guardCounter = 0;
  private static int guardIndex;

  static {
    try {
      guardIndex = 1;
      xorKey = 6124559677474941805L;
      char[] table = new char[746];
      // Each char is built from two bytes of the buffer, so 746 chars consume 1492 bytes.
      ByteBuffer.wrap(""
          .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 746);
      decodeTable = table;
      mode = InitState.NOT_STARTED;
      successCount = 0;
      writeEnabled = true;
      initialized = false;
      // These lines come after decodeTable is assigned because decryptString reads that table.
      debugPackages = new String[]{decryptString('\ueff6', 25, 613).intern()};
      releasePackages = new String[]{decryptString('\u3bd0', 21, 638).intern(), decryptString('\ua284', 16, 659).intern(),
          decryptString('\0', 16, 675).intern(), decryptString('\ufc95', 25, 691).intern(), decryptString('\0', 30, 716).intern()};
      int i = guardCounter + 87;
      guardIndex = i % 128;
      if (i % 2 == 0) {
        int i1 = 88 / 0;
      }
    } catch (Throwable th) {
      // rethrow lets a checked Throwable leave the static initializer unchanged instead of being
      // wrapped.
      throw rethrow(th);
    }
  }

  @SuppressLint("HardwareIds")
  static void setup(Context context, String str) {
    int i = guardIndex + 31;
    guardCounter = i % 128;
    boolean alreadyInitialized = initialized;
    if (i % 2 != 0) {
      ((AppInfo) null).hashCode();
    }
    // A repeat call returns here, so a later context or license key never replaces the cached
    // values.
    if (alreadyInitialized) {
      int i2 = guardCounter + 111;
      guardIndex = i2 % 128;
      if (i2 % 2 == 0) {
        int i3 = 7 / 0;
      }
      return;
    }
    httpClient = createHttpClient();
    licenseKey = str;
    androidId = Settings.Secure.getString(context.getContentResolver(), decryptString('\u719a', 10, 0).intern());
    telephonyManager = (TelephonyManager) context.getSystemService(decryptString('\u6854', 5, 10).intern());
    packageName = context.getPackageName();
    instanceId = ButtonStyler.getInstanceId(context);
    // deviceId keeps the Android ID for buildUserAgent and sendReport.
    deviceId = androidId;
    initialized = true;
    int i2 = guardCounter + 73;
    guardIndex = i2 % 128;
  }

  /**
   * Builds an SSLContext that uses the trust manager from TrustManagerBuilder, wraps its socket
   * factory in TlsSocketFactory, and gives both to OkHttp. A GeneralSecurityException prints its
   * trace and becomes a RuntimeException, so setup fails instead of leaving httpClient null.
   */
  private static OkHttpClient createHttpClient() {
    OkHttpClient httpClient2;
    try {
      X509TrustManager trustManager = TrustManagerBuilder.createTrustManager();
      SSLContext instance = SSLContext.getInstance(decryptString('\u3c71', 3, 15).intern());
      instance.init(null, new TrustManager[]{trustManager}, null);
      TlsSocketFactory socketFactory = new TlsSocketFactory(instance.getSocketFactory());
      httpClient2 = new OkHttpClient.Builder().sslSocketFactory(socketFactory, trustManager).build();
    } catch (GeneralSecurityException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
    int i = guardCounter + 7;
    guardIndex = i % 128;
    return httpClient2;
  }

  /**
   * Joins seven values with the same separator, in this order: the decoded prefix followed
   * directly by the package name, str, deviceId, Build.MODEL, the SDK version, the full locale
   * such as en_US, and its language such as en.
   */
  static String buildUserAgent(String str) {
    String separator = decryptString('\0', 1, 42).intern();
    Locale locale = Locale.getDefault();
    String agent = new StringBuilder().append(decryptString('\0', 24, 18).intern()).append(packageName).append(separator)
        .append(str).append(separator).append(deviceId).append(separator).append(Build.MODEL).append(separator)
        .append(ZoomSDK.version()).append(separator).append(locale.toString()).append(separator)
        .append(locale.getLanguage()).toString();
    int i = guardCounter + 79;
    guardIndex = i % 128;
    if (i % 2 == 0) {
      int length = ((Object[]) null).length;
    }
    return agent;
  }

  static boolean isNetworkAvailable(Context context) {
    NetworkInfo networkInfo;
    int i = guardCounter + 57;
    guardIndex = i % 128;
    if (i % 2 == 0) {
      networkInfo = ((ConnectivityManager) context.getSystemService(decryptString('\u13cf', 94, 32).intern())).getActiveNetworkInfo();
    } else {
      networkInfo = ((ConnectivityManager) context.getSystemService(decryptString('\u13cf', 12, 43).intern())).getActiveNetworkInfo();
    }
    // With no active network the answer is false.
    if (networkInfo == null) {
      return false;
    }
    // Type 1 is ConnectivityManager.TYPE_WIFI, so only a connected Wi-Fi network counts; a
    // connected mobile network returns false.
    boolean isWifi = networkInfo.getType() == 1;
    if (isWifi & networkInfo.isConnected()) {
      int i2 = guardIndex + 1;
      guardCounter = i2 % 128;
      if (i2 % 2 != 0) {
        int i3 = 26 / 0;
      }
      return true;
    }
    return false;
  }

  static int getMode() {
    int i = guardCounter + 85;
    guardIndex = i % 128;
    int current = mode;
    if (i % 2 == 0) {
      int i2 = 21 / 0;
    }
    return current;
  }

  /**
   * OFFLINE_READY is the only mode in which refreshConfig does any work.
   */
  static void resetMode() {
    int i = guardCounter + 83;
    guardIndex = i % 128;
    mode = InitState.OFFLINE_READY;
    if (i % 2 == 0) {
      ((AppInfo) null).hashCode();
    }
  }

  /**
   * Needs setup to have run first, because the server path uses httpClient. The callback may be
   * null, and every branch that posts a result checks for that first.
   */
  static void initialize(Context context, final ZoomSDK.InitializeCallback initializeCallback) {
    int i = guardIndex + 63;
    guardCounter = i % 128;
    final Context applicationContext = context.getApplicationContext();
    boolean alreadyInitialized = mode == InitState.INITIALIZED;
    if (i % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    // An earlier success is reported again at once, without any check or request.
    if (alreadyInitialized) {
      if (initializeCallback != null) {
        AsyncTask.execute(new InitCompletionTask(initializeCallback, true));
      }
      return;
    }
    // The server is contacted only when both local license checks fail; if either one passes, the
    // code falls through to the local success path below.
    if (!LicenseVerifier.verifyLicense(context)) {
      int i2 = guardCounter + 109;
      guardIndex = i2 % 128;
      if (!isLicenseValid(context)) {
        try {
          Request request = RequestFactory.requestBuilder(decryptString('\uf3e9', 44, 55).intern(), Boolean.FALSE)
              .post(new FormBody.Builder().build()).build();
          // The request runs asynchronously, so initialize returns before the result is known and
          // the callback later reports it.
          httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public final void onResponse(Call call, Response httpResponse) throws IOException {
              if (httpResponse.isSuccessful()) {
                AppInfo.handleConfigResponse(applicationContext, httpResponse.body().string(), initializeCallback);
                return;
              }
              // A 401 marks the state UNAUTHORIZED and reports failure without trying stored
              // settings; any other unsuccessful status falls back to them.
              if (httpResponse.code() == 401) {
                AppInfo.setState(InitState.UNAUTHORIZED);
                AppInfo.reportFailure(initializeCallback);
                return;
              }
              AppInfo.useLocalConfig(applicationContext, initializeCallback);
            }

            @Override
            public final void onFailure(Call call, IOException e) {
              AppInfo.useLocalConfig(applicationContext, initializeCallback);
            }
          });
          return;
        } catch (RequestFactory.Code e) {
          applyLocalConfig(context, initializeCallback);
          return;
        }
      }
    }
    // Local success: the SDK is marked initialized with the DEFAULT license mode and no server
    // configuration.
    mode = InitState.INITIALIZED;
    ZoomSDK.initialized = true;
    ZoomSDK.strictMode = false;
    ZoomSDK.authState = LicenseMode.DEFAULT;
    ZoomSDK.auditTrailEnabled = false;
    ZoomSDK.strictMode = false;
    if (initializeCallback != null) {
      AsyncTask.execute(new InitCompletionTask(initializeCallback, true));
      int i2 = guardIndex + 87;
      guardCounter = i2 % 128;
    }
  }

  /**
   * Does nothing unless an earlier initialization ended in OFFLINE_READY. A successful response
   * goes through handleConfigResponse, which normally moves mode to INITIALIZED or REJECTED, so
   * later calls return early.
   */
  static void refreshConfig(Context context) {
    int i = guardIndex + 71;
    guardCounter = i % 128;
    boolean notReady = mode != InitState.OFFLINE_READY;
    if (i % 2 != 0) {
      int length = ((Object[]) null).length;
    }
    if (notReady) {
      int i2 = guardCounter + 91;
      guardIndex = i2 % 128;
      return;
    }
    final Context applicationContext = context.getApplicationContext();
    try {
      Request request = RequestFactory.requestBuilder(decryptString('\uf3e9', 44, 55).intern(), Boolean.FALSE)
          .post(new FormBody.Builder().build()).build();
      httpClient.newCall(request).enqueue(new Callback() {
        @Override
        public final void onFailure(Call call, IOException e) {
        }

        @Override
        public final void onResponse(Call call, Response httpResponse) throws IOException {
          if (httpResponse.isSuccessful()) {
            // A null callback means no completion is posted for a refresh.
            AppInfo.handleConfigResponse(applicationContext, httpResponse.body().string(), null);
          }
        }
      });
    } catch (RequestFactory.Code e) {
      return;
    }
  }

  private static void applyLocalConfig(Context context, ZoomSDK.InitializeCallback initializeCallback) {
    writeEnabled = SecureSettings.isLocked(context);
    ZoomSDK.strictMode = SecureSettings.isPending(context);
    // OFFLINE_CHECK is set before the check, so a failing SecureSettings.canProceed leaves this
    // mode behind, reports false and leaves ZoomSDK.initialized unchanged.
    mode = InitState.OFFLINE_CHECK;
    if (SecureSettings.canProceed(context)) {
      int i = guardCounter + 61;
      guardIndex = i % 128;
      mode = InitState.OFFLINE_READY;
      ZoomSDK.initialized = true;
      ZoomSDK.authState = SecureSettings.getState(context);
      if (initializeCallback != null) {
        AsyncTask.execute(new InitCompletionTask(initializeCallback, true));
        int i2 = guardIndex + 31;
        guardCounter = i2 % 128;
      }
      return;
    }
    if (initializeCallback != null) {
      AsyncTask.execute(new InitCompletionTask(initializeCallback, false));
    }
  }

  /**
   * progressListener must not be null, because every outcome calls it. onStart signals a 2xx
   * response; onDone signals any other status, a network failure or a request that could not be
   * built.
   */
  static void sendReport(SessionResponse sessionResponse, boolean withMarker, final ProgressListener progressListener) {
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    JsonObject payload = new JsonObject();
    payload.addProperty(decryptString('\u17d9', 14, 208).intern(), sessionResponse.json);
    ArrayList entries = sessionResponse.tags;
    JsonElement entriesJson;
    // A null tag list becomes an explicit JSON null, so the key is always present in the payload.
    if (entries == null) {
      int i = guardIndex + 51;
      guardCounter = i % 128;
      entriesJson = JsonNull.INSTANCE;
      if (i % 2 != 0) {
        int length = ((Object[]) null).length;
      }
    } else {
      Class type = entries.getClass();
      JsonTreeWriter writer = new JsonTreeWriter();
      // Serialized with the list's runtime class and written into a JSON tree, so it nests as an
      // element rather than as a string.
      gson.toJson(entries, type, writer);
      entriesJson = writer.get();
    }
    payload.add(decryptString('\0', 2, 222).intern(), entriesJson);
    if (withMarker) {
      // When withMarker is set, the payload carries a one-element array holding a fixed decoded
      // value.
      JsonArray marker = new JsonArray();
      marker.add(decryptString('\0', 13, 224).intern());
      payload.add(decryptString('\0', 4, 237).intern(), marker);
    }
    payload.addProperty(decryptString('\u5eb7', 19, 241).intern(), sessionResponse.enrollmentSessionId);
    payload.addProperty(decryptString('\u4741', 19, 260).intern(), sessionResponse.diagnosticSessionId);
    payload.addProperty(decryptString('\ue49b', 12, 279).intern(), sessionResponse.diagnosticId);
    payload.addProperty(decryptString('\u7626', 8, 291).intern(), deviceId);
    payload.addProperty(decryptString('\0', 10, 299).intern(), Build.MANUFACTURER);
    payload.addProperty(decryptString('\0', 11, 309).intern(), Build.MODEL);
    payload.addProperty(decryptString('\0', 15, 320).intern(), Build.VERSION.RELEASE);
    payload.addProperty(decryptString('\u8cc6', 12, 335).intern(), decryptString('\u2c9e', 7, 347).intern());
    payload.addProperty(decryptString('\0', 13, 354).intern(), packageName);
    payload.addProperty(decryptString('\u3a7c', 11, 367).intern(), ZoomSDK.version());
    payload.addProperty(decryptString('\0', 13, 378).intern(), Integer.valueOf(ZoomSDK.configVersion));
    String str = sessionResponse.errorMessage;
    String endpoint;
    // A null or empty errorMessage sends the payload to one endpoint; a non-empty one adds an
    // extra property and uses a different endpoint.
    if (str != null) {
      int i = guardCounter + 7;
      guardIndex = i % 128;
      boolean empty = str.isEmpty();
      if (i % 2 == 0) {
        int i2 = 28 / 0;
      }
      if (empty) {
        endpoint = decryptString('\0', 46, 459).intern();
      } else {
        payload.addProperty(decryptString('\u5106', 15, 391).intern(), str);
        endpoint = decryptString('\0', 53, 406).intern();
      }
    } else {
      endpoint = decryptString('\0', 46, 459).intern();
    }
    try {
      Request request = RequestFactory.postRequest(endpoint, payload);
      httpClient.newCall(request).enqueue(new Callback() {
        @Override
        public final void onResponse(Call call, Response httpResponse) throws IOException {
          // Closing first only frees the body; isSuccessful reads the status code, so the check
          // still works.
          httpResponse.close();
          if (httpResponse.isSuccessful()) {
            AppInfo.successCount++;
            progressListener.onStart();
            return;
          }
          progressListener.onDone();
        }

        @Override
        public final void onFailure(Call call, IOException e) {
          progressListener.onDone();
        }
      });
    } catch (RequestFactory.Code e) {
      e.printStackTrace();
      progressListener.onDone();
    }
  }

  /**
   * Returns false when the application metadata, or the expected key in it, is missing, or when
   * any lookup throws.
   */
  private static boolean isLicenseValid(Context context) {
    int i = guardCounter + 13;
    guardIndex = i % 128;
    String appPackage = context.getPackageName();
    Bundle bundle;
    try {
      if (i % 2 == 0) {
        bundle = context.getPackageManager().getApplicationInfo(appPackage, 2332).metaData;
      } else {
        // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled in.
        bundle = context.getPackageManager().getApplicationInfo(appPackage, 128).metaData;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    if (bundle == null) {
      return false;
    }
    String string;
    try {
      string = bundle.getString(decryptString('\u638a', 20, 505).intern());
      if (string == null) {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    int i2 = guardCounter + 39;
    guardIndex = i2 % 128;
    try {
      // True only when the package name appears in both lists and the hex HMAC-SHA256 of the
      // decoded prefix plus the package name equals the metadata value. Both sides are
      // lower-cased, so hex case does not matter.
      if (Arrays.asList(releasePackages).contains(appPackage) && Arrays.asList(debugPackages).contains(appPackage)) {
        return Digests.hmacSha256Hex(new StringBuilder().append(decryptString('\0', 23, 525).intern()).append(appPackage).toString()
            .getBytes(decryptString('\0', 5, 548).intern()), decryptString('\ua265', 60, 553).intern()).toLowerCase()
            .equals(string.toLowerCase());
      }
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  // Applies the configuration sent by the server and reports the outcome to the callback.
  static void handleConfigResponse(Context context, String json, ZoomSDK.InitializeCallback initializeCallback) {
    // Starts false, so any exception outside the inner parse block reports failure.
    boolean success = false;
    try {
      int gracePeriod = 0;
      boolean rejected = false;
      try {
        Class type = ServerResponse.class;
        // Null input makes fromJson return null, so reading meta throws; the inner catch absorbs
        // it.
        Object parsed = new Gson().fromJson(json, type);
        ServerResponse serverResponse = (ServerResponse) Primitives.wrap(type).cast(parsed);
        String modeName = serverResponse.meta.mode;
        // Mode strings that match neither value leave authState as it was.
        if (modeName.equals(decryptString('\uf5c4', 3, 99).intern())) {
          ZoomSDK.authState = LicenseMode.VERSION_BOUND;
        } else if (modeName.equals(decryptString('\0', 4, 102).intern())) {
          ZoomSDK.authState = LicenseMode.DEFAULT;
        }
        if (ZoomSDK.authState == LicenseMode.VERSION_BOUND) {
          int i = guardIndex + 49;
          guardCounter = i % 128;
          SharedPreferences sharedPreferences;
          String string;
          if (i % 2 != 0) {
            sharedPreferences = context.getSharedPreferences(decryptString('\ubd39', 115, 60).intern(), 1);
            string = sharedPreferences.getString(decryptString('\0', 47, 124).intern(), null);
          } else {
            sharedPreferences = context.getSharedPreferences(decryptString('\ubd39', 17, 106).intern(), 0);
            string = sharedPreferences.getString(decryptString('\0', 39, 123).intern(), null);
          }
          // Enrollments are dropped whenever the stored SDK version differs from the running one.
          if (string == null) {
            // A missing stored version counts as a mismatch too: enrollments are cleared and the
            // current version is saved.
            ZoomSDK.deleteAllEnrollments(context);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(decryptString('\0', 39, 123).intern(), ZoomSDK.version());
            edit.apply();
          } else if (!string.equals(ZoomSDK.version())) {
            ZoomSDK.deleteAllEnrollments(context);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(decryptString('\0', 39, 123).intern(), ZoomSDK.version());
            edit.apply();
          }
        }
        ZoomSDK.appName = serverResponse.data.id;
        sessionKey = serverResponse.data.ck;
        // These fields are boxed, so a key missing from the response unboxes null and throws. The
        // remaining assignments are then skipped, and rejected stays false and gracePeriod stays
        // 0.
        rejected = serverResponse.data.vd;
        ZoomSDK.configVersion = serverResponse.data.ai.intValue();
        ZoomSDK.auditTrailEnabled = serverResponse.data.at;
        ZoomSDK.strictMode = serverResponse.data.sd;
        ZoomSDK.sessionActive = !serverResponse.data.me;
        ZoomSDK.sessionStarted = !serverResponse.data.se;
        ZoomSDK.scoreThreshold = serverResponse.data.st.doubleValue();
        ZoomSDK.retryLimit = serverResponse.data.ds.intValue();
        gracePeriod = serverResponse.data.gp.intValue();
        writeEnabled = serverResponse.data.wr;
        int lockoutCount = serverResponse.data.rf.intValue();
        // Only a positive count records lockout attempts; zero or a negative value records
        // nothing.
        if (lockoutCount > 0) {
          LockoutTracker.recordAttempts(context, lockoutCount);
        }
        double v0 = serverResponse.data.v0.doubleValue();
        double v1 = serverResponse.data.v1.doubleValue();
        // The native library is loaded and called only when neither value is NaN.
        if (!Double.isNaN(v0)) {
          if (!Double.isNaN(v1)) {
            ZoomNativeBridge.loadNativeLibrary();
            ZoomNativeBridge.j(v0, v1);
          }
        }
      } catch (Throwable th) {
        // Parse and field errors are absorbed here, and the code goes on with whatever values were
        // set before the failure.
        decryptString('\u0214', 7, 162).intern();
        decryptString('\0', 39, 169).intern();
        th.getMessage();
      }
      // Only VERSION_BOUND can be rejected; under DEFAULT, vd = true still ends in INITIALIZED
      // with success.
      if (ZoomSDK.authState == LicenseMode.VERSION_BOUND) {
        int i = guardCounter + 33;
        guardIndex = i % 128;
        if (rejected) {
          mode = InitState.REJECTED;
          success = false;
        } else {
          mode = InitState.INITIALIZED;
          success = true;
        }
      } else {
        mode = InitState.INITIALIZED;
        success = true;
      }
      // Persists the outcome so that applyLocalConfig can use it on a later offline start.
      SecureSettings.saveState(context, ZoomSDK.authState, ZoomSDK.strictMode, gracePeriod, writeEnabled);
      int i = guardIndex + 17;
      guardCounter = i % 128;
    } catch (Throwable th) {
      th.printStackTrace();
    } finally {
      // The finally block publishes the final result even if saveState throws.
      ZoomSDK.initialized = success;
      if (initializeCallback != null) {
        AsyncTask.execute(new InitCompletionTask(initializeCallback, success));
      }
    }
    // The session cache load and the cached event upload run after the result is posted, whatever
    // it was.
    new SessionCache.CacheLoader(context).execute(new Void[0]);
    EventCache.sendCachedEvents(context);
  }

  /**
   * Returns its argument so callers can use the state that was set.
   */
  static int setState(int state) {
    int i = guardCounter + 73;
    guardIndex = i % 128;
    mode = state;
    if (i % 2 == 0) {
      ((AppInfo) null).hashCode();
    }
    return state;
  }

  /**
   * Posts a false result without changing mode.
   */
  static void reportFailure(ZoomSDK.InitializeCallback initializeCallback) {
    int i = guardIndex + 47;
    guardCounter = i % 128;
    if (initializeCallback != null) {
      AsyncTask.execute(new InitCompletionTask(initializeCallback, false));
    }
    int i2 = guardCounter + 117;
    guardIndex = i2 % 128;
  }

  /**
   * Package-level entry, used by the HTTP callbacks, that runs applyLocalConfig.
   */
  static void useLocalConfig(Context context, ZoomSDK.InitializeCallback initializeCallback) {
    int i = guardIndex + 81;
    guardCounter = i % 128;
    applyLocalConfig(context, initializeCallback);
    if (i % 2 != 0) {
      ((AppInfo) null).hashCode();
    }
  }

  // Decodes an obfuscated string from the shared character table.
  private static String decryptString(char key, int length, int offset) {
    // Each output char is decodeTable[offset + index] XOR the low 16 bits of index * xorKey XOR
    // key. At index 0 the middle term is 0, so the first char is decodeTable[offset] ^ key, and a
    // key of '\0' leaves only the other two terms. offset + length must stay within the 746-entry
    // table.
    int i = guardCounter + 57;
    guardIndex = i % 128;
    char[] chars;
    int index;
    if (i % 2 == 0) {
      chars = new char[length];
      index = 1;
    } else {
      chars = new char[length];
      index = 0;
    }
    while (index < length) {
      int i2 = guardIndex + 17;
      guardCounter = i2 % 128;
      chars[index] = (char) (decodeTable[offset + index] ^ index * xorKey ^ key);
      index++;
      int i3 = guardCounter + 21;
      guardIndex = i3 % 128;
    }
    return new String(chars);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Both methods default to doing nothing, so a subclass overrides only what it needs. OkHttp
   * calls them from its callback thread.
   */
  abstract static class ProgressListener {
    void onStart() {
    }

    void onDone() {
    }
  }

  static final class LicenseMode {
    // no mode: what SecureSettings.getState returns when the stored state cannot be read
    public static final int NONE = 0;
    public static final int VERSION_BOUND;
    public static final int DEFAULT;
    /**
     * values() returns a copy, so callers cannot change this array.
     */
    private static final int[] VALUES;

    static {
      VERSION_BOUND = 1;
      DEFAULT = 2;
      VALUES = new int[]{1, 2};
    }

    public static int[] values() {
      return VALUES.clone();
    }
  }

  /**
   * handleConfigResponse and setState can also move mode from one state to another directly,
   * besides the flows described above.
   */
  static final class InitState {
    public static final int NOT_STARTED;
    public static final int INITIALIZED;
    public static final int UNAUTHORIZED;
    public static final int REJECTED;
    public static final int OFFLINE_CHECK;
    public static final int OFFLINE_READY;
    private static final int[] VALUES;

    static {
      NOT_STARTED = 1;
      INITIALIZED = 2;
      UNAUTHORIZED = 3;
      REJECTED = 4;
      OFFLINE_CHECK = 5;
      OFFLINE_READY = 6;
      VALUES = new int[]{1, 2, 3, 4, 5, 6};
    }

    public static int[] values() {
      return VALUES.clone();
    }
  }

  /**
   * Gson fills these classes by reflection through the private constructor. Boxed field types let
   * a key that is absent stay null; handleConfigResponse reads meta.mode and a subset of the data
   * fields.
   */
  static class ServerResponse {
    @SerializedName("meta")
    ResponseMeta meta;
    @SerializedName("data")
    ResponseData data;

    private ServerResponse() {
    }

    static class ResponseMeta {
      @SerializedName("ok")
      Boolean ok;
      @SerializedName("code")
      Integer code;
      @SerializedName("mode")
      String mode;
    }

    static class ResponseData {
      @SerializedName("id")
      String id;
      @SerializedName("wl")
      Boolean wl;
      @SerializedName("sd")
      Boolean sd;
      @SerializedName("at")
      Boolean at;
      @SerializedName("tr")
      Integer tr;
      @SerializedName("ds")
      Integer ds;
      @SerializedName("gp")
      Integer gp;
      @SerializedName("wr")
      Boolean wr;
      @SerializedName("va")
      Integer va;
      @SerializedName("se")
      Boolean se;
      @SerializedName("st")
      Double st;
      @SerializedName("me")
      Boolean me;
      @SerializedName("v0")
      Double v0;
      @SerializedName("v1")
      Double v1;
      @SerializedName("ck")
      String ck;
      @SerializedName("vd")
      Boolean vd;
      @SerializedName("ct")
      Integer ct;
      @SerializedName("rf")
      Integer rf;
      @SerializedName("ai")
      Integer ai;
    }
  }
}
