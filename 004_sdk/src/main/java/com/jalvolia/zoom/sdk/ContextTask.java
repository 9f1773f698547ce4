/*
 * Base for AsyncTasks: doInBackground runs the subclass's doWork on the background thread and
 * returns null, then onPostExecute calls the onResult hook on the main thread. A non-null context
 * is stored only as its application context.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;

abstract class ContextTask extends AsyncTask<Void, Void, Void> {

  @SuppressLint("StaticFieldLeak")
  protected Context appContext = null;

  ContextTask(Context context) {
    if (context != null) {
      appContext = context.getApplicationContext();
    }
  }

  abstract void doWork();

  @MainThread
  protected void onResult() {}

  @Override
  protected final Void doInBackground(Void... voids) {
    doWork();
    return null;
  }

  @Override
  protected void onPostExecute(Void unused) {
    onResult();
  }

  protected final void notifyResult() {
    onResult();
  }

}
