package com.jalvolia.zoom.sdk;

import android.content.Context;

import java.io.File;

/**
 * Deletes cached session results older than the configured number of days.
 */
final class StorageCleaner {
    static void schedule(Context context, final int days) {
        final File cacheDir = context.getApplicationContext().getCacheDir();
        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                long cutoff = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
                File[] files = cacheDir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // Cached results are named with 22 random letters and digits.
                    if (file.isFile() && file.getName().matches("[A-Za-z0-9]{22}") && file.lastModified() < cutoff) {
                        file.delete();
                    }
                }
            }
        }).start();
    }
}
