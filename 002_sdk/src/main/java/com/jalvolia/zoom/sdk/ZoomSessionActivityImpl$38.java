/*
 * Fades the session UI in unless the session has already ended. With a camera available, the
 * camera container is shown and fades in over 400 ms after an 800 ms delay. Otherwise the given
 * handler shows it at full opacity after 800 ms, with no fade. The overlay, signup container,
 * frame, border cover, shadow and outer container each fade in over 800 ms.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;

final class ZoomSessionActivityImpl$38 implements Runnable {
    private Handler val$handler;
    final ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$38(ZoomSessionActivityImpl zoomSessionActivityImpl1, Handler handler) {
        super();
        this.impl = zoomSessionActivityImpl1;
        this.val$handler = handler;
    }

    @Override
    public final void run() {
        if(this.impl.isSessionEnded()) {
            return;
        }

        if(this.impl.cameraAvailable) {
            ((View)this.impl.cameraContainer).setVisibility(0);
            this.impl.cameraContainer.animate().alpha(1f).setDuration(400).setStartDelay(800).start();
        }
        else {
            this.val$handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ((View)impl.cameraContainer).setVisibility(View.VISIBLE);
                    impl.cameraContainer.setAlpha(1f);
                }
            }, 800);
        }

        this.impl.overlayBackgroundView.animate().alpha(1f).setDuration(800).start();
        this.impl.signupContainer.animate().alpha(1f).setDuration(800).start();
        this.impl.subZoomFrame.animate().alpha(1f).setDuration(800).start();
        this.impl.borderCover.animate().alpha(1f).setDuration(800).start();
        this.impl.zoomFrameShadowView.animate().alpha(1f).setDuration(800).start();
        this.impl.outerContainer.animate().alpha(1f).setDuration(800).start();
        // customBackButton may be null; returning here only skips its fade, because every other
        // animation has already been started.
        if(this.impl.customBackButton == null) {
            return;
        }

        this.impl.customBackButton.animate().alpha(1f).setDuration(800).start();
    }
}
