/*
 * Holds one session's JSON, tags, enrollment and diagnostic IDs and error message. It converts
 * them to and from bytes with Gson, with HTML escaping off, through a charset whose name
 * decryptString yields. SessionCache writes these bytes encrypted and reads them back with
 * fromBytes.
 */
package com.jalvolia.zoom.sdk;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.util.ArrayList;

/**
 * Data transfer wrapper for a single session.
 */
class SessionResponse implements ZoomEncryptStrings {

    @SerializedName("json") final String json;

    @SerializedName("tags") final ArrayList<String> tags;

    @SerializedName("enrollmentSessionId") final String enrollmentSessionId;

    @SerializedName("errorMessage") final String errorMessage;

    @SerializedName("diagnosticSessionId") final String diagnosticSessionId;

    @SerializedName("diagnosticId") final String diagnosticId;

    SessionResponse(String json, ArrayList<String> tags, String enrollmentSessionId, String errorMessage, String diagnosticSessionId, String diagnosticId) {
        this.json = json;
        this.tags = tags;
        this.enrollmentSessionId = enrollmentSessionId;
        this.errorMessage = errorMessage;
        this.diagnosticSessionId = diagnosticSessionId;
        this.diagnosticId = diagnosticId;
    }

    final byte[] toBytes() throws Exception {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this, getClass()).getBytes(decryptString("").intern());
    }

    static SessionResponse fromBytes(byte[] data) throws Exception {
        return (SessionResponse) Primitives.wrap(SessionResponse.class).cast(new GsonBuilder().disableHtmlEscaping().create().fromJson(new String(data, 0, data.length, decryptString("").intern()), SessionResponse.class));
    }

    private static long secretKey = 8997162028716038945L;

    /**
     * The first character is the key. Each later character at index i is XORed with i times that
     * key and with secretKey, keeping the low 16 bits as a char, so the output is one character
     * shorter than the input.
     */
    private static String decryptString(String input) {
        char[] innerInput = ((input == null) ? null : input.toCharArray());
        char key = innerInput[0];
        char[] result = new char[(innerInput.length - 1)];
        for (int i = 1; i < innerInput.length; i++) {
            result[i - 1] = (char) ((innerInput[i] ^ (i * key)) ^ secretKey);
        }
        return new String(result);
    }
}
