package com.jalvolia.zoom.sdk;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * An okhttp3.Callback that ignores the result and only closes the response
 */

final class EmptyCallback implements Callback {
    @Override
    public final void onFailure(final Call call, final IOException e) { }
    @Override
    public final void onResponse(final Call call, final Response resp) throws IOException { resp.close(); }
}
