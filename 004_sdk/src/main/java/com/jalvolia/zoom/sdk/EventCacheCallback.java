package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.bi;
import com.jalvolia.zoom.sdk.libs.ci;

import java.io.IOException;

final class EventCacheCallback implements bi {
    @Override
    public final void ॱ() {
    }

    @Override
    public final void ॱ(ci response) throws IOException {
    }
}
