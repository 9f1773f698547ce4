/*
 * Rate-limits attempts: it keeps a time-ordered list of attempt timestamps, and once too many fall
 * inside a sliding window it records a lockout that lasts five minutes from the newest attempt. It
 * also holds a failure count, a flagged marker and a locked-out flag. All state is static and
 * shared. initialize loads it once from an encrypted JSON file in the cache directory. Most
 * mutators then start a low-priority LockoutSaver thread that rewrites the whole file. The file
 * name and key are both hashes of the package name, the androidId value and a fixed suffix, so the
 * file is tied to this app on this device.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/* Tracks attempt times, failure count and lockout state, persisted encrypted in the cache directory. */
final class LockoutTracker implements ZoomEncryptStrings {
    private static String packageName;
    private static boolean initialized;
    /**
     * True only when initialize read a saved state file; recordAttempts uses it to seed attempts
     * only on a first run with no saved file.
     */
    private static boolean stateLoaded;
    private static String androidId;
    /**
     * Attempt times in epoch milliseconds, kept oldest first so the front holds the oldest entry
     * and the back the newest; it stays null until initialize runs.
     */
    private static LinkedList<Long> attemptTimes;
    /**
     * Time of the newest attempt at the moment a lockout was triggered; zero means no lockout has
     * been recorded.
     */
    private static long lastAttemptTime;
    private static boolean flagged;
    /**
     * Package-visible switch: when true, the window is ten minutes and the limit is twelve
     * attempts instead of five minutes and six.
     */
    static boolean longWindow;
    private static int failureCount;
    private static boolean lockedOut;
    /**
     * Character table and key that decodeString reads from.
     */
    private static char[] encodedChars;
    private static long stringKey;
    /* Branch-selection counters; their parity decides which of the paths below is taken. */
    private static int branchSeed = 0;
    private static int branchState;

    static {
        // Resets every scalar field to its default; the attempt list is left null until initialize
        // creates it.
        branchState = 1;
        encodedChars = new char[]{};
        stringKey = -7254588607617145792L;
        packageName = "";
        initialized = false;
        stateLoaded = false;
        androidId = "";
        longWindow = false;
        failureCount = 0;
        lockedOut = false;
        int next = branchSeed + 49;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Runs only once, guarded by initialized; later calls return without reloading.
     */
    static void initialize(Context context) {
        int next = branchSeed + 109;
        branchState = next % 128;
        if (initialized) {
            return;
        }
        attemptTimes = new LinkedList<>();
        lastAttemptTime = 0L;
        flagged = false;
        // packageName and androidId must be set before loadState, because the state file name and
        // key are derived from them.
        packageName = context.getPackageName();
        androidId = Settings.Secure.getString(context.getContentResolver(), decodeString('\0', 10, 0).intern());
        // A missing or unreadable file leaves the fresh empty list and defaults in place and marks
        // the state as not loaded.
        stateLoaded = loadState(context);
        initialized = true;
        next = branchState + 117;
        branchSeed = next % 128;
    }

    static void recordAttempt(Context context) {
        int next = branchSeed + 79;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        if (!initialized) {
            return;
        }
        // Appends at the back, so the list stays in ascending order as long as the clock does not
        // go backwards.
        attemptTimes.add(new Date().getTime());
        startSaveThread(context);
        next = branchSeed + 63;
        branchState = next % 128;
    }

    /**
     * Replaces the newest timestamp with the current time, so the attempt count stays the same; if
     * the list is empty, it just appends one entry.
     */
    static void refreshLastAttempt(Context context) {
        int next = branchState + 25;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        if (!initialized) {
            return;
        }
        if (!attemptTimes.isEmpty()) {
            attemptTimes.removeLast();
        } else {
            // the decoded tag and message are not used
            decodeString('\ubc7c', 7, 10).intern();
            decodeString('\0', 24, 17).intern();
        }
        if (initialized) {
            attemptTimes.add(new Date().getTime());
            startSaveThread(context);
            next = branchState + 89;
            branchSeed = next % 128;
        }
    }

    static void markFlagged(Context context) {
        int next = branchState + 31;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        // Trimming happens only once, because flagged is persisted and reloaded.
        if (flagged) {
            return;
        }
        flagged = true;
        // keep only the three most recent attempts
        while (attemptTimes.size() > 3) {
            attemptTimes.removeFirst();
        }
        startSaveThread(context);
        next = branchSeed + 75;
        branchState = next % 128;
    }

    static void recordAttempts(Context context, int count) {
        int next = branchSeed + 33;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        // Seeds attempts only when no saved state was loaded, so a restored history is never
        // inflated.
        if (stateLoaded) {
            return;
        }
        if (count > 0) {
            EventLog.record(decodeString('\0', 37, 41).intern(), null);
            // Every seeded entry shares this one timestamp, so they all fall in the same window
            // together.
            long time = new Date().getTime();
            int added = 0;
            while (added < count) {
                int step = branchState + 37;
                branchSeed = step % 128;
                if (step % 2 != 0) {
                    attemptTimes.add(time);
                    added += 20;
                } else {
                    attemptTimes.add(time);
                    added++;
                }
                step = branchState + 45;
                branchSeed = step % 128;
            }
            startSaveThread(context);
        }
    }

    /**
     * Removes the newest attempt and saves; on an empty list it leaves the state unchanged and
     * writes nothing.
     */
    static void removeLastAttempt(Context context) {
        int next = branchState + 121;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw new NullPointerException();
        }
        if (!initialized) {
            return;
        }
        if (!attemptTimes.isEmpty()) {
            next = branchSeed + 43;
            branchState = next % 128;
            attemptTimes.removeLast();
            startSaveThread(context);
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            next = branchSeed + 111;
            branchState = next % 128;
            return;
        }
        // the decoded tag and message are not used
        decodeString('\ubc7c', 7, 10).intern();
        decodeString('\0', 24, 17).intern();
    }

