/*
 * Runs one piece of subclass work on an AsyncTask worker thread, then a completion hook on the
 * main thread. Any Throwable from either step goes to ErrorReporter instead of escaping.
 * Subclasses supply performWork and may override onFinished. doInBackground and onPostExecute
 * connect these to the AsyncTask lifecycle.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {
      @Nullable
      @SuppressLint("StaticFieldLeak")
      protected Context appContext = null;

      /**
       * Keeps only the application context, so the task never holds an Activity. A null context
       * leaves appContext null.
       */
      BackgroundTask(@Nullable Context context) {
            if (context != null) {
                  this.appContext = context.getApplicationContext();
            }
      }

      /**
       * Always returns null, because the task type carries no result.
       */
      protected final Void runBackground() {
            try {
                  performWork();
            } catch (Throwable th) {
                  ErrorReporter.reportError(th);
            }
            return null;
      }

      protected final void notifyFinished() {
            try {
                  onFinished();
            } catch (Throwable th) {
                  ErrorReporter.reportError(th);
            }
      }

      abstract void performWork();

      @MainThread
      protected void onFinished() {
      }

      @Override
      protected void onPostExecute(@Nullable Void result) {
            try {
                  onFinished();
            } catch (Throwable th) {
                  ErrorReporter.reportError(th);
            }
      }

      @Override
      protected Void doInBackground(Void... voids) {
            return runBackground();
      }
}
