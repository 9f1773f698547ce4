/*
 * Second step of the shutter effect: hides the shutter container, posts a FadeOutAnimator on the
 * ID capture frame view, and hides the capture overlay.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class ZoomSessionActivityImpl$17$1 implements Runnable {
    private ZoomSessionActivityImpl$17 outer;

    ZoomSessionActivityImpl$17$1(ZoomSessionActivityImpl$17 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        ((View)this.outer.impl.shutterEffectContainer).setVisibility(4);
        // A zero delay still queues the animator on the frame view's message loop instead of
        // running it inline.
        this.outer.impl.idCaptureFrameView.postDelayed(new FadeOutAnimator(this.outer.impl.idCaptureFrameView),
                0);
        ((View)this.outer.impl.idCaptureOverlayView).setVisibility(4);
    }
}
