/*
 * Counts attempts inside a rolling five-minute window and imposes a five-minute lockout once six
 * attempts fall inside it, or twelve when a boolean manifest meta-data flag is set. Attempt
 * timestamps, the lockout start and a locked-out flag live in static fields shared by every
 * caller. initialize must run first, because the recording methods return early until it has. Each
 * change is saved by a low-priority thread whose LockoutLogWriter calls writeState, which turns
 * those fields into JSON, encrypts it with a key derived from the package name and writes it to
 * the cache directory; loadState reads that file back during initialize.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

final class LockoutTracker implements ZoomEncryptStrings {

    /**
     * Timestamps in milliseconds since the epoch, oldest first: they are appended in time order
     * and sorted after loading, and getLockoutEnd relies on that order.
     */
    private static LinkedList<Long> attemptTimes;
    private static boolean initialized;
    /**
     * Time of the attempt that triggered the lockout; 0 means no lockout has been recorded.
     */
    private static long lockoutStart;
    /**
     * Persisted flag that lets trimAttempts act only once.
     */
    private static boolean lockedOut;
    private static String packageName = "";
    /**
     * Doubles the attempt threshold in getLockoutEnd from 6 to 12.
     */
    private static boolean useLongWindow;
    /**
     * True only when a saved state file was decrypted and parsed without error.
     */
    private static boolean stateLoaded;

    /**
     * Runs once, guarded by initialized. Defaults are set before loadState so that loaded values
     * replace them. If the package cannot be found, useLongWindow stays false. initialized is set
     * last, so an exception earlier leaves the class uninitialised.
     */
    static void initialize(Context ctx) {
        if (initialized) {
            return;
        }
        attemptTimes = new LinkedList<Long>();
        lockoutStart = 0;
        lockedOut = false;
        packageName = ctx.getPackageName();
        // Must follow the list creation and packageName, because loadState clears and fills the
        // list and derives its file name and key from the package name.
        stateLoaded = loadState(ctx);
        try {
            PackageItemInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                useLongWindow = metaData.getBoolean(decryptString('\0', 12, 0).intern(), false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            decryptString('\0', 7, 12).intern();
            e.getMessage();
        }
        initialized = true;
    }

    /**
     * Only records and saves the attempt; whether it triggers a lockout is decided later by
     * getLockoutEnd.
     */
    static void recordAttempt(Context ctx) {
        if (initialized) {
            attemptTimes.add(new Date().getTime());
            Thread writerThread = new Thread(new LockoutLogWriter(ctx));
            writerThread.setPriority(Thread.MIN_PRIORITY);
            writerThread.start();
        }
    }

    /**
     * Replaces the newest timestamp with the current time. On an empty list it just adds one.
     */
    static void refreshLastAttempt(Context ctx) {
        if (initialized) {
            if (!attemptTimes.isEmpty()) {
                attemptTimes.removeLast();
            } else {
                decryptString('\0', 7, 12).intern();
                decryptString('\0', 24, 19).intern();
            }
            recordAttempt(ctx);
        }
    }

    /**
     * On the first call only, keeps the three newest timestamps and sets lockedOut, then saves.
     * For example, five stored attempts lose the two oldest.
     */
    static void trimAttempts(Context ctx) {
        if (lockedOut) {
            return;
        }
        lockedOut = true;
        while (attemptTimes.size() > 3) {
            attemptTimes.removeFirst();
        }
        Thread writerThread = new Thread(new LockoutLogWriter(ctx));
        writerThread.setPriority(Thread.MIN_PRIORITY);
        writerThread.start();
    }

    /**
     * Adds the given number of identical current timestamps, so attempts = 4 puts four equal
     * entries in the window.
     */
    static void recordAttempts(Context ctx, int attempts) {
        // only applied when no saved state could be loaded
        if (!stateLoaded && attempts > 0) {
            AnalyticsLogger.sendEvent(decryptString('\0', 37, 43).intern(), null);
            long attemptTime = new Date().getTime();
            for (int i = 0; i < attempts; i++) {
                attemptTimes.add(attemptTime);
            }
            Thread writerThread = new Thread(new LockoutLogWriter(ctx));
            writerThread.setPriority(Thread.MIN_PRIORITY);
            writerThread.start();
        }
    }

    /**
     * Removes the newest timestamp and saves. On an empty list nothing is written.
     */
    static void dropLastAttempt(Context ctx) {
        if (!initialized) {
            return;
        }
        if (!attemptTimes.isEmpty()) {
            attemptTimes.removeLast();
            Thread writerThread = new Thread(new LockoutLogWriter(ctx));
            writerThread.setPriority(Thread.MIN_PRIORITY);
            writerThread.start();
            return;
        }
        decryptString('\0', 7, 12).intern();
        decryptString('\0', 24, 19).intern();
    }

    /**
     * The window is measured from the latest recorded attempt, not from the clock. For example,
     * with the latest attempt at L, entries older than L − 300000 are dropped. If six remain
     * (twelve with the long window), lockoutStart becomes L, the list is cleared, and the result
     * is L + 300000. lockoutStart is not reset here, so the old end keeps being returned after it
     * has passed.
     */
    static long getLockoutEnd(Context ctx) {
        if (!attemptTimes.isEmpty()) {
            long attemptCount = attemptTimes.size();
            long currentTime = attemptTimes.peekLast();
            // attempts more than five minutes older than the latest one are discarded
            long rollingWindowStart = currentTime - 300000L;
            while (!attemptTimes.isEmpty() && attemptTimes.peekFirst() < rollingWindowStart) {
                attemptTimes.removeFirst();
            }
            long maxAttempts = useLongWindow ? 12 : 6;
            if (attemptTimes.size() >= maxAttempts) {
                lockoutStart = currentTime;
                attemptTimes.clear();
            }
            // Compares with the size before pruning, so the state is saved only when pruning or
            // clearing changed the list.
            if (attemptTimes.size() != attemptCount) {
                Thread writerThread = new Thread(new LockoutLogWriter(ctx));
                writerThread.setPriority(Thread.MIN_PRIORITY);
                writerThread.start();
            }
        }
        if (lockoutStart != 0) {
            return lockoutStart + 300000L;
        }
        return 0;
    }

    /**
     * True only while the current clock time is before the lockout end. A 0 end means no lockout
     * was ever recorded.
     */
    static boolean isLockedOut(Context ctx) {
        long lockoutEnd = getLockoutEnd(ctx);
        if (lockoutEnd <= 0) {
            return false;
        }
        return new Date().getTime() < lockoutEnd;
    }

    /**
     * Reverses writeState: it decrypts the file, decodes the bytes as text, parses the JSON and
     * restores the three fields under the same keys. A missing file returns false without logging;
     * any other failure is logged and also returns false.
     */
    private static boolean loadState(Context ctx) {
        try {
            byte[] key = getStateKey();
            File stateFile = new File(ctx.getCacheDir(), getStateFileName());
            byte[] plaintext = EncryptedFileReader.decryptFile(stateFile, key);
            String json = new String(plaintext, 0, plaintext.length, decryptString('\ue7b2', 5, 105).intern());
            JSONObject obj = new JSONObject(json);
            attemptTimes.clear();
            JSONArray attemptArray = obj.optJSONArray(decryptString('\uce3a', 12, 110).intern());
            if (attemptArray != null) {
                for (int i = 0; i < attemptArray.length(); i++) {
                    attemptTimes.add(attemptArray.getLong(i));
                }
                // Saved order is not trusted; sorting restores the oldest-first order that
                // getLockoutEnd needs.
                Collections.sort(attemptTimes);
            }
            lockoutStart = obj.optLong(decryptString('\0', 15, 122).intern(), 0);
            lockedOut = obj.optBoolean(decryptString('\u3a8b', 11, 137).intern(), false);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (Exception e) {
            Log.e(decryptString('\0', 7, 12).intern(), new StringBuilder(decryptString('\ufa09', 24, 80).intern()).append(e.getMessage()).append(decryptString('\u2b68', 1, 104).intern()).append(e.getStackTrace()).toString());
            return false;
        }
    }

    /**
     * Hex SHA-256 of the package name plus constant strings, so each app gets its own file name.
     * getStateKey shares the prefix but uses a different suffix, so the name and the key differ.
     */
    private static String getStateFileName() throws Exception {
        return Digests.sha256Hex(new StringBuilder().append(packageName).append(decryptString('\ufd10', 10, 154).intern()).append(decryptString('\0', 21, 164).intern()).toString());
    }

    private static byte[] getStateKey() throws Exception {
        return Digests.sha256(new StringBuilder().append(packageName).append(decryptString('\ufd10', 10, 154).intern()).append(decryptString('\ue8fc', 11, 185).intern()).toString());
    }

    /**
     * Writes the same keys that loadState reads, from whatever the static fields hold when the
     * writer thread runs.
     */
    static void writeState(File cacheDir) throws Exception {
        JSONObject obj = new JSONObject();
        JSONArray attemptArray = new JSONArray();
        Iterator<Long> iterator = attemptTimes.iterator();
        while (iterator.hasNext()) {
            attemptArray.put(iterator.next().longValue());
        }
        obj.put(decryptString('\uce3a', 12, 110).intern(), attemptArray);
        obj.put(decryptString('\0', 15, 122).intern(), lockoutStart);
        obj.put(decryptString('\u3a8b', 11, 137).intern(), lockedOut);
        SecureRandom random = new SecureRandom();
        // Adds 16 to 144 random bytes as hex (nextInt(129) yields 0 to 128), so the ciphertext
        // length varies between saves even when the fields are unchanged.
        obj.put(decryptString('\0', 6, 148).intern(), Digests.toHex(random.generateSeed(16 + random.nextInt(129))));
        byte[] key = getStateKey();
        File stateFile = new File(cacheDir, getStateFileName());
        byte[] plaintext = obj.toString().getBytes(decryptString('\ue7b2', 5, 105).intern());
        byte[] ciphertext = new AesCipher(key).encrypt(plaintext);
        // FileOutputStream truncates any existing file, so each save replaces the previous state
        // completely.
        OutputStream out = new FileOutputStream(stateFile);
        out.write(ciphertext);
        out.close();
    }

    // The failure count and lockout flag of a verification session (SessionProcessor,
    // ZoomSessionFragment). They live in memory only: writeState does not store them.
    private static int failureCount = 0;
    private static boolean sessionLockedOut = false;
    /* Branch-selection counters; their parity decides which of the paths below is taken. */
    private static int branchSeed = 0;
    private static int branchState = 1;

    /**
     * Saves the rolling-window state through startSaveThread.
     */
    static void save(Context context) {
        int next = branchState + 29;
        branchSeed = next % 128;
        startSaveThread(context);
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        next = branchState + 77;
        branchSeed = next % 128;
    }

    /**
     * Sets the session flag on one parity branch and clears it on the other; either way it then
     * saves the window state.
     */
    static void markLockedOut(Context context) {
        int next = branchState + 97;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            sessionLockedOut = false;
            startSaveThread(context);
        } else {
            sessionLockedOut = true;
            startSaveThread(context);
        }
    }

    static void updateFailureCount(Context context) {
        int next = branchState + 79;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            failureCount = 0;
            startSaveThread(context);
        } else {
            failureCount = 1;
            startSaveThread(context);
        }
    }

    static void updateLockedOut(Context context) {
        int next = branchState + 93;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            sessionLockedOut = false;
            startSaveThread(context);
        } else {
            sessionLockedOut = true;
            startSaveThread(context);
        }
        next = branchSeed + 17;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Reports true once failureCount exceeds 3, that is from 4 failures on.
     */
    static boolean isOverFailureLimit() {
        int next = branchState + 71;
        branchSeed = next % 128;
        if (failureCount > 3) {
            return true;
        }
        next = branchState + 125;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        return false;
    }

    static boolean getLockedOut() {
        int next = branchSeed + 39;
        branchState = next % 128;
        boolean result = sessionLockedOut;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        next = branchSeed + 111;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        return result;
    }

    /**
     * Resets the session count and flag to their starting values. The save thread it starts stores
     * only the window fields.
     */
    static void clearLockout(Context context) {
        int next = branchSeed + 85;
        branchState = next % 128;
        failureCount = 0;
        sessionLockedOut = false;
        startSaveThread(context);
        next = branchSeed + 79;
        branchState = next % 128;
    }

    /**
     * A null context makes this a no-op, so nothing is written. Priority 1 equals
     * Thread.MIN_PRIORITY, matching the other writer threads.
     */
    private static void startSaveThread(Context context) {
        int next = branchState + 17;
        branchSeed = next % 128;
        if (context == null) {
            next = branchState + 71;
            branchSeed = next % 128;
            return;
        }
        Thread thread = new Thread(new LockoutLogWriter(context));
        thread.setPriority(1);
        thread.start();
    }

    private static char[] stringTable = {};
    private static long xorKey = 3977931706011984305L;

    /**
     * Each output char is the table char at startIndex + i XORed with i * xorKey (cut to 16 bits
     * by the cast) and with opcode. startIndex + length must stay within stringTable.
     */
    private static String decryptString(char opcode, int length, int startIndex) {
        char[] decodedChars = new char[length];
        for (int i = 0; i < length; i++) {
            decodedChars[i] = (char) (stringTable[startIndex + i] ^ i * xorKey ^ opcode);
        }
        return new String(decodedChars);
    }

    /**
     * Keeps only the cache directory taken at construction, not the Context itself. A failed write
     * is only logged, so callers are never told that saving failed.
     */
    static final class LockoutLogWriter implements Runnable {
        private File cacheDir;

        LockoutLogWriter(Context ctx) {
            cacheDir = ctx.getCacheDir();
        }

        @Override
        public final void run() {
            try {
                LockoutTracker.writeState(cacheDir);
            } catch (Exception e) {
                Log.e("ZoomSDK", new StringBuilder("Lockout logging failed: ").append(e.getMessage()).toString());
            }
        }
    }
}
