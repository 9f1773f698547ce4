/*
 * Runnable that re-enables the view given at construction when it runs, for example after being
 * posted with a delay.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$16 implements Runnable {
    private View val$view;

    ZoomSessionActivityImpl$16(View view) {
        super();
        this.val$view = view;
    }

    @Override
    public final void run() {
        this.val$view.setEnabled(true);
    }
}
