/*
 * Holds the process-wide client state and the network calls for session setup and diagnostic
 * reports. init2 fills the static fields (HTTP client, package name, device id, key hash) once,
 * and every later call reads them, so it must run first. fetchSession posts to the session
 * endpoint; handleSessionResponse maps the JSON onto Response and SessionInfo, copies the values
 * into SecureStore, SdkInitializer and sessionKey, and hands a Result to the Callback on a
 * background executor. postReport builds a JSON body from a DiagnosticPayload plus device fields
 * and posts it asynchronously, reporting through ReportCallback.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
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

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class ZoomClient implements ZoomEncryptStrings {
    static OkHttpClient httpClient;
    static String packageName;
    static String keyHash;
    static String deviceId;
    static TelephonyManager telephonyManager;
    static String token;
    static String sessionKey;
    /**
     * Incremented from the OkHttp response thread each time a posted report gets a 2xx status.
     */
    static int successCount = 0;
    /**
     * Set only after every field in init2 is assigned, so if client creation throws, this stays
     * false and the next init2 call runs the whole setup again.
     */
    private static boolean initialized = false;
    // Branch counters: flowState stays even and flowSeed odd, which fixes every branch that reads them.
    private static int flowState = 0;
    private static int flowSeed = 1;

    static {
        int i = flowState + 13;
        flowSeed = i % 128;
        if (i % 2 == 0) {
        }
    }

    /**
     * One-time setup of the shared fields that buildDeviceInfo, fetchSession and postReport read;
     * a second call after a successful one leaves the existing values in place.
     */
    @SuppressLint("HardwareIds")
    static void init2(Context context, String apiToken) {
        int c = 2 % 2;
        int i1 = flowSeed + 53;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
        // Once initialized, the client, token and identifiers from the first call are kept, and a
        // different apiToken passed later is ignored.
        if (initialized) {
            int i2 = flowSeed + 63;
            flowState = i2 % 128;
            switch (i2 % 2 != 0 ? 0 : 1) {
                case 1:
                    return;
                default:
                    try {
                        ((ZoomClient) null).superHashCode();
                        return;
                    } catch (Throwable e1) {
                        throw e1;
                    }
            }
        }
        // The HTTP client is built first, so a security failure there aborts setup before any
        // field is assigned or initialized is set.
        httpClient = createHttpClient();
        token = apiToken;
        telephonyManager = (TelephonyManager) context.getSystemService(decodeString('\0', 5, 0).intern());
        packageName = context.getPackageName();
        deviceId = ButtonStyler.getInstanceId(context);
        // buildKeyHash needs only the context, but it must finish here because buildDeviceInfo and
        // postReport send keyHash as is.
        keyHash = buildKeyHash(context);
        initialized = true;
        int i2 = flowState + 19;
        flowSeed = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }
    /**
     * Computes an HMAC-SHA256 over SecureStore.getAppIdentity(context), keyed with a constant
     * string, and keeps the first 16 hex characters, which are 8 of the 32 digest bytes.
     */
    static String buildKeyHash(Context context) {
        int c = 2 % 2;
        int i1 = flowSeed + 123;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
        String hash;
        try {
            decodeString('\ued79', 20, 5).intern();
            hash = ByteEncoder.hmacSha256Hex(decodeString('\ued79', 20, 5).intern().getBytes(), SecureStore.getAppIdentity(context)).substring(0, 16);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            // Any failure (in the identity lookup or the HMAC) is passed to ErrorReporter, and a
            // constant is returned instead, so callers always get a non-null value.
            return decodeString('\0', 7, 25).intern();
        }
        int i2 = flowSeed + 117;
        flowState = i2 % 128;
        switch (i2 % 2 != 0 ? 0 : 1) {
            case 1:
                return hash;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return hash;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }
    /**
     * Builds an OkHttpClient whose TLS trust decisions come only from TrustManagerProvider's
     * manager. The same manager is passed both to the SSLContext and to the OkHttp builder, which
     * needs it to validate certificates.
     */
    private static OkHttpClient createHttpClient() {
        int c = 2 % 2;
        OkHttpClient okHttpClient;
        try {
            X509TrustManager trustManager = TrustManagerProvider.createTrustManager();
            SSLContext context = SSLContext.getInstance(decodeString('\0', 3, 32).intern());
            // No key managers and default randomness are given, so the context presents no client
            // certificate.
            context.init(null, new TrustManager[]{trustManager}, null);
            TlsSocketFactory sslSocketFactory = new TlsSocketFactory(context.getSocketFactory());
            okHttpClient =
                    new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager).build();
        } catch (GeneralSecurityException exception) {
            exception.printStackTrace();
            // The security exception is only printed and replaced by a message-less
            // RuntimeException, which propagates out of init2.
            throw new RuntimeException();
        }
        int i1 = flowState + 45;
        flowSeed = i1 % 128;
        switch (i1 % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    int i = 33 / 0;
                    return okHttpClient;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return okHttpClient;
        }
    }
    /**
     * Builds one delimited line: a constant prefix followed directly by packageName, with no
     * separator between them, then eventName, keyHash, device model, SDK version, full locale,
     * language and SessionProcessor.transactionId. That gives eight values after the prefix,
     * joined by seven one-character separators.
     */
    static String buildDeviceInfo(String eventName) {
        int c = 2 % 2;
        String seperator = decodeString('\0', 1, 59).intern();
        Locale l = Locale.getDefault();
        // StringBuilder writes "null" for a null String, so calling this before init2 yields a
        // line containing "null" rather than throwing.
        String info = new StringBuilder().append(decodeString('\0', 24, 35).intern()).append(packageName).append(seperator).append(eventName).append(seperator).append(keyHash).append(seperator).append(Build.MODEL).append(seperator).append(ZoomSDK.version()).append(seperator).append(l.toString()).append(seperator).append(l.getLanguage()).append(seperator).append(SessionProcessor.transactionId).toString();
        int i1 = flowState + 69;
        flowSeed = i1 % 128;
        switch (i1 % 2 == 0 ? 18 : 60) {
            case 60:
                return info;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return info;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }
    /**
     * Returns true only when there is an active network, its type is TYPE_WIFI and it reports
     * connected. With no active network, the method returns false immediately.
     */
    static boolean isOnWifi(Context context) {
        int c = 2 % 2;
        int i1 = flowSeed + 43;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(decodeString('\0', 12, 60).intern());
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        int i2 = flowState + 125;
        flowSeed = i2 % 128;
        boolean isWiFi = (i2 % 2 == 0) ?
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI :
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        // The non-short-circuit & evaluates isConnected() even when the type check fails; the
        // result is the same as with &&.
        if (isWiFi & activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Sends an empty-form POST and reports back asynchronously. The synchronized lock covers only
     * building and enqueueing the request; the response is handled later on an OkHttp thread,
     * outside the lock.
     */
    static synchronized void fetchSession(Context appContext, final Callback result) {
        int c = 2 % 2;
        // The application context is what gets captured by the callback and passed on to
        // SecureStore and the cache tasks, not the caller's context.
        final Context context = appContext.getApplicationContext();
        try {
            Request request =
                    RequestFactory.requestBuilder(decodeString('\ud451', 44, 72).intern(), Boolean.FALSE)
                            .post(new FormBody.Builder().build())
                            .build();
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverResult(result, null);
                }
                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        // A missing body is handled as an empty string, which the parser then
                        // reads as no response, ending in Result(false, false).
                        handleSessionResponse(context, responseBody != null ? responseBody.string() : "", result);
                        return;
                    }
                    // A 401 status yields a Result with both flags false; network failures and any
                    // other status yield a null result, so callers can tell a rejected token from
                    // an unreachable server.
                    if (response.code()
                        == 401) {
                        deliverResult(result, new Result(false, false));
                        return;
                    }
                    deliverResult(result, null);
                }
            });
        } catch (RequestFactory.Code exception) {
            // If the request cannot be built, the callback still runs on the background executor,
            // with null, the same value used for a network failure.
            if (result != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(null);
                    }
                });
            }
            return;
        }
        int i1 = flowSeed + 47;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
    }
    /**
     * Parses the session reply, stores its values and always delivers exactly one Result, built in
     * the finally block from the two flags gathered here. The cache cleanup and the cached-event
     * flush then run whether or not parsing succeeded.
     */
    private static void handleSessionResponse(Context context, String responseText, final Callback callback) {
        int c = 2 % 2;
        boolean isSessionEnabled = false;
        boolean verifyDevice = false;
        try {
            try {
                Class<Response> type = Response.class;
                // Gson returns null for empty text, so responseHeader.meta then throws; that is
                // caught below, and both flags stay false.
                Object parsed = new Gson().fromJson(responseText, type);
                Response responseHeader = (Response) Primitives.wrap(type).cast(parsed);
                if (responseHeader.meta.ok.booleanValue()) {
                    // The enabled flag is set before the remaining fields are read. If a later
                    // unboxing throws, for example because "rf" or "ai" is absent and null, the
                    // Result still reports success, with verifyDevice possibly left false.
                    isSessionEnabled = true;
                    SecureStore.save(
                        context,
                        responseHeader.meta.modeName.equals(
                            decodeString('\ua4bc', 3, 116).intern()
                        ),
                        responseHeader.data
                    );
                    // The session id, check key and attempt index are published to static fields
                    // that other classes read; they change only when meta.ok is true.
                    SdkInitializer.apiKey = responseHeader.data.sessionId;
                    sessionKey = responseHeader.data.checkKey;
                    verifyDevice = responseHeader.data.verifyDevice;
                    SdkInitializer.pendingState = responseHeader.data.attemptIndex.intValue();
                    int interval = responseHeader.data.refreshInterval.intValue();
                    // A zero or negative refresh interval skips recording, so a value of 0 leaves
                    // LockoutTracker untouched.
                    if (interval > 0) {
                        LockoutTracker.recordAttempts(context, interval);
                    }
                    double d = responseHeader.data.scoreLow.doubleValue();
                    double d2 = responseHeader.data.scoreHigh.doubleValue();
                    // The two score bounds are passed on only when both are numbers; one NaN value
                    // skips the native call entirely.
                    if (!Double.isNaN(d) && !Double.isNaN(d2)) {
                        int i2 = flowSeed + 73;
                        flowState = i2 % 128;
                        if (i2 % 2 != 0) {
                            o.loadNativeLibrary();
                            o.f(d, d2);
                            int length = ((Object[]) null).length;
                        } else {
                            o.loadNativeLibrary();
                            o.f(d, d2);
                        }
                    }
                }
            } catch (Throwable parseError) {
                decodeString('\u4fd5', 7, 119).intern();
                decodeString('\0', 39, 126).intern();
                parseError.getMessage();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            // Runs on every path, including parse failures, so the callback gets a Result and
            // never null from this method.
            final Result sessionResult = new Result(isSessionEnabled, verifyDevice);
            if (callback != null) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(sessionResult);
                    }
                });
            }
        }
        int i1 = flowSeed + 87;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
        ((AsyncTask) new CacheManager.CacheCleanupTask(context)).execute(new Void[0]);
        // Runs after the callback has been scheduled, so the callback may execute before or during
        // cleanup and the flush.
        DiagnosticQueue.flushCachedEvents(
            context
        );
    }
    /**
     * Schedules callback.onResult(result) on the background executor; with a null callback,
     * nothing is scheduled and the result is dropped.
     */
    private static void deliverResult(final Callback callback, final Result result) {
        int c = 2 % 2;
        int i1 = flowState + 53;
        flowSeed = i1 % 128;
        if (i1 % 2 == 0) {
        }
        if (callback != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
            int i2 = flowSeed + 57;
            flowState = i2 % 128;
            if (i2 % 2 != 0) {
            }
        }
        int i2 = flowSeed + 71;
        flowState = i2 % 128;
        switch (i2 % 2 != 0 ? 1 : 0) {
            case 1:
                try {
                    ((ZoomClient) null).superHashCode();
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }
    /**
     * Assembles the report body and posts it without blocking. The callback must be non-null,
     * because every outcome (build failure, network failure, non-2xx, success) calls it directly.
     */
    static void postReport(
        DiagnosticPayload payload,
        boolean addZipFile,
        final ReportCallback callback
    ) {
        int c = 2 % 2;
        // HTML escaping is turned off only for this mapper, which serializes just the tags list;
        // the other properties go through JsonObject directly.
        Gson mapper = new GsonBuilder().disableHtmlEscaping().create();
        JsonObject body = new JsonObject();
        body.addProperty(
            decodeString('\u3ad3', 14, 165).intern(),
            payload.json
        );
        ArrayList arrayList = payload.tags;
        JsonElement arrayNode;
        // A null tags list is written as an explicit JSON null under its key, not left out, so the
        // server always sees the field.
        if (arrayList == null) {
            arrayNode = JsonNull.INSTANCE;
        } else {
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            mapper.toJson(
                arrayList,
                arrayList.getClass(),
                treeWriter
            );
            arrayNode = treeWriter.get();
        }
        body.add(
            decodeString('\ua026', 2, 179).intern(),
            arrayNode
        );
        // With addZipFile, the body gets an extra array holding a single constant entry; otherwise
        // that key is absent.
        if (addZipFile) {
            JsonArray arrayChild = new JsonArray();
            arrayChild.add(
                decodeString('\ua81a', 13, 181).intern()
            );
            body.add(
                decodeString('\0', 4, 194).intern(),
                arrayChild
            );
        }
        body.addProperty(
            decodeString('\ue97f', 19, 198).intern(),
            payload.enrollmentSessionId
        );
        body.addProperty(
            decodeString('\u551d', 19, 217).intern(),
            payload.diagnosticSessionId
        );
        body.addProperty(
            decodeString('\0', 12, 236).intern(),
            payload.diagnosticId
        );
        body.addProperty(
            decodeString('\0', 8, 248).intern(),
            keyHash
        );
        body.addProperty(
            decodeString('\u88f8', 10, 256).intern(),
            Build.MANUFACTURER
        );
        body.addProperty(
            decodeString('\uafe8', 11, 266).intern(),
            Build.MODEL
        );
        body.addProperty(
            decodeString('\0', 15, 277).intern(),
            Build.VERSION.RELEASE
        );
        body.addProperty(
            decodeString('\uaa9f', 12, 292).intern(),
            decodeString('\0', 7, 304).intern()
        );
        body.addProperty(
            decodeString('\ucba6', 13, 311).intern(),
            packageName
        );
        body.addProperty(
            decodeString('\u680d', 11, 324).intern(),
            ZoomSDK.version()
        );
        // Sends whatever attempt index the last successful session reply stored in
        // SdkInitializer.pendingState, or its current value if no session reply has arrived.
        body.addProperty(
            decodeString('\ufd82', 13, 335).intern(),
            Integer.valueOf(SdkInitializer.pendingState)
        );
        String endpointString;
        String vMessage = payload.errorMessage;
        // A non-empty errorMessage is added to the body and selects the error endpoint; null and
        // "" both fall through to the regular endpoint and add no message field.
        if (vMessage != null) {
            int i1 = flowState + 111;
            flowSeed = i1 % 128;
            if (i1 % 2 == 0) {
            }
            if (!vMessage.isEmpty()) {
                body.addProperty(
                        decodeString('\0', 15, 348).intern(),
                        vMessage
                );
                endpointString = decodeString('\uf79e', 53, 363).intern();
            } else {
                endpointString = decodeString('\u764b', 46, 416).intern();
            }
        }
        else {
            endpointString = decodeString('\u764b', 46, 416).intern();
        }
        try {
            Request request = RequestFactory.postRequest(endpointString, body);
            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure();
                }
                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // Closing first releases the connection; the status code is still readable
                    // afterwards because it belongs to the response, not the body.
                    response.close();
                    if (response.isSuccessful()) {
                        ZoomClient.successCount++;
                        callback.onSuccess();
                    }
                    else {
                        callback.onFailure();
                    }
                }
            });
        } catch (RequestFactory.Code z) {
            // Building the request failed, so nothing was sent and the callback hears failure at
            // once, on the calling thread rather than an OkHttp thread.
            z.printStackTrace();
            callback.onFailure();
            return;
        }
        int i1 = flowSeed + 103;
        flowState = i1 % 128;
        switch (i1 % 2 != 0 ? 9 : 62) {
            case 9:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e2) {
                    throw e2;
                }
            default:
                return;
        }
    }
    /**
     * Top-level shape of the session reply, with a "meta" object and a "data" object.
     * handleSessionResponse unboxes meta.ok, so a reply without "ok" throws and counts as not
     * enabled.
     */
    static class Response {
        @SerializedName(
            value = "meta"
        )
        Meta meta;
        @SerializedName(
            value = "data"
        )
        SessionInfo data;

        private Response() {
        }

        /**
         * The code value is parsed but not read in this file; the mode string is compared with a
         * constant to choose the flag passed to SecureStore.save.
         */
        static class Meta {
            @SerializedName(
                value = "code"
            )
            Integer statusCode;
            @SerializedName(
                value = "ok"
            )
            Boolean ok;
            @SerializedName(
                value = "mode"
            )
            String modeName;
        }
    }
    /**
     * Gson builds this through its implicit no-argument constructor, so the field initializers act
     * as defaults for keys missing from the reply, for example dataSize 10 and logVerbose true.
     */
    static class SessionInfo {
        @SerializedName(
            value = "se"
        )
        Boolean sessionEnabled = true;
        @SerializedName(
            value = "ds"
        )
        Integer dataSize = 10;
        /**
         * Fields without an initializer stay null when their key is missing; refreshInterval,
         * attemptIndex, scoreLow and scoreHigh are unboxed in handleSessionResponse and then
         * throw.
         */
        @SerializedName(
            value = "rf"
        )
        Integer refreshInterval;
        @SerializedName(
            value = "st"
        )
        Double sampleTime = 0d;
        @SerializedName(
            value = "am"
        )
        Boolean autoMode = false;
        @SerializedName(
            value = "sd"
        )
        Boolean scoreDisplay = false;
        @SerializedName(
            value = "vd"
        )
        Boolean verifyDevice = false;
        @SerializedName(
            value = "ai"
        )
        Integer attemptIndex;
        @SerializedName(
            value = "id"
        )
        String sessionId;
        @SerializedName(
            value = "gp"
        )
        Integer gracePeriod = 0;
        @SerializedName(
            value = "ck"
        )
        String checkKey;
        @SerializedName(
            value = "at"
        )
        Boolean allowTracking = false;
        @SerializedName(
            value = "v0"
        )
        Double scoreLow;
        @SerializedName(
            value = "v1"
        )
        Double scoreHigh;
        @SerializedName(
            value = "lv"
        )
        Boolean logVerbose = true;
    }
    /**
     * Receives null on network failure, on a non-401 error status or when the request cannot be
     * built, and a Result in every other case.
     */
    static abstract class Callback {
        public abstract void onResult(@Nullable Result result);
    }
    /**
     * Both methods default to doing nothing, so a subclass overrides only the outcome it cares
     * about.
     */
    static abstract class ReportCallback {
        void onSuccess() {
        }
        void onFailure() {
        }
    }
    static final class Result {
        boolean success;
        /**
         * In this file, the second constructor argument is the reply's verifyDevice flag, or false
         * for a 401 or a failed parse.
         */
        boolean cached;

        Result(boolean success, boolean cached) {
            this.success = success;
            this.cached = cached;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static long decodeSeed = -3082614549038463887L;

    private static char[] decodeKey = {};

    // Decodes an obfuscated string from decodeKey.
    private static String decodeString(char seed, int size, int start) {
        int c = 2 % 2;
        int i3 = flowSeed + 33;
        flowState = i3 % 128;
        if (i3 % 2 != 0) {
        }
        char[] chars = new char[size];
        int index = 0;
        int i7 = flowSeed + 113;
        flowState = i7 % 128;
        if (i7 % 2 != 0) {
        }
        int flow2 = 2 % 2;
        while (index < size) {
            int i9 = flowSeed + 59;
            flowState = i9 % 128;
            switch (i9 % 2 != 0 ? 0 : 1) {
            case 1:
                // Each output char is decodeKey[start + index] XORed with index * decodeSeed and
                // with seed, cut to 16 bits by the char cast; at index 0, the middle term is 0, so
                // it reduces to decodeKey[start] ^ seed.
                chars[index] = (char) (int) (decodeKey[start + index] ^ index * decodeSeed ^ seed);
                index++;
                continue;
            default:
                chars[index] = (char) (int) (decodeKey[start + index] - (index | decodeSeed) | seed);
                index += 106;
                continue;
            }
        }
        return new String(chars);
    }

}
