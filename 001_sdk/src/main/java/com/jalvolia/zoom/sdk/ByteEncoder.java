/*
 * Computes SHA-256 digests and HMAC-SHA256 codes over UTF-8 strings or over several byte arrays
 * joined end to end, and returns either raw bytes or uppercase hex. Each path first flattens its
 * input through concat, then hashes it with a MessageDigest or Mac created fresh for that call, so
 * calls share no state. The hex variants pass the raw result through toHex.
 */
package com.jalvolia.zoom.sdk;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
final class ByteEncoder {

    /** @return hex-encoded SHA-256(s) */
    static String sha256Hex(final String s) throws Exception {
        // With a single group, concat returns a copy of the UTF-8 bytes of the same length.
        final byte[] input = concat(s.getBytes("UTF-8"));
        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        return toHex(md.digest(input));
    }

    /** @return raw SHA-256 */
    static byte[] sha256(final String s) throws Exception {
        final byte[] input = concat(s.getBytes("UTF-8"));
        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        return md.digest(input);
    }

    /** @return raw SHA-256 of the concatenated groups */
    static byte[] sha256Concat(final byte[]... groups) throws Exception {
        // With no groups the input is empty, so the result is the digest of zero bytes.
        final byte[] input = concat(groups);
        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        return md.digest(input);
    }

    /** @return hex-encoded HMAC-SHA256 */
    static String hmacSha256Hex(final byte[] hmacKey, final String s) throws Exception {
        final byte[] input = concat(s.getBytes("UTF-8"));
        return toHex(hmacSha256Of(hmacKey, input));
    }

    /** @return raw HMAC-SHA256 */
    static byte[] hmacSha256(final byte[] hmacKey, final String s) throws Exception {
        final byte[] input = concat(s.getBytes("UTF-8"));
        return hmacSha256Of(hmacKey, input);
    }

    private static byte[] hmacSha256Of(final byte[] hmacKey, final byte[]... groups) throws Exception {
        final SecretKeySpec sks = new SecretKeySpec(hmacKey, "HmacSHA256");
        final Mac                        mac = Mac.getInstance("HmacSHA256");
        // The Mac must be initialised with the key before doFinal, or doFinal throws
        // IllegalStateException.
        mac.init(sks);
        return mac.doFinal(concat(groups));
    }

    private static byte[] concat(final byte[]... groups) {
        // The first pass sizes the output exactly, so the second pass can copy each group at a
        // running offset.
        int total = 0;
        for (final byte[] g : groups) {
            total += g.length;
        }
        final byte[] out = new byte[total];
        int                           pos = 0;
        for (final byte[] g : groups) {
            System.arraycopy(g, 0, out, pos, g.length);
            pos += g.length;
        }
        return out;
    }

    // for hex-encoded strings
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    static String toHex(final byte[] b) {
        char[] cb;
        int    x;
        cb = new char[b.length << 1];
        for (x = 0; x < b.length; x++) {
            // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255, whose high and
            // low nibbles both map to F.
            final int i = b[x] & 0xFF;
            cb[x << 1] = HEX_DIGITS[i >>> 4];
            cb[(x << 1) + 1] = HEX_DIGITS[i & 0x0F];
        }
        return new String(cb);
    }
}
