/*
 * Shared base for this package's cipher classes. It wraps Cipher.doFinal so that any failure
 * returns null instead of throwing, generates symmetric keys, and rebuilds algorithm names from a
 * private character table. Subclasses such as KeyStoreCipher set up and initialise their own
 * Cipher and then call a finalize wrapper, so callers must check results for null rather than
 * catch exceptions.
 */
package com.jalvolia.zoom.sdk;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

abstract class CipherHelper implements ZoomEncryptStrings {

    private static char[] encodedStrings;
    private static long stringKey;

    static {
        stringKey = 6936592238686846751L;
        encodedStrings = new char[]{};
    }

    protected CipherHelper() {}

    /**
     * Runs the cipher's final step over the whole input in one call. Any exception, such as bad
     * padding, wrong key state or illegal block size, becomes a null result.
     */
    protected static byte[] finalizeSafely ( Cipher cipher, byte[] input ) {

        try {
            return cipher.doFinal ( input );
        } catch ( Exception e ) {
            return null;
        }

    }

    /**
     * Despite the throws clause, failures inside doFinal are caught here and returned as null, so
     * in practice it behaves like finalizeSafely.
     */
    protected static byte[] finalizeOrNull ( Cipher cipher, byte[] input ) throws Exception {

        byte[] output;

        try {
            output = cipher.doFinal ( input );
        } catch ( Exception e ) {
            return null;
        }

        return output;

    }

    /**
     * Builds a KeyGenerator for the decoded algorithm name, seeds it with a fresh SecureRandom and
     * returns the raw encoded key. The length is in bits, so 256 yields a 32-byte array. An
     * unknown algorithm is rethrown as a plain Exception that keeps only the message.
     */
    protected static byte[] generateSecretKey ( final int desiredKeyLength ) throws Exception {

        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator;

        try {

            keyGenerator = KeyGenerator.getInstance( decodeString ( 3, 0, '\u6a12' ).intern() );
            keyGenerator.init ( desiredKeyLength, secureRandom );
        }
        catch (NoSuchAlgorithmException e) {

            throw new Exception(e.getMessage());
        }
    return keyGenerator.generateKey().getEncoded();
    }

    // Decodes a string from the encoded character table
    private static String decodeString ( int length, int offset, char key ) {

        char[] chars = new char[length];

        for ( int i = 0; i < length; i++ ) {
            // The long product i * stringKey is XORed with the table char and key, and the cast
            // keeps only the low 16 bits. At i = 0 the product is zero, so the first char depends
            // only on the table and key.
            chars[i] = (char) ( encodedStrings[offset + i] ^ i * stringKey ^ key );
        }

        return new String ( chars );
    }

}
