/*
 * Loads the BiometricStore for the given name on an AsyncTask worker thread, then passes the
 * subclass an EncryptedSessionStore built from that name. If loading or building throws, it logs
 * the error and passes null instead.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

abstract class BackgroundLoadTask extends AsyncTask<String, Void, String> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String name;

    abstract void onLoaded(EncryptedSessionStore encryptedSessionStore);

    public BackgroundLoadTask(Context context, String name) {
        // Only the application context is kept, so the task does not hold on to an activity passed
        // in by the caller.
        this.context = context.getApplicationContext();

        this.name = name;
    }

    private String loadInBackground() {
        try {
            BiometricStore.load(context, name);
            onLoaded(new EncryptedSessionStore(name));
        } catch (Throwable e) {
            e.printStackTrace();
            onLoaded(null);
        }
        return "Executed";
    }

    protected String doInBackground(String... params) {
        return loadInBackground();
    }
}
