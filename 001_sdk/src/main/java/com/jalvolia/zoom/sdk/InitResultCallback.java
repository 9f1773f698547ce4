/*
 * Turns the server's session result into a value for SdkInitializer.initState, then reports
 * success to the caller's callback on an AsyncTask worker thread. Only two cases count as success:
 * a fresh successful result, or a missing result when SecureStore already holds data. A cached
 * success, a failed result, or a missing result with no stored data each report false.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

final class InitResultCallback extends ZoomClient.Callback {
    private ZoomSDK.InitializeCallback callback;
    private Context context;

    InitResultCallback(Context context, ZoomSDK.InitializeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(ZoomClient.Result result) {
        // Stays false unless one of the two success branches below sets it.
        boolean ret = false;
        if (result != null) {
            if (result.success) {
                if (!result.cached) {
                    ret = true;
                    SdkInitializer.initState = SdkInitializer.InitState.INITIALIZED;
                }
                else {
                    SdkInitializer.initState = SdkInitializer.InitState.EXPIRED;
                }
            }
            else {
                SdkInitializer.initState = SdkInitializer.InitState.INVALID;
            }
        }
        else {
            // A null result means the server gave no reply; if SecureStore has stored data, the
            // state becomes OFFLINE and the call still succeeds.
            SdkInitializer.initState = SdkInitializer.InitState.NETWORK_ERROR;
            if (SecureStore.hasData(context)) {
                ret = true;
                SdkInitializer.initState = SdkInitializer.InitState.OFFLINE;
            }
        }

        if (callback != null) {
            AsyncTask.execute(new InitCallbackTask(callback, ret));
        }
    }
}
