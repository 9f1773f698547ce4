/*
 * Ends the shutter effect started by ZoomSessionActivityImpl$16. It hides the shutter container
 * and the tap-to-focus text and queues an OvalFadeOutRunnable on the ID capture frame.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$16$4 implements Runnable {

    private ZoomSessionActivityImpl$16 outer;

    ZoomSessionActivityImpl$16$4(final ZoomSessionActivityImpl$16 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        ((View) this.outer.impl.shutterEffectContainer).setVisibility(4);
        // A delay of 0 still defers the fade until the messages already queued on the frame have
        // run.
        this.outer.impl.idCaptureFrame.postDelayed(new OvalFadeOutRunnable(this.outer.impl.idCaptureFrame), 0L);
        ((View) this.outer.impl.tapToFocusText).setVisibility(4);
    }
}
