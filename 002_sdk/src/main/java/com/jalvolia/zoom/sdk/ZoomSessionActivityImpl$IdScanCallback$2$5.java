/*
 * Runs after the results fragment has shown the unsuccessful message and animated out. After five
 * or more ID scan attempts, it finishes the activity with the session status and the ID scan
 * status. Otherwise it sets up a retry. It resets the timeout, marks a retry as pending with the
 * given retry mode, and picks the ID type, side and instruction text. It then fades the scan UI
 * back in, restarts the camera, re-enables the controls after 800 ms, and removes the results
 * fragment after 1000 ms.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ZoomSessionActivityImpl$IdScanCallback$2$5 implements Runnable {
    final ZoomSessionActivityImpl$IdScanCallback$2 parent;

    ZoomSessionActivityImpl$IdScanCallback$2$5(ZoomSessionActivityImpl$IdScanCallback$2 outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void run() {
        // Example: with 5 attempts already made the session ends here, while at 4 another retry is
        // set up.
        if(this.parent.callback.impl.idScanAttempts >= 5) {
            this.parent.callback.impl.finishWithStatus(this.parent.callback.impl.sessionResult.getStatus(),
                    this.parent.callback.impl.idScanResult.getZoomIDScanStatus());
        }
        else {
            this.parent.callback.impl.resetIdScanTimeout();
            this.parent.callback.impl.retryPending = true;
            this.parent.callback.impl.retryMode = this.parent.zoomIDScanRetryMode;
            // A passport is always rescanned from the front. An ID card goes to its back side only
            // when the retry mode is BACK; any other mode restarts at the front.
            if(this.parent.callback.impl.idScanResult.getZoomIDType() == ZoomIDType.PASSPORT) {
                this.parent.callback.impl.idType = ZoomIDType.PASSPORT;
                this.parent.callback.impl.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
                this.parent.callback.impl.idSide = ZoomSessionActivityImpl.IdScanSide.FRONT;
            }
            else {
                this.parent.callback.impl.idType = ZoomIDType.ID_CARD;
                if(this.parent.zoomIDScanRetryMode == ZoomIDScanRetryMode.BACK) {
                    this.parent.callback.impl.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
                    this.parent.callback.impl.idSide = ZoomSessionActivityImpl.IdScanSide.BACK;
                }
                else {
                    this.parent.callback.impl.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
                    this.parent.callback.impl.idSide = ZoomSessionActivityImpl.IdScanSide.FRONT;
                }
            }

            // The frame view is given idType only after the branch above has chosen it.
            this.parent.callback.impl.idCaptureFrameView.setIDType(this.parent.callback.impl.idType);
            // The transition view starts opaque and fades to clear over 300 ms after a 500 ms
            // delay. Meanwhile the scan layout fades in over 500 ms with no delay.
            this.parent.callback.impl.idScanCameraTransitionView.setAlpha(1f);
            this.parent.callback.impl.idScanCameraTransitionView.animate().alpha(0f).setDuration(300).setStartDelay(500).setInterpolator(new DecelerateInterpolator());
            this.parent.callback.impl.idScanLayout.animate().alpha(1f).setDuration(500).setStartDelay(0).setInterpolator(new DecelerateInterpolator());
            ((View)this.parent.callback.impl.idScanTypeLayout).setVisibility(View.INVISIBLE);
            ((View)this.parent.callback.impl.idScanCameraLayout).setVisibility(View.VISIBLE);
            ((View)this.parent.callback.impl.idScanInterfaceLayout).setVisibility(View.VISIBLE);
            // Review mode is left before the camera restarts, so the new capture starts from the
            // live view.
            this.parent.callback.impl.setReviewMode(false);
            this.parent.callback.impl.cameraController.start();
            Handler handler = new Handler();
            // The take-picture, flash and cancel controls are re-enabled only 800 ms after the
            // camera restart; access$3600 is called between the take-picture button and the other
            // two.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    parent.callback.impl.takePictureButton.setEnabled(true);

                    ZoomSessionActivityImpl.access$3600(parent.callback.impl);
                    ((View) parent.callback.impl.flashButton).setEnabled(true);
                    ((View) parent.callback.impl.idScanCancelButton).setEnabled(true);
                }
            }, 800);
            // The removal comes 200 ms after the controls return, and only on the retry branch;
            // finishing skips it.
            handler.postDelayed(new ZoomSessionActivityImpl$IdScanCallback$2$5$3(this, this.parent.callback.impl
                    .resultsFragment), 1000);
        }
    }
}
