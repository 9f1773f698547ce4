/*
 * Encrypts and decrypts byte arrays with a key held in a SecretKeySpec, and frames each ciphertext
 * as a random IV followed by the cipher output. Cipher names come from decodeString, and the
 * transformation is built once when the class loads. generateRandom supplies key bytes that can be
 * passed to the constructor. encrypt and decrypt each build a new Cipher on every call, so one
 * instance can be used for many calls.
 */
package com.jalvolia.zoom.sdk;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher extends CipherHelper {
    private static int ivBits;
    private static int ticker;
    private static int tick;
    private static int decodeShift = 193;
    private static int keyBits;
    /**
     * decrypt takes exactly this many leading bytes as the IV, so this must equal the length of
     * the IV that encrypt writes in front of the ciphertext.
     */
    private static int blockSize;
    private static String transformation;

    private SecretKeySpec key;

    static {
        ticker = 0;
        tick = 1;
        keyBits = 256;
        ivBits = 128;
        blockSize = 16;
        transformation = decodeString(20, false, "", 3, 271).intern();
        int count = ticker;
        tick = (count + 33) % 128;
        if ((count + 33) % 2 == 0) {
        }
    }

    public AesCipher(byte[] keyBytes) throws Exception {
        // SecretKeySpec rejects a null or empty array but does not check the length; a wrong
        // length only fails in cipher.init, where encrypt turns it into null and decrypt rethrows
        // it.
        this.key = new SecretKeySpec(keyBytes, decodeString(3, false, "", 2, 265).intern());
    }

    static byte[] generateRandom() throws Exception {
        int zero = 2 % 2;
        int count = tick;
        ticker = (count + 15) % 128;
        if ((count + 15) % 2 != 0) {
        }
        // Asks CipherHelper for keyBits (256) bits of key material and returns the bytes
        // unchanged.
        byte[] keyBytes = CipherHelper.generateSecretKey(keyBits);
        count = ticker;
        tick = (count + 7) % 128;
        if ((count + 7) % 2 == 0) {
        }
        return keyBytes;
    }

    // Output layout: IV followed by the ciphertext.
    public final byte[] encrypt(byte[] originalBuffer) {
        int zero = 2 % 2;
        byte[] newBuffer;
        try {
            // A fresh IV on each call makes repeated encryptions of the same plaintext differ; the
            // IV is stored in the clear so decrypt can recover it.
            byte[] iv = CipherHelper.generateSecretKey(ivBits);
            IvParameterSpec spec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, this.key, spec);
            byte[] secondaryBuffer = finalizeSafely(cipher, originalBuffer);
            // Example: a 16-byte IV and 32 bytes of cipher output give a 48-byte result, with the
            // IV at 0..15 and the ciphertext at 16..47.
            newBuffer = new byte[secondaryBuffer.length + iv.length];
            System.arraycopy(iv, 0, newBuffer, 0, iv.length);
            System.arraycopy(secondaryBuffer, 0, newBuffer, iv.length, secondaryBuffer.length);
        } catch (Exception e) {
            // Any failure yields null rather than an exception, so callers must check the result.
            return null;
        }
        int count = tick;
        ticker = (count + 27) % 128;
        if ((count + 27) % 2 != 0) {
        }
        return newBuffer;
    }

    public final byte[] decrypt(byte[] buffer) throws Exception {
        int zero = 2 % 2;
        byte[] finalizedData;
        try {
            // If the buffer is shorter than blockSize, this copy pads with zeros but the next
            // copyOfRange throws, because its start lies past the end; a buffer of exactly 16
            // bytes gives an empty payload.
            byte[] iv = Arrays.copyOfRange(buffer, 0, blockSize);
            byte[] payloadBytes = Arrays.copyOfRange(buffer, blockSize, buffer.length);
            IvParameterSpec spec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, this.key, spec);
            finalizedData = finalizeOrNull(cipher, payloadBytes);
        } catch (Exception e) {
            // Unlike in encrypt, failures reach the caller.
            throw e;
        }
        int count = ticker;
        tick = (count + 5) % 128;
        switch ((count + 5) % 2 == 0 ? 0 : 1) {
            default: {
                break;
            }
            case 1: {
                return finalizedData;
            }
        }
        ((AesCipher) null).hashCode();
        return finalizedData;
    }

    // Decodes an obfuscated string constant: shifts each char, then optionally rotates and reverses.
    private static String decodeString(int length, boolean reverse, String encoded, int rotation, int offset) {
        int zero = 2 % 2;
        int count = tick;
        ticker = (count + 33) % 128;
        if ((count + 33) % 2 != 0) {
            ((AesCipher) null).hashCode();
        }
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = new char[length];
        int index = 0;
        while (index < length) {
            // Each output char is the source char plus offset minus decodeShift (193), so source
            // must hold at least length chars.
            decoded[index] = (char) (offset + source[index]);
            decoded[index] = (char) (decoded[index] - decodeShift);
            index++;
        }
        if (rotation > 0) {
            count = ticker;
            tick = (count + 9) % 128;
            if ((count + 9) % 2 == 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 1, copy, 1, length);
                System.arraycopy(copy, 1, decoded, length << rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 1, length << rotation);
            } else {
                // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
                // "cdeab".
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }
            int rotationZero = 2 % 2;
        }
        if (reverse) {
            // Reversal runs after rotation, so the example above turns "cdeab" into "baedc".
            char[] reversed = new char[length];
            int position = 0;
            while (position < length) {
                reversed[position] = decoded[length - position - 1];
                position++;
                count = tick;
                ticker = (count + 3) % 128;
                switch ((count + 3) % 2 == 0 ? ' ' : '4') {
                    default: {
                        int loopZero = 2 % 2;
                        continue;
                    }
                    case '4': {
                        int ten = 2 * 5;
                    }
                }
            }
            decoded = reversed;
        }
        return new String(decoded);
    }
}