    /**
     * Prunes old attempts and may trigger a lockout; it expects initialize to have run. Example
     * with the short window: attempts at 0, 60000, 120000, 180000, 240000, 300000 and 360000 give
     * newest 360000 and cutoff 60000. Only 0 is dropped, and the six that remain meet the limit of
     * 6. lastAttemptTime becomes 360000, the list is cleared, and the method returns 660000.
     */
    static long getLockoutEndTime(Context context) {
        int next = branchState + 69;
        branchSeed = next % 128;
        if (!attemptTimes.isEmpty()) {
            next = branchState + 97;
            branchSeed = next % 128;
            // The size before pruning is kept so the file is rewritten only when pruning or
            // clearing changed the list.
            long previousSize = attemptTimes.size();
            long newest = attemptTimes.peekLast().longValue();
            if (next % 2 != 0) {
                throw new NullPointerException();
            }
            long window;
            if (longWindow) {
                int step = branchState + 45;
                branchSeed = step % 128;
                window = 600000L;
            } else {
                window = 300000L;
            }
            // drop attempts older than the window before the newest one
            long cutoff = newest - window;
            while (!attemptTimes.isEmpty() && attemptTimes.peekFirst().longValue() < cutoff) {
                int step = branchState + 63;
                branchSeed = step % 128;
                attemptTimes.removeFirst();
            }
            long limit;
            if (longWindow) {
                limit = 12L;
                int step = branchState + 41;
                branchSeed = step % 128;
            } else {
                limit = 6L;
            }
            if (attemptTimes.size() >= limit) {
                lastAttemptTime = newest;
                // Clearing starts a fresh count after the lockout, so later attempts must build up
                // to the limit again.
                attemptTimes.clear();
            }
            if (attemptTimes.size() != previousSize) {
                startSaveThread(context);
            }
        }
        // Once set, lastAttemptTime is never reset here, so the end time is still returned after
        // it has passed; callers such as isLockedOutNow compare it with the current time. The
        // lockout lasts 300000 ms even when longWindow is set.
        if (lastAttemptTime != 0L) {
            next = branchState + 77;
            branchSeed = next % 128;
            return lastAttemptTime + 300000L;
        }
        return 0L;
    }

