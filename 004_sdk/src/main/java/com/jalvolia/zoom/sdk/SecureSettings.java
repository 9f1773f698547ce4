/*
 * Every query builds a single cached instance on first use. It reads the app's seed file, derives
 * a key from it and decrypts a JSON settings file through a keystore cipher. Writes go through
 * SettingsTask, which reads the record again, applies one change, replaces the cached instance and
 * re-encrypts the whole record. The file name, the keystore alias and getSeed all derive from the
 * same seed bytes, so replacing the seed file orphans both the settings file and the key.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Keeps the attempt counter, the lock and pending flags and the init state
 * in an encrypted file in app-private storage.
 */

final class SecureSettings implements ZoomEncryptStrings {
    // Internal settings
    private int attempts;
    private boolean locked;
    private boolean pending;
    private int stateCode;
    /**
     * Cached result of the first successful read; SettingsTask replaces it on each write.
     */
    private static SecureSettings instance = null;
    /**
     * Raw seed shared by every key derivation. It is loaded at most once per process, and retried
     * on a later call only if loading threw.
     */
    private static byte[] seedBytes = null;

    // Encoded string table and key read by decode()
    private static char[] encodedChars = new char[]{};
    private static long decodeKey = 2462451666065547202L;

    /**
     * The settings file name is an HMAC of a fixed label, keyed by the SHA-256 of the seed. Only
     * FileNotFoundException falls back to defaults. Decryption or JSON errors propagate to the
     * caller.
     */
    private SecureSettings(Context context) throws Exception {
        if (seedBytes == null) {
            seedBytes = loadOrCreateSeed(context);
        }

        byte[] appKey = Digests.sha256Of(new byte[][]{seedBytes});
        String filename = Digests.hmacSha256Hex(appKey, decode(99, '\u0fea', 11).intern());
        try {
            byte[] encrypted = readFile(context, filename);
            KeyStoreCipher rsaKey = getStore(context);
            byte[] raw = rsaKey.decrypt(encrypted);

            JSONObject jsonobj = new JSONObject(new String(raw, 0, raw.length, decode(0, '\0', 5).intern()));
            this.attempts = jsonobj.getInt(decode(5, '\0', 14).intern());
            this.locked = jsonobj.getBoolean(decode(19, '\u087f', 18).intern());
            // The pending and state keys have defaults (false and 0), so a record without them
            // still loads. The attempts and locked keys are required, and their absence throws.
            this.pending = jsonobj.optBoolean(decode(37, '\0', 21).intern(), false);
            this.stateCode = AppInfo.LicenseMode.values()[jsonobj.optInt(decode(58, '\0', 8).intern(), 0)];
        } catch (FileNotFoundException e) {
            // No file yet means zero attempts, so canProceed returns false and the record counts
            // as locked and pending until a write creates the file.
            this.attempts = 0;
            this.locked = true;
            this.pending = true;
        }
    }

    private static byte[] loadOrCreateSeed(Context context) throws Exception {
        byte[] seed = null;
        // The seed file name is the SHA-256 hex of the package name plus two fixed strings, so it
        // differs per app.
        String seedName = Digests.sha256Hex(
            context.getPackageName() + decode(72, '\0', 10).intern() + decode(82, '\0', 10).intern()
        );

        try { seed = readFile(context, seedName); }
        catch (FileNotFoundException e) {}

        if (seed == null) {
            SecureRandom random = new java.security.SecureRandom();
            // Seed length ranges from 32 to 160 bytes, because nextInt(129) yields 0 through 128.
            seed = random.generateSeed( 32 + random.nextInt(128 + 1));
            OutputStream fos = context.openFileOutput(seedName, Context.MODE_PRIVATE);
            fos.write(seed);
            fos.close();
        }

        return seed;
    }

    static byte[] getSeed(Context context) throws Exception {
        if (seedBytes == null) { seedBytes = loadOrCreateSeed(context); }
        return Digests.sha256Of(new byte[][]{seedBytes});
    }

