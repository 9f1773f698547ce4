/*
 * Holds one diagnostic report (JSON text, tags, session and diagnostic identifiers and an error
 * message) and converts it to and from bytes with Gson. toBytes serializes the instance with HTML
 * escaping turned off and encodes the text with a charset whose name comes from decodeString;
 * fromBytes reverses this with the same charset call and the same Gson configuration. decodeString
 * rebuilds a constant by shifting each character, subtracting decodeKey, rotating left and
 * optionally reversing. The static counters branchState and branchSeed are shared by all methods
 * and rewritten on every call without synchronization.
 */
package com.jalvolia.zoom.sdk;

import java.util.ArrayList;

/**
 * Diagnostic report that is serialized to and from JSON.
 */
class DiagnosticPayload implements ZoomEncryptStrings {
    /**
     * A String field, so Gson writes this as a quoted, escaped string value inside the outer
     * document, not as a nested JSON object.
     */
    @com.google.gson.annotations.SerializedName("json")
    final String json;

    /**
     * The constructor stores the caller's list reference itself, so later changes to that list by
     * the caller appear in the next serialization.
     */
    @com.google.gson.annotations.SerializedName("tags")
    final ArrayList<String> tags;

    @com.google.gson.annotations.SerializedName("enrollmentSessionId")
    final String enrollmentSessionId;

    @com.google.gson.annotations.SerializedName("errorMessage")
    final String errorMessage;

    @com.google.gson.annotations.SerializedName("diagnosticSessionId")
    final String diagnosticSessionId;

    @com.google.gson.annotations.SerializedName("diagnosticId")
    final String diagnosticId;

    /**
     * Assigned once in the static initializer and subtracted from every character in decodeString.
     */
    private static int decodeKey;
    /**
     * branchState and branchSeed start at 0 and 1 and only ever receive a positive sum taken
     * modulo 128, so both stay in 0..127; each update reads one counter and writes the other.
     */
    private static int branchState = 0;
    private static int branchSeed = 1;

    /**
     * Stores the arguments unchecked, so any of them may be null; Gson's default configuration
     * here does not call serializeNulls, so null fields are left out of the JSON.
     */
    DiagnosticPayload(String json, ArrayList<String> tags, String enrollmentSessionId, String errorMessage, String diagnosticSessionId, String diagnosticId) {
        this.json = json;
        this.tags = tags;
        this.enrollmentSessionId = enrollmentSessionId;
        this.errorMessage = errorMessage;
        this.diagnosticSessionId = diagnosticSessionId;
        this.diagnosticId = diagnosticId;
    }

    final byte[] toBytes() throws Exception {
        int unused = 2 % 2;
        com.google.gson.Gson mapper = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
        DiagnosticPayload source = this;
        String serialized;
        switch (source == null ? 1 : 0) {
            case 1:
                {
                    int next = branchState + 99;
                    branchSeed = next % 128;
                    if (next % 2 == 0) {
                        serialized = mapper.toJson(com.google.gson.JsonNull.INSTANCE);
                        try {
                            int length = ((Object[]) null).length;
                            break;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    serialized = mapper.toJson(com.google.gson.JsonNull.INSTANCE);
                    break;
                }
            default:
                {
                    // Passing the runtime class rather than DiagnosticPayload.class makes Gson
                    // include fields declared by a subclass.
                    serialized = mapper.toJson(source, source.getClass());
                    int next = branchSeed + 35;
                    branchState = next % 128;
                    switch (next % 2 != 0 ? 1 : 0) {
                        case 0:
                            {
                                int filler = 2 % 2;
                                break;
                            }
                        default:
                            {
                                int filler = 2 >> 2;
                                break;
                            }
                    }
                    break;
                }
        }
        // fromBytes decodes with the identical decodeString call, so the two charset arguments
        // must be changed together or a round trip will not reproduce the text.
        return serialized.getBytes(decodeString(164, 5, 3, "", true).intern());
    }

    /**
     * Decodes the whole array into text and lets Gson build the object; a null array fails at
     * bytes.length, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    static DiagnosticPayload fromBytes(byte[] bytes) throws Exception {
        int unused = 2 % 2;
        Class<DiagnosticPayload> type = DiagnosticPayload.class;
        Object parsed = new com.google.gson.GsonBuilder().disableHtmlEscaping().create()
                .fromJson(new String(bytes, 0, bytes.length, decodeString(164, 5, 3, "", true).intern()), type);
        // Primitives.wrap returns a non-primitive class unchanged, so this is a plain checked cast
        // to DiagnosticPayload.
        DiagnosticPayload diagnosticPayload = (DiagnosticPayload) com.google.gson.internal.Primitives.wrap(type).cast(parsed);
        int next = branchState + 109;
        branchSeed = next % 128;
        if (next % 2 == 0) {
        }
        return diagnosticPayload;
    }

    // Shifts, rotates and optionally reverses the characters of an encoded constant.
    private static String decodeString(int shift, int length, int rotation, String encoded, boolean reverse) {
        char[] chars = null;
        int unused = 2 % 2;
        if (encoded != null) {
            chars = encoded.toCharArray();
            int next = branchSeed + 73;
            branchState = next % 128;
            if (next % 2 != 0) {
            }
            int filler = 2 % 2;
        }
        // Each output character is shift + input - decodeKey, truncated to 16 bits by the char
        // cast, so a shift equal to decodeKey leaves characters unchanged; encoded must hold at
        // least length characters, and a null encoded with a positive length fails on chars[i].
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (shift + chars[i]);
            decoded[i] -= decodeKey;
        }
        switch (rotation > 0 ? 0 : 1) {
            case 0:
                {
                    int next = branchSeed + 71;
                    branchState = next % 128;
                    if (next % 2 != 0) {
                    }
                    // Rotates left by rotation; for "abcde" with rotation 3 the first copy writes
                    // "abc" to positions 2..4 and the second writes "de" to positions 0..1, giving
                    // "deabc". A rotation larger than length makes arraycopy throw.
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                    System.arraycopy(copy, rotation, decoded, 0, length - rotation);
                    int after = branchSeed + 107;
                    branchState = after % 128;
                    switch (after % 2 != 0 ? 91 : 65) {
                        case 91:
                            {
                                int filler = 2 >>> 5;
                                break;
                            }
                        default:
                            {
                                int filler = 2 % 2;
                                break;
                            }
                    }
                    break;
                }
            default:
                break;
        }
        if (reverse) {
            int next = branchState + 63;
            branchSeed = next % 128;
            char[] reversed;
            int i;
            if (next % 2 == 0) {
                reversed = new char[length];
                i = 1;
            } else {
                reversed = new char[length];
                i = 0;
            }
            // Fills the new array from the far end of decoded, so "deabc" becomes "cbaed".
            while (i < length) {
                reversed[i] = decoded[length - i - 1];
                i++;
                int step = branchSeed + 113;
                branchState = step % 128;
                if (step % 2 != 0) {
                }
                int filler = 2 % 2;
            }
            decoded = reversed;
        }
        return new String(decoded);
    }

    static {
        decodeKey = 96;
    }
}
