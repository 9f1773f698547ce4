/*
 * Runs after the face results screen has transitioned out and decides what comes next. A lockout
 * ends the flow through access$2400. Otherwise a retry screen or a fresh ZoomFragment is added.
 * The results fragment stays in place until ZoomSessionActivityImpl$FaceMapResultCallback$3$3$2
 * removes it one second later, so the new screen is added while it is still there.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

final class ZoomSessionActivityImpl$FaceMapResultCallback$3$3 implements Runnable {

    final ZoomSessionActivityImpl$FaceMapResultCallback$3 outer;

    ZoomSessionActivityImpl$FaceMapResultCallback$3$3(final ZoomSessionActivityImpl$FaceMapResultCallback$3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // If the activity is finishing, nothing happens, and that includes the delayed removal.
        if (((Activity) this.outer.outer.impl).isFinishing()) {
            return;
        }
        // A lockout calls access$2400 with LOCKED_OUT and returns, so the setup below does not
        // run.
        if (PreferenceStore.isLockedOut(this.outer.outer.impl)) {
            ZoomSessionActivityImpl.access$2400(this.outer.outer.impl, ZoomSessionStatus.LOCKED_OUT);
            return;
        }
        // showRetryScreen or showReadyScreen clears the lockout and adds a RetryScreenFragment with both
        // flags false; otherwise access$2600, a native reset and a ZoomFragment with a null
        // reason.
        if (ZoomSDK.customization.showRetryScreen || ZoomSDK.customization.showReadyScreen) {
            PreferenceStore.clearLockout(this.outer.outer.impl);
            final ZoomSessionActivityImpl impl = this.outer.outer.impl;
            final RetryScreenFragment enrollFragment = new RetryScreenFragment();
            final Bundle arguments = new Bundle();
            arguments.putBoolean("RetryWarningFlag", false);
            arguments.putBoolean("zoomTimeout", false);
            enrollFragment.setArguments(arguments);
            // The field is set before the transaction, which reads it back to add the fragment.
            impl.enrollFragment = enrollFragment;
            this.outer.outer.impl.getFragmentManager().beginTransaction().add(this.outer.outer.impl.containerId, this.outer.outer.impl.enrollFragment, "RetryZoom").commit();
        }
        else {
            ZoomSessionActivityImpl.access$2600(this.outer.outer.impl);
            // The native state is reset before the new capture fragment is shown.
            NativeBridge.reset();
            final ZoomSessionActivityImpl impl2 = this.outer.outer.impl;
            final ZoomFragment zoomFragment = new ZoomFragment();
            final Bundle arguments2 = new Bundle();
            arguments2.putString("reason", (String)null);
            zoomFragment.setArguments(arguments2);
            impl2.zoomFragment = zoomFragment;
            this.outer.outer.impl.showZoomFragment();
        }
        // Both non-lockout branches reach this point, so the removal always follows the new screen
        // by 1000 ms.
        new Handler().postDelayed(new ZoomSessionActivityImpl$FaceMapResultCallback$3$3$2(this, this.outer.outer.impl.resultsFragment), 1000L);
    }
}
