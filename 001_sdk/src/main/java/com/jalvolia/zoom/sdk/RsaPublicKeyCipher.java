/*
 * Builds a public key from a Base64 X.509 string and encrypts byte arrays with it. The key is
 * parsed once in the constructor and reused by every encrypt call, and finalizeSafely from
 * CipherHelper produces the output. The algorithm and transformation names are not written as
 * literals; decodeString builds them at run time from its encoded arguments.
 */
package com.jalvolia.zoom.sdk;

import android.util.Base64;

import com.jalvolia.zoom.sdk.libs.CharScrambler;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

final class RsaPublicKeyCipher extends CipherHelper {
    private RSAPublicKey publicKey;
    private static long decodeLongMask = -4579254675994200186L;
    private static int decodeIntMask = 0;
    private static char decodeCharMask = '\0';

    /**
     * Throws if the text is not valid Base64, is not an X.509 key spec, or yields a key that
     * cannot be cast to RSAPublicKey, so no instance is ever left without a key.
     */
    RsaPublicKeyCipher(String key) throws Exception {
        byte[] publicBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(decodeString("\ub786\u5551\u3822\uc073", "\u6e2f\u360c\u2067",
                "\ud970\u251d\u0181\u5e1d", -2128273959, '\u1d01'));
        this.publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Returns null on any failure, including errors from finalizeSafely. The trace is printed and
     * nothing is thrown.
     */
    public final byte[] encrypt(byte[] plainText) {
        try {
            Cipher cipher = Cipher.getInstance(decodeString("\ub786\u5551\u3822\uc073",
                    "\u4af2\ub62b\u5c49\uc54f\u4f16\u45fa\u7eab\u6f90\u5629\ubed0\u9e07\u8642\u9f61\uea1f\u5a37\u988d\uc1b3\uaf92\u353a\ua21b",
                    "\uae71\ucc30\ub72e\ufb3b", 0, '\0'),
                    decodeString("\ub786\u5551\u3822\uc073", "\uaf08\u7d99", "\u2cdb\uefa8\u15aa\u4329", 0, '\u2915'));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return finalizeSafely(cipher, plainText);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String key, String data, String seed, int increment, char mask) {
        char[] seedChars = seed.toCharArray();
        char[] dataChars = data.toCharArray();
        char[] keyChars = key.toCharArray();
        // state and schedule are the working arrays for this call; before the loop, mask changes
        // the first state char and increment is added to the third schedule char, so seed needs at
        // least one char and key at least three.
        char[] state = (char[]) seedChars.clone();
        char[] schedule = (char[]) keyChars.clone();
        state[0] ^= mask;
        schedule[2] += (char) increment;
        char[] result = new char[dataChars.length];
        for (int i = 0; i < dataChars.length; i++) {
            // CharScrambler.scramble runs once per index before the lookup. state must hold at
            // least four chars for the (i + 3) % 4 index: i = 0 reads state[3] and i = 1 reads
            // state[0].
            CharScrambler.scramble(state, schedule, i);
            result[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ decodeLongMask ^ decodeIntMask ^ decodeCharMask);
        }
        return new String(result);
    }
}
