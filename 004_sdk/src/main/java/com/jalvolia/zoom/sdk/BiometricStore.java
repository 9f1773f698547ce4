package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.Date;

/**
 * Reading side of what an enrollment saves through EncryptedSessionStore: three files per user
 * id, all named from the device seed. The key file (decryptString) holds random bytes encrypted
 * with the user's keystore key; the record file (deriveStoreName) holds the JsonPayload, encrypted
 * with a key from those bytes; the credential file (deriveSecondaryName) holds the face template,
 * encrypted with a key from those bytes, the per-user encryption secret and, when a PIN was
 * enrolled, the PIN.
 *
 * The failure and lockout counters are kept in the same JsonPayload and written back with
 * writeEncryptedKeys, so an enrollment starts with none.
 */
final class BiometricStore extends EncryptedStorage implements ZoomEncryptStrings {
    private JsonPayload payload;
    /**
     * Set when the last failure reached ZoomSDK.failuresBeforeAuthLockout. It blocks the retry
     * prompt even when authLockoutTimeSeconds is 0 and no lockout time runs.
     */
    private boolean retryBlocked = false;

    /**
     * No record file: the user was never enrolled or was deleted.
     */
    static final class UserNotEnrolledException extends Exception {
    }

    /**
     * A record file is present but cannot be used: the key file or the keystore key is gone, the
     * record does not decrypt or parse, or the credential file is missing.
     */
    static final class UserInvalidatedException extends Exception {
    }

    private BiometricStore(String userId, JsonPayload payload) {
        super.storeName = userId;
        this.payload = payload;
    }

    static BiometricStore loadEnrollment(Context context, String userId) throws Exception {
        byte[] stored;
        try {
            stored = readFileBytes(context, deriveStoreName(context, userId));
        } catch (FileNotFoundException e) {
            throw new UserNotEnrolledException();
        }
        try {
            // KeyStoreCipher throws when the keystore key is gone, and a wrong key gives null
            // from either decrypt, which fails the digest or the parse.
            byte[] plaintext = new AesCipher(readEncryptedFile(context, userId)).decrypt(stored);
            JsonPayload payload = JsonPayload.fromBytes(plaintext);
            readFileBytes(context, deriveSecondaryName(context, userId));
            return new BiometricStore(userId, payload);
        } catch (Exception e) {
            throw new UserInvalidatedException();
        }
    }

    /**
     * Run before a new enrollment of this id. A new user has nothing stored. An invalidated
     * enrollment is deleted, since its key file would otherwise be kept and fail to decrypt.
     */
    static void load(Context context, String userId) throws Exception {
        try {
            loadEnrollment(context, userId);
        } catch (UserNotEnrolledException e) {
            // Nothing stored yet.
        } catch (UserInvalidatedException e) {
            deleteEnrollment(context, userId);
        }
    }

    /**
     * The keystore key stays; a later enrollment of the same id encrypts new bytes with it.
     */
    static void deleteEnrollment(Context context, String userId) throws Exception {
        deleteStoredFiles(context, deriveStoreName(context, userId));
        deleteStoredFiles(context, deriveSecondaryName(context, userId));
        deleteStoredFiles(context, decryptString(context, userId));
    }

    /**
     * File names come from the user id, so there is no list of users: every file that carries the storage's prefix
     * goes.
     */
    static void deleteAllEnrollments(Context context) throws Exception {
        String prefix = filePrefix();
        // An empty prefix would match every file of the app, the device seed included.
        if (prefix.isEmpty()) {
            throw new IllegalStateException();
        }
        for (String name : context.fileList()) {
            if (name.startsWith(prefix)) {
                context.deleteFile(name);
            }
        }
    }

    @Override
    protected final JsonPayload createPayload() {
        return payload;
    }

    /**
     * The stored credential, so writeCredentialRecord would write it back unchanged.
     */
    @Override
    protected final EncodedPayload loadCredential(Context context) throws Exception {
        return loadPayload(context);
    }

    final ZoomEffectiveStrategy getEffectiveStrategy() throws Exception {
        // The PIN hash is present only when a PIN was enrolled; the flag is written by every
        // enrollment and is true after a fingerprint step.
        boolean pin = payload.hasEntry();
        boolean fingerprint = payload.getBoolean();
        if (pin && fingerprint) {
            return ZoomEffectiveStrategy.ZOOM_FINGERPRINT_AND_PIN;
        }
        if (fingerprint) {
            return ZoomEffectiveStrategy.ZOOM_AND_FINGERPRINT;
        }
        if (pin) {
            return ZoomEffectiveStrategy.ZOOM_AND_PIN;
        }
        return ZoomEffectiveStrategy.ZOOM_ONLY;
    }

