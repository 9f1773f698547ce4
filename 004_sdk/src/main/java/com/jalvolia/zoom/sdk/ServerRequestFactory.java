package com.jalvolia.zoom.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the requests that AppInfo (config, session report) and EventCache (events) send to the
 * SDK's server. Every request carries the user agent made from the app token; a signed request
 * also needs the session key the server handed out with the config.
 */
final class ServerRequestFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ServerRequestFactory() {
    }

    static Request.Builder requestBuilder(String url) throws RequestException {
        return requestBuilder(url, Boolean.TRUE);
    }

    static Request.Builder requestBuilder(String url, Boolean signed) throws RequestException {
        Request.Builder builder = new Request.Builder().url(url)
                .header("User-Agent", AppInfo.buildUserAgent(AppInfo.licenseKey));
        if (signed.booleanValue() && AppInfo.sessionKey == null) {
            throw new RequestException("No session key from the server yet");
        }
        return builder;
    }

    // Posts the body as JSON (a null body is sent as JSON null).
    static Request postRequest(String url, Object body) throws RequestException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = body == null ? gson.toJson(JsonNull.INSTANCE) : gson.toJson(body, body.getClass());
        return requestBuilder(url).post(RequestBody.create(JSON, json)).build();
    }

    static final class RequestException extends Exception {
        RequestException(String message) {
            super(message);
        }
    }
}
