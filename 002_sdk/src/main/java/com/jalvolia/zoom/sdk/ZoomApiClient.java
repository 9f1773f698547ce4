package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
    private final OkHttpClient httpClient = createHttpClient();
    static String remoteValue;
    static String deviceHash;
    /**
     * The value signed requests are signed with (Code.buildFromPrefixedString): the configuration
     * answer's key (ck). Requests that need a signature fail while it is null.
     */
    static String serverHost;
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
    static OkHttpClient getHttpClient(Context context) {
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
            environmentInfo = DensityConverter.getUpdatedLocale(context);
        }
    }

    private static String computeDeviceHash(Context context) {
        try {
            decodeString(5, (char) 0, 20).intern();
            return CryptoHelper.hmacSha256Hex(SdkSettings.getDeviceKey(context), decodeString(5, (char) 0, 20).intern()).substring(0, 16);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return decodeString(25, (char) 0, 7).intern();
        }
    }

    static synchronized String getDeviceHash(Context context) {
        if (deviceHash == null) {
            deviceHash = computeDeviceHash(context);
        }
        return deviceHash;
    }

    private static synchronized OkHttpClient createHttpClient() {
        OkHttpClient client;
        try {
            X509TrustManager trustManager = PinningTrustManager.create();
            SSLContext sslContext = SSLContext.getInstance(decodeString(32, '\u2309', 3).intern());
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            Tls12SocketFactory tls12SocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            client = new OkHttpClient.Builder().sslSocketFactory(tls12SocketFactory, trustManager).build();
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
            Request request = Code.buildFromPrefixedString(decodeString(72, (char) 0, 44).intern(), Boolean.FALSE).post(new FormBody.Builder().build()).build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        handleConfigResponse(applicationContext, body != null ? body.string() : "", configCallback);
                        return;
                    }
                    if (response.code() == 401) {
                        dispatchResult(configCallback, new InitResult(false, false));
                        return;
                    }
                    dispatchResult(configCallback, null);
                }

                @Override
                public final void onFailure(@NonNull Call call, @NonNull IOException e) {
                    dispatchResult(configCallback, null);
                }
            });
        } catch (Code.CryptoException e) {
            dispatchResult(configCallback, null);
        }
    }

    final void postEvent(ConfigPayload configPayload, boolean includeMarker, final ResultCallback resultCallback) {
        Gson serializer = new GsonBuilder().disableHtmlEscaping().create();
        JsonObject payload = new JsonObject();
        payload.addProperty(decodeString(165, (char) 0, 14).intern(), configPayload.label);
        ArrayList<?> arrayList = configPayload.tags;
        JsonElement tagsElement;
        if (arrayList == null) {
            tagsElement = JsonNull.INSTANCE;
        } else {
            Class<?> cls = arrayList.getClass();
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            serializer.toJson(arrayList, cls, treeWriter);
            tagsElement = treeWriter.get();
        }
        payload.add(decodeString(179, '\u4e52', 2).intern(), tagsElement);
        if (includeMarker) {
            JsonArray markerArray = new JsonArray();
            markerArray.add(decodeString(181, (char) 0, 13).intern());
            payload.add(decodeString(194, '\udc87', 4).intern(), markerArray);
        }
        payload.addProperty(decodeString(198, (char) 0, 19).intern(), configPayload.endpoint);
        payload.addProperty(decodeString(217, (char) 0, 19).intern(), configPayload.locale);
        payload.addProperty(decodeString(236, '\u7674', 12).intern(), configPayload.region);
        payload.addProperty(decodeString(248, '\u7eed', 8).intern(), deviceHash);
        payload.addProperty(decodeString(256, '\ub82b', 10).intern(), Build.MANUFACTURER);
        payload.addProperty(decodeString(266, (char) 0, 11).intern(), Build.MODEL);
        payload.addProperty(decodeString(277, '\ua09f', 15).intern(), Build.VERSION.RELEASE);
        payload.addProperty(decodeString(292, (char) 0, 12).intern(), decodeString(304, (char) 0, 7).intern());
        payload.addProperty(decodeString(311, '\u8df1', 13).intern(), packageName);
        payload.addProperty(decodeString(324, '\u8935', 11).intern(), ZoomSDK.version());
        payload.addProperty(decodeString(335, (char) 0, 13).intern(), Integer.valueOf(ServerSettings.level));
        payload.addProperty(decodeString(348, '\uc1f4', 32).intern(), Build.ID);
        String token = configPayload.token;
        String url;
        if (token != null && !token.isEmpty()) {
            payload.addProperty(decodeString(380, '\u8358', 15).intern(), token);
            url = decodeString(395, (char) 0, 53).intern();
        } else {
            url = decodeString(448, '\u0c33', 46).intern();
        }
        try {
            Request request = Code.encryptObject(url, payload);
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    if (response.isSuccessful()) {
                        ZoomApiClient.eventCount++;
                        resultCallback.onSuccess();
                        return;
                    }
                    resultCallback.onFailure();
                }

                @Override
                public final void onFailure(Call call, IOException e) {
                    resultCallback.onFailure();
                }
            });
        } catch (Code.CryptoException e) {
            e.printStackTrace();
            resultCallback.onFailure();
        }
    }

    // Parses the downloaded configuration, applies it and reports the outcome to the callback.
    private static void handleConfigResponse(Context context, String json, ConfigCallback configCallback) {
        boolean success = false;
        boolean updated = false;
        try {
            try {
                Class<?> type = ConfigResponse.class;
                Object parsed = new Gson().fromJson(json, type);
                ConfigResponse response = (ConfigResponse) Primitives.wrap(type).cast(parsed);
                if (response.details.success) {
                    success = true;
                    SdkSettings.update(context,
                            response.details.mode.equals(decodeString(116, '\ua289', 3).intern()), response.settings);
                    ServerSettings.identifier = response.settings.screenText;
                    remoteValue = response.settings.remoteValue;
                    serverHost = remoteValue;
                    updated = response.settings.updated;
                    ServerSettings.level = response.settings.screenValue.intValue();
                    int refreshInterval = response.settings.refreshInterval.intValue();
                    if (refreshInterval > 0) {
                        StorageCleaner.schedule(context, refreshInterval);
                    }
                }
            } catch (Throwable e) {
                decodeString(119, '\ufaea', 7).intern();
                decodeString(126, (char) 0, 39).intern();
                DensityConverter.log(e.getMessage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            dispatchResult(configCallback, new InitResult(success, updated));
        }
        SessionReporter.startUpload(context);
        p.runInitTask(context);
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
        @SerializedName("meta")
        ResponseStatus details;
        @SerializedName("data")
        Settings settings;

        public static class ResponseStatus {
            @SerializedName("ok")
            Boolean success;
            @SerializedName("code")
            private Integer statusCode;
            @SerializedName("mode")
            String mode;

            public final void read(Gson ahVar, JsonReader ccVar, co coVar) throws IOException {
                ccVar.beginObject();
                while (ccVar.hasNext()) {
                    int index = coVar.ǃ(ccVar);
                    boolean z = ccVar.peek() != JsonToken.NULL;
                    if (index != 2) {
                        if (index != 16) {
                            if (index != 26) {
                                ccVar.skipValue();
                            } else if (z) {
                                this.success = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            } else {
                                this.success = null;
                                ccVar.nextNull();
                            }
                        } else if (z) {
                            this.mode = (ccVar.peek() == JsonToken.BOOLEAN ? Boolean.toString(ccVar.nextBoolean()) : ccVar.nextString());
                        } else {
                            this.mode = null;
                            ccVar.nextNull();
                        }
                    } else if (z) {
                        this.statusCode = (Integer) ahVar.getAdapter(TypeToken.get(Integer.class)).read(ccVar);
                    } else {
                        this.statusCode = null;
                        ccVar.nextNull();
                    }
                }
                ccVar.endObject();
            }

            public final void write(Gson ahVar, JsonWriter ckVar, cm crVar) throws IOException {
                ckVar.beginObject();
                if ((Object) this != this.success) {
                    crVar.ɩ(ckVar, 14);
                    ckVar.value(this.success);
                }
                if ((Object) this != this.statusCode) {
                    crVar.ɩ(ckVar, 25);
                    Integer num = this.statusCode;
                    cn.ı(ahVar, Integer.class, num).write(ckVar, num);
                }
                if ((Object) this != this.mode) {
                    crVar.ɩ(ckVar, 7);
                    ckVar.value(this.mode);
                }
                ckVar.endObject();
            }
        }

        public final void read(Gson ahVar, JsonReader ccVar, co coVar) throws IOException {
            ccVar.beginObject();
            while (ccVar.hasNext()) {
                int index = coVar.ǃ(ccVar);
                boolean z = ccVar.peek() != JsonToken.NULL;
                if (index != 13) {
                    if (index != 18) {
                        ccVar.skipValue();
                    } else if (z) {
                        this.details = (ResponseStatus) ahVar.getAdapter(TypeToken.get(ResponseStatus.class)).read(ccVar);
                    } else {
                        this.details = null;
                        ccVar.nextNull();
                    }
                } else if (z) {
                    this.settings = (Settings) ahVar.getAdapter(TypeToken.get(Settings.class)).read(ccVar);
                } else {
                    this.settings = null;
                    ccVar.nextNull();
                }
            }
            ccVar.endObject();
        }

        public final void write(Gson ahVar, JsonWriter ckVar, cm crVar) throws IOException {
            ckVar.beginObject();
            if ((Object) this != this.details) {
                crVar.ɩ(ckVar, 12);
                ResponseStatus responseStatus = this.details;
                cn.ı(ahVar, ResponseStatus.class, responseStatus).write(ckVar, responseStatus);
            }
            if ((Object) this != this.settings) {
                crVar.ɩ(ckVar, 16);
                Settings settingsValue = this.settings;
                cn.ı(ahVar, Settings.class, settingsValue).write(ckVar, settingsValue);
            }
            ckVar.endObject();
        }
    }

    public static class Settings {
        @SerializedName("id")
        String screenText;
        Boolean strictMode = Boolean.FALSE;
        Boolean verboseLogging = Boolean.FALSE;
        @SerializedName("ds")
        Integer maxRetries = 10;
        @SerializedName("gp")
        Integer retryCount = 0;
        Boolean enabled = Boolean.TRUE;
        @SerializedName("st")
        Double threshold = 0.0;
        @SerializedName("v0")
        private Double minScore;
        @SerializedName("v1")
        private Double maxScore;
        @SerializedName("ck")
        String remoteValue;
        @SerializedName("at")
        Boolean updated = Boolean.FALSE;
        Boolean diagnosticsEnabled = Boolean.FALSE;
        @SerializedName("rf")
        Integer refreshInterval;
        @SerializedName("ai")
        Integer screenValue;
        private Boolean allowFallback = Boolean.TRUE;
        Boolean testMode = Boolean.FALSE;

        public final void read(Gson ahVar, JsonReader ccVar, co coVar) throws IOException {
            ccVar.beginObject();
            while (ccVar.hasNext()) {
                int index = coVar.ǃ(ccVar);
                boolean z = ccVar.peek() != JsonToken.NULL;
                switch (index) {
                    case 0:
                        if (z) {
                            this.refreshInterval = (Integer) ahVar.getAdapter(TypeToken.get(Integer.class)).read(ccVar);
                            break;
                        } else {
                            this.refreshInterval = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 3:
                        if (z) {
                            this.screenValue = (Integer) ahVar.getAdapter(TypeToken.get(Integer.class)).read(ccVar);
                            break;
                        } else {
                            this.screenValue = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 4:
                        if (z) {
                            this.threshold = (Double) ahVar.getAdapter(TypeToken.get(Double.class)).read(ccVar);
                            break;
                        } else {
                            this.threshold = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 5:
                        if (z) {
                            this.verboseLogging = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.verboseLogging = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 6:
                        if (z) {
                            this.strictMode = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.strictMode = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 7:
                        if (z) {
                            this.testMode = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.testMode = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 8:
                        if (z) {
                            this.remoteValue = (ccVar.peek() == JsonToken.BOOLEAN ? Boolean.toString(ccVar.nextBoolean()) : ccVar.nextString());
                            break;
                        } else {
                            this.remoteValue = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 9:
                        if (z) {
                            this.enabled = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.enabled = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 12:
                        if (z) {
                            this.screenText = (ccVar.peek() == JsonToken.BOOLEAN ? Boolean.toString(ccVar.nextBoolean()) : ccVar.nextString());
                            break;
                        } else {
                            this.screenText = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 15:
                        if (z) {
                            this.diagnosticsEnabled = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.diagnosticsEnabled = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 17:
                        if (z) {
                            this.retryCount = (Integer) ahVar.getAdapter(TypeToken.get(Integer.class)).read(ccVar);
                            break;
                        } else {
                            this.retryCount = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 19:
                        if (z) {
                            this.minScore = (Double) ahVar.getAdapter(TypeToken.get(Double.class)).read(ccVar);
                            break;
                        } else {
                            this.minScore = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 20:
                        if (z) {
                            this.maxScore = (Double) ahVar.getAdapter(TypeToken.get(Double.class)).read(ccVar);
                            break;
                        } else {
                            this.maxScore = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 21:
                        if (z) {
                            this.updated = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.updated = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 23:
                        if (z) {
                            this.maxRetries = (Integer) ahVar.getAdapter(TypeToken.get(Integer.class)).read(ccVar);
                            break;
                        } else {
                            this.maxRetries = null;
                            ccVar.nextNull();
                            break;
                        }
                    case 24:
                        if (z) {
                            this.allowFallback = (Boolean) ahVar.getAdapter(TypeToken.get(Boolean.class)).read(ccVar);
                            break;
                        } else {
                            this.allowFallback = null;
                            ccVar.nextNull();
                            break;
                        }
                    default:
                        ccVar.skipValue();
                        break;
                }
            }
            ccVar.endObject();
        }

        public final void write(Gson ahVar, JsonWriter ckVar, cm crVar) throws IOException {
            ckVar.beginObject();
            if ((Object) this != this.screenText) {
                crVar.ɩ(ckVar, 2);
                ckVar.value(this.screenText);
            }
            if ((Object) this != this.strictMode) {
                crVar.ɩ(ckVar, 15);
                ckVar.value(this.strictMode);
            }
            if ((Object) this != this.verboseLogging) {
                crVar.ɩ(ckVar, 3);
                ckVar.value(this.verboseLogging);
            }
            if ((Object) this != this.maxRetries) {
                crVar.ɩ(ckVar, 17);
                Integer num = this.maxRetries;
                cn.ı(ahVar, Integer.class, num).write(ckVar, num);
            }
            if ((Object) this != this.retryCount) {
                crVar.ɩ(ckVar, 19);
                Integer num2 = this.retryCount;
                cn.ı(ahVar, Integer.class, num2).write(ckVar, num2);
            }
            if ((Object) this != this.enabled) {
                crVar.ɩ(ckVar, 1);
                ckVar.value(this.enabled);
            }
            if ((Object) this != this.threshold) {
                crVar.ɩ(ckVar, 20);
                Double d = this.threshold;
                cn.ı(ahVar, Double.class, d).write(ckVar, d);
            }
            if ((Object) this != this.minScore) {
                crVar.ɩ(ckVar, 18);
                Double d2 = this.minScore;
                cn.ı(ahVar, Double.class, d2).write(ckVar, d2);
            }
            if ((Object) this != this.maxScore) {
                crVar.ɩ(ckVar, 26);
                Double d3 = this.maxScore;
                cn.ı(ahVar, Double.class, d3).write(ckVar, d3);
            }
            if ((Object) this != this.remoteValue) {
                crVar.ɩ(ckVar, 9);
                ckVar.value(this.remoteValue);
            }
            if ((Object) this != this.updated) {
                crVar.ɩ(ckVar, 23);
                ckVar.value(this.updated);
            }
            if ((Object) this != this.diagnosticsEnabled) {
                crVar.ɩ(ckVar, 24);
                ckVar.value(this.diagnosticsEnabled);
            }
            if ((Object) this != this.refreshInterval) {
                crVar.ɩ(ckVar, 22);
                Integer num3 = this.refreshInterval;
                cn.ı(ahVar, Integer.class, num3).write(ckVar, num3);
            }
            if ((Object) this != this.screenValue) {
                crVar.ɩ(ckVar, 11);
                Integer num4 = this.screenValue;
                cn.ı(ahVar, Integer.class, num4).write(ckVar, num4);
            }
            if ((Object) this != this.allowFallback) {
                crVar.ɩ(ckVar, 13);
                ckVar.value(this.allowFallback);
            }
            if ((Object) this != this.testMode) {
                crVar.ɩ(ckVar, 5);
                ckVar.value(this.testMode);
            }
            ckVar.endObject();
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
