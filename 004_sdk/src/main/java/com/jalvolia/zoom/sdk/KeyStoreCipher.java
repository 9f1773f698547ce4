/*
 * Wraps an asymmetric key pair kept in an Android key store. The static createKeyPair generates
 * and stores a pair under an alias if none exists; the constructor later loads that alias's
 * private key and its certificate's public key. encrypt uses the public key and decrypt the
 * private key. Each builds a new Cipher per call and hands it to the CipherHelper finalize
 * wrappers, so both report every failure as null. createKeyPair must have run for the alias before
 * construction, or the constructor throws.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

final class KeyStoreCipher extends CipherHelper {
    // region members
    private PrivateKey privateKey;
    private PublicKey publicKey;
    /**
     * Character table read only by decodeKeyStoreString to build the store type, key algorithm,
     * certificate subject and cipher transformation strings.
     */
    private static char[] encodedKeyStoreStrings;
    private static long keyStoreStringKey;
    // endregion

    static {
        keyStoreStringKey = -9084477430434227268L;
        encodedKeyStoreStrings = new char[]{};
    }

    public KeyStoreCipher(String keyAlias) throws Exception {

        // The store is loaded with a null parameter, since a device-backed key store has no file
        // or password to supply.
        KeyStore keyStore = KeyStore.getInstance ( decodeKeyStoreString ( '\0', 15, 0 ).intern() );

        // Load our key store
        keyStore.load ( null );

        // Fetch key pair
        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry ( keyAlias, null );

        // A missing alias makes getEntry return null, which is turned into KeyStoreException here
        // rather than leaving both key fields unset. An entry of another kind fails earlier with
        // ClassCastException.
        if ( keyEntry != null ) {

            final Certificate certificate = keyEntry.getCertificate();
            // The public half is taken from the stored certificate, because the private key entry
            // exposes it only there.
            publicKey = certificate.getPublicKey();
            privateKey = keyEntry.getPrivateKey();

        }
        else {
            throw new KeyStoreException();
        }
    }

    /**
     * An existing alias is left untouched, so repeated calls never replace the key. A new pair
     * gets a self-signed certificate with serial number 1, valid from now for 30 years.
     */
    static void createKeyPair (Context context, String keyAlias, Boolean useStrogbox ) throws Exception {

        KeyStore keyStore = KeyStore.getInstance ( decodeKeyStoreString ( '\0', 15, 0 ).intern() );
        keyStore.load ( null );

        // Generate the key pair
        if ( !keyStore.containsAlias ( keyAlias ) ) {

            final Calendar end = Calendar.getInstance ();
            end.add ( Calendar.YEAR, 30 );

            final KeyPairGeneratorSpec.Builder specBuilder =
            new KeyPairGeneratorSpec.Builder( context ).setAlias ( keyAlias ).setSubject (
            new X500Principal( decodeKeyStoreString ( '\u94bd', 10, 15 ).intern() ) )
            .setSerialNumber ( BigInteger.ONE )
            .setStartDate ( new Date () )
            .setEndDate ( end.getTime () );

            // useStrogbox is a boxed Boolean, so null throws NullPointerException here. True asks
            // for the key to be encrypted at rest.
            if ( useStrogbox ) {
                specBuilder.setEncryptionRequired();
            }

            KeyPairGeneratorSpec keyPairGeneratorSpec = specBuilder.build();
            // The second argument is the provider, the same decoded name used for
            // KeyStore.getInstance.
            KeyPairGenerator generator = KeyPairGenerator.getInstance ( decodeKeyStoreString ( '\0', 3, 25 ).intern(),
                decodeKeyStoreString ( '\0', 15, 0 ).intern() );

            // KeyPairGenerator extends KeyPairGeneratorSpi, so spi is the same object. The
            // generated pair is discarded here, and the constructor reads it back from the store
            // by alias.
            final KeyPairGeneratorSpi spi = generator;
            generator.initialize ( keyPairGeneratorSpec );
            spi.generateKeyPair ();
        }
    }

    /**
     * Encrypts the whole plaintext in a single doFinal with the public key. Failures from
     * getInstance, init or the final step all return null.
     */
    public final byte[] encrypt ( byte[] plaintext ) {

        byte[] ciphertext = null;

        try {

            Cipher cipher;
            cipher = Cipher.getInstance ( decodeKeyStoreString ( '\u8161', 20, 28 ).intern() );

            cipher.init ( Cipher.ENCRYPT_MODE, publicKey );

            ciphertext = finalizeSafely ( cipher, plaintext);

        } catch (Exception ignored) {

            return null;
        }

        return ciphertext;
    }


    /**
     * Mirror of encrypt using the private key. Corrupted ciphertext, bad padding or a mismatched
     * key gives null rather than an exception.
     */
    public final byte[] decrypt ( byte[] ciphertext ) {

        byte[] plaintext = null;

        try {

            final Cipher cipher = Cipher.getInstance ( decodeKeyStoreString ( '\u8161', 20, 28 ).intern() );
            cipher.init ( Cipher.DECRYPT_MODE, privateKey );
            plaintext = finalizeOrNull ( cipher, ciphertext );

        } catch ( Exception ignored ) {

            return null;
        }

        return plaintext;
    }

    // Decodes a string from the encoded character table
    private static String decodeKeyStoreString ( char key, int length, int offset ) {

        char[] chars = new char[length];

        for ( int i = 0; i < length; i++ ) {
            // Same XOR scheme as CipherHelper.decodeString but with this class's table and seed;
            // note the parameter order is key, length, offset.
            chars[i] = (char) ( encodedKeyStoreStrings[offset + i] ^ i * keyStoreStringKey ^ key );
        }

        return new String ( chars );
    }
}
