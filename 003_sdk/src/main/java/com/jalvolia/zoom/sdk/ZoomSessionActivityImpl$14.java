/*
 * Forwards touch-down events that land below the flash button area to the camera manager, and
 * consumes every touch.
 */
package com.jalvolia.zoom.sdk;

import android.view.MotionEvent;
import android.view.View;

final class ZoomSessionActivityImpl$14 implements View.OnTouchListener {

    private ZoomSessionActivityImpl impl;

    ZoomSessionActivityImpl$14(final ZoomSessionActivityImpl impl) {
        this.impl = impl;
    }

    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN. With a 100 px flash button and a 20 px top margin, only touches
        // with y above 170 are forwarded.
        if (motionEvent.getAction() == 0 && motionEvent.getY() > ((View) this.impl.flashButton).getHeight() + ZoomSDK.customization.frameCustomization.topMargin + 50) {
            try {
                this.impl.cameraManager.handleTouch(motionEvent, this.impl.idScanCameraContainer);
            }
            catch (Exception ex) {}
        }
        // Returning true consumes the event whether or not it was forwarded.
        return true;
    }
}
