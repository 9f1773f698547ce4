/*
 * Tracks timestamps of recent attempts and decides whether a time-boxed lockout is in force,
 * keeping that state in static fields shared by the whole process. initialize must run first: it
 * records the package name and androidId, which together derive both the cache file name and its
 * key, and then reloads any saved state. Each mutator changes the in-memory list and starts a
 * background LockoutSaveTask, which writes whatever the fields hold when it runs. getLockoutEnd
 * reads the list, prunes it and may start a lockout; isLockedOut compares that end time with the
 * clock.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Persists lockout state (attempt timestamps, lockout start, active flag)
 * to an encrypted file in the app's cache dir.
 */
@SuppressWarnings("rawtypes")
final class LockoutStore implements ZoomEncryptStrings {

    /**
     * Character table read by decodeString; decodeString requires offset plus length to stay
     * within it.
     */
    private static char[] scrambleKey;
    private static long scrambleSeed;

    private static String packageName = "";
    private static String androidId = "";

    /**
     * When set, the attempt window grows from 5 to 10 minutes and the threshold from 10 to 12
     * attempts, but the lockout still lasts 5 minutes.
     */
    static boolean extendedWindow = false;

    static {
        // initKeys runs before any decodeString call can happen.
        initKeys();

        packageName = "";
        androidId = "";
        extendedWindow = false;
    }

    private static LinkedList<Long> attemptTimes = null;
    private static long lockoutStart = 0L;
    private static boolean lockoutActive = false;
    private static boolean initialized = false;
    /**
     * True only when a saved file was fully parsed; addAttempts checks it so seeded attempts are
     * added only when nothing was restored.
     */
    private static boolean restored = false;

    static void initialize(@NonNull final Context context) {
        if (initialized) {
            return;
        }

        attemptTimes = new LinkedList<>();
        lockoutStart = 0L;
        lockoutActive = false;
        packageName = context.getPackageName();
        // Both identifiers must be set before loadState, because the file name and key are derived
        // from them.
        androidId = Settings.Secure.getString(context.getContentResolver(), decodeString(0, '\u65e4', 10).intern());

        restored = loadState(context);

        initialized = true;
    }

    static void recordAttempt(final Context context) {
        if (!initialized) {
            return;
        }
        attemptTimes.add(new Date().getTime());
        saveStateAsync(context);
    }

    /**
     * Swaps the newest timestamp for the current time, or just appends one when the list is empty,
     * so the count stays the same or grows by one.
     */
    static void replaceLastAttempt(final Context context) {
        if (!initialized) {
            return;
        }
        if (!attemptTimes.isEmpty()) {
            attemptTimes.removeLast();
        }

        if (!initialized) {
            return;
        }

        attemptTimes.add(new Date().getTime());
        saveStateAsync(context);
    }

    /**
     * Runs only while lockoutActive is false; it sets the flag, keeps just the three newest
     * attempts (the list is oldest first) and saves, so later calls do nothing until a load clears
     * the flag.
     */
    static void trimAttempts(final Context context) {
        if (lockoutActive) {
            return;
        }
        lockoutActive = true;

        while (attemptTimes.size() > 3) {
            attemptTimes.removeFirst();
        }
        saveStateAsync(context);
    }

    /**
     * Every added attempt gets the same timestamp, so all of them fall inside the next window
     * check.
     */
    static void addAttempts(final Context context, final int attemptsToAdd) {
        if (restored || attemptsToAdd <= 0) {
            return;
        }

        final long now = new Date().getTime();
        int index = 0;
        while (index < attemptsToAdd) {
            attemptTimes.add(now);
            index++;
        }
        saveStateAsync(context);
    }

    static void removeLastAttempt(final Context context) {
        if (!initialized) {
            return;
        }
        if (!attemptTimes.isEmpty()) {
            attemptTimes.removeLast();
            saveStateAsync(context);
        }
    }

    static long getLockoutEnd(final Context context) {
        if (!attemptTimes.isEmpty()) {
            final int count = attemptTimes.size();
            final long latestAttempt = attemptTimes.peekLast();
            // Example with extendedWindow false: window is 300000 ms, so a latest attempt at
            // 1000000 gives a cutoff of 700000 and earlier entries are dropped.
            final long windowMs = (extendedWindow ? 10 : 5) * 60L * 1000L;
            final long cutoff = latestAttempt - windowMs;

            // Purge stale attempts outside the tracking window
            while (!attemptTimes.isEmpty() && attemptTimes.peekFirst() < cutoff) {
                attemptTimes.removeFirst();
            }

            // With 10 or more attempts left, for example, lockoutStart becomes 1000000 and the
            // list empties, so the next call cannot trigger again until new attempts build up.
            if (attemptTimes.size() >= (extendedWindow ? 12 : 10)) {
                lockoutStart = latestAttempt;
                attemptTimes.clear();
            }

            // Saves only when pruning or clearing changed the size, so a read with nothing to
            // prune writes nothing.
            if (attemptTimes.size() != count) {
                saveStateAsync(context);
            }
        }

        // Zero means no lockout; otherwise the end is a fixed 5 minutes after the attempt that
        // triggered it, for example 1300000.
        return lockoutStart != 0L ? lockoutStart + 5L * 60L * 1000L : 0L;
    }

