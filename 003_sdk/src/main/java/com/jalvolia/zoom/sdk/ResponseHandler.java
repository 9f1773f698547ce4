package com.jalvolia.zoom.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class ResponseHandler implements Callback {
    private Context context;
    private ZoomApiManager.AuthCallback callback;

    ResponseHandler(Context context, ZoomApiManager.AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            ZoomApiManager.handleConfigResponse(this.context, body != null ? body.string() : "", this.callback);
            return;
        }
        if (response.code() == 401) {
            ZoomApiManager.postResult(this.callback, new ZoomApiManager.AuthResult(false, false));
            return;
        }
        ZoomApiManager.postResult(this.callback, null);
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException e) {
        ZoomApiManager.postResult(this.callback, null);
    }
}
