package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.Iterator;
import java.util.List;

final class CameraSurfaceController extends CameraViewBase implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
    private int displayOrientation;
    private List<Camera.Size> previewSizes;
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    private Camera camera = null;
    private ZoomBaseActivity listener;
    private AspectRatioSurfaceView previewView;

    private static long stringKey;
    private static char[] stringData;

    static {
        stringKey = 6517616454759511222L;
        stringData = new char[]{};
    }


    public CameraSurfaceController(Activity activity) {
        this.listener = (ZoomBaseActivity) activity;
        AspectRatioSurfaceView aspectRatioSurfaceView = new AspectRatioSurfaceView(activity);
        this.previewView = aspectRatioSurfaceView;
        aspectRatioSurfaceView.getHolder().addCallback(this);
    }

    @Override // com.jalvolia.zoom.sdk.CameraViewBase
    final void onStart() {
    }

    @Override // com.jalvolia.zoom.sdk.CameraViewBase
    final void onStop() {
        this.cameraController = null;
    }

    @Override // com.jalvolia.zoom.sdk.CameraViewBase
    public final void onResume() {
        this.cameraController = null;
        releaseCamera();
    }

    @Override // com.jalvolia.zoom.sdk.CameraViewBase
    public final View getView() {
        return this.previewView;
    }

    @Override // com.jalvolia.zoom.sdk.CameraViewBase
    protected final void onCameraReady() {
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        try {
            startPreview();
        } catch (Exception exc) {
            ErrorReporter.reportError(exc);
            decodeString(7, 0, (char) 0).intern();
            decodeString(25, 7, (char) 63453).intern();
            exc.getMessage();
            this.listener.showError(exc.getMessage());
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.cancelAutoFocus();
                this.camera.stopPreview();
                this.camera.unlock();
                this.camera.setPreviewCallback(null);
                this.camera.release();
            } catch (Exception e) {
                decodeString(7, 0, (char) 0).intern();
                decodeString(24, 45, (char) 1245).intern();
                e.getMessage();
            } finally {
                decodeString(7, 0, (char) 0).intern();
                decodeString(13, 32, (char) 49201).intern();
                this.camera = null;
            }
        }
    }

    @Override // android.hardware.Camera.AutoFocusCallback
    public final void onAutoFocus(boolean success, Camera camera2) {
    }

    @Override // android.hardware.Camera.PreviewCallback
    public final void onPreviewFrame(byte[] data, Camera camera2) {
        if (this.cameraController != null && this.cameraController.isReady()) {
            this.cameraController.processFrame(data, this.previewSize.width, this.previewSize.height, this.displayOrientation, Boolean.FALSE);
        }
    }

    private static Camera openCamera(Camera.CameraInfo cameraInfo) {
        int cameraId;
        try {
            cameraId = 1;
            Camera.getCameraInfo(cameraId, cameraInfo);
        }
        catch (RuntimeException runtimeException) {
            cameraId = 0;
            Camera.getCameraInfo(cameraId, cameraInfo);
        }
        // 1 = Camera.CameraInfo.CAMERA_FACING_FRONT
        if (cameraInfo.facing == 1) {
            return Camera.open(cameraId);
        }
        throw new RuntimeException(CameraSurfaceController.decodeString(33, 69, '\u0000').intern());
    }

    private void startPreview() throws Exception {
        if (this.camera != null) return;
        Rect surfaceFrame = this.surfaceHolder.getSurfaceFrame();
        int width = surfaceFrame.width();
        int height = surfaceFrame.height();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        this.camera = CameraSurfaceController.openCamera(cameraInfo);
        this.camera.setErrorCallback(this);
        int rotation = ((Activity) this.listener).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        AnalyticsLogger.sendEvent(CameraSurfaceController.decodeString(30, 102, '\u0000').intern(), Integer.toString(rotation));
        switch (rotation) {
            case 0: {
                degrees = 0;
                break;
            }
            case 1: {
                degrees = 90;
                break;
            }
            case 2: {
                degrees = 180;
                break;
            }
            case 3: {
                degrees = 270;
                break;
            }
            default: {
                break;
            }
        }
        // rotation of the camera image relative to the display
        this.displayOrientation = (cameraInfo.orientation + degrees) % 360;
        int previewRotation = (360 - this.displayOrientation) % 360;
        this.camera.setDisplayOrientation(previewRotation);
        this.previewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        if (previewRotation == 90 || previewRotation == 270) {
            this.previewSize = this.choosePreviewSize(width, height);
        } else {
            this.previewSize = this.choosePreviewSize(height, width);
        }
        AnalyticsLogger.sendEvent(CameraSurfaceController.decodeString(26, 132, '\u0000').intern(), new StringBuilder().append(CameraSurfaceController.decodeString(7, 158, '\u0c5a').intern()).append(Integer.toString(width)).append(CameraSurfaceController.decodeString(9, 165, '\u42a7').intern()).append(Integer.toString(height)).toString());
        AnalyticsLogger.sendEvent(CameraSurfaceController.decodeString(26, 174, '\u0000').intern(), new StringBuilder().append(CameraSurfaceController.decodeString(7, 158, '\u0c5a').intern()).append(Integer.toString(this.previewSize.width)).append(CameraSurfaceController.decodeString(9, 165, '\u42a7').intern()).append(Integer.toString(this.previewSize.height)).toString());
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
        // 17 = ImageFormat.NV21
        parameters.setPreviewFormat(17);
        parameters.setAutoExposureLock(false);
        parameters.setAutoWhiteBalanceLock(false);
        this.camera.setParameters(parameters);
        this.camera.setPreviewDisplay(this.surfaceHolder);
        this.camera.setPreviewCallback(this);
        this.camera.startPreview();
        this.camera.autoFocus(this);
        this.previewView.setAspectRatio(this.previewSize.height, this.previewSize.width);
        CameraSurfaceController.decodeString(7, 0, '\u0000').intern();
        CameraSurfaceController.decodeString(38, 200, '\u0000').intern();
        CameraSurfaceController.decodeString(1, 238, '\ub34b').intern();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (!supportedFocusModes.contains(decodeString(16, 239, (char) 0).intern())) {
            if (supportedFocusModes.contains(decodeString(4, 255, (char) 44180).intern())) {
                parameters.setFocusMode(decodeString(4, 255, (char) 44180).intern());
                this.camera.setParameters(parameters);
                return;
            }
            if (supportedFocusModes.contains(decodeString(5, 259, '\u0194').intern())) {
                parameters.setFocusMode(decodeString(5, 259, '\u0194').intern());
                this.camera.setParameters(parameters);
            }
        } else {
            parameters.setFocusMode(decodeString(16, 239, (char) 0).intern());
            this.camera.setParameters(parameters);
        }
    }

    private Camera.Size choosePreviewSize(int targetWidth, int targetHeight) {
        double targetRatio = (double) targetHeight / targetWidth;
        Camera.Size size = null;
        double minDiff = Double.MAX_VALUE;
        Iterator<Camera.Size> iterator = this.previewSizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size candidate = iterator.next();
            if (Math.abs((double) candidate.height / candidate.width - targetRatio) > 0.2) continue;
            if (Math.abs(candidate.width - targetWidth) <= minDiff) {
                size = candidate;
                minDiff = Math.abs(candidate.width - targetWidth);
            }
        }
        if (size != null) return size;
        // no size with a matching aspect ratio: take the closest width
        double minWidthDiff = Double.MAX_VALUE;
        iterator = this.previewSizes.iterator();
        while (iterator.hasNext()) {
            Camera.Size candidate = iterator.next();
            if (Math.abs(candidate.width - targetHeight) < minWidthDiff) {
                size = candidate;
                minWidthDiff = Math.abs(candidate.width - targetHeight);
            }
        }
        return size;
    }

    @Override // android.hardware.Camera.ErrorCallback
    public final void onError(int errorCode, Camera camera) {
        decodeString(7, 0, '\u0000').intern();
        decodeString(28, 264, '\u0000').intern();
        if (errorCode == 100) {
            try {
                this.releaseCamera();
                this.startPreview();
                CameraSurfaceController.decodeString(7, 0, '\u0000').intern();
                CameraSurfaceController.decodeString(20, 292, '\u729d').intern();
                return;
            }
            catch (Exception exception) {
                ErrorReporter.reportError(exception);
                this.listener.showError(exception.getMessage());
                return;
            }
        }
        try {
            throw new RuntimeException(new StringBuilder().append(CameraSurfaceController.decodeString(21, 312, '\u59b6').intern()).append(errorCode).toString());
        }
        catch (Exception exception) {
            ErrorReporter.reportError(exception);
            this.listener.showError(CameraSurfaceController.decodeString(20, 333, '\u4fdc').intern());
            return;
        }
    }

    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (stringData[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }

}
