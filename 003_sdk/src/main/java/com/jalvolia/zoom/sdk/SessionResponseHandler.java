package com.jalvolia.zoom.sdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class SessionResponseHandler implements Callback {
    private ZoomApiManager.ResultCallback callback;

    SessionResponseHandler(ZoomApiManager.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        response.close();
        if (response.isSuccessful()) {
            ZoomApiManager.successCount++;
            this.callback.onSuccess();
            return;
        }
        this.callback.onFailure();
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        this.callback.onFailure();
    }
}
