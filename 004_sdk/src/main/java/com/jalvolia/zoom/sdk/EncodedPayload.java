/*
 * Holds a byte payload and converts it between two encodings: a binary form with a two-byte header
 * in front, and Base64 text.
 */
package com.jalvolia.zoom.sdk;

import android.util.Base64;

import java.util.Arrays;

final class EncodedPayload {
    private static final byte[] MAGIC_HEADER = new byte[]{(byte) -1, (byte) 0};
    private byte[] payload = null;

    private EncodedPayload(byte[] encodedFileBytes) {
        this.payload = encodedFileBytes;
    }

    // Raw payloads start with the header; anything else is treated as Base64 text.
    static EncodedPayload parse(byte[] bytes) throws Exception {
        // Only the first header byte is checked, and the second is dropped unread; UTF-8 Base64
        // text never starts with byte 0xFF. An empty array throws here.
        if (bytes[0] == MAGIC_HEADER[0]) {
            byte[] payload = Arrays.copyOfRange(bytes, 2, bytes.length);
            return new EncodedPayload(payload);
        }
        // Flags 0 is Base64.DEFAULT.
        byte[] decoded = Base64.decode(new String(bytes, "UTF-8"), 0);
        return new EncodedPayload(decoded);
    }

    final void setPayload(byte[] payloadBytes) {
        this.payload = payloadBytes;
    }

    /**
     * Leaves payload null, so setPayload must be called before toBytes.
     */
    EncodedPayload() {
    }

    final byte[] getPayload() {
        return this.payload;
    }

    final byte[] toBytes() throws Exception {
        // Example: a 3-byte payload becomes 5 bytes, -1, 0 and then the payload, and parse gives
        // back the same 3 bytes.
        byte[] result = new byte[(this.payload.length + 2)];
        System.arraycopy(MAGIC_HEADER, 0, result, 0, 2);
        System.arraycopy(this.payload, 0, result, 2, this.payload.length);
        return result;
    }
}
