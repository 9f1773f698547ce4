/*
 * Starts the capture shutter effect. It disables the accept, retake and take-picture buttons,
 * shows the hold-steady instruction and the shutter container, and schedules $17$1 to hide the
 * effect 100 ms later.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;

final class ZoomSessionActivityImpl$17 implements Runnable {

    final ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$17(ZoomSessionActivityImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void run() {
        impl.acceptPictureButton.setEnabled(false);
        impl.retakePictureButton.setEnabled(false);
        impl.takePictureButton.setEnabled(false);
        impl.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_hold_steady_message);
        ((View) impl.shutterEffectContainer).setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(new ZoomSessionActivityImpl$17$1(this), 100);
    }
}
