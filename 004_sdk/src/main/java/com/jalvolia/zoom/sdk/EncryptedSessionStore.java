/*
 * Keeps a session's values in a JsonPayload and an EncodedPayload, and hands them to the
 * EncryptedStorage base through createPayload and loadCredential. The constructor records the
 * store name, starts an empty payload and labels it with a random, hash-derived nonce. The package
 * methods then add encrypted strings, codes, messages, a flag or raw bytes to those two objects.
 * createSeedIfMissing also derives the base class keyMaterial from the device seed. Two static
 * counters are rewritten modulo 128 by most methods, so their values are shared by all instances
 * and by the static helpers.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Store for session values, kept in encrypted form.
 */
/* package */
final class EncryptedSessionStore extends EncryptedStorage implements ZoomEncryptStrings {
    /**
     * Receives every value written by the package methods and is the object createPayload returns.
     */
    private JsonPayload keyStore;
    /**
     * Holds the bytes given to writeEncrypted and is returned as-is by loadCredential.
     */
    private EncodedPayload encryptor;

    // Encoded string table and offsets used by decryptString().
    private static int indexShift;
    private static int lengthShift;
    private static int charShift;
    private static byte[] encodedTable;

    // Branch counters; some parities deliberately fault.
    private static int stateCounter = 0;
    private static int seedCounter = 1;

    static {
        // These offsets are added to the seeds passed into decryptString, so they must stay paired
        // with the literals at each call site; changing either side changes every decoded string.
        lengthShift = 20;
        encodedTable = new byte[]{-25, 112, -31, -125, -30, -21, 125, 115, -18, -25, 122, 114, 87, 85, 83, -22, -33, -29, -79,
                107, 115, 118, 0, 0, 0};
        charShift = -1249607264;
        indexShift = -1136912004;
    }

    public EncryptedSessionStore(String key) throws Exception {
        super.storeName = key;
        // The nonce label is written right after the payload is created, so it is present before
        // any package method writes to it.
        keyStore = JsonPayload.newEmpty();
        encryptor = new EncodedPayload();
        String label = generateNonce();
        keyStore.putLabel(label);
    }

    @Override
    protected final JsonPayload createPayload()  {
        // Both counters stay within 0..127, because each update takes a non-negative sum modulo
        // 128.
        int counter = seedCounter + 91;
        stateCounter = counter % 128;
        JsonPayload jsonPayload = keyStore;
        if (counter % 2 != 0) {
            int fault = 31 / 0;
        }
        return jsonPayload;
    }

    @Override
    protected final EncodedPayload loadCredential(Context context) {
        int counter = stateCounter + 123;
        seedCounter = counter % 128;
        EncodedPayload encodedPayload = encryptor;
        if (counter % 2 == 0) {
            ((EncryptedSessionStore) null).superHashCode();
        }
        int next = seedCounter + 77;
        stateCounter = next % 128;
        return encodedPayload;
    }

    /* package */
    final boolean createSeedIfMissing(Context context, String suffix) throws Exception {
        // The stored value is storeName + suffix + a decoded constant, encrypted under storeName;
        // intern() makes repeated decodes share one String instance.
        keyStore.putString(encryptString(context, super.storeName, super.storeName + suffix + decryptString(-7, 1249607359, 1136912004, (short) 81, (byte) -57).intern()));
        // keyMaterial is an HMAC-SHA256 computed from the device seed and storeName + suffix.
        super.keyMaterial = Digests.hmacSha256(SecureSettings.getSeed(context), super.storeName + suffix);
        int counter = stateCounter + 55;
        seedCounter = counter % 128;
        if (counter % 2 == 0) {
            int fault = 89 / 0;
        }
        return true;
    }

    /* package */
    final void restoreSession(Context context, String value) throws Exception {
        // (s & 0x6f) + (s | 0x6f) equals s + 0x6f, so a stateCounter of 20 gives 131 and
        // seedCounter becomes 3.
        int counter = (stateCounter & 0x6f) + (stateCounter | 0x6f);
        seedCounter = counter % 128;
        try {
            boolean hasEntry = keyStore.hasEntry();
            if (counter % 2 == 0) {
                int fault = 71 / 0;
            }
            // A restore is only possible while keyStore has no entry; once an entry exists, the
            // call throws UnsupportedOperationException before anything is written.
            if (hasEntry) {
                throw new UnsupportedOperationException();
            }
            keyStore.putText(encryptNamedString(context, super.storeName, value));
            // The nonce is set only after the encrypted text is stored, so a failure in
            // encryptNamedString leaves the nonce unchanged.
            setNonce(value);
        } catch (Exception e) {
            throw e;
        }
        // The expression - ~-(-69) - 1 reduces to + 69, since ~69 is -70.
        int next = stateCounter - ~-(-69) - 1;
        seedCounter = next % 128;
    }

