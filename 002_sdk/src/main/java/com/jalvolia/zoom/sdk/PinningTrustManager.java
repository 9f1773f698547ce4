/*
 * Acts as an X509 trust manager that adds public-key pinning on top of the platform's default
 * certificate validation. Class initialization sets the key and builds the encoded pin strings.
 * create then builds an instance whose constructor Base64-decodes those pins and obtains a
 * MessageDigest. checkServerTrusted first runs every default trust manager, then digests the leaf
 * certificate's encoded public key and accepts the chain only on an exact byte match with a pin;
 * client chains are refused. The static fields decodeState and stateCounter are rewritten by most
 * methods, and the parity of their sums picks branches inside decode.
 */
package com.jalvolia.zoom.sdk;

import android.util.Base64;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PinningTrustManager implements ZoomEncryptStrings, X509TrustManager {
    /**
     * Pin values as text; the constructor Base64-decodes each one into the raw digest bytes held
     * in pins.
     */
    private static final String[] encodedPins;
    private final MessageDigest digest;
    private static int decodeState = 0;

    /**
     * Mixed into every decoded character; initKey sets it, and the static block calls initKey
     * before any decode so the key is in place first.
     */
    private static long xorKey;

    /**
     * Expected public-key digests, one byte array per entry of encodedPins, each compared whole
     * against the leaf key's digest.
     */
    private ArrayList<byte[]> pins = new ArrayList<>();
    private static int stateCounter = 1;

    static {
        // Must come first, because decode reads xorKey and the pin strings below are decoded
        // during this same initialization.
        initKey();

        encodedPins = new String[]{decode("")
                .intern(), decode("")
                .intern()};

        int counter = decodeState + 119;
        stateCounter = counter % 128;
        if (counter % 2 == 0) {
        }

    }

    private PinningTrustManager() throws NoSuchAlgorithmException {
        for (String str : encodedPins) {
            pins.add(Base64.decode(str, Base64.DEFAULT));

        }
        // The decoded algorithm name fixes the digest length, and Arrays.equals only matches a pin
        // of exactly that length.
        this.digest = MessageDigest.getInstance(decode("").intern());
    }

    /**
     * The only way to build an instance, since the constructor is private;
     * NoSuchAlgorithmException propagates if the digest algorithm is unavailable.
     */
    static X509TrustManager create() throws NoSuchAlgorithmException {
        int counter2 = 2 % 2;
        PinningTrustManager pinningTrustManager = new PinningTrustManager();
        int counter = stateCounter + 5;
        decodeState = counter % 128;
        if (counter % 2 != 0) {
        }
        return pinningTrustManager;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        int counter = 2 % 2;
        // Every client chain is rejected, so this manager can only authenticate servers.
        throw new CertificateException(decode("")
                .intern());
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        int counter = 2 % 2;
        try {
            // A null KeyStore makes the factory load the platform's default trust store, so the
            // chain must first pass ordinary CA validation.
            TrustManagerFactory instance = TrustManagerFactory.getInstance(decode("").intern());
            instance.init((KeyStore) null);
            TrustManager[] trustManagers = instance.getTrustManagers();
            int length = trustManagers.length;
            // Every default manager must accept the chain; the first rejection leaves the loop.
            for (int i = 0; i < length; i++) {
                ((X509TrustManager) trustManagers[i]).checkServerTrusted(chain, authType);
                int counter2 = 2 % 2;
            }
        } catch (Exception e) {
            // Any failure, including a default manager that is not an X509TrustManager, is
            // rethrown as a CertificateException carrying the original exception's text.
            CertificateException certificateException = new CertificateException(e.toString());
            throw certificateException;
        }
        int counter5 = decodeState + 125;
        stateCounter = counter5 % 128;
        // the leaf certificate's public key digest must match one of the pins
        byte[] keyHash = this.digest.digest(chain[0].getPublicKey().getEncoded());
        // Linear scan that returns on the first pin equal to keyHash, so pin order and duplicate
        // pins do not change the outcome.
        Iterator<byte[]> it = this.pins.iterator();
        while (it.hasNext()) {
            int counter3 = stateCounter + 15;
            decodeState = counter3 % 128;
            if (counter3 % 2 != 0) {
            }
            if (Arrays.equals(it.next(), keyHash)) {
                int counter4 = decodeState + 59;
                stateCounter = counter4 % 128;
                if (counter4 % 2 == 0) {
                }
                return;
            }
        }
        // Reached only when the chain passed default validation but no pin matched its leaf key.
        throw new CertificateException(decode("")
                .intern());
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        int counter = 2 % 2;
        int i = 0;
        int counter2 = decodeState + 63;
        stateCounter = counter2 % 128;
        X509Certificate[] certificates = counter2 % 2 == 0 ? new X509Certificate[1] : new X509Certificate[0];
        int counter3 = decodeState + 77;
        stateCounter = counter3 % 128;
        switch (counter3 % 2 == 0 ? '\n' : '.') {
            case '\n':
                i = 25 / 0;
            default:
                return certificates;
        }
    }

    /**
     * Turns an encoded string into text: the first character acts as a per-string seed and is
     * dropped, so the result is one character shorter than the input.
     */
    private static String decode(String str) {
        Object obj = str;
        int counter = 2 % 2;
        int counter2 = stateCounter + 77;
        decodeState = counter2 % 128;
        if (!(counter2 % 2 != 0)) {
            switch (obj != null ? '/' : 'K') {
                case '/':
                default:
                    if (!(obj == null)) {
                        int counter3 = decodeState + 85;
                        stateCounter = counter3 % 128;
                        if (counter3 % 2 == 0) {
                        }
                        obj = ((String) obj).toCharArray();
                        break;
                    }
                    break;
            }
        } else {
            // always throws NullPointerException
            ((PinningTrustManager) null).superHashCode();
            switch (obj != null ? '/' : 'K') {
                case '/':
                    if (!(obj == null)) {
                        int counter4 = decodeState + 85;
                        stateCounter = counter4 % 128;
                        if (counter4 % 2 == 0) {
                        }
                        obj = ((String) obj).toCharArray();
                        break;
                    }
                    break;
            }
        }
        // Both branches above leave obj holding the input's characters.
        char[] chars = (char[]) obj;
        char c = chars[0];
        char[] decoded = new char[(chars.length - 1)];
        int i = 1;
        while (true) {
            if (i >= chars.length) {
                break;
            }
            int counter5 = decodeState + 121;
            stateCounter = counter5 % 128;
            if ((counter5 % 2 == 0 ? '7' : 11) == '7') {
                decoded[i * 0] = (char) (int) ((((long) (i - c)) | ((long) chars[i])) & xorKey);
                i += 38;
            } else {
                // Output character i-1 is input character i XORed with i times the seed, then with
                // xorKey, keeping the low 16 bits on the cast; for seed 3 at position 2 the mask
                // before xorKey is 6.
                decoded[i - 1] = (char) (int) ((((long) (chars[i] ^ (i * c))) ^ xorKey));
                i++;
            }
        }
        return new String(decoded);
    }

    /**
     * Assigns the key that decode reads; decode output depends on this having run first.
     */
    static void initKey() {
        xorKey = -1090944769133153905L;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
