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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class ZoomApiManager implements ZoomEncryptStrings {
    private static ZoomApiManager singleton;
    static String packageName;
    private static String updatedLocale;
    static String deviceId;
    static String configString;
    /**
     * The value signed requests are signed with: the configuration answer's key (ck), as the
     * facade signs with AppInfo.sessionKey. Requests that need a signature fail while it is null.
     */
    static String pendingId;
    static int successCount;
    @NonNull
    private final OkHttpClient instance = instance();
    private static char[] stringTable;
    private static long stringKey;
    // Control-flow counters; their parity selects branches throughout the class.
    static int flowCounter = 0;
    static int flowState;

    static {
        flowState = 1;
        initStrings();
        successCount = 0;
        int i = flowCounter + 47;
        flowState = i % 128;
        if (i % 2 == 0) {
            ((ZoomApiManager) null).superHashCode();
        }
    }

    @NonNull
    static synchronized ZoomApiManager getInstance(Context context) {
        int i1 = flowCounter + 97;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
            if (singleton == null) {
                singleton = new ZoomApiManager(context);
            }
        } else {
            ZoomApiManager current = singleton;
            int i2 = 34 / 0;
            if (current == null) {
                singleton = new ZoomApiManager(context);
            }
        }
        ZoomApiManager zoomApiManager = singleton;
        int i2 = flowState + 15;
        flowCounter = i2 % 128;
        return zoomApiManager;
    }

    static synchronized void clearInstance() {
        int i1 = flowState + 41;
        flowCounter = i1 % 128;
        singleton = null;
        int i2 = flowCounter + 117;
        flowState = i2 % 128;
    }

    @NonNull
    static OkHttpClient getHttpClient(Context context) {
        int i1 = flowState + 91;
        flowCounter = i1 % 128;
        OkHttpClient httpClient;
        if (i1 % 2 != 0) {
            httpClient = getInstance(context).instance;
            Object[] objArr = null;
            int length = objArr.length;
        } else {
            httpClient = getInstance(context).instance;
        }
        return httpClient;
    }

    private ZoomApiManager(Context context) {
        context.getSystemService(decode(0, '\0', 5).intern());
        if (deviceId == null) {
            deviceId = computeDeviceId(context);
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        if (updatedLocale == null) {
            updatedLocale = DensityConverter.getUpdatedLocale(context);
        }
    }

    private static String computeDeviceId(Context context) {
        int i1 = flowState + 25;
        flowCounter = i1 % 128;
        String id;
        try {
            decode(5, '\0', 20).intern();
            id = CryptoHelper.hmacSha256Hex(SdkSettings.getDeviceKey(context), decode(5, '\0', 20).intern()).substring(0, 16);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            return decode(25, '\0', 7).intern();
        }
        int i2 = flowState + 115;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 5 / 0;
        }
        return id;
    }

    static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            int i1 = flowCounter + 67;
            flowState = i1 % 128;
            deviceId = computeDeviceId(context);
            int i2 = flowState + 85;
            flowCounter = i2 % 128;
            return deviceId;
        }
        return deviceId;
    }

    private static synchronized OkHttpClient instance() {
        OkHttpClient httpClient;
        try {
            X509TrustManager manager = TrustManagerBuilder.createTrustManager();
            SSLContext sslContext = SSLContext.getInstance(decode(32, '\0', 3).intern());
            sslContext.init(null, new TrustManager[]{manager}, null);
            TlsSocketFactory socketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
            httpClient = new OkHttpClient.Builder().sslSocketFactory(socketFactory, manager).build();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        int i1 = flowState + 53;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 2 / 0;
        }
        return httpClient;
    }

    static String buildClientInfo(String str) {
        String separator = decode(59, '\u705d', 1).intern();
        Locale locale = Locale.getDefault();
        String info = new StringBuilder().append(decode(35, '\0', 24).intern()).append(packageName).append(separator)
                .append(str).append(separator).append(deviceId).append(separator).append(Build.MODEL).append(separator)
                .append(ZoomSDK.version()).append(separator).append(locale.toString()).append(separator)
                .append(locale.getLanguage()).append(separator).append(SessionManager.requestId).toString();
        int i1 = flowCounter + 103;
        flowState = i1 % 128;
        return info;
    }

    static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(decode(60, '\0', 12).intern()))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            boolean wifi;
            // Type 1 is ConnectivityManager.TYPE_WIFI.
            if (activeNetworkInfo.getType() == 1) {
                wifi = true;
            } else {
                wifi = false;
                int i1 = flowState + 33;
                flowCounter = i1 % 128;
            }
            if (wifi & activeNetworkInfo.isConnected()) {
                int i1 = flowState + 41;
                flowCounter = i1 % 128;
                return true;
            }
        }
        int i1 = flowCounter + 35;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            ((ZoomApiManager) null).superHashCode();
            return false;
        }
        return false;
    }

    final synchronized void fetchConfig(Context context, AuthCallback callback) {
        Context applicationContext = context.getApplicationContext();
        try {
            Request request = RequestFactory.createBuilder(context, decode(72, '\0', 44).intern(), Boolean.FALSE)
                    .post(new FormBody.Builder().build()).build();
            this.instance.newCall(request).enqueue(new ResponseHandler(applicationContext, callback));
        } catch (RequestFactory.Code e) {
            if (callback != null) {
                AsyncTask.execute(new CallbackRunnable(callback, null));
            }
            return;
        }
        int i1 = flowCounter + 17;
        flowState = i1 % 128;
    }

    final void sendSessionData(Context context, SessionInfo record, boolean includeExtra, ResultCallback callback) {
        Gson serializer = new GsonBuilder().disableHtmlEscaping().create();
        JsonObject json = new JsonObject();
        if (record.payload == null) {
            json.addProperty(decode(165, '\0', 14).intern(), record.recordId);
            ArrayList list = record.entries;
            JsonElement entriesJson;
            if (list != null) {
                Class entriesType = list.getClass();
                JsonTreeWriter treeWriter = new JsonTreeWriter();
                serializer.toJson(list, entriesType, treeWriter);
                entriesJson = treeWriter.get();
            } else {
                int i2 = flowCounter + 43;
                flowState = i2 % 128;
                entriesJson = JsonNull.INSTANCE;
            }
            json.add(decode(179, '\ubbb7', 2).intern(), entriesJson);
            if (includeExtra) {
                JsonArray extraArray = new JsonArray();
                extraArray.add(decode(181, '\ufb74', 13).intern());
                json.add(decode(194, '\0', 4).intern(), extraArray);
                int i2 = flowCounter + 121;
                flowState = i2 % 128;
            }
            json.addProperty(decode(198, '\u9115', 19).intern(), record.summary);
            json.addProperty(decode(217, '\0', 19).intern(), record.details);
            json.addProperty(decode(236, '\0', 12).intern(), record.outcome);
            json.addProperty(decode(248, '\0', 8).intern(), deviceId);
            json.addProperty(decode(256, '\u3231', 10).intern(), Build.MANUFACTURER);
            json.addProperty(decode(266, '\0', 11).intern(), Build.MODEL);
            json.addProperty(decode(277, '\u0087', 15).intern(), Build.VERSION.RELEASE);
            json.addProperty(decode(292, '\ud72d', 12).intern(), decode(304, '\u70a0', 7).intern());
            json.addProperty(decode(311, '\u20d3', 13).intern(), packageName);
            json.addProperty(decode(324, '\0', 11).intern(), ZoomSDK.version());
            json.addProperty(decode(335, '\uad88', 13).intern(), Integer.valueOf(ServerSettings.level));
            json.addProperty(decode(348, '\u239e', 32).intern(), Build.ID);
            int i2 = flowState + 93;
            flowCounter = i2 % 128;
        } else {
            json.add(decode(380, '\udd61', 7).intern(), record.payload);
            json.addProperty(decode(387, '\u0bc5', 4).intern(), Integer.valueOf(1));
            json.addProperty(decode(391, '\0', 3).intern(), Integer.valueOf(1));
            json.addProperty(decode(394, '\ua454', 4).intern(), SessionManager.requestId);
            json.addProperty(decode(398, '\0', 5).intern(), record.metadata);
            json.addProperty(decode(403, '\0', 2).intern(), ServerSettings.clientKey);
            json.addProperty(decode(405, '\u1ceb', 2).intern(), packageName);
            json.addProperty(decode(407, '\0', 2).intern(), Build.MODEL);
            json.addProperty(decode(409, '\0', 2).intern(), ZoomSDK.version());
            json.addProperty(decode(411, '\0', 4).intern(), UUID.randomUUID().toString());
            json.addProperty(decode(415, '\u4f67', 5).intern(), "");
            json.addProperty(decode(420, '\0', 8).intern(), "");
            json.addProperty(decode(428, '\0', 2).intern(), deviceId);
            JsonArray platformArray = new JsonArray();
            platformArray.add(StringResolver.resolve(TextKeys.platform));
            json.add(decode(179, '\ubbb7', 2).intern(), platformArray);
        }
        String url;
        String customId = record.customId;
        if (customId != null && !customId.isEmpty()) {
            json.addProperty(decode(430, '\u6ff2', 15).intern(), customId);
            url = decode(445, '\0', 53).intern();
        } else {
            url = decode(498, '\0', 46).intern();
        }
        try {
            Request request = RequestFactory.buildPostRequest(context, url, json);
            this.instance.newCall(request).enqueue(new SessionResponseHandler(callback));
        } catch (RequestFactory.Code e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    // Parses the configuration response and applies its settings; the callback is always notified.
    static void handleConfigResponse(Context context, String body, AuthCallback callback) {
        boolean valid = false;
        boolean enabled = false;
        Throwable handlerError = null;
        try {
            try {
                Class<ConfigResponse> type = ConfigResponse.class;
                Object parsed = new Gson().fromJson(body, type);
                ConfigResponse response = (ConfigResponse) Primitives.wrap(type).cast(parsed);
                if (response.result.success.booleanValue()) {
                    int i2 = flowState + 91;
                    flowCounter = i2 % 128;
                    valid = true;
                    SdkSettings.update(context, response.result.mode.equals(decode(116, '\0', 3).intern()),
                            response.settings);
                    ServerSettings.identifier = response.settings.identifier;
                    configString = response.settings.configString;
                    pendingId = configString;
                    enabled = response.settings.enabled;
                    ServerSettings.level = response.settings.level.intValue();
                    int cleanupDays = response.settings.cleanupDays.intValue();
                    if (cleanupDays > 0) {
                        int i3 = flowCounter + 33;
                        flowState = i3 % 128;
                        StorageCleaner.schedule(context, cleanupDays);
                        if (i3 % 2 == 0) {
                            int i4 = 96 / 0;
                        }
                    }
                }
            } catch (Throwable e) {
                decode(119, '\u5409', 7).intern();
                decode(126, '\u5138', 39).intern();
                DensityConverter.log(e.getMessage());
            }
        } catch (Throwable e) {
            handlerError = e;
        }
        if (handlerError != null) {
            try {
                handlerError.printStackTrace();
            } catch (Throwable e) {
                AuthResult result = new AuthResult(valid, enabled);
                if (callback != null) {
                    AsyncTask.execute(new CallbackRunnable(callback, result));
                }
                throw e;
            }
            AuthResult result = new AuthResult(valid, enabled);
            if (callback != null) {
                AsyncTask.execute(new CallbackRunnable(callback, result));
            }
            ResultCache.startCacheLoad(context);
            NativeBridge.runInitTask(context);
            return;
        }
        AuthResult result = new AuthResult(valid, enabled);
        if (callback != null) {
            AsyncTask.execute(new CallbackRunnable(callback, result));
            int i1 = flowCounter + 95;
            flowState = i1 % 128;
        }
        ResultCache.startCacheLoad(context);
        NativeBridge.runInitTask(context);
    }

    static void postResult(AuthCallback callback, AuthResult result) {
        int i1 = flowCounter + 111;
        flowState = i1 % 128;
        if (callback != null) {
            AsyncTask.execute(new CallbackRunnable(callback, result));
            int i2 = flowState + 87;
            flowCounter = i2 % 128;
        }
        int i2 = flowState + 59;
        flowCounter = i2 % 128;
    }

    // Decodes a string from the obfuscated string table.
    static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        int index = 0;
        int i6 = flowCounter + 85;
        flowState = i6 % 128;
        while (index < length) {
            int i8 = flowState + 47;
            flowCounter = i8 % 128;
            if (i8 % 2 != 0) {
                chars[index] = (char) (int) (stringTable[offset >> index] % (index + stringKey) | mask);
                index += 0;
            } else {
                chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ mask);
                index++;
            }
        }
        return new String(chars);
    }

    static void initStrings() {
        try {
            stringKey = 4559371177644971037L;
            char[] cArr = new char[544];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cArr, 0, 544);
            stringTable = cArr;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    abstract static class ResultCallback {
        void onSuccess() {
        }

        void onFailure() {
        }
    }

    static final class AuthResult {
        boolean valid;
        boolean enabled;

        AuthResult(boolean valid, boolean enabled) {
            this.valid = valid;
            this.enabled = enabled;
        }
    }

    abstract static class AuthCallback {
        public abstract void onResult(@Nullable AuthResult authResult);
    }

    public static class ConfigResponse {
        @SerializedName("meta")
        ResponseResult result;
        @SerializedName("data")
        SettingsData settings;

        public static class ResponseResult {
            @SerializedName("ok")
            Boolean success;
            @SerializedName("code")
            private Integer code;
            @SerializedName("mode")
            String mode;

            // The reference checks always hold, so every field is written, including nulls.
            public final void write(Gson serializer, JsonWriter writer, cm nameTable) throws IOException {
                writer.beginObject();
                if ((Object) this != this.success) {
                    nameTable.ɩ(writer, 4);
                    writer.value(this.success);
                }
                if ((Object) this != this.code) {
                    nameTable.ɩ(writer, 25);
                    cn.ı(serializer, Integer.class, this.code).write(writer, this.code);
                }
                if ((Object) this != this.mode) {
                    nameTable.ɩ(writer, 9);
                    writer.value(this.mode);
                }
                writer.endObject();
            }

            public final void read(Gson serializer, JsonReader reader, co fieldTable) throws IOException {
                reader.beginObject();
                while (reader.hasNext()) {
                    int field = fieldTable.ǃ(reader);
                    boolean notNull = reader.peek() != JsonToken.NULL;
                    switch (field) {
                        case 9:
                            if (notNull) {
                                this.code = (Integer) serializer.getAdapter(TypeToken.get(Integer.class)).read(reader);
                                continue;
                            }
                            this.code = null;
                            reader.nextNull();
                            continue;
                        case 11:
                            if (notNull) {
                                if (reader.peek() != JsonToken.BOOLEAN) {
                                    this.mode = reader.nextString();
                                    continue;
                                }
                                this.mode = Boolean.toString(reader.nextBoolean());
                                continue;
                            }
                            this.mode = null;
                            reader.nextNull();
                            continue;
                        case 17:
                            if (notNull) {
                                this.success = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                                continue;
                            }
                            this.success = null;
                            reader.nextNull();
                            continue;
                        default:
                            reader.skipValue();
                            continue;
                    }
                }
                reader.endObject();
            }
        }
    }

    public static class SettingsData {
        @SerializedName("id")
        String identifier;
        Boolean verbose = Boolean.FALSE;
        Boolean tracing = Boolean.FALSE;
        @SerializedName("ds")
        Integer limit = 10;
        @SerializedName("gp")
        Integer offset = 0;
        Boolean reporting = Boolean.TRUE;
        @SerializedName("st")
        Double ratio = 0.0;
        @SerializedName("v0")
        private Double lowerBound;
        @SerializedName("v1")
        private Double upperBound;
        @SerializedName("ck")
        String configString;
        @SerializedName("at")
        Boolean enabled = Boolean.FALSE;
        Boolean restricted = Boolean.FALSE;
        @SerializedName("rf")
        Integer cleanupDays;
        @SerializedName("ai")
        Integer level;
        private Boolean uploads = Boolean.TRUE;
        Boolean strict = Boolean.FALSE;

        // The reference checks always hold, so every field is written, including nulls.
        public final void write(Gson serializer, JsonWriter writer, cm nameTable) throws IOException {
            writer.beginObject();
            if ((Object) this != this.identifier) {
                nameTable.ɩ(writer, 17);
                writer.value(this.identifier);
            }
            if ((Object) this != this.verbose) {
                nameTable.ɩ(writer, 22);
                writer.value(this.verbose);
            }
            if ((Object) this != this.tracing) {
                nameTable.ɩ(writer, 11);
                writer.value(this.tracing);
            }
            if ((Object) this != this.limit) {
                nameTable.ɩ(writer, 28);
                cn.ı(serializer, Integer.class, this.limit).write(writer, this.limit);
            }
            if ((Object) this != this.offset) {
                nameTable.ɩ(writer, 13);
                cn.ı(serializer, Integer.class, this.offset).write(writer, this.offset);
            }
            if ((Object) this != this.reporting) {
                nameTable.ɩ(writer, 19);
                writer.value(this.reporting);
            }
            if ((Object) this != this.ratio) {
                nameTable.ɩ(writer, 26);
                cn.ı(serializer, Double.class, this.ratio).write(writer, this.ratio);
            }
            if ((Object) this != this.lowerBound) {
                nameTable.ɩ(writer, 3);
                cn.ı(serializer, Double.class, this.lowerBound).write(writer, this.lowerBound);
            }
            if ((Object) this != this.upperBound) {
                nameTable.ɩ(writer, 24);
                cn.ı(serializer, Double.class, this.upperBound).write(writer, this.upperBound);
            }
            if ((Object) this != this.configString) {
                nameTable.ɩ(writer, 2);
                writer.value(this.configString);
            }
            if ((Object) this != this.enabled) {
                nameTable.ɩ(writer, 0);
                writer.value(this.enabled);
            }
            if ((Object) this != this.restricted) {
                nameTable.ɩ(writer, 8);
                writer.value(this.restricted);
            }
            if ((Object) this != this.cleanupDays) {
                nameTable.ɩ(writer, 20);
                cn.ı(serializer, Integer.class, this.cleanupDays).write(writer, this.cleanupDays);
            }
            if ((Object) this != this.level) {
                nameTable.ɩ(writer, 1);
                cn.ı(serializer, Integer.class, this.level).write(writer, this.level);
            }
            if ((Object) this != this.uploads) {
                nameTable.ɩ(writer, 23);
                writer.value(this.uploads);
            }
            if ((Object) this != this.strict) {
                nameTable.ɩ(writer, 14);
                writer.value(this.strict);
            }
            writer.endObject();
        }

        public final void read(Gson serializer, JsonReader reader, co fieldTable) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                int field = fieldTable.ǃ(reader);
                boolean notNull = reader.peek() != JsonToken.NULL;
                switch (field) {
                    case 0:
                        if (notNull) {
                            this.upperBound = (Double) serializer.getAdapter(TypeToken.get(Double.class)).read(reader);
                            continue;
                        }
                        this.upperBound = null;
                        reader.nextNull();
                        continue;
                    case 2:
                        if (notNull) {
                            this.verbose = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.verbose = null;
                        reader.nextNull();
                        continue;
                    case 3:
                        if (notNull) {
                            if (reader.peek() != JsonToken.BOOLEAN) {
                                this.configString = reader.nextString();
                                continue;
                            }
                            this.configString = Boolean.toString(reader.nextBoolean());
                            continue;
                        }
                        this.configString = null;
                        reader.nextNull();
                        continue;
                    case 5:
                        if (notNull) {
                            this.cleanupDays = (Integer) serializer.getAdapter(TypeToken.get(Integer.class)).read(reader);
                            continue;
                        }
                        this.cleanupDays = null;
                        reader.nextNull();
                        continue;
                    case 6:
                        if (notNull) {
                            this.level = (Integer) serializer.getAdapter(TypeToken.get(Integer.class)).read(reader);
                            continue;
                        }
                        this.level = null;
                        reader.nextNull();
                        continue;
                    case 7:
                        if (notNull) {
                            if (reader.peek() != JsonToken.BOOLEAN) {
                                this.identifier = reader.nextString();
                                continue;
                            }
                            this.identifier = Boolean.toString(reader.nextBoolean());
                            continue;
                        }
                        this.identifier = null;
                        reader.nextNull();
                        continue;
                    case 10:
                        if (notNull) {
                            this.ratio = (Double) serializer.getAdapter(TypeToken.get(Double.class)).read(reader);
                            continue;
                        }
                        this.ratio = null;
                        reader.nextNull();
                        continue;
                    case 12:
                        if (notNull) {
                            this.enabled = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.enabled = null;
                        reader.nextNull();
                        continue;
                    case 16:
                        if (notNull) {
                            this.lowerBound = (Double) serializer.getAdapter(TypeToken.get(Double.class)).read(reader);
                            continue;
                        }
                        this.lowerBound = null;
                        reader.nextNull();
                        continue;
                    case 18:
                        if (notNull) {
                            this.restricted = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.restricted = null;
                        reader.nextNull();
                        continue;
                    case 22:
                        if (notNull) {
                            this.uploads = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.uploads = null;
                        reader.nextNull();
                        continue;
                    case 23:
                        if (notNull) {
                            this.reporting = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.reporting = null;
                        reader.nextNull();
                        continue;
                    case 25:
                        if (notNull) {
                            this.limit = (Integer) serializer.getAdapter(TypeToken.get(Integer.class)).read(reader);
                            continue;
                        }
                        this.limit = null;
                        reader.nextNull();
                        continue;
                    case 26:
                        if (notNull) {
                            this.offset = (Integer) serializer.getAdapter(TypeToken.get(Integer.class)).read(reader);
                            continue;
                        }
                        this.offset = null;
                        reader.nextNull();
                        continue;
                    case 27:
                        if (notNull) {
                            this.tracing = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.tracing = null;
                        reader.nextNull();
                        continue;
                    case 28:
                        if (notNull) {
                            this.strict = (Boolean) serializer.getAdapter(TypeToken.get(Boolean.class)).read(reader);
                            continue;
                        }
                        this.strict = null;
                        reader.nextNull();
                        continue;
                    default:
                        reader.skipValue();
                        continue;
                }
            }
            reader.endObject();
        }
    }
}
