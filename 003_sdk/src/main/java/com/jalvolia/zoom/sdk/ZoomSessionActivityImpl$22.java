/*
 * Re-enables the given view when run, for use with a delayed post.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$22 implements Runnable {

    private View view;

    ZoomSessionActivityImpl$22(final View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.setEnabled(true);
    }
}
