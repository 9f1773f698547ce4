package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.File;
import java.security.SecureRandom;

final class CacheManager
{
    public int width;
    public int height;

    CacheManager()
    {
    }

    CacheManager(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    static final class ResultCode
    {
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
        public static final int RETRY = 3;
        public static final int CANCELLED = 4;
        private static final int[] valueArray = {SUCCESS, FAILURE, RETRY, CANCELLED, 5};

        public static int[] values()
        {
            return valueArray.clone();
        }
    }

    static final class CacheCallback extends ZoomClient.ReportCallback
    {
        private final Context appContext;
        private final DiagnosticPayload cache;

        CacheCallback(Context appContext, DiagnosticPayload cache)
        {
            this.appContext = appContext.getApplicationContext();
            this.cache = cache;
        }

        @Override
        public final void onSuccess()
        {
            (new CacheCleanupTask(appContext)).execute(new Void[0]);
        }

        @Override
        public final void onFailure()
        {
            (new CacheWriteTask(appContext,cache)).execute(new Void[0]);
        }
    }

    static final class CacheCleanupTask extends ContextAsyncTask
    {
        CacheCleanupTask(Context context)
        {
            super(context);
        }

        @Override
        final void doWork()
        {
            Context applicationContext = super.appContext.getApplicationContext();
            DiagnosticPayload cachedData;
            if ((cachedData = CacheManager.findCachedFile(applicationContext)) != null) {
                PriorityThread cacheWrite =
                        new PriorityThread(
                                new TypefaceLoader(cachedData, true, applicationContext.getApplicationContext()));
                cacheWrite.setPriority(Thread.MIN_PRIORITY);
                cacheWrite.start();
            }
        }
    }

    static final class CacheWriteTask extends ContextAsyncTask
    {
        private DiagnosticPayload pendingData;

        CacheWriteTask(Context context, DiagnosticPayload pendingData)
        {
            super(context);
            this.pendingData = pendingData;
        }

        @Override
        final void doWork()
        {
            SecureRandom rand = new SecureRandom();
            String cachedFileName = new StringBuilder().append("")
                .append(ByteEncoder.toHex(rand.generateSeed(22 + rand.nextInt(23))))
                .toString();
            File cachedFile = new File(super.appContext.getCacheDir(), cachedFileName);

            try {
                byte[] dataToWrite = pendingData.toBytes();
                AnalyticsEvent.writeEncryptedFile(cachedFile,
                        ByteEncoder.hmacSha256(
                                SecureStore.getKey(super.appContext),
                                "Cached file secret for " + cachedFileName
                        ),
                        dataToWrite);
            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingData = null;
        }
    }

    private static synchronized DiagnosticPayload findCachedFile(Context context)
    {
        File cachedFile = null;
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("")) {
                    cachedFile = file;
                    break;
                }
            }
        }

        DiagnosticPayload data = null;
        if (cachedFile != null) {
            try {
                String filename = cachedFile.getName();
                data = DiagnosticPayload.fromBytes(
                        AnalyticsEvent.decryptFile(
                                cachedFile,
                                ByteEncoder.hmacSha256(
                                        SecureStore.getKey(context),
                        "Cached file secret for " + filename))
                );
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cachedFile.delete();
            }
        }

        return data;
    }
};
