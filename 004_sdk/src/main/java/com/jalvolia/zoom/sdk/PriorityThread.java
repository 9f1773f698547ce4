/*
 * Runs the given task on a thread that drops itself to the lowest Java and Linux priorities before
 * calling the task.
 */
package com.jalvolia.zoom.sdk;

import android.os.Process;

final class PriorityThread extends Thread {
    private Runnable task;

    PriorityThread(Runnable runnable) {
        task = runnable;
    }

    @Override
    public final void run() {
        // Lowest Java thread priority
        setPriority(Thread.MIN_PRIORITY);

        // Lowest Linux thread priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

        task.run();
    }
}
