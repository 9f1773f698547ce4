/*
 * Builds OkHttp requests for the SDK's API. buildPostRequest turns an object into JSON with Gson
 * and posts it through createBuilder. createBuilder parses the URL and adds fixed headers, a value
 * saved in shared preferences and, when signed, a SHA-256 hash tied to ZoomApiManager.pendingId.
 * requestBuilder and postRequest do the same job without a Context, taking the user agent and
 * session check from AppInfo. Header strings come from decryptString, which reads the static state
 * set by initKeys, so the static block runs initKeys before building any string.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

final class RequestFactory implements ZoomEncryptStrings {
    /**
     * Set in the static block after initKeys. MediaType.parse gives null for a string it can't
     * parse, and buildPostRequest then skips the charset handling.
     */
    private static final MediaType mediaType;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static char[] keyChars;
    private static long xorKey;

    static {
        // Must come first, because decryptString reads keyChars and xorKey.
        initKeys();
        mediaType = MediaType.parse(String.valueOf(decryptString(31, 188, (char) 0)));
    }

    static Request buildPostRequest(Context context, String path,
                                    Object obj) throws Code {
        String json = obj == null ? new GsonBuilder().disableHtmlEscaping().create().toJson(JsonNull.INSTANCE) : new GsonBuilder().disableHtmlEscaping().create().toJson(obj, obj.getClass());
        MediaType contentType = mediaType;
        Charset charset = Util.UTF_8;
        if (contentType != null) {
            // Gives the charset the content type declares, or null if it declares none.
            charset = contentType.charset((Charset) null);
            if (charset == null) {
                // No charset declared: encode as UTF-8 and say so in the content type
                charset = Util.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        // Uses the signed form of createBuilder, so Code is thrown when there is no pendingId.
        return createBuilder(context, path).post(RequestBody.create(contentType, json.getBytes(charset))).build();
    }

    static Request.Builder createBuilder(Context context, String url) throws Code {
        return createBuilder(context, url, Boolean.TRUE);
    }

    /**
     * signed is unboxed in the check below, so a null Boolean throws NullPointerException there.
     */
    static Request.Builder createBuilder(Context context, String url, Boolean signed) throws Code {
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        // Rewrite matching scheme prefixes to http: / https:
        if (url.regionMatches(true, 0, "", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for a malformed URL or a scheme other than http or https.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }

        Request.Builder builder = new Request.Builder().url(httpUrl).header(decryptString(11, 0, (char) 0), DeviceMetrics.userStringVersion).header(decryptString(10, 11, (char) 22479), ZoomApiManager.buildClientInfo(DeviceMetrics.userStringVersion)).header(decryptString(15, 21, (char) 0), decryptString(32, 36, (char) 42652));
        // Mode 0 is Context.MODE_PRIVATE. A missing key reads as "", and then the header is left
        // out.
        String sharedPreferencesValue = context.getSharedPreferences(decryptString(17, 68, (char) 65330), 0)
                .getString(decryptString(30, 85, (char) 12443), "");
        if (!sharedPreferencesValue.equals("")) {
            builder.header(decryptString(12, 115, (char) 16381), sharedPreferencesValue);
        }
        if (signed) {
            if (ZoomApiManager.pendingId != null) {
                try {
                    // The hash covers a constant string followed by pendingId. It is lowercased so
                    // the header uses lowercase hex whatever case sha256Hex returns. Any failure
                    // here becomes Code, and the original exception is dropped.
                    builder.header(decryptString(13, 149, (char) 60221), CryptoHelper.sha256Hex(decryptString(32, 36, (char) 42652) + ZoomApiManager.pendingId).toLowerCase());
                } catch (Exception unused) {
                    throw new Code(decryptString(26, 162, (char) 60208));
                }
            } else {
                // Without a pendingId, no signed request can be built.
                throw new Code(decryptString(22, 127, (char) 10626));
            }
        }
        return builder;
    }

    // The facade's own requests (AppInfo's config and session report, EventCache's events): no
    // Context; every request carries the user agent made from the app token, and a signed request
    // also needs the session key the server handed out with the config.
    static Request.Builder requestBuilder(String url) throws Code {
        return requestBuilder(url, Boolean.TRUE);
    }

    static Request.Builder requestBuilder(String url, Boolean signed) throws Code {
        Request.Builder builder = new Request.Builder().url(url)
                .header("User-Agent", AppInfo.buildUserAgent(AppInfo.licenseKey));
        // The builder already has its header, but it is thrown away when the session key is
        // missing.
        if (signed.booleanValue() && AppInfo.sessionKey == null) {
            throw new Code("No session key from the server yet");
        }
        return builder;
    }

    // Posts the body as JSON (a null body is sent as JSON null).
    static Request postRequest(String url, Object body) throws Code {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Here the JSON goes in as a String with a UTF-8 media type, so OkHttp encodes it as
        // UTF-8.
        String json = body == null ? gson.toJson(JsonNull.INSTANCE) : gson.toJson(body, body.getClass());
        return requestBuilder(url).post(RequestBody.create(JSON, json)).build();
    }

    // Decodes an XOR-obfuscated string from the key table.
    private static String decryptString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each char is table[offset+index] XOR index*xorKey XOR key, cut to 16 bits by the
            // char cast. At index 0 the product is 0, so the result is just table[offset] ^ key.
            chars[index] = (char) ((int) ((((long) index) * xorKey) ^ ((long) keyChars[offset + index]) ^ ((long) key)));
        }
        return new String(chars);
    }

    static void initKeys() {
        xorKey = -1980875763678364875L;
        keyChars = new char[]{};
    }

    /**
     * A checked exception that carries only a message. The request builders use it to report that
     * a request can't be signed.
     */
    static final class Code extends Exception {
        Code(String message) {
            super(message);
        }
    }
}
