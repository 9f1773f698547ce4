/*
 * Fades in the session's camera and frame views, and does nothing once the session is finishing.
 * If the camera has started, the camera container fades in after 800 ms. Otherwise it simply
 * appears at full alpha 800 ms later through the given handler. The other frame views fade in over
 * 800 ms at once.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;

final class ZoomSessionActivityImpl$38 implements Runnable {

    final ZoomSessionActivityImpl impl;
    private Handler handler;

    ZoomSessionActivityImpl$38(ZoomSessionActivityImpl impl, Handler handler) {
        this.impl = impl;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.impl.isSessionFinishing()) {
            return;
        }
        if (this.impl.cameraStarted) {
            ((View) this.impl.cameraContainer).setVisibility(0);
            // The container is made visible first, then its alpha goes to 1 over 400 ms starting
            // 800 ms in, so the fade ends at 1200 ms.
            this.impl.cameraContainer.animate().alpha(1.0f).setDuration(400L).setStartDelay(800L).start();
        }
        else {
            // This delayed runnable does not recheck isSessionFinishing, and it shows the
            // container without a fade.
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ((View) ZoomSessionActivityImpl$38.this.impl.cameraContainer).setVisibility(0);
                    ZoomSessionActivityImpl$38.this.impl.cameraContainer.setAlpha(1.0f);
                }
            }, 800L);
        }
        this.impl.overlayBackgroundView.animate().alpha(1.0f).setDuration(800L).start();
        this.impl.signupContainer.animate().alpha(1.0f).setDuration(800L).start();
        this.impl.subZoomFrame.animate().alpha(1.0f).setDuration(800L).start();
        this.impl.borderCover.animate().alpha(1.0f).setDuration(800L).start();
        this.impl.zoomFrameShadowView.animate().alpha(1.0f).setDuration(800L).start();
        this.impl.outerContainer.animate().alpha(1.0f).setDuration(800L).start();
        // The custom back button is optional, so it is faded only when present.
        if (this.impl.customBackButton != null) {
            this.impl.customBackButton.animate().alpha(1.0f).setDuration(800L).start();
        }
    }
}