    /**
     * Returns false both when no attempts remain and when the settings cannot be read, so any read
     * error blocks progress.
     */
    static boolean canProceed(Context context) {
        try {
            if (instance == null) {
                instance = new SecureSettings(context);
            }
            return (instance.attempts > 0);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    static void saveState(Context context, final int state, final boolean pending, final int attempts, final boolean locked) {
        SettingsTask task = new SettingsTask(context) {
            @Override
            final void applySettings(SecureSettings settings) {
                settings.stateCode = state;
                settings.attempts = attempts;
                settings.pending = pending;
                settings.locked = locked;
            }
        };
        task.execute();
    }

    @SuppressLint("StaticFieldLeak")
    static void decrementAttempts(Context context) {
        SettingsTask task = new SettingsTask(context) {
            @Override
            final void applySettings(SecureSettings settings) {
                // The check keeps the count from going below zero. The count comes from a fresh
                // read of the file, not from the cached instance.
                if(settings.attempts > 0) {
                    settings.attempts -= 1;
                }
            }
        };
        task.execute();
    }

    static boolean isPending(Context context) {
        try {
            if (instance == null) {
                instance = new SecureSettings(context);
            }
            // A read failure reports pending, matching the default for a missing file.
            return instance.pending;
        } catch(Exception e) {
            return true;
        }
    }

    static boolean isLocked(Context context) {
        try {
            if (instance == null) {
                instance = new SecureSettings(context);
            }
            // A read failure reports locked, matching the default for a missing file.
            return instance.locked;
        } catch(Exception e) {
            return true;
        }
    }

    static int getState(Context context) {
        try {
            if (instance == null) {
                instance = new SecureSettings(context);
            }
            return instance.stateCode;
        } catch(Exception e) {
            // A read failure maps to LicenseMode.NONE rather than to the default used for a
            // missing file.
            return AppInfo.LicenseMode.NONE;
        }
    }

    /**
     * Derives the keystore alias from the seed the same way the file name is derived, but with a
     * different label. createKeyPair is called with false before every use.
     */
    private static KeyStoreCipher getStore(Context context) throws Exception {
        if (seedBytes == null) { seedBytes = loadOrCreateSeed(context); }
        byte[] appKey = Digests.sha256Of(new byte[][]{seedBytes});
        String alias = Digests.hmacSha256Hex(appKey, decode(92, '\ue691', 7).intern());

        KeyStoreCipher.createKeyPair(context, alias, Boolean.FALSE);
        return new KeyStoreCipher(alias);
    }

    private static byte[] readFile(Context context, String fileName) throws IOException {
        FileInputStream fis = context.openFileInput(fileName);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // The read buffer is sized to the file length. Each pass appends exactly as many bytes as
        // read() returned, until available() reports none left.
        byte[] data = new byte[(int)fis.getChannel().size()];
        while ((fis.available() > 0)) {
            buffer.write(data, 0, fis.read(data));
        }
        fis.close();
        return buffer.toByteArray();
    }

    // Decodes a string from the encoded table
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /**
     * A subclass changes only the fields it sets on a freshly read instance. doWork installs that
     * instance as the cache before encrypting, so readers in this process see the change even if
     * the write then fails.
     */
    abstract static class SettingsTask extends ContextTask {
        abstract void applySettings(SecureSettings settings);
        SettingsTask(Context context) { super(context); }

        @Override final void doWork() {
            // Any failure, including a failed read or decrypt of the existing file, discards the
            // change without reporting it. A missing file still gets written, starting from the
            // defaults.
            try {
                SecureSettings instance = new SecureSettings(super.appContext);
                applySettings(instance);
                SecureSettings.instance = instance;
                JSONObject jsonobj = new JSONObject();
                jsonobj.put(decode(5, '\0', 14).intern(), instance.attempts);
                jsonobj.put(decode(19, '\u087f', 18).intern(), instance.locked);
                jsonobj.put(decode(37, '\0', 21).intern(), instance.pending);
                jsonobj.put(decode(58, '\0', 8).intern(), instance.stateCode - 1);
                SecureRandom random = new SecureRandom();
                // Each record gets a random hex value of 16 to 48 bytes, so two writes of
                // identical settings produce different plaintext.
                jsonobj.put(decode(66, '\0', 6).intern(), Digests.toHex( random.generateSeed(16 + random.nextInt(32 + 1))) );
                byte[] raw = jsonobj.toString().getBytes(decode(0, '\0', 5).intern());
                // The seed is loaded here too, because a task can run before any query has loaded
                // it in this process.
                if (seedBytes == null) { seedBytes = loadOrCreateSeed(super.appContext); }
                byte[] appKey = Digests.sha256Of(new byte[][]{seedBytes});
                String filename = Digests.hmacSha256Hex(appKey, decode(99, '\u0fea', 11).intern());
                KeyStoreCipher keys = getStore(super.appContext);
                raw = keys.encrypt(raw);
                OutputStream fos = super.appContext.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.write(raw);
                fos.close();
            } catch (Exception e) {
            }
        }
    }
}
