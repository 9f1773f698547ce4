package com.jalvolia.zoom.sdk;

import android.os.Process;

/**
 * Basic priority thread derived from thread with minimal background priority
 */
final class PriorityThread extends Thread {
    private Runnable task;
    PriorityThread(Runnable r) {
        super();
        task = r;
    }

    @Override
    public final void run() {
        setPriority(Thread.MIN_PRIORITY);
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        task.run();
    }
}
