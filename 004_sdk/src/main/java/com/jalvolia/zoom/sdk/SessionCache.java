/*
 * Keeps a session on disk as a file in the app cache directory, encrypted with AesCipher under a
 * key derived by HMAC-SHA256 from the secure seed and the file name. CacheCallback ties this to a
 * report. On start, CacheLoader reads, deletes and resubmits the first file that passes the name
 * check, on a lowest-priority thread. On done, CacheWriter stores the current session under a
 * fresh random name.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

final class SessionCache {
    static final class CacheCallback extends AppInfo.ProgressListener {
        private final Context context;
        private final SessionResponse session;

        CacheCallback(Context context, SessionResponse session) {
            // Holds the application context, so the callback does not keep the passed context,
            // such as an activity, alive.
            this.context = context.getApplicationContext();
            this.session = session;
        }

        @Override
        public final void onStart() {
            new CacheLoader(context).execute();
        }

        @Override
        public final void onDone() {
            new CacheWriter(context, session).execute();
        }
    }

    static final class CacheLoader extends ContextTask {
        CacheLoader(Context context) {
            super(context);
        }

        @Override
        final void doWork() {
            Context context;
            SessionResponse response = loadCachedSession((context = super.appContext.getApplicationContext()));
            if (response != null) {
                CacheRunnable task = new CacheRunnable(response, true, context.getApplicationContext());
                // start the thread at the lowest priority
                Thread thread;
                (thread = new PriorityThread(task)).setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
    }

    static final class CacheWriter extends ContextTask {
        private SessionResponse session;

        CacheWriter(Context context, SessionResponse response) {
            super(context);
            session = response;
        }

        @Override
        final void doWork() {
            SecureRandom random = new SecureRandom();
            // The name is the hex form of 22 to 44 random seed bytes, since nextInt(23) adds 0 to
            // 22.
            String token = "".concat(String.valueOf(Digests.toHex(random.generateSeed(22 + random.nextInt(23)))));

            File file = new File(super.appContext.getCacheDir(), token);

            try {
                byte[] data = session.toBytes();
                // The key depends on the file name, so loadCachedSession can rebuild it from the
                // name alone.
                byte[] secret = Digests.hmacSha256(SecureSettings.getSeed(super.appContext), "Cached file secret for ".concat(String.valueOf(token)));
                byte[] encrypted = new AesCipher(secret).encrypt(data);
                OutputStream fos = new FileOutputStream(file);
                fos.write(encrypted);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            session = null;
        }
    }

    /**
     * Synchronized so two loaders cannot pick the same file at once. The finally block deletes the
     * chosen file whether decryption succeeds or fails, so a file that cannot be read is not tried
     * again.
     */
    private static synchronized SessionResponse loadCachedSession(Context context) {
        File file = null;
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("")) {
                    file = f;
                    break;
                }
            }
        }
        if (file == null) {
            return null;
        } else try {
            String token = file.getName();

            final byte[] decrypted = EncryptedFileReader.decryptFile(file, Digests.hmacSha256(SecureSettings.getSeed(context), "Cached file secret for ".concat(String.valueOf(token))));
            return SessionResponse.fromBytes(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            file.delete();
        }
    }
}
