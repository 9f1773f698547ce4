/*
 * Adapts a Runnable to SafeAsyncTask so that it runs as background work, keeping no context.
 */
package com.jalvolia.zoom.sdk;

/**
 * Runnable to AsyncTask
 */
final class RunnableTask extends SafeAsyncTask {

    private Runnable task;

    RunnableTask(Runnable runnable) {
        super(null);
        task = runnable;
    }

    @Override
    final void doWork() {
        task.run();
    }
}
