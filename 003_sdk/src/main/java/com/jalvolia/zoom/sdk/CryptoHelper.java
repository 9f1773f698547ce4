/*
 * Static SHA-256 and HMAC-SHA256 helpers that encode text as UTF-8, join byte chunks into one
 * buffer before hashing, and can render results as uppercase hex. The string entry points wrap
 * their input as a single chunk and pass it through the chunk-based digest or MAC, so every path
 * shares the same concatenation step. Each non-private method declares Exception, so algorithm
 * lookup or encoding failures go to the caller.
 */
package com.jalvolia.zoom.sdk;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class CryptoHelper {
    static String sha256Hex(String input) throws Exception {
        return toHex(sha256OfChunks(new byte[][]{input.getBytes("UTF-8")}));
    }

    static byte[] sha256OfString(String input) throws Exception {
        return sha256OfChunks(new byte[][]{input.getBytes("UTF-8")});
    }

    static byte[] sha256OfChunks(byte[]... chunks) throws Exception {
        byte[] message = concatBytes(chunks);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(message);
    }

    static String hmacSha256Hex(byte[] key, String message) throws Exception {
        return toHex(hmacSha256Chunks(key, new byte[][]{message.getBytes("UTF-8")}));
    }

    static byte[] hmacSha256(byte[] key, String message) throws Exception {
        return hmacSha256Chunks(key, new byte[][]{message.getBytes("UTF-8")});
    }

    /**
     * A new Mac is created and keyed on each call, so calls share no instance state.
     */
    private static byte[] hmacSha256Chunks(byte[] key, byte[]... chunks) throws Exception {
        SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secret);
        return mac.doFinal(concatBytes(chunks));
    }

    /**
     * Lengths are summed first so a single array is allocated; a null chunk throws
     * NullPointerException.
     */
    private static byte[] concatBytes(byte[]... chunks) {
        int total = 0;
        for (byte[] b : chunks) {
            total += b.length;
        }
        byte[] result = new byte[total];
        int offset = 0;
        for (byte[] b : chunks) {
            System.arraycopy(b, 0, result, offset, b.length);
            offset += b.length;
        }
        return result;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    static String toHex(byte[] data) {
        // Each byte becomes two characters, so a 3-byte input yields a 6-character string.
        char[] out = new char[data.length << 1];
        for (int i = 0; i < data.length; i++) {
            // Masking removes sign extension: byte -1 becomes 255, which renders as "FF".
            int v = data[i] & 0xFF;
            out[i << 1] = HEX_DIGITS[v >>> 4];
            out[(i << 1) + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(out);
    }
}