    static boolean isLockedOutNow(Context context) {
        int next = branchSeed + 1;
        branchState = next % 128;
        long endTime;
        // Zero means no lockout has been recorded; a positive end time counts only while the
        // current time is before it.
        if ((endTime = getLockoutEndTime(context)) > 0L) {
            if (new Date().getTime() < endTime) {
                next = branchSeed + 15;
                branchState = next % 128;
                if (next % 2 != 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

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

    static void markLockedOut(Context context) {
        int next = branchState + 97;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            lockedOut = false;
            startSaveThread(context);
        } else {
            lockedOut = true;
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
            lockedOut = false;
            startSaveThread(context);
        } else {
            lockedOut = true;
            startSaveThread(context);
        }
        next = branchSeed + 17;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * True when there are four or more failures.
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
        boolean result = lockedOut;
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
     * Clears only the failure count and the locked-out flag; the attempt times and lastAttemptTime
     * stay, so getLockoutEndTime can still report an active lockout.
     */
    static void clearLockout(Context context) {
        int next = branchSeed + 85;
        branchState = next % 128;
        failureCount = 0;
        lockedOut = false;
        startSaveThread(context);
        next = branchSeed + 79;
        branchState = next % 128;
    }

    private static boolean loadState(Context context) {
        Exception error;
        try {
            byte[] key = getStateKeyBytes();
            byte[] data = EncryptedFiles.read(new File(context.getCacheDir(), getStateFileName()), key);
            String json = new String(data, 0, data.length, decodeString('\0', 5, 150).intern());
            JSONObject object = new JSONObject(json);
            // Any entries added before loading are discarded, so the file contents replace the
            // list rather than merging with it.
            attemptTimes.clear();
            JSONArray array = object.optJSONArray(decodeString('\uc314', 12, 155).intern());
            if (array != null) {
                int next = branchSeed + 89;
                branchState = next % 128;
                next = branchState + 121;
                branchSeed = next % 128;
                for (int i = 0; i < array.length(); i++) {
                    attemptTimes.add(array.getLong(i));
                }
                // Sorting restores the oldest-first order that getLockoutEndTime relies on when it
                // prunes from the front and reads the newest entry from the back.
                Collections.sort(attemptTimes);
            }
            // The opt getters fall back to defaults, so a file with missing keys still loads.
            lastAttemptTime = object.optLong(decodeString('\0', 15, 167).intern(), 0L);
            flagged = object.optBoolean(decodeString('\u8498', 11, 182).intern(), false);
            failureCount = object.optInt(decodeString('\ub0c2', 22, 193).intern(), 0);
            lockedOut = object.optBoolean(decodeString('\0', 22, 215).intern(), false);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (Exception e) {
            error = e;
        }
        String tag = decodeString('\ubc7c', 7, 10).intern();
        StringBuilder builder = new StringBuilder().append(decodeString('\0', 24, 78).intern());
        String message = error.getMessage();
        String text;
        if (message == null) {
            text = "Unknown Error";
        } else {
            text = message;
            int next = branchState + 111;
            branchSeed = next % 128;
        }
        Log.e(tag, builder.append(text).append(decodeString('\u1254', 1, 102).intern()).append(error.getStackTrace()).toString());
        return false;
    }

    /**
     * With a null context nothing is saved. Otherwise each call starts its own thread, and each
     * thread serializes whatever the static state holds at the moment it runs.
     */
    private static void startSaveThread(Context context) {
        int next = branchState + 17;
        branchSeed = next % 128;
        if (context == null) {
            next = branchState + 71;
            branchSeed = next % 128;
            // the decoded tag and message are not used
            decodeString('\ubc7c', 7, 10).intern();
            decodeString('\u930e', 47, 103).intern();
            return;
        }
        Thread thread = new Thread(new LockoutSaver(context));
        thread.setPriority(1);
        thread.start();
    }

    private static String getStateFileName() throws Exception {
        // Uses the same inputs as the key but a different suffix, so the file name and the
        // encryption key are separate hashes.
        String name = CryptoUtil.hashToString(new StringBuilder().append(packageName).append(androidId).append(decodeString('\0', 21, 243).intern()).toString());
        int next = branchState + 111;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return name;
    }

    private static byte[] getStateKeyBytes() throws Exception {
        byte[] bytes = CryptoUtil.hashToBytes(new StringBuilder().append(packageName).append(androidId).append(decodeString('\u97ce', 11, 264).intern()).toString());
        int next = branchState + 19;
        branchSeed = next % 128;
        return bytes;
    }

    /**
     * Writes under the same keys that loadState reads. It can be called from a saver thread or
     * directly with any directory.
     */
    static void writeState(File directory) throws Exception {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        Iterator<Long> iterator = attemptTimes.iterator();
        int next = branchState + 73;
        branchSeed = next % 128;
        while (iterator.hasNext()) {
            int step = branchSeed + 125;
            branchState = step % 128;
            array.put(iterator.next().longValue());
        }
        object.put(decodeString('\uc314', 12, 155).intern(), array);
        object.put(decodeString('\0', 15, 167).intern(), lastAttemptTime);
        object.put(decodeString('\u8498', 11, 182).intern(), flagged);
        object.put(decodeString('\ub0c2', 22, 193).intern(), failureCount);
        object.put(decodeString('\0', 22, 215).intern(), lockedOut);
        // random-length random padding entry
        String paddingKey = decodeString('\0', 6, 237).intern();
        SecureRandom random = new SecureRandom();
        // nextInt(129) gives 0 to 128, so between 16 and 144 random bytes are stored; the file
        // length varies from one save to the next even when the state is the same.
        object.put(paddingKey, CryptoUtil.encodeBytes(random.generateSeed(16 + random.nextInt(129))));
        byte[] key = getStateKeyBytes();
        EncryptedFiles.write(new File(directory, getStateFileName()), key, object.toString().getBytes(decodeString('\0', 5, 150).intern()));
    }

    /**
     * Each output char is the table char at offset + index XORed with index times stringKey and
     * with seed, then cut to 16 bits by the char cast; length chars are read starting at offset.
     */
    private static String decodeString(char seed, int length, int offset) {
        int next = branchState + 77;
        branchSeed = next % 128;
        char[] chars = new char[length];
        int index = 0;
        next = branchState + 93;
        branchSeed = next % 128;
        while (index < length) {
            int step = branchSeed + 85;
            branchState = step % 128;
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * stringKey ^ seed);
            index++;
        }
        return new String(chars);
    }

    /**
     * Holds the application context only weakly, so a pending save does not keep it alive; if the
     * context has been collected, the save is skipped.
     */
    static final class LockoutSaver implements Runnable {
        private WeakReference<Context> contextRef;

        LockoutSaver(Context context) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public final void run() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            try {
                // Exceptions are caught and logged here because nothing on the saving thread could
                // handle them.
                LockoutTracker.writeState(context.getCacheDir());
            } catch (Exception e) {
                String message = e.getMessage();
                Log.e("ZoomSDK",
                        new StringBuilder("Lockout logging failed: ")
                        .append(message == null ? "Unknown Error" : message).toString());
            }
        }
    }
}
