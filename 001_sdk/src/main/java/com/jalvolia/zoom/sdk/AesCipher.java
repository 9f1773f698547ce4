/*
 * Encrypts and decrypts byte arrays with one SecretKeySpec key through a JCE Cipher whose
 * transformation string is built at class load by decode. encrypt draws a fresh random IV on each
 * call and puts it in front of the ciphertext. decrypt splits that same layout apart again, so the
 * two methods must agree on the 16-byte IV length.
 */
package com.jalvolia.zoom.sdk;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher extends CipherBase {

    private SecretKeySpec secretKey;

    public AesCipher(byte[] key) throws Exception {
        this.secretKey = new SecretKeySpec(key, decode("", 3, 150, false, 3).intern());
    }

    static byte[] generateKey() throws Exception {
        return generateRandomBytes(keySizeBits);
    }

    // secure message formatting for this implementation:
    // [16 bytes iv] [ciphertext]
    public final byte[] encrypt(byte[] plaintext) {
        try {
            // Generate a random IV
            byte[] iv = generateRandomBytes(ivLengthBits);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

            byte[] encryption = applyEncryption(cipher, plaintext);

            // IV followed by the encrypted bytes
            byte[] message = new byte[iv.length + encryption.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(encryption, 0, message, iv.length, encryption.length);
            return message;
        } catch (Exception e) {
            // Any failure during cipher setup or encryption gives null, not an exception, so
            // callers must check for null; decrypt rethrows instead.
            return null;
        }
    }

    public final byte[] decrypt(byte[] encrypted) throws Exception {
        try {

            // The first ivLength (16) bytes are the IV and the rest is ciphertext, so a 48-byte
            // message gives a 16-byte IV and 32 bytes of ciphertext; input shorter than 16 bytes
            // makes the second copyOfRange throw.
            byte[] iv = Arrays.copyOfRange(encrypted, 0, ivLength);
            byte[] ciphertext = Arrays.copyOfRange(encrypted, ivLength, encrypted.length);

            // Prepare the cipher with the given IV value
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            // Decrypt ciphertext and return results
            return applyDecryption(cipher, ciphertext);
        } catch (Exception e) {
            throw e;
        }
    }

    // decodes an obfuscated string: shifts each char, rotates the result and optionally reverses it
    private static String decode(String encoded, int length, int shift, boolean reverse, int rotation) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        // Each output char is shift plus the source char minus charOffset; the array is then
        // rotated left by rotation (length 4 and rotation 1 turn abcd into bcda) and reversed if
        // asked.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (shift + source[i]);
            result[i] -= charOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = result[length - i - 1];
            }
            result = reversed;
        }
        return new String(result);
    }

    /**
     * Static fields are initialized in textual order, so charOffset and ivLengthBits must stay
     * above the decode call and the ivLength line that read them.
     */
    private static int charOffset = 78;
    private static int keySizeBits = 256;
    private static int ivLengthBits = 128;
    private static int ivLength = ivLengthBits / 8;
    private final static String transformation = decode("", 20, 156, false, 1).intern();
}
