package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

/**
 * Background task which reports any Throwable thrown by its work or its main thread callback
 * instead of letting it crash the application
 */
abstract class SafeAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Holds only the application context, so the task does not keep an activity alive. It is null
     * when no context was given.
     */
    @Nullable
    @SuppressLint("StaticFieldLeak")
    protected Context appContext = null;

    /**
     * Constructor to ensure context is correctly initialized
     *
     * @param context context whose application context is kept, may be null
     */
    SafeAsyncTask(@Nullable Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        // Runs on the AsyncTask worker thread. Anything thrown is reported by runWork() and the
        // result is always null.
        return runWork();
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // onMainThread() always runs after background work, even when doWork() threw.
        dispatchMainThread();
    }

    protected final Void runWork() {
        try {
            doWork();
        } catch (Throwable t) {
            ErrorReporter.reportError(t);
        }
        return null;
    }

    protected final void dispatchMainThread() {
        // Exceptions from the main thread callback are reported rather than crashing the UI
        // thread.
        try {
            onMainThread();
        } catch (Throwable t) {
            ErrorReporter.reportError(t);
        }
    }

    /**
     * Method which should be implemented similar to AsyncTask.doInBackground()
     * addition here is that anything it throws is reported instead of crashing the application
     */
    abstract void doWork();

    /**
     * Like AsyncTask.onPostExecute() this is called from the main thread after the background work
     * */
    @MainThread
    protected void onMainThread() {
    }
}
