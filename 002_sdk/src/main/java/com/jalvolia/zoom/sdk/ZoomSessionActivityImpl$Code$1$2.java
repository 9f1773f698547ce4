/*
 * Runs after the results fragment has animated out via $Code$1. Unless the activity is finishing
 * or locked out, it takes one of two branches. If a retry or ready screen is enabled, it records
 * an attempt and adds a FeedbackFragment tagged "RetryZoom". Otherwise it calls access$2800,
 * resets the native layer and shows a ZoomFailureFragment. Either way, $Code$1$2$3 is scheduled
 * one second later to remove the results fragment.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.Handler;

final class ZoomSessionActivityImpl$Code$1$2 implements Runnable {
    final ZoomSessionActivityImpl$Code$1 parent;

    ZoomSessionActivityImpl$Code$1$2(ZoomSessionActivityImpl$Code$1 outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void run() {
        if(this.parent.code.impl.isFinishing()) {
            return;
        }

        // The LOCKED_OUT status is passed on first, and the flow below is skipped in that case.
        if(LockoutStore.isLockedOut(this.parent.code.impl)) {
            ZoomSessionActivityImpl.access$2600(this.parent.code.impl, ZoomSessionStatus.LOCKED_OUT);
            return;
        }

        if(ZoomSDK.customization.showRetryScreen || ZoomSDK.customization.showReadyScreen) {
            // Only this branch calls recordAttempt; the failure branch below does not record one.
            LockoutStore.recordAttempt(this.parent.code.impl);
            this.parent.code.impl.secondaryFragment = new FeedbackFragment();
            Bundle args = new Bundle();
            // The feedback fragment reads these two keys; both are passed as false here.
            args.putBoolean("RetryWarningFlag", false);
            args.putBoolean("zoomTimeout", false);

            // Arguments must be set before the fragment is added by the transaction below.
            this.parent.code.impl.secondaryFragment.setArguments(args);
            this.parent.code.impl.getFragmentManager().beginTransaction()
                    .add(this.parent.code.impl.containerId, this.parent.code.impl.secondaryFragment,
                            "RetryZoom").commit();
        }
        else {
            ZoomSessionActivityImpl.access$2800(this.parent.code.impl);
            ZoomNative.reset();
            this.parent.code.impl.sessionFragment = new ZoomFailureFragment();
            Bundle args = new Bundle();
            // The reason key is present but holds null.
            args.putString("reason", null);

            this.parent.code.impl.sessionFragment.setArguments(args);
            this.parent.code.impl.showZoomScreen();
        }

        // The delayed removal runs after both branches, 1000 ms after the new screen was added or
        // shown.
        new Handler().postDelayed(new ZoomSessionActivityImpl$Code$1$2$3(this, this.parent.code.impl
                .resultsFragment), 1000);
    }
}
