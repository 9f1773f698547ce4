package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvolia.zoom.sdk.libs.bq;
import com.jalvolia.zoom.sdk.libs.cc;
import com.jalvolia.zoom.sdk.libs.cd;
import com.jalvolia.zoom.sdk.libs.cg;
import com.jalvolia.zoom.sdk.libs.ck;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;
import com.jalvolia.zoom.sdk.libs.cr;
import com.jalvolia.zoom.sdk.libs.cz;
import com.jalvolia.zoom.sdk.libs.dh;
import com.jalvolia.zoom.sdk.libs.dq;
import com.jalvolia.zoom.sdk.libs.dy;
import com.jalvolia.zoom.sdk.libs.dz;
import com.jalvolia.zoom.sdk.libs.du;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class ZoomApiClient implements ZoomEncryptStrings {
    private static char[] encryptedChars;
    private static long stringKey;
    static String packageName;
    static int eventCount;
    @NonNull
    private final du httpClient = createHttpClient();
    static String remoteValue;
    static String deviceHash;
    private static ZoomApiClient instance;
    private static String environmentInfo;

    @NonNull
    static synchronized ZoomApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ZoomApiClient(context);
        }
        return instance;
    }

    static synchronized void clearInstance() {
        instance = null;
    }

    @NonNull
    static du getHttpClient(Context context) {
        return getInstance(context).httpClient;
    }

    private ZoomApiClient(Context context) {
        context.getSystemService(decodeString(0, (char) 0, 5).intern());
        if (deviceHash == null) {
            deviceHash = computeDeviceHash(context);
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        if (environmentInfo == null) {
            environmentInfo = DimensionUtils.describe(context);
        }
    }

    private static String computeDeviceHash(Context context) {
        try {
            decodeString(5, (char) 0, 20).intern();
            return CipherUtil.digest(DeviceInfo.getIdentifier(context), decodeString(5, (char) 0, 20).intern()).substring(0, 16);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return decodeString(25, (char) 0, 7).intern();
        }
    }

    static synchronized String getDeviceHash(Context context) {
        if (deviceHash == null) {
            deviceHash = computeDeviceHash(context);
        }
        return deviceHash;
    }

    private static synchronized du createHttpClient() {
        du client;
        try {
            X509TrustManager trustManager = PinningTrustManager.create();
            SSLContext sslContext = SSLContext.getInstance(decodeString(32, '\u2309', 3).intern());
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            client = new du.B().ˊ(tls12SocketFactory, trustManager).ˎ();
            client.ͺ().ˎ();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        return client;
    }

    static String buildUserAgent(String str) {
        String separator = decodeString(59, '\u56cb', 1).intern();
        Locale locale = Locale.getDefault();
        return decodeString(35, (char) 0, 24).intern() + packageName + separator + str + separator + deviceHash + separator + Build.MODEL + separator + ZoomSDK.version() + separator + locale.toString() + separator + locale.getLanguage() + separator + ZoomSessionHandler.requestId;
    }

    static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(decodeString(60, '\u2d01', 12).intern())).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return (activeNetworkInfo.getType() == 1) & activeNetworkInfo.isConnected();
    }

    final synchronized void fetchConfig(Context context, final ConfigCallback configCallback) {
        final Context applicationContext = context.getApplicationContext();
        try {
            dq request = RequestFactory.newRequestBuilder(decodeString(72, (char) 0, 44).intern(), Boolean.FALSE).ˊ(new dh.I().ˏ()).ॱ();
            this.httpClient.ˋ(request).ˏ(new cz() {
                @Override
                public final void ˋ(@NonNull dz response) throws IOException {
                    if (response.ॱ()) {
                        dy body = response.ʼ();
                        handleConfigResponse(applicationContext, body != null ? body.ˏ() : "", configCallback);
                        return;
                    }
                    if (response.ˊ() == 401) {
                        dispatchResult(configCallback, new InitResult(false, false));
                        return;
                    }
                    dispatchResult(configCallback, null);
                }

                @Override
                public final void ˋ() {
                    dispatchResult(configCallback, null);
                }
            });
        } catch (RequestFactory.CryptoException e) {
            dispatchResult(configCallback, null);
        }
    }

    final void postEvent(ConfigPayload configPayload, boolean includeMarker, final ResultCallback resultCallback) {
        com.jalvolia.zoom.sdk.libs.ah serializer = new com.jalvolia.zoom.sdk.libs.ai().ˋ().ˊ();
        com.jalvolia.zoom.sdk.libs.aq payload = new com.jalvolia.zoom.sdk.libs.aq();
        payload.ˏ(decodeString(165, (char) 0, 14).intern(), configPayload.label);
        ArrayList<?> arrayList = configPayload.tags;
        com.jalvolia.zoom.sdk.libs.aj tagsElement;
        if (arrayList == null) {
            tagsElement = com.jalvolia.zoom.sdk.libs.as.ˎ;
        } else {
            Class<?> cls = arrayList.getClass();
            bq treeWriter = new bq();
            serializer.ˊ(arrayList, cls, treeWriter);
            tagsElement = treeWriter.ॱ();
        }
        payload.ˏ(decodeString(179, '\u4e52', 2).intern(), tagsElement);
        if (includeMarker) {
            com.jalvolia.zoom.sdk.libs.al markerArray = new com.jalvolia.zoom.sdk.libs.al();
            markerArray.ॱ(decodeString(181, (char) 0, 13).intern());
            payload.ˏ(decodeString(194, '\udc87', 4).intern(), markerArray);
        }
        payload.ˏ(decodeString(198, (char) 0, 19).intern(), configPayload.endpoint);
        payload.ˏ(decodeString(217, (char) 0, 19).intern(), configPayload.locale);
        payload.ˏ(decodeString(236, '\u7674', 12).intern(), configPayload.region);
        payload.ˏ(decodeString(248, '\u7eed', 8).intern(), deviceHash);
        payload.ˏ(decodeString(256, '\ub82b', 10).intern(), Build.MANUFACTURER);
        payload.ˏ(decodeString(266, (char) 0, 11).intern(), Build.MODEL);
        payload.ˏ(decodeString(277, '\ua09f', 15).intern(), Build.VERSION.RELEASE);
        payload.ˏ(decodeString(292, (char) 0, 12).intern(), decodeString(304, (char) 0, 7).intern());
        payload.ˏ(decodeString(311, '\u8df1', 13).intern(), packageName);
        payload.ˏ(decodeString(324, '\u8935', 11).intern(), ZoomSDK.version());
        payload.ˊ(decodeString(335, (char) 0, 13).intern(), Integer.valueOf(ScreenUtils.screenValue));
        payload.ˏ(decodeString(348, '\uc1f4', 32).intern(), BaseCamera.cameraDetails);
        String token = configPayload.token;
        String url;
        if (token != null && !token.isEmpty()) {
            payload.ˏ(decodeString(380, '\u8358', 15).intern(), token);
            url = decodeString(395, (char) 0, 53).intern();
        } else {
            url = decodeString(448, '\u0c33', 46).intern();
        }
        try {
            dq request = RequestFactory.encryptObject(url, payload);
            this.httpClient.ˋ(request).ˏ(new cz() {
                @Override
                public final void ˋ(dz response) throws IOException {
                    if (response.ॱ()) {
                        ZoomApiClient.eventCount++;
                        resultCallback.onSuccess();
                        return;
                    }
                    resultCallback.onFailure();
                }

                @Override
                public final void ˋ() {
                    resultCallback.onFailure();
                }
            });
        } catch (RequestFactory.CryptoException e) {
            e.printStackTrace();
        }
    }

    // Parses the downloaded configuration, applies it and reports the outcome to the callback.
    private static void handleConfigResponse(Context context, String json, ConfigCallback configCallback) {
        boolean success = false;
        boolean updated = false;
        try {
            try {
                Class<?> type = ConfigResponse.class;
                Object parsed = new com.jalvolia.zoom.sdk.libs.ah().ˊ(json, type);
                ConfigResponse response = (ConfigResponse) com.jalvolia.zoom.sdk.libs.bl.ˏ(type).cast(parsed);
                if (response.details.success) {
                    success = true;
                    DeviceInfo.storeSettings(context,
                            response.details.mode.equals(decodeString(116, '\ua289', 3).intern()), response.settings);
                    ScreenUtils.screenText = response.settings.screenText;
                    remoteValue = response.settings.remoteValue;
                    updated = response.settings.updated;
                    ScreenUtils.screenValue = response.settings.screenValue.intValue();
                    int refreshInterval = response.settings.refreshInterval.intValue();
                    if (refreshInterval > 0) {
                        RefreshScheduler.schedule(context, refreshInterval);
                    }
                }
            } catch (Throwable e) {
                decodeString(119, '\ufaea', 7).intern();
                decodeString(126, (char) 0, 39).intern();
                DimensionUtils.log(e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            dispatchResult(configCallback, new InitResult(success, updated));
        }
        ConfigApplier.apply(context);
        ConfigSync.sync(context);
    }

    private static void dispatchResult(final ConfigCallback configCallback, final InitResult initResult) {
        if (configCallback != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public final void run() {
                    configCallback.onResult(initResult);
                }
            });
        }
    }

    public static class ConfigResponse {
        ResponseStatus details;
        Settings settings;

        public static class ResponseStatus {
            Boolean success;
            private Integer statusCode;
            String mode;

            public final void read(com.jalvolia.zoom.sdk.libs.ah ahVar, cc ccVar, co coVar) throws IOException {
                ccVar.ˊ();
                while (ccVar.ॱ()) {
                    int index = coVar.ˊ(ccVar);
                    boolean z = ccVar.ᐝ() != cd.NULL;
                    if (index != 2) {
                        if (index != 16) {
                            if (index != 26) {
                                ccVar.ˊॱ();
                            } else if (z) {
                                this.success = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            } else {
                                this.success = null;
                                ccVar.ʼ();
                            }
                        } else if (z) {
                            this.mode = (ccVar.ᐝ() == cd.BOOLEAN ? Boolean.toString(ccVar.ʽ()) : ccVar.ॱॱ());
                        } else {
                            this.mode = null;
                            ccVar.ʼ();
                        }
                    } else if (z) {
                        this.statusCode = (Integer) ahVar.ॱ(cg.ˊ(Integer.class)).ˋ(ccVar);
                    } else {
                        this.statusCode = null;
                        ccVar.ʼ();
                    }
                }
                ccVar.ˏ();
            }

            public final void write(com.jalvolia.zoom.sdk.libs.ah ahVar, ck ckVar, cr crVar) throws IOException {
                ckVar.ˎ();
                if ((Object) this != this.success) {
                    crVar.ॱ(ckVar, 14);
                    ckVar.ॱ(this.success);
                }
                if ((Object) this != this.statusCode) {
                    crVar.ॱ(ckVar, 25);
                    Integer num = this.statusCode;
                    cn.ˏ(ahVar, Integer.class, num).ॱ(ckVar, num);
                }
                if ((Object) this != this.mode) {
                    crVar.ॱ(ckVar, 7);
                    ckVar.ॱ(this.mode);
                }
                ckVar.ˋ();
            }
        }

        public final void read(com.jalvolia.zoom.sdk.libs.ah ahVar, cc ccVar, co coVar) throws IOException {
            ccVar.ˊ();
            while (ccVar.ॱ()) {
                int index = coVar.ˊ(ccVar);
                boolean z = ccVar.ᐝ() != cd.NULL;
                if (index != 13) {
                    if (index != 18) {
                        ccVar.ˊॱ();
                    } else if (z) {
                        this.details = (ResponseStatus) ahVar.ॱ(cg.ˊ(ResponseStatus.class)).ˋ(ccVar);
                    } else {
                        this.details = null;
                        ccVar.ʼ();
                    }
                } else if (z) {
                    this.settings = (Settings) ahVar.ॱ(cg.ˊ(Settings.class)).ˋ(ccVar);
                } else {
                    this.settings = null;
                    ccVar.ʼ();
                }
            }
            ccVar.ˏ();
        }

        public final void write(com.jalvolia.zoom.sdk.libs.ah ahVar, ck ckVar, cr crVar) throws IOException {
            ckVar.ˎ();
            if ((Object) this != this.details) {
                crVar.ॱ(ckVar, 12);
                ResponseStatus responseStatus = this.details;
                cn.ˏ(ahVar, ResponseStatus.class, responseStatus).ॱ(ckVar, responseStatus);
            }
            if ((Object) this != this.settings) {
                crVar.ॱ(ckVar, 16);
                Settings settingsValue = this.settings;
                cn.ˏ(ahVar, Settings.class, settingsValue).ॱ(ckVar, settingsValue);
            }
            ckVar.ˋ();
        }
    }

    public static class Settings {
        String screenText;
        Boolean strictMode = Boolean.FALSE;
        Boolean verboseLogging = Boolean.FALSE;
        Integer maxRetries = 10;
        Integer retryCount = 0;
        Boolean enabled = Boolean.TRUE;
        Double threshold = 0.0;
        private Double minScore;
        private Double maxScore;
        String remoteValue;
        Boolean updated = Boolean.FALSE;
        Boolean diagnosticsEnabled = Boolean.FALSE;
        Integer refreshInterval;
        Integer screenValue;
        private Boolean allowFallback = Boolean.TRUE;
        Boolean testMode = Boolean.FALSE;

        public final void read(com.jalvolia.zoom.sdk.libs.ah ahVar, cc ccVar, co coVar) throws IOException {
            ccVar.ˊ();
            while (ccVar.ॱ()) {
                int index = coVar.ˊ(ccVar);
                boolean z = ccVar.ᐝ() != cd.NULL;
                switch (index) {
                    case 0:
                        if (z) {
                            this.refreshInterval = (Integer) ahVar.ॱ(cg.ˊ(Integer.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.refreshInterval = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 3:
                        if (z) {
                            this.screenValue = (Integer) ahVar.ॱ(cg.ˊ(Integer.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.screenValue = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 4:
                        if (z) {
                            this.threshold = (Double) ahVar.ॱ(cg.ˊ(Double.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.threshold = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 5:
                        if (z) {
                            this.verboseLogging = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.verboseLogging = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 6:
                        if (z) {
                            this.strictMode = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.strictMode = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 7:
                        if (z) {
                            this.testMode = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.testMode = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 8:
                        if (z) {
                            this.remoteValue = (ccVar.ᐝ() == cd.BOOLEAN ? Boolean.toString(ccVar.ʽ()) : ccVar.ॱॱ());
                            break;
                        } else {
                            this.remoteValue = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 9:
                        if (z) {
                            this.enabled = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.enabled = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 12:
                        if (z) {
                            this.screenText = (ccVar.ᐝ() == cd.BOOLEAN ? Boolean.toString(ccVar.ʽ()) : ccVar.ॱॱ());
                            break;
                        } else {
                            this.screenText = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 15:
                        if (z) {
                            this.diagnosticsEnabled = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.diagnosticsEnabled = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 17:
                        if (z) {
                            this.retryCount = (Integer) ahVar.ॱ(cg.ˊ(Integer.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.retryCount = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 19:
                        if (z) {
                            this.minScore = (Double) ahVar.ॱ(cg.ˊ(Double.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.minScore = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 20:
                        if (z) {
                            this.maxScore = (Double) ahVar.ॱ(cg.ˊ(Double.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.maxScore = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 21:
                        if (z) {
                            this.updated = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.updated = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 23:
                        if (z) {
                            this.maxRetries = (Integer) ahVar.ॱ(cg.ˊ(Integer.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.maxRetries = null;
                            ccVar.ʼ();
                            break;
                        }
                    case 24:
                        if (z) {
                            this.allowFallback = (Boolean) ahVar.ॱ(cg.ˊ(Boolean.class)).ˋ(ccVar);
                            break;
                        } else {
                            this.allowFallback = null;
                            ccVar.ʼ();
                            break;
                        }
                    default:
                        ccVar.ˊॱ();
                        break;
                }
            }
            ccVar.ˏ();
        }

        public final void write(com.jalvolia.zoom.sdk.libs.ah ahVar, ck ckVar, cr crVar) throws IOException {
            ckVar.ˎ();
            if ((Object) this != this.screenText) {
                crVar.ॱ(ckVar, 2);
                ckVar.ॱ(this.screenText);
            }
            if ((Object) this != this.strictMode) {
                crVar.ॱ(ckVar, 15);
                ckVar.ॱ(this.strictMode);
            }
            if ((Object) this != this.verboseLogging) {
                crVar.ॱ(ckVar, 3);
                ckVar.ॱ(this.verboseLogging);
            }
            if ((Object) this != this.maxRetries) {
                crVar.ॱ(ckVar, 17);
                Integer num = this.maxRetries;
                cn.ˏ(ahVar, Integer.class, num).ॱ(ckVar, num);
            }
            if ((Object) this != this.retryCount) {
                crVar.ॱ(ckVar, 19);
                Integer num2 = this.retryCount;
                cn.ˏ(ahVar, Integer.class, num2).ॱ(ckVar, num2);
            }
            if ((Object) this != this.enabled) {
                crVar.ॱ(ckVar, 1);
                ckVar.ॱ(this.enabled);
            }
            if ((Object) this != this.threshold) {
                crVar.ॱ(ckVar, 20);
                Double d = this.threshold;
                cn.ˏ(ahVar, Double.class, d).ॱ(ckVar, d);
            }
            if ((Object) this != this.minScore) {
                crVar.ॱ(ckVar, 18);
                Double d2 = this.minScore;
                cn.ˏ(ahVar, Double.class, d2).ॱ(ckVar, d2);
            }
            if ((Object) this != this.maxScore) {
                crVar.ॱ(ckVar, 26);
                Double d3 = this.maxScore;
                cn.ˏ(ahVar, Double.class, d3).ॱ(ckVar, d3);
            }
            if ((Object) this != this.remoteValue) {
                crVar.ॱ(ckVar, 9);
                ckVar.ॱ(this.remoteValue);
            }
            if ((Object) this != this.updated) {
                crVar.ॱ(ckVar, 23);
                ckVar.ॱ(this.updated);
            }
            if ((Object) this != this.diagnosticsEnabled) {
                crVar.ॱ(ckVar, 24);
                ckVar.ॱ(this.diagnosticsEnabled);
            }
            if ((Object) this != this.refreshInterval) {
                crVar.ॱ(ckVar, 22);
                Integer num3 = this.refreshInterval;
                cn.ˏ(ahVar, Integer.class, num3).ॱ(ckVar, num3);
            }
            if ((Object) this != this.screenValue) {
                crVar.ॱ(ckVar, 11);
                Integer num4 = this.screenValue;
                cn.ˏ(ahVar, Integer.class, num4).ॱ(ckVar, num4);
            }
            if ((Object) this != this.allowFallback) {
                crVar.ॱ(ckVar, 13);
                ckVar.ॱ(this.allowFallback);
            }
            if ((Object) this != this.testMode) {
                crVar.ॱ(ckVar, 5);
                ckVar.ॱ(this.testMode);
            }
            ckVar.ˋ();
        }
    }

    static abstract class ResultCallback {
        void onSuccess() {
        }

        void onFailure() {
        }
    }

    static final class InitResult {
        boolean cached;
        boolean updated;

        InitResult(boolean cached, boolean updated) {
            this.cached = cached;
            this.updated = updated;
        }
    }

    static abstract class ConfigCallback {
        public abstract void onResult(@Nullable InitResult initResult);
    }

    // Decodes an obfuscated string from the shared character table.
    static String decodeString(int n, char varchar, int size) {
        char[] strVar = new char[size];
        int chnum = 0;
        while (chnum < size) {
            strVar[chnum] = (char) (int) (encryptedChars[n + chnum] ^ chnum * stringKey ^ varchar);
            chnum++;
        }
        return new String(strVar);
    }

    static {
        initStrings();
        eventCount = 0;
    }

    static void initStrings() {
        stringKey = -863062064734149635L;
        encryptedChars = new char[]{};
    }
}
