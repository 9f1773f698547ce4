/*
 * Executes a supplied Runnable off the main thread through ContextAsyncTask, where thrown errors
 * are reported instead of propagated. It holds no context and uses the empty default onMainThread
 * afterwards.
 */
package com.jalvolia.zoom.sdk;

final class RunnableTask extends ContextAsyncTask {
    private Runnable runnable;

    RunnableTask(Runnable runnable) {
        super(null);
        this.runnable = runnable;
    }

    @Override
    final void doWork() {
        runnable.run();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.runOnPostExecute();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return super.runInBackground();
    }
}