    static boolean isLockedOut(final Context context) {
        final long endTime = getLockoutEnd(context);
        if (endTime > 0L) {
            // Returns true only before the end time; once it passes, the stored lockoutStart stays
            // but reports false.
            if (new Date().getTime() < endTime) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Restores persisted lockout state from cache.
     */
    private static boolean loadState(@NonNull final Context context) {
        boolean loaded = false;
        try {
            byte[] key = getStateKey();
            File file = new File(context.getCacheDir(), getStateFileName());

            byte[] encrypted = EncryptedFileReader.decryptFile(file, key);
            String json = new String(encrypted, 0, encrypted.length, decodeString(113, '\u562a', 5).intern());

            JSONObject state = new JSONObject(json);
            // The list is cleared only after the JSON parses, so a corrupt file leaves the
            // in-memory attempts untouched.
            attemptTimes.clear();

            JSONArray timestamps = state.optJSONArray(decodeString(118, '\uccb6', 12).intern());
            if (timestamps != null) {
                int i = 0;
                while (i < timestamps.length()) {
                    attemptTimes.add(timestamps.getLong(i));
                    i++;
                }
                // Sorting puts the oldest first, which getLockoutEnd needs for peekFirst pruning
                // and peekLast as the latest attempt.
                Collections.sort(attemptTimes);
            }

            lockoutStart = state.optLong(decodeString(130, '\u6bc8', 15).intern(), 0L);
            lockoutActive = state.optBoolean(decodeString(145, '\uc356', 11).intern(), false);
            loaded = true;
        } catch (FileNotFoundException ignored) {
            // No state persisted yet — expected on fresh install
        } catch (Exception e) {
            String tag = decodeString(10, '\u4117', 7).intern();
            String prefix = decodeString(41, '\u15f5', 24).intern();
            String suffix = decodeString(65, '\u42f5', 1).intern();
            Log.e(tag, prefix + DensityConverter.safeMessage(e.getMessage()) + suffix + e.getStackTrace());
        }
        return loaded;
    }

    /**
     * Persists lockout state on a background thread via {@link LockoutSaveTask}.
     */
    private static void saveStateAsync(@Nullable final Context context) {
        if (context == null) {
            return;
        }
        // A new minimum-priority thread per save; overlapping saves each write the fields as they
        // are when that thread runs.
        Thread t = new Thread(new LockoutSaveTask(context));
        t.setPriority(1);
        t.start();
    }

    static final class LockoutSaveTask implements Runnable {

        /**
         * A weak reference to the application context, so a pending save does not keep the context
         * alive; if it is collected the save is skipped.
         */
        private WeakReference<Context> contextRef;

        LockoutSaveTask(@NonNull Context context) {
            this.contextRef = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public final void run() {
            Context ctx = this.contextRef.get();
            if (ctx == null) {
                return;
            }

            try {
                File cacheDir = ctx.getCacheDir();
                JSONObject state = new JSONObject();

                JSONArray timestamps = new JSONArray();
                for (Iterator iter = LockoutStore.attemptTimes.iterator(); iter.hasNext(); ) {
                    timestamps.put(((Long) iter.next()).longValue());
                }
                state.put(decodeString(118, '\uccb6', 12).intern(), timestamps);
                state.put(decodeString(130, '\u6bc8', 15).intern(), LockoutStore.lockoutStart);
                state.put(decodeString(145, '\uc356', 11).intern(), LockoutStore.lockoutActive);
                // Adds a fourth entry holding a value from DensityConverter.randomPadding(16,
                // 128); loadState does not read it.
                state.put(decodeString(156, '\uaf32', 6).intern(), DensityConverter.randomPadding(16, 128));

                byte[] key = getStateKey();
                File file = new File(cacheDir, getStateFileName());
                FileCipher.write(file, key, state.toString().getBytes(decodeString(113, '\u562a', 5).intern()));
            } catch (Exception e) {
                Log.e("ZoomSDK", "Lockout logging failed: " + DensityConverter.safeMessage(e.getMessage()));
            }
        }
    }

    @NonNull
    private static String getStateFileName() throws Exception {
        // The name is a SHA-256 hex digest of package name, androidId and a constant, so it
        // changes whenever either identifier changes.
        return CryptoHelper.sha256Hex(packageName + androidId + decodeString(162, '\u428a', 21).intern());
    }

    private static byte[] getStateKey() throws Exception {
        // Uses the same inputs as the file name but a different constant, so the key differs from
        // the name.
        return CryptoHelper.sha256OfString(packageName + androidId + decodeString(183, '\0', 11).intern());
    }

    private static String decodeString(int offset, char xorKey, int length) {
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            // Each output char XORs a table char with the low 16 bits of i times scrambleSeed and
            // with xorKey.
            result[i] = (char) (scrambleKey[offset + i] ^ (i * scrambleSeed) ^ xorKey);
            i++;
        }
        return new String(result);
    }

    static void initKeys() {
        scrambleSeed = -7522926740621728110L;
        scrambleKey = new char[]{};
    }
}
