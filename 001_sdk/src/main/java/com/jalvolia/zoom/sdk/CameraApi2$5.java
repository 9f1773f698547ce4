package com.jalvolia.zoom.sdk;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.support.annotation.NonNull;

final class CameraApi2$5 extends CameraCaptureSession.StateCallback
{
    private CameraApi2 cameraApi2;

    CameraApi2$5(final CameraApi2 caApi2) {
        super();
        this.cameraApi2 = caApi2;
    }

    /**
     * A session that finishes configuring after the camera device is gone is ignored.
     */
    public final void onConfigured(@NonNull final CameraCaptureSession cameraCaptureSession) {
        if (null == CameraApi2.getCameraDevice(CameraApi2$5.this.cameraApi2)) {
            return;
        }
        CameraApi2.setCaptureSession(CameraApi2$5.this.cameraApi2, cameraCaptureSession);
        try {
            // Each mode is set only when the device lists it as available; otherwise the builder
            // keeps its current value.
            if (CameraApi2.isModeSupported(CameraApi2$5.this.cameraApi2, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, 4)) {
                CameraApi2.getRequestBuilder(CameraApi2$5.this.cameraApi2).set(CaptureRequest.CONTROL_AF_MODE, 4);
            }
            if (CameraApi2.isModeSupported(CameraApi2$5.this.cameraApi2, CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, 1)) {
                CameraApi2.getRequestBuilder(CameraApi2$5.this.cameraApi2).set(CaptureRequest.CONTROL_AE_MODE, 1);
            }
            // The request is repeated with no callback or handler, so per-frame capture results
            // are not observed.
            CameraApi2.getCaptureSession(CameraApi2$5.this.cameraApi2).setRepeatingRequest(CameraApi2.getRequestBuilder(CameraApi2$5.this.cameraApi2).build(), null, null);
        }
        catch (CameraAccessException ex) {
            ErrorReporter.reportError(ex);
        }
    }

    public final void onConfigureFailed(@NonNull final CameraCaptureSession cameraCaptureSession) {
    }
}
