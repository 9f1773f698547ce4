package com.jalvolia.zoom.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvolia.zoom.sdk.libs.da;
import com.jalvolia.zoom.sdk.libs.dx;
import com.jalvolia.zoom.sdk.libs.dz;

import java.io.IOException;

final class ResponseHandler implements da {
    private Context context;
    private ZoomApiManager.AuthCallback callback;

    ResponseHandler(Context context, ZoomApiManager.AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void ǃ(@NonNull dz response) throws IOException {
        if (response.ι()) {
            dx body = response.ɹ();
            ZoomApiManager.handleConfigResponse(this.context, body != null ? body.ι() : "", this.callback);
            return;
        }
        if (response.ı() == 401) {
            ZoomApiManager.postResult(this.callback, new ZoomApiManager.AuthResult(false, false));
            return;
        }
        ZoomApiManager.postResult(this.callback, null);
    }

    @Override
    public final void ǃ() {
        ZoomApiManager.postResult(this.callback, null);
    }
}
