/*
 * Runs an android.hardware.Camera preview inside an AspectRatioSurfaceView and routes each preview
 * frame either to the owning activity or to a SessionManager. The constructor creates the view and
 * registers this object as its surface callback. surfaceCreated posts startCamera to a Handler;
 * startCamera opens a camera through openCamera, works out orientation, sizes and focus mode, and
 * starts the preview with this object as preview callback. surfaceDestroyed, stopCamera and
 * onError all go through releaseCamera, and the stopped flag blocks any later start. The static
 * findPreviewSize opens a camera briefly only to pick the preview size that CameraBase later hands
 * back.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the camera's error, preview and auto-focus callback and as the surface
 * holder callback, so all camera and surface events arrive here.
 */
final class CameraPreviewController extends CameraBase implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera camera = null;
    /**
     * Held weakly so this controller does not keep the activity alive; every use checks the result
     * for null.
     */
    private WeakReference<BaseSessionActivity> activityRef;
    /**
     * Passed to autoFocus by focusOnTouch, so tap-to-focus results are discarded.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new NoOpAutoFocusCallback();
    /**
     * Sensor orientation plus display rotation, computed in startCamera and sent with each frame
     * to submitFrame.
     */
    private int displayOrientation;
    private Handler handler;
    /**
     * Becomes true only after a posted startCamera succeeds, and gates takePicture.
     */
    private boolean initialized = false;
    private AspectRatioSurfaceView previewView;
    /**
     * Set by stopCamera; once true, startCamera does nothing and frames no longer go to the
     * activity.
     */
    private boolean stopped = false;
    private SurfaceHolder surfaceHolder;
    private static char[] encodedStrings;
    /**
     * Mixed into each character by decodeString.
     */
    private static long stringKey;

    static {
        stringKey = 2995620979672894670L;
        encodedStrings = new char[]{};
    }

    @Override
    final void focusOnTouch(MotionEvent motionEvent, ViewGroup activity) {
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            // Maps the touch from view pixels to the camera's -1000..1000 area space; x=270 in a
            // 540-wide view gives 0.5*2000-1000 = 0.
            int intValue = Float.valueOf((motionEvent.getX() / ((float) activity.getWidth())) * 2000.0f - 1000.0f).intValue();
            int intValue2 = Float.valueOf((motionEvent.getY() / ((float) activity.getHeight())) * 2000.0f - 1000.0f).intValue();
            // Builds a 300-unit square whose top-left corner comes from clampFocusCoordinate; a
            // centre of 0 gives left -150 and right 150.
            Rect rect1 = new Rect(clampFocusCoordinate(intValue), clampFocusCoordinate(intValue2), clampFocusCoordinate(intValue) + 300, clampFocusCoordinate(intValue2) + 300);
            if (parameters.getSupportedFocusModes().contains(decodeString(52, '\u6350', 18).intern())) {
                parameters.setFocusMode(decodeString(52, '\u6350', 18).intern());
            }
            // Runs after the conditional above, so this is the focus mode actually sent to the
            // camera.
            parameters.setFocusMode(decodeString(70, '\ubffd', 4).intern());
            ArrayList arrayList = new ArrayList();
            // A single focus area with weight 800, within the API's 1..1000 weight range.
            arrayList.add(new Camera.Area(rect1, 800));
            parameters.setFocusAreas(arrayList);
            this.camera.setParameters(parameters);
            this.camera.autoFocus(this.autoFocusCallback);
        }
    }

    /**
     * Returns the left or top edge of a 300-wide window roughly centred on i. For 100 it returns
     * -50 (window -50..250); for 900 it returns 700 (window 700..1000); for -950 it returns -850.
     */
    private static int clampFocusCoordinate(int i) {
        int i2;
        if (Math.abs(i) + 150 > 1000) {
            if (i > 0) {
                i2 = 1000 - 300;
            } else {
                i2 = -850;
            }
        } else {
            i2 = i - 150;
        }
        return i2;
    }

    @Override
    final void setFlashEnabled(boolean z) {
        // The camera is used directly with no null check, so an open camera is required; the
        // preview is stopped while the parameters change.
        this.camera.stopPreview();
        Camera.Parameters parameters = this.camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // If no flash modes are reported, the parameters are applied unchanged and the preview
        // restarts.
        if (!(supportedFlashModes == null || supportedFlashModes.size() <= 0)) {
            if (z && supportedFlashModes.contains(decodeString(44, '\0', 5).intern())) {
                parameters.setFlashMode(decodeString(44, '\0', 5).intern());
            }
            if (!z && supportedFlashModes.contains(decodeString(49, '\0', 3).intern())) {
                parameters.setFlashMode(decodeString(49, '\0', 3).intern());
            }
        }
        this.camera.setParameters(parameters);
        this.camera.startPreview();
    }

    @Override
    final void takePicture(Camera.PictureCallback pictureCallback) {
        // releaseCamera does not reset initialized, so the null check is also needed once the
        // camera has been closed.
        if (this.initialized && this.camera != null) {
            this.camera.takePicture(null, null, pictureCallback);
        }
    }

    @Override
    final void restartPreview() {
        // Only the back-camera path re-arms this object as preview callback.
        if (this.camera != null && CameraBase.useBackCamera) {
            this.camera.stopPreview();
            this.camera.setPreviewCallback(this);
            this.camera.startPreview();
        }
    }

    CameraPreviewController(Activity activity) {
        // The cast throws unless the activity is a BaseSessionActivity.
        this.activityRef = new WeakReference<>((BaseSessionActivity) activity);
        // Bound to the constructing thread's Looper; startCamera runs there through
        // surfaceCreated.
        this.handler = new Handler();
        this.previewView = new AspectRatioSurfaceView(activity);
        ((SurfaceView) this.previewView).getHolder().addCallback(this);
    }

    @Override
    public final void stopCamera() {
        // Clearing the session reference makes onPreviewFrame stop submitting frames to the
        // session.
        super.sessionRef.clear();
        this.stopped = true;
        releaseCamera();
    }

    @Override
    public final View getPreviewView() {
        return this.previewView;
    }

    @Override
    protected final void onResume() {
    }

    @Override
    protected final void onPause() {
    }

    public final void surfaceCreated(SurfaceHolder surfaceHolder2) {
        // Kept for setPreviewDisplay in startCamera, which can only attach a surface that exists.
        this.surfaceHolder = surfaceHolder2;
        // releaseCamera nulls the handler, so a surface recreated later needs a new one.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Posting moves camera start-up out of the surface callback itself; a failure is reported
        // and passed to the activity rather than thrown.
        this.handler.post(new Runnable() {
            public final void run() {
                try {
                    CameraPreviewController.this.startCamera();
                    CameraPreviewController.this.initialized = true;
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    DensityConverter.logError(e.getMessage());
                    BaseSessionActivity baseSessionActivity = (BaseSessionActivity) CameraPreviewController.this.activityRef.get();
                    if (baseSessionActivity != null) {
                        baseSessionActivity.onCameraFailure(e.getMessage());
                    }
                }
            }
        });
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder2, int i, int i2, int i3) {
    }

    public final void surfaceDestroyed(SurfaceHolder surfaceHolder2) {
        // The surface is going away, so the camera must stop drawing into it.
        releaseCamera();
    }

    /**
     * Synchronized together with startCamera, so opening and closing never overlap.
     */
    private synchronized void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.cancelAutoFocus();
                this.camera.stopPreview();
                this.camera.setPreviewCallback(null);
                this.camera.release();
            } catch (Exception e) {
                decodeString(0, '\ua7ae', 7).intern();
                decodeString(20, '\0', 24).intern();
                DensityConverter.logError(e.getMessage());
            } finally {
                decodeString(0, '\ua7ae', 7).intern();
                decodeString(7, '\u8516', 13).intern();
                this.camera = null;
            }
        }
        if (this.handler != null) {
            // Drops any start-up still posted, so the camera cannot reopen after release.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    public final void onAutoFocus(boolean z, Camera camera2) {
    }

    public final void onError(int i, Camera camera2) {
        decodeString(0, '\ua7ae', 7).intern();
        decodeString(168, '\u27ce', 28).intern();
        // Code 100 is Camera.CAMERA_ERROR_SERVER_DIED; the camera is closed and reopened in place.
        if (i == 100) {
            // Restart the camera after the media server has gone away
            try {
                releaseCamera();
                startCamera();
                decodeString(0, '\ua7ae', 7).intern();
                decodeString(196, '\uaba7', 20).intern();
                return;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                String message = e.getMessage();
                BaseSessionActivity baseSessionActivity = this.activityRef.get();
                if (baseSessionActivity != null) {
                    baseSessionActivity.onCameraFailure(message);
                }
                return;
            }
        }
        // Throwing and catching right away sends any other error code through ErrorReporter with
        // the code in the message; the activity gets a fixed message.
        try {
            throw new RuntimeException(decodeString(216, '\u18d1', 21).intern() + i);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            String errorMessage = decodeString(237, '\u7a17', 20).intern();
            BaseSessionActivity baseSessionActivity2 = this.activityRef.get();
            if (baseSessionActivity2 != null) {
                baseSessionActivity2.onCameraFailure(errorMessage);
            }
        }
    }

    public final void onPreviewFrame(byte[] bArr, Camera camera2) {
        SessionManager sessionHandler = super.sessionRef.get();
        // The cast requires the activity to be a ZoomSessionActivity.
        ZoomSessionActivity baseSessionActivity = (ZoomSessionActivity) this.activityRef.get();
        // Back camera and not stopped: the frame goes to the activity with the camera's real
        // preview size, and the session is skipped.
        if (baseSessionActivity != null && CameraBase.useBackCamera) {
            if (!this.stopped) {
                baseSessionActivity.bufferPreviewFrame(bArr, camera2.getParameters().getPreviewSize().width, camera2.getParameters().getPreviewSize().height);
                return;
            }
        }
        // Otherwise the frame reaches the session only while it can accept one, sized by
        // CameraBase rather than by the camera.
        if (sessionHandler != null && sessionHandler.canAcceptFrame()) {
            ZoomSize previewSize = CameraBase.getPreviewSize();
            sessionHandler.submitFrame(bArr, previewSize.width, previewSize.height, this.displayOrientation, Boolean.FALSE);
        }
    }

    private static Camera openCamera(Camera.CameraInfo cameraInfo) throws Exception {
        int i = 0;
        // Back camera: probes id 0 and falls back to id 1 if the probe throws, with no facing
        // check.
        if (CameraBase.useBackCamera) {
            try {
                Camera.getCameraInfo(0, cameraInfo);
            } catch (RuntimeException unused) {
                i = 1;
            }
        } else {
            // Front camera: probes id 1, falls back to id 0, and then requires facing 1
            // (CAMERA_FACING_FRONT) or throws ZoomException.
            int i2 = 1;
            try {
                Camera.getCameraInfo(1, cameraInfo);
            } catch (RuntimeException unused2) {
                i2 = 0;
                Camera.getCameraInfo(0, cameraInfo);
            }
            if (cameraInfo.facing != 1) {
                throw new ZoomException(decodeString(74, '\u9e9f', 33).intern());
            }
            i = i2;
        }
        return Camera.open(i);
    }

    private synchronized void startCamera() throws Exception {
        BaseSessionActivity baseSessionActivity = this.activityRef.get();
        // Does nothing when stopped, when the activity is gone, or when a camera is already open,
        // so repeated calls are harmless.
        if (!this.stopped && baseSessionActivity != null) {
            if (this.camera == null) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                this.camera = openCamera(cameraInfo);
                this.camera.setErrorCallback(this);
                int rotation = baseSessionActivity.getWindowManager().getDefaultDisplay().getRotation();
                int i = 0;
                // Maps Surface rotation constants 1..3 to 90, 180 and 270 degrees; anything else
                // stays 0.
                switch (rotation) {
                    case 1:
                        i = 90;
                        break;
                    case 2:
                        i = 180;
                        break;
                    case 3:
                        i = 270;
                        break;
                }
                int i2 = cameraInfo.orientation;
                // A front sensor at 270 with rotation 0 gives displayOrientation 270 and display
                // rotation (360-270)%360 = 90.
                this.displayOrientation = (i2 + i) % 360;
                int i3 = (360 - this.displayOrientation) % 360;
                if (CameraBase.useBackCamera) {
                    // Back camera subtracts instead: a sensor at 90 with rotation 90 gives 0.
                    i3 = (360 + (i2 - i)) % 360;
                }
                this.camera.setDisplayOrientation(i3);
                Camera.Parameters parameters = this.camera.getParameters();
                ZoomSize previewSize = CameraBase.getPreviewSize();
                // Portrait display uses width/height, landscape uses height/width; 640x480 shown
                // at 90 gives 1.333.
                if (i3 == 90 || i3 == 270) {
                    CameraBase.aspectRatio = ((float) previewSize.width) / ((float) previewSize.height);
                } else {
                    CameraBase.aspectRatio = ((float) previewSize.height) / ((float) previewSize.width);
                }
                if (CameraBase.useBackCamera) {
                    // Only the back camera sets a picture size, matched to the aspect ratio just
                    // computed.
                    Camera.Size bestPictureSize = getBestPictureSize(parameters, CameraBase.aspectRatio);
                    parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                }
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                // 17 is ImageFormat.NV21, the format delivered to onPreviewFrame.
                parameters.setPreviewFormat(17);
                parameters.setAutoExposureLock(false);
                parameters.setAutoWhiteBalanceLock(false);
                this.camera.setParameters(parameters);
                this.camera.setPreviewDisplay(this.surfaceHolder);
                this.camera.setPreviewCallback(this);
                this.camera.startPreview();
                this.camera.autoFocus(this);
                // Width and height are passed swapped to match the portrait layout.
                this.previewView.setAspectRatio(previewSize.height, previewSize.width);
                decodeString(0, '\ua7ae', 7).intern();
                decodeString(107, '\u6fd7', 38).intern();
                decodeString(145, '\0', 1).intern();
                // The first supported mode in this order is kept; the first candidate is tried
                // only for the back camera, and a second setParameters applies the result.
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (CameraBase.useBackCamera && supportedFocusModes.contains(decodeString(52, '\u6350', 18).intern())) {
                    parameters.setFocusMode(decodeString(52, '\u6350', 18).intern());
                } else if (supportedFocusModes.contains(decodeString(146, '\0', 16).intern())) {
                    parameters.setFocusMode(decodeString(146, '\0', 16).intern());
                } else if (supportedFocusModes.contains(decodeString(70, '\ubffd', 4).intern())) {
                    parameters.setFocusMode(decodeString(70, '\ubffd', 4).intern());
                } else if (supportedFocusModes.contains(decodeString(162, '\0', 5).intern())) {
                    parameters.setFocusMode(decodeString(162, '\0', 5).intern());
                }
                this.camera.setParameters(parameters);
            }
        }
    }

    private static Camera.Size getBestPictureSize(Camera.Parameters parameters, float f) {
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        // Sorts by pixel area, largest first, so the loop below returns the largest match.
        Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {
            @Override
            public final int compare(Camera.Size size, Camera.Size size2) {
                return (size2.width * size2.height) - (size.width * size.height);
            }
        });
        for (Camera.Size size : supportedPictureSizes) {
            // Exact float equality: a 4000x3000 size matches only if f equals 4000f/3000f exactly;
            // with no match the largest size is returned.
            if (((float) size.width) / ((float) size.height) == f) {
                return size;
            }
        }
        return supportedPictureSizes.get(0);
    }

    /**
     * The camera is opened only to read its supported sizes and is released before returning.
     */
    public static synchronized ZoomSize findPreviewSize() throws Exception {
        Camera openCamera;
        ZoomSize result;
        synchronized (CameraPreviewController.class) {
            float[] fArr = {1.7f, 1.6f, 1.5f, 1.4f, 1.3f};
            ArrayList arrayList = new ArrayList();
            openCamera = openCamera(new Camera.CameraInfo());
            List<Camera.Size> supportedPreviewSizes = openCamera.getParameters().getSupportedPreviewSizes();
            Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public final int compare(Camera.Size size, Camera.Size size2) {
                    return (size2.width * size2.height) - (size.width * size.height);
                }
            });
            // Records the largest supported size as text, whichever size is chosen.
            CameraBase.previewSizeText = supportedPreviewSizes.get(0).width + decodeString(167, '\0', 1).intern() + supportedPreviewSizes.get(0).height;
            if (CameraBase.useBackCamera) {
                for (Camera.Size size2 : supportedPreviewSizes) {
                    // Back camera: keeps sizes whose ratio equals targetAspectRatio exactly,
                    // largest first.
                    if (((float) size2.width) / ((float) size2.height) == CameraBase.targetAspectRatio) {
                        arrayList.add(size2);
                    }
                }
                // if none matched the desired aspect ratio, use the largest size
                if (arrayList.isEmpty()) {
                    arrayList.add(supportedPreviewSizes.get(0));
                }
            } else {
                int i = 0;
                // Front camera: relaxes the lower ratio bound from 1.7 down to 1.3 and stops at
                // the first bound that admits any size with ratio up to 1.9 and width 640..1920;
                // 1280x720 (1.78) qualifies on the first pass, 640x480 (1.33) only on the last.
                while (i < 5) {
                    float f3 = fArr[i];
                    for (Camera.Size size3 : supportedPreviewSizes) {
                        float f4 = (float) size3.width;
                        float f5 = (float) size3.height;
                        if (f4 / f5 >= f3 && f4 / f5 <= 1.9f && f4 >= 640.0f && f4 <= 1920.0f) {
                            arrayList.add(size3);
                        }
                    }
                    if (arrayList.size() > 0) {
                        break;
                    }
                    i++;
                }
            }
            openCamera.stopPreview();
            openCamera.release();
            // If nothing qualified on any pass, get(0) throws; the camera has already been
            // released by then.
            result = new ZoomSize(((Camera.Size) arrayList.get(0)).width, ((Camera.Size) arrayList.get(0)).height);
        }
        return result;
    }

    /**
     * Width over height of the configured preview size whatever the rotation; 1280x720 gives about
     * 1.78.
     */
    static float getPreviewAspectRatio() {
        ZoomSize previewSize = CameraBase.getPreviewSize();
        return ((float) previewSize.width) / ((float) previewSize.height);
    }

    // Decodes a string constant from the shared encoded character table
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is the table entry XOR i*stringKey XOR key, truncated to 16 bits;
            // offset+length must lie within encodedStrings.
            chars[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }
}
