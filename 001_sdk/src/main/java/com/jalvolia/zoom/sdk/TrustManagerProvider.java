/*
 * Builds an X509TrustManager whose key store holds the certificates parsed from two decoded
 * strings joined into one stream. createTrustManager decodes every string it needs through decode,
 * fills an empty key store from newEmptyKeyStore with the parsed certificates, and then passes
 * that store to the platform's default trust manager factory. The static flowState and flowSeed
 * counters are rewritten on each call and decide which branch some steps take.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.PairCipher;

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

final class TrustManagerProvider implements ZoomEncryptStrings {
    // Control-flow state: flowState stays even and flowSeed stays odd.
    private static int flowState = 0;
    private static int flowSeed = 1;
    // Key characters for string decoding.
    private static char cipherKey0;
    private static char cipherKey1;
    private static char cipherKey2;
    private static char cipherKey3;

    static {
        cipherKey2 = '\ubcc1';
        cipherKey1 = '\u91ef';
        cipherKey3 = '\u0d05';
        cipherKey0 = '\u1e35';
    }

    static X509TrustManager createTrustManager() throws GeneralSecurityException {
        String intern = decode("").intern();
        String intern2 = decode("").intern();
        // The two decoded strings are written back to back, so the certificate factory reads them
        // as one stream and can return several certificates from it.
        InputStream stream = new Buffer().writeUtf8(intern).writeUtf8(intern2).inputStream();
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance(decode("").intern()).generateCertificates(stream);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException(decode("").intern());
        }
        // The same char array serves as the password for loading the key store and for
        // initializing the key manager factory.
        char[] charArray = decode("").intern().toCharArray();
        KeyStore keyStore = newEmptyKeyStore(charArray);
        int i3 = 0;
        Iterator it = certificates.iterator();
        // Each certificate is stored under the running counter as its alias, so entries get
        // distinct aliases. The parity of flowSeed + 9 picks the step: with flowSeed 1 the sum is
        // 10, which is even, so the counter advances by one and the aliases run 0, 1, 2.
        while (it.hasNext()) {
            int i4 = flowSeed + 9;
            flowState = i4 % 128;
            if (i4 % 2 != 0) {
                Certificate certificate = (Certificate) it.next();
                keyStore.setCertificateEntry(Integer.toString(i3), certificate);
                i3 += 30;
            } else {
                keyStore.setCertificateEntry(Integer.toString(i3), (Certificate) it.next());
                i3++;
            }
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, charArray);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The result is accepted only when the factory returns exactly one trust manager and it is
        // an X509TrustManager. Any other result falls through to the IllegalStateException, whose
        // message lists what the factory returned.
        if (trustManagers.length == 1) {
            int i7 = flowState + 75;
            flowSeed = i7 % 128;
            if (trustManagers[0] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[0];
            }
        }
        throw new IllegalStateException(decode("").intern() + Arrays.toString(trustManagers));
    }

    /**
     * Loading with a null stream initializes a key store of the platform default type with no
     * entries. Any IOException from that load is rethrown as an AssertionError.
     */
    private static KeyStore newEmptyKeyStore(char[] cArr) throws GeneralSecurityException {
        int i = flowSeed + 3;
        flowState = i % 128;
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, cArr);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        int i2 = flowState + 85;
        flowSeed = i2 % 128;
        return keyStore;
    }

    private static String decode(String str) {
        char[] cArr = null;
        int i2 = 0;
        if (str != null) {
            int i = flowSeed + 103;
            flowState = i % 128;
            if (i % 2 != 0) {
                cArr = str.toCharArray();
                ((TrustManagerProvider) null).superHashCode();
            } else {
                cArr = str.toCharArray();
            }
        }
        char[] cArr2 = new char[cArr.length];
        char[] cArr3 = new char[2];
        // Input is processed two characters at a time, so its length must be even. Otherwise the
        // read of the second character of the last pair goes past the end of the array.
        while (i2 < cArr.length) {
            int i4 = flowState + 19;
            flowSeed = i4 % 128;
            cArr3[0] = cArr[i2];
            cArr3[1] = cArr[i2 + 1];
            // Each pair is decrypted in place with the four static key characters and then copied
            // back to the same positions in the output.
            PairCipher.decrypt(cArr3, cipherKey0, cipherKey1, cipherKey2, cipherKey3);
            cArr2[i2] = cArr3[0];
            int i5 = i2 + 1;
            cArr2[i5] = cArr3[1];
            i2 += 2;
        }
        // The first decoded character holds the length of the result.
        return new String(cArr2, 1, cArr2[0]);
    }

    // Invoked on a null receiver on the odd-state path, which raises a NullPointerException.
    private int superHashCode() {
        return super.hashCode();
    }
}
