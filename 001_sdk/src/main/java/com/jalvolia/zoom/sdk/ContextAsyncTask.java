/*
 * Base class for background jobs. A subclass puts its work in doWork, which runs on the AsyncTask
 * worker thread, and may override onMainThread, which runs afterwards on the main thread. Each
 * step is wrapped so that any Throwable goes to ErrorReporter instead of escaping the task.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;

abstract class ContextAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Only the application context is stored, so an Activity passed in is not held; the field
     * stays null when the constructor gets null.
     */
    @SuppressLint("StaticFieldLeak")
    protected Context appContext = null;

    ContextAsyncTask(Context context) {
        super();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    final protected Void runInBackground() {
        try {
            doWork();
        } catch (Throwable throwable) {
            ErrorReporter.reportError(throwable);
        }
        return null;
    }

    @MainThread
    protected void onMainThread() {
        // Optional method to implement in subclasses.
    }

    final protected void runOnPostExecute() {
        try {
            onMainThread();
        } catch (Throwable throwable) {
            ErrorReporter.reportError(throwable);
        }
    }

    abstract void doWork();

    @Override
    protected void onPostExecute(Void result) {
        try {
            onMainThread();
        } catch (Throwable throwable) {
            ErrorReporter.reportError(throwable);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runInBackground();
    }
}
