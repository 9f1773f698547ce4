/*
 * Runs a given Runnable on the AsyncTask worker thread through ContextAsyncTask's error-reporting
 * wrapper and keeps no context. Its main-thread step is the base class's empty default
 * onMainThread.
 */
package com.jalvolia.zoom.sdk;

final class BackgroundTask extends ContextAsyncTask {
    private Runnable runnable;

    BackgroundTask(Runnable runnable) {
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