    /* package */
    final void putEntry(int code, String message) throws Exception {
        // This reduces to seedCounter + 117, because ~117 is -118.
        int counter = seedCounter - ~-(-117) - 1;
        stateCounter = counter % 128;
        try {
            keyStore.putCodeAndMessage(code, message);
            if (counter % 2 != 0) {
                int fault = 73 / 0;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /* package */
    final void writeEncrypted(byte[] payload) throws Exception {
        int counter = seedCounter + 105;
        stateCounter = counter % 128;
        try {
            encryptor.setPayload(payload);
            if (counter % 2 != 0) {
                ((EncryptedSessionStore) null).superHashCode();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /* package */
    final void setFlag(Boolean flag) throws Exception {
        // This equals stateCounter + 111, because 2(s | b) minus (s ^ b) is (s | b) + (s & b).
        int counter = ((stateCounter | 0x6f) << 1) - (stateCounter ^ 0x6f);
        seedCounter = counter % 128;
        try {
            keyStore.putBoolean(flag);
        } catch (Exception e) {
            throw e;
        }
        int next = stateCounter + 35;
        seedCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /* package */
    final void removeEntry(String message) throws Exception {
        int counter = stateCounter + 123;
        seedCounter = counter % 128;
        try {
            // The message is handed to keyStore.putMessage; nothing is deleted here.
            keyStore.putMessage(message);
        } catch (Exception e) {
            throw e;
        }
        int current = seedCounter;
        int step = -121;
        // With step at -121 this is current + 121; for example, a current of 10 gives 131, so
        // stateCounter becomes 3.
        int next = (current ^ -step) + ((current & -step) << 1);
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 45 / 0;
        }
    }

    /**
     * Hashes 1024 random bytes with a MessageDigest whose algorithm name is decoded at run time,
     * then formats the digest, read as a number, with a decoded format string.
     */
    private static String generateNonce() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] nonce = new byte[1024];
        secureRandom.nextBytes(nonce);
        byte[] hash = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance(decryptString(-13, 1249607347, 1136912016, (short) -24, (byte) 62).intern());
            digest.update(nonce);
            hash = digest.digest();
            int counter = seedCounter + 87;
            stateCounter = counter % 128;
        } catch (NoSuchAlgorithmException nsae) {
            // A missing algorithm is only printed, and formatting then goes on with the freshly
            // allocated, unhashed array.
            nsae.printStackTrace();
        }
        // Signum 1 keeps the BigInteger non-negative whatever the top bit of the digest is.
        return String.format(decryptString(-15, 1249607301, 1136912022, (short) -108, (byte) 1).intern(), new BigInteger(1, hash));
    }

    // Decodes a string stored in encoded form in encodedTable.
    private static String decryptString(int lengthSeed, int charSeed, int indexSeed, short shift, byte mask) {
        // The length is lengthSeed + lengthShift, or is read from encodedTable when that sum is
        // -1. The first char is charSeed + charShift, and each later char adds (table byte +
        // shift, cast to byte) XOR mask to the previous one, walking the table backwards.
        StringBuilder sb = new StringBuilder();
        int length = lengthSeed + lengthShift;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            int counter = seedCounter + 113;
            stateCounter = counter % 128;
            if (counter % 2 != 0) {
                byte[] table = encodedTable;
                int fault = 34 / 0;
                if (table != null) {
                    length = (byte) (encodedTable[indexSeed + indexShift] + lengthShift);
                } else {
                    length = (short) (((short[]) null)[indexSeed + indexShift] + lengthShift);
                }
            } else if (encodedTable != null) {
                length = (byte) (encodedTable[indexSeed + indexShift] + lengthShift);
            } else {
                length = (short) (((short[]) null)[indexSeed + indexShift] + lengthShift);
            }
        }
        // A length of zero or less returns an empty string.
        if (length > 0) {
            int counter = seedCounter + 69;
            stateCounter = counter % 128;
            int start = indexSeed + length - 2 + indexShift;
            int adjust;
            if (lengthFromTable) {
                int parity = seedCounter + 23;
                stateCounter = parity % 128;
                adjust = parity % 2 != 0 ? 0 : 1;
            } else {
                adjust = 0;
            }
            int index = start + adjust;
            char c = (char) (charSeed + charShift);
            sb.append(c);
            int next = seedCounter + 105;
            stateCounter = next % 128;
            for (int n = 1; n < length; n++) {
                if (encodedTable != null) {
                    // The compound += narrows the sum back to char, so each step wraps modulo
                    // 65536.
                    c += (byte) (encodedTable[index--] + shift) ^ mask;
                } else {
                    c += (short) (((short[]) null)[index--] + shift) ^ mask;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Exposes the inherited hashCode through a private instance method.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
