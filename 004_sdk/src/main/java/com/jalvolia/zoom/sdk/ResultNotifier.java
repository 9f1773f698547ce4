/*
 * Calls BiometricStore.notifyResult with the inherited context and logs any throwable instead of
 * propagating it. It then clears both references so the task keeps neither.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

final class ResultNotifier extends ContextTask {
    private BiometricStore store;

    public ResultNotifier(Context appContext, BiometricStore store) {
        super(appContext);
        this.store = store;
    }

    @Override
    final void doWork() {
        try {
            store.notifyResult(appContext);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        appContext = null;
        store = null;
    }
}
