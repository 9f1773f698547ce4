package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.jalvolia.zoom.sdk.libs.D;
import com.jalvolia.zoom.sdk.libs.F;
import com.jalvolia.zoom.sdk.libs.L;
import com.jalvolia.zoom.sdk.libs.V;
import com.jalvolia.zoom.sdk.libs.a;
import com.jalvolia.zoom.sdk.libs.ac;
import com.jalvolia.zoom.sdk.libs.aj;
import com.jalvolia.zoom.sdk.libs.br;
import com.jalvolia.zoom.sdk.libs.by;
import com.jalvolia.zoom.sdk.libs.ce;
import com.jalvolia.zoom.sdk.libs.ch;
import com.jalvolia.zoom.sdk.libs.ck;
import com.jalvolia.zoom.sdk.libs.cl;
import com.jalvolia.zoom.sdk.libs.e;
import com.jalvolia.zoom.sdk.libs.t;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class ZoomClient implements ZoomEncryptStrings {
    static ce httpClient;
    static String packageName;
    static String keyHash;
    static String deviceId;
    static TelephonyManager telephonyManager;
    static String token;
    static String sessionKey;
    static int successCount = 0;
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

    @SuppressLint("HardwareIds")
    static void init2(Context context, String apiToken) {
        int c = 2 % 2;
        int i1 = flowSeed + 53;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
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
        httpClient = createHttpClient();
        token = apiToken;
        telephonyManager = (TelephonyManager) context.getSystemService(decodeString('\0', 5, 0).intern());
        packageName = context.getPackageName();
        deviceId = DeviceIdentity.getDeviceId(context);
        keyHash = buildKeyHash(context);
        initialized = true;
        int i2 = flowState + 19;
        flowSeed = i2 % 128;
        if (i2 % 2 == 0) {
        }
    }
    static String buildKeyHash(Context context) {
        int c = 2 % 2;
        int i1 = flowSeed + 123;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
        }
        String hash;
        try {
            decodeString('\ued79', 20, 5).intern();
            hash = HashUtils.hash(SdkConfig.getAppIdentity(context), decodeString('\ued79', 20, 5).intern()).substring(0, 16);
        } catch (Exception e) {
            ErrorLog.log(e);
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
    private static ce createHttpClient() {
        int c = 2 % 2;
        ce okHttpClient;
        try {
            X509TrustManager trustManager = TrustManagerProvider.getTrustManager();
            SSLContext context = SSLContext.getInstance(decodeString('\0', 3, 32).intern());
            context.init(null, new TrustManager[]{trustManager}, null);
            TlsSocketFactory sslSocketFactory = new TlsSocketFactory(context.getSocketFactory());
            okHttpClient =
                    new ce.Z().ॱ(sslSocketFactory, trustManager).ˎ();
            okHttpClient.ˏॱ().ˋ();
        } catch (GeneralSecurityException exception) {
            exception.printStackTrace();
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
    static String buildDeviceInfo(String eventName) {
        int c = 2 % 2;
        String seperator = decodeString('\0', 1, 59).intern();
        Locale l = Locale.getDefault();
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
        if (isWiFi & activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    static synchronized void fetchSession(Context appContext, final Callback result) {
        int c = 2 % 2;
        final Context context = appContext.getApplicationContext();
        try {
            ck request =
                    RequestFactory.newRequestBuilder(decodeString('\ud451', 44, 72).intern(), Boolean.FALSE)
                            .ˏ(new by.B().ˋ())
                            .ˎ();
            httpClient.ˋ(request).ˎ(new br() {
                @Override
                public void ॱ() {
                    deliverResult(result, null);
                }
                @Override
                public void ˎ(ch response) throws IOException {
                    if (response.ˏ()) {
                        cl responseBody = response.ʼ();
                        handleSessionResponse(context, responseBody != null ? responseBody.ॱ() : "", result);
                        return;
                    }
                    if (response.ˋ()
                        == 401) {
                        deliverResult(result, new Result(false, false));
                        return;
                    }
                    deliverResult(result, null);
                }
            });
        } catch (RequestFactory.RequestException exception) {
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
    private static void handleSessionResponse(Context context, String responseText, final Callback callback) {
        int c = 2 % 2;
        boolean isSessionEnabled = false;
        boolean verifyDevice = false;
        try {
            try {
                Class<Response> type = Response.class;
                Object parsed = new V().ˎ(responseText, type);
                Response responseHeader = (Response) ac.ˎ(type).cast(parsed);
                if (responseHeader.meta.ok.booleanValue()) {
                    isSessionEnabled = true;
                    SdkConfig.update(
                        context,
                        responseHeader.meta.modeName.equals(
                            decodeString('\ua4bc', 3, 116).intern()
                        ),
                        responseHeader.data
                    );
                    SessionState.sessionId = responseHeader.data.sessionId;
                    sessionKey = responseHeader.data.checkKey;
                    verifyDevice = responseHeader.data.verifyDevice;
                    SessionState.attemptIndex = responseHeader.data.attemptIndex.intValue();
                    int interval = responseHeader.data.refreshInterval.intValue();
                    if (interval > 0) {
                        RefreshScheduler.schedule(context, interval);
                    }
                    double d = responseHeader.data.scoreLow.doubleValue();
                    double d2 = responseHeader.data.scoreHigh.doubleValue();
                    if (!Double.isNaN(d) && !Double.isNaN(d2)) {
                        int i2 = flowSeed + 73;
                        flowState = i2 % 128;
                        if (i2 % 2 != 0) {
                            ScoreRange.reset();
                            ScoreRange.set(d, d2);
                            int length = ((Object[]) null).length;
                        } else {
                            ScoreRange.reset();
                            ScoreRange.set(d, d2);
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
        DiagnosticQueue.flushCachedEvents(
            context
        );
    }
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
    static void postReport(
        DiagnosticPayload payload,
        boolean addZipFile,
        final ReportCallback callback
    ) {
        int c = 2 % 2;
        V mapper = new D().ॱ().ˎ();
        e body = new e();
        body.ॱ(
            decodeString('\u3ad3', 14, 165).intern(),
            payload.json
        );
        ArrayList arrayList = payload.tags;
        L arrayNode;
        if (arrayList == null) {
            arrayNode = a.ˋ;
        } else {
            aj treeWriter = new aj();
            mapper.ˏ(
                arrayList,
                arrayList.getClass(),
                treeWriter
            );
            arrayNode = treeWriter.ˋ();
        }
        body.ॱ(
            decodeString('\ua026', 2, 179).intern(),
            arrayNode
        );
        if (addZipFile) {
            F arrayChild = new F();
            arrayChild.ˏ(
                decodeString('\ua81a', 13, 181).intern()
            );
            body.ॱ(
                decodeString('\0', 4, 194).intern(),
                arrayChild
            );
        }
        body.ॱ(
            decodeString('\ue97f', 19, 198).intern(),
            payload.enrollmentSessionId
        );
        body.ॱ(
            decodeString('\u551d', 19, 217).intern(),
            payload.diagnosticSessionId
        );
        body.ॱ(
            decodeString('\0', 12, 236).intern(),
            payload.diagnosticId
        );
        body.ॱ(
            decodeString('\0', 8, 248).intern(),
            keyHash
        );
        body.ॱ(
            decodeString('\u88f8', 10, 256).intern(),
            Build.MANUFACTURER
        );
        body.ॱ(
            decodeString('\uafe8', 11, 266).intern(),
            Build.MODEL
        );
        body.ॱ(
            decodeString('\0', 15, 277).intern(),
            Build.VERSION.RELEASE
        );
        body.ॱ(
            decodeString('\uaa9f', 12, 292).intern(),
            decodeString('\0', 7, 304).intern()
        );
        body.ॱ(
            decodeString('\ucba6', 13, 311).intern(),
            packageName
        );
        body.ॱ(
            decodeString('\u680d', 11, 324).intern(),
            ZoomSDK.version()
        );
        body.ˊ(
            decodeString('\ufd82', 13, 335).intern(),
            Integer.valueOf(SessionState.attemptIndex)
        );
        String endpointString;
        String vMessage = payload.errorMessage;
        if (vMessage != null) {
            int i1 = flowState + 111;
            flowSeed = i1 % 128;
            if (i1 % 2 == 0) {
            }
            if (!vMessage.isEmpty()) {
                body.ॱ(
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
            ck request = RequestFactory.newJsonRequest(endpointString, body);
            httpClient.ˋ(request).ˎ(new br() {
                @Override
                public void ॱ() {
                    callback.onFailure();
                }
                @Override
                public void ˎ(ch response) throws IOException {
                    if (response.ˏ()) {
                        ZoomClient.successCount++;
                        callback.onSuccess();
                    }
                    else {
                        callback.onFailure();
                    }
                }
            });
        } catch (RequestFactory.RequestException z) {
            z.printStackTrace();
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
    static class Response {
        @t(
            ˊ = "meta"
        )
        Meta meta;
        @t(
            ˊ = "data"
        )
        SessionInfo data;

        private Response() {
        }

        static class Meta {
            @t(
                ˊ = "code"
            )
            Integer statusCode;
            @t(
                ˊ = "ok"
            )
            Boolean ok;
            @t(
                ˊ = "mode"
            )
            String modeName;
        }
    }
    static class SessionInfo {
        @t(
            ˊ = "se"
        )
        Boolean sessionEnabled = true;
        @t(
            ˊ = "ds"
        )
        Integer dataSize = 10;
        @t(
            ˊ = "rf"
        )
        Integer refreshInterval;
        @t(
            ˊ = "st"
        )
        Double sampleTime = 0d;
        @t(
            ˊ = "am"
        )
        Boolean autoMode = false;
        @t(
            ˊ = "sd"
        )
        Boolean scoreDisplay = false;
        @t(
            ˊ = "vd"
        )
        Boolean verifyDevice = false;
        @t(
            ˊ = "ai"
        )
        Integer attemptIndex;
        @t(
            ˊ = "id"
        )
        String sessionId;
        @t(
            ˊ = "gp"
        )
        Integer gracePeriod = 0;
        @t(
            ˊ = "ck"
        )
        String checkKey;
        @t(
            ˊ = "at"
        )
        Boolean allowTracking = false;
        @t(
            ˊ = "v0"
        )
        Double scoreLow;
        @t(
            ˊ = "v1"
        )
        Double scoreHigh;
        @t(
            ˊ = "lv"
        )
        Boolean logVerbose = true;
    }
    static abstract class Callback {
        public abstract void onResult(@Nullable Result result);
    }
    static abstract class ReportCallback {
        void onSuccess() {
        }
        void onFailure() {
        }
    }
    static final class Result {
        boolean success;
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
