package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.da;
import com.jalvolia.zoom.sdk.libs.dz;

import java.io.IOException;

final class SessionResponseHandler implements da {
    private ZoomApiManager.ResultCallback callback;

    SessionResponseHandler(ZoomApiManager.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void ǃ(dz response) throws IOException {
        if (response.ι()) {
            ZoomApiManager.successCount++;
            this.callback.onSuccess();
            return;
        }
        this.callback.onFailure();
    }

    @Override
    public final void ǃ() {
        this.callback.onFailure();
    }
}