    /**
     * Same key material as EncryptedSessionStore.createSeedIfMissing derives from the secret.
     */
    final synchronized void setEncryptionSecret(Context context, String secret) throws Exception {
        super.keyMaterial = Digests.hmacSha256(SecureSettings.getSeed(context), super.storeName + secret);
    }

    /**
     * A matching PIN becomes part of the credential key, as in EncryptedSessionStore.restoreSession.
     * A wrong one counts as a PIN failure and as an authentication failure.
     */
    final synchronized boolean checkPin(Context context, String pin) throws Exception {
        if (encryptNamedString(context, super.storeName, pin).equals(payload.getText())) {
            setNonce(pin);
            return true;
        }
        payload.incrementCount();
        payload.incrementIntValue();
        checkLimit();
        writeEncryptedKeys(context);
        return false;
    }

    /**
     * The face template, decrypted with the secret and PIN set before.
     */
    final synchronized EncodedPayload loadPayload(Context context) throws Exception {
        byte[] stored = readFileBytes(context, deriveSecondaryName(context, super.storeName));
        return EncodedPayload.parse(new AesCipher(loadKeyBytes(context)).decrypt(stored));
    }

    /**
     * Counts the face attempt as a failure in advance, so one cut short by closing the app still
     * counts.
     */
    final synchronized void beginAttempt(Context context) throws Exception {
        payload.incrementIntValue();
        writeEncryptedKeys(context);
    }

    /**
     * Takes back the count of beginAttempt: the attempt did not fail.
     */
    final synchronized void clearAttempt(Context context) throws Exception {
        payload.decrementClamped();
        writeEncryptedKeys(context);
    }

    /**
     * The attempt, already counted by beginAttempt, failed.
     */
    final synchronized void recordFailure(Context context) throws Exception {
        payload.incrementInt();
        payload.putTimestamp(System.currentTimeMillis());
        checkLimit();
        writeEncryptedKeys(context);
    }

    /**
     * Starts the count of consecutive failures over.
     */
    final synchronized void reset(Context context) throws Exception {
        payload.clearFlag();
        retryBlocked = false;
        writeEncryptedKeys(context);
    }

    /**
     * Counts a failed fingerprint read.
     */
    final synchronized void clear(Context context) throws Exception {
        payload.incrementRetry();
        writeEncryptedKeys(context);
    }

    /**
     * Reaching the limit starts a lockout of authLockoutTimeSeconds, and the next lockout counts
     * from zero. A limit of 0 or less never locks out.
     */
    private void checkLimit() throws Exception {
        int limit = ZoomSDK.failuresBeforeAuthLockout;
        retryBlocked = limit > 0 && payload.getIntValue() >= limit;
        if (retryBlocked) {
            payload.putLong(System.currentTimeMillis() + ZoomSDK.authLockoutTimeSeconds * 1000L);
            payload.incrementTotal();
            payload.clearFlag();
        }
    }

    final synchronized boolean isLockedOut() throws Exception {
        return System.currentTimeMillis() < payload.getLong();
    }

    final synchronized boolean isRetryBlocked() {
        return retryBlocked;
    }

    /**
     * True when one more failure reaches the limit.
     */
    final synchronized boolean shouldWarnOnRetry() throws Exception {
        int limit = ZoomSDK.failuresBeforeAuthLockout;
        return limit > 1 && payload.getIntValue() == limit - 1;
    }

    final synchronized long getLockoutEnd() throws Exception {
        return payload.getLong();
    }

    /**
     * Time of the last face failure since the last authentication, 0 if none.
     */
    final synchronized long getLastFailureTime() throws Exception {
        return payload.getLongWithDefault();
    }

    /**
     * The enrollment secret the application gave at enrollment.
     */
    final synchronized String getSecret() throws Exception {
        return payload.getMessage();
    }

    final synchronized void putCounts(ZoomAuthenticationResult result) throws Exception {
        result.setCountOfFaceFailuresSinceLastSuccess(payload.getInt());
        result.setCountOfFingerprintFailuresSinceLastSuccess(payload.getRetryCount());
        result.setCountOfPinFailuresSinceLastSuccess(payload.getIntOrZero());
        result.setConsecutiveAuthenticationFailures(payload.getIntValue());
        result.setConsecutiveLockouts(payload.getIntWithDefault());
        result.setLockoutEndTime(new Date(payload.getLong()));
    }

    /**
     * The user was authenticated: every failure count starts over.
     */
    final synchronized void notifyResult(Context context) throws Exception {
        payload.putFlagState();
        payload.resetRetry();
        payload.putFlag();
        payload.clearFlag();
        payload.resetTotal();
        payload.putTimestamp(0);
        writeEncryptedKeys(context);
    }

    /**
     * The face step passed though the authentication did not: only the face failures start over.
     */
    final synchronized void notifyImageResult(Context context) throws Exception {
        payload.putFlagState();
        payload.putTimestamp(0);
        writeEncryptedKeys(context);
    }
}
