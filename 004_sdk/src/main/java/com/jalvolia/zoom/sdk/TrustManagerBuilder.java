/*
 * Builds an X509TrustManager whose trust store holds only the certificates parsed from two text
 * blocks that decodeString produces. The texts are joined in an okio Buffer and read by a
 * CertificateFactory. Each certificate goes into an empty in-memory KeyStore under a numeric
 * alias, and a TrustManagerFactory is then initialised from that store. Every method reads and
 * updates the static counters rollingIndexA and rollingIndexB, and the counters' parity chooses
 * between alternative branches.
 */
package com.jalvolia.zoom.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okio.Buffer;

final class TrustManagerBuilder implements ZoomEncryptStrings {
    private static int rollingIndexA = 0;
    private static int rollingIndexB = 1;
    private static int decodeShift = 37;
    /**
     * Throws IllegalArgumentException when no certificate is parsed, and IllegalStateException
     * unless the factory yields exactly one trust manager that is an X509TrustManager.
     */
    static X509TrustManager createTrustManager() throws GeneralSecurityException {
        final int decodeModA = 2 % 2;
        final String firstCertificateText = decodeString(1907, true, "", 597, 119).intern();
        final String secondCertificateText = decodeString(1911, true, "", 914, 118).intern();
        // Both texts are written back to back, so one stream carries them all and
        // generateCertificates reads every certificate it contains.
        final InputStream certificateStream = new Buffer()
                .writeUtf8(firstCertificateText)
                .writeUtf8(secondCertificateText).inputStream();
        final Collection<? extends Certificate> certificates = CertificateFactory.getInstance(decodeString(5, false, "", 1, 95).intern()).generateCertificates(certificateStream);
        // An empty collection is rejected here, before any key store is created.
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException(decodeString(46, false, "", 23, 135).intern());
        }
        // The same characters are the password both for loading the store and for initialising the
        // key manager factory.
        final char[] keyStorePassword = decodeString(14, true, "", 7, 115).intern().toCharArray();
        final KeyStore keyStore = createKeyStore(keyStorePassword);
        // Aliases are the decimal text of index. The even branch advances it by 117 and the odd
        // branch by 1, so index strictly grows. For example, after alias "0" the next alias is
        // "117" or "1". No alias repeats, so setCertificateEntry never replaces an earlier
        // certificate.
        int index = 0;
        final Iterator<? extends Certificate> iterator = certificates.iterator();
        while (iterator.hasNext()) {
            // The rolling counters change on every step; their parity picks the branch.
            final int counterA = rollingIndexA + 55;
            rollingIndexB = counterA % 128;
            if (counterA % 2 == 0) {
                final Certificate certificate = iterator.next();
                final int alias = index;
                index += 117;
                keyStore.setCertificateEntry(Integer.toString(alias), certificate);
            } else {
                final Certificate certificate = iterator.next();
                keyStore.setCertificateEntry(Integer.toString(index++), certificate);
            }
            final int counterB = rollingIndexB + 41;
            rollingIndexA = counterB % 128;
        }
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, keyStorePassword);
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // Only a single X509TrustManager is accepted. Otherwise the message lists whatever
        // managers the factory returned.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(new StringBuilder(decodeString(34, true, "", 8, 135).intern()).append(Arrays.toString(trustManagers)).toString());
        }
        return (X509TrustManager)trustManagers[0];
    }
    /**
     * load(null, password) initialises an empty store of the platform default type without reading
     * any data. An IOException is rethrown as an AssertionError, so GeneralSecurityException is
     * the only checked exception callers see.
     */
    private static KeyStore createKeyStore(final char[] keyStorePassword) throws GeneralSecurityException {
        final int counter = rollingIndexA + 103;
        rollingIndexB = counter % 128;
        IOException failure;
        if (counter % 2 == 0) {
            try {
                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, keyStorePassword);
                final int length = ((Object[]) null).length;
                return keyStore;
            }
            catch (final IOException e) {
                failure = e;
            }
        } else {
            try {
                final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, keyStorePassword);
                return keyStore;
            }
            catch (final IOException e) {
                failure = e;
            }
        }
        throw new AssertionError(failure);
    }
    /**
     * Produces length characters from encoded, offset and the shared decodeShift, then rotates
     * them left by rotation and optionally reverses them. rotation must not exceed length, or
     * arraycopy throws.
     */
    private static String decodeString(final int length, final boolean reverse, final String encoded, final int rotation, final int offset) {
        final int counter = rollingIndexB + 121;
        rollingIndexA = counter % 128;
        final char[] source = (encoded != null) ? encoded.toCharArray() : null;
        char[] decoded = new char[length];
        int i = 0;
        while (i < length) {
            final int step = rollingIndexA + 41;
            rollingIndexB = step % 128;
            // On an odd step the character is offset plus the source character minus decodeShift,
            // and the loop advances one position. On an even step it uses the shift formula and
            // jumps 22 positions.
            if (step % 2 != 0) {
                decoded[i] = (char)(offset + source[i]);
                decoded[i] -= decodeShift;
                i++;
            } else {
                decoded[i] = (char)(offset << source[i]);
                decoded[i] >>= decodeShift;
                i += 22;
            }
        }
        // Rotate the decoded characters by the given amount.
        if (rotation > 0) {
            // Example with length 5 and rotation 2: "abcde" becomes "cdeab", because the first two
            // characters move to the end.
            final char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        // Reversal runs after rotation, so "cdeab" from the example above becomes "baedc".
        if (reverse) {
            final char[] reversed = new char[length];
            for (int j = 0; j < length; ++j) {
                reversed[j] = decoded[length - j - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }
}
