package com.jalvolia.zoom.sdk;

import java.util.ArrayList;

/**
 * Data transfer wrapper for a single session.
 */
class SessionResponse implements ZoomEncryptStrings {

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "json") final String json;

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "tags") final ArrayList<String> tags;

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "enrollmentSessionId") final String enrollmentSessionId;

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "errorMessage") final String errorMessage;

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "diagnosticSessionId") final String diagnosticSessionId;

    @com.jalvolia.zoom.sdk.libs.t(ॱ = "diagnosticId") final String diagnosticId;

    SessionResponse(String json, ArrayList<String> tags, String enrollmentSessionId, String errorMessage, String diagnosticSessionId, String diagnosticId) {
        this.json = json;
        this.tags = tags;
        this.enrollmentSessionId = enrollmentSessionId;
        this.errorMessage = errorMessage;
        this.diagnosticSessionId = diagnosticSessionId;
        this.diagnosticId = diagnosticId;
    }

    final byte[] toBytes() throws Exception {
        return new com.jalvolia.zoom.sdk.libs.D().ˋ().ˎ().ˎ(this, getClass()).getBytes(decryptString("").intern());
    }

    static SessionResponse fromBytes(byte[] data) throws Exception {
        return (SessionResponse) com.jalvolia.zoom.sdk.libs.aa.ˎ(SessionResponse.class).cast(new com.jalvolia.zoom.sdk.libs.D().ˋ().ˎ().ॱ(new String(data, 0, data.length, decryptString("").intern()), SessionResponse.class));
    }

    private static long secretKey = 8997162028716038945L;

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
