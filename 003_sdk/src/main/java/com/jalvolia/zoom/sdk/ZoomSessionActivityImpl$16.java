/*
 * Starts the picture-taking sequence. It disables the accept, retake and take-picture buttons,
 * shows the hold-steady message and the shutter container, and 100 ms later runs
 * ZoomSessionActivityImpl$16$4 to hide them.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;

final class ZoomSessionActivityImpl$16 implements Runnable {

    final ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$16(final ZoomSessionActivityImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void run() {
        this.impl.acceptPictureButton.setEnabled(false);
        this.impl.retakePictureButton.setEnabled(false);
        this.impl.takePictureButton.setEnabled(false);
        this.impl.captureInstructionsText.setText(R.string.zoom_idscan_capture_hold_steady_message);
        ((View) this.impl.shutterEffectContainer).setVisibility(0);
        // new Handler() binds to the calling thread's looper, so run must execute on a looper
        // thread such as the UI thread.
        new Handler().postDelayed(new ZoomSessionActivityImpl$16$4(this), 100L);
    }
}
