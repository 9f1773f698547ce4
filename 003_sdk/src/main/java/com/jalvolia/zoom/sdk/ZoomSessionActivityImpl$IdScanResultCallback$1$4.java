/*
 * Runs after the unsuccessful ID scan message and either ends the session or sets up a retry. Once
 * retryCount reaches 5, it finishes with the current session and ID scan statuses. Otherwise it
 * picks the ID type and side from the result and the retry mode, and resets the capture layouts
 * and the camera preview. It then re-enables the controls after 800 ms and removes the results
 * fragment after 1000 ms.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ZoomSessionActivityImpl$IdScanResultCallback$1$4 implements Runnable {

    final ZoomSessionActivityImpl$IdScanResultCallback$1 outer;

    ZoomSessionActivityImpl$IdScanResultCallback$1$4(final ZoomSessionActivityImpl$IdScanResultCallback$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // retryCount is only read here, not incremented: at 4 a retry is set up, and at 5 the
        // session ends.
        if (this.outer.outer.impl.retryCount >= 5) {
            this.outer.outer.impl.finishSession(this.outer.outer.impl.sessionResult.getStatus(), this.outer.outer.impl.idScanResult.getZoomIDScanStatus());
            return;
        }
        // The ID scan timeout restarts, and retryPending and idScanRetryMode record the retry on
        // the activity.
        this.outer.outer.impl.resetIdScanTimeout();
        this.outer.outer.impl.retryPending = true;
        this.outer.outer.impl.idScanRetryMode = this.outer.val$zoomIDScanRetryMode;
        // A passport is always captured from the front. Any other type is treated as an ID card
        // whose side follows the retry mode: BACK gives the back, and any other mode gives the
        // front.
        if (this.outer.outer.impl.idScanResult.getZoomIDType() == ZoomIDType.PASSPORT) {
            this.outer.outer.impl.idType = ZoomIDType.PASSPORT;
            this.outer.outer.impl.captureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
            this.outer.outer.impl.idSide = ZoomSessionActivityImpl.IdSide.FRONT;
        }
        else {
            this.outer.outer.impl.idType = ZoomIDType.ID_CARD;
            if (this.outer.val$zoomIDScanRetryMode == ZoomIDScanRetryMode.BACK) {
                this.outer.outer.impl.captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
                this.outer.outer.impl.idSide = ZoomSessionActivityImpl.IdSide.BACK;
            }
            else {
                this.outer.outer.impl.captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
                this.outer.outer.impl.idSide = ZoomSessionActivityImpl.IdSide.FRONT;
            }
        }
        // The capture frame gets the chosen type before the capture layouts are shown.
        this.outer.outer.impl.idCaptureFrame.setIDType(this.outer.outer.impl.idType);
        this.outer.outer.impl.idScanCameraTransitionView.setAlpha(1.0f);
        // The transition view goes from 1 to 0 between 500 and 800 ms, while the scan layout fades
        // in over the first 500 ms.
        this.outer.outer.impl.idScanCameraTransitionView.animate().alpha(0.0f).setDuration(300L).setStartDelay(500L).setInterpolator(new DecelerateInterpolator());
        this.outer.outer.impl.idScanLayout.animate().alpha(1.0f).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
        ((View) this.outer.outer.impl.idScanTypeLayout).setVisibility(4);
        ((View) this.outer.outer.impl.idScanCameraLayout).setVisibility(0);
        ((View) this.outer.outer.impl.idScanInterfaceLayout).setVisibility(0);
        this.outer.outer.impl.showIdScanReview(false);
        this.outer.outer.impl.cameraManager.resetPreview();
        final Handler handler;
        (handler = new Handler()).postDelayed(new Runnable() {
            private ZoomSessionActivityImpl$IdScanResultCallback$1$4 outer;

            {
                outer = ZoomSessionActivityImpl$IdScanResultCallback$1$4.this;
            }

            @Override
            public final void run() {
                this.outer.outer.outer.impl.takePictureButton.setEnabled(true);
                ZoomSessionActivityImpl.access$3500(this.outer.outer.outer.impl);
                ((View) this.outer.outer.outer.impl.flashButton).setEnabled(true);
                ((View) this.outer.outer.outer.impl.idScanCancelButton).setEnabled(true);
            }
        }, 800L);
        // This is posted on the same handler at 1000 ms, so it runs after the controls are
        // re-enabled.
        handler.postDelayed(new ZoomSessionActivityImpl$IdScanResultCallback$1$4$3(this, this.outer.outer.impl.resultsFragment), 1000L);
    }
}
