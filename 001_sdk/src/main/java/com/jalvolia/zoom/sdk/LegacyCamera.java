package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera preview built on the legacy android.hardware.Camera API.
 * Feeds preview frames to the camera controller of the base class.
 */
final class LegacyCamera extends CameraPreview implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PreviewCallback, SurfaceHolder.Callback {

    // Encoded string data and key used by decode()
    private static char[] encodedChars = new char[]{};
    private static long decodeKey = -9038659681854473650L;

    // The container Activity
    private BaseCaptureActivity activity;

    // The Preview View
    private AspectRatioSurfaceView previewView;

    // SurfaceHolder
    private SurfaceHolder surfaceHolder;

    // Camera Vars
    private Camera camera = null;
    private boolean stopped = false;
    private int frameRotation;
    private Handler handler;

    public LegacyCamera(Activity activity) {
        this.activity = (BaseCaptureActivity) activity;
        handler = new Handler();
        previewView = new AspectRatioSurfaceView(activity);
        previewView.getHolder().addCallback(this);
    }

    /**
     * Start the camera preview.
     */
    @Override
    final void startPreview() { }

    /**
     * Close the camera preview.
     */
    @Override
    public final void stopPreview() {
        cameraController = null;
        stopped = true;
        releaseCamera();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView() {
        return previewView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onCameraReady() { }

    /**
     * Called immediately after the surface is first created. Posts the camera start to the handler.
     * @param surfaceHolder - surface holder parameter
     */
    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        LegacyCamera.this.surfaceHolder = surfaceHolder;
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // create and initialize the camera
                    isCameraSupported();
                } catch (Exception exception) {
                    ErrorReporter.reportError(exception);
                    activity.onTimeout();
                }
            }
        });
    }

    /**
     * Called immediately after any structural changes are made.
     * @param surfaceHolder - surface holder parameter
     * @param format - new pixel format of the surface
     * @param width - surface width in pixels
     * @param height - surface height in pixels
     */
    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

    /**
     * Called immediately before a surface is being destroyed.
     * @param surfaceHolder - surface holder parameter
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        releaseCamera();
    }

    /**
     * Close the camera instance. Frees the hardware lock and cancels anything
     * queued to run on our looper.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception e) {
                decode('\u3aa0', 7, 0).intern();
                decode('\ucd31', 24, 20).intern();
                e.getMessage();
            } finally {
                decode('\u3aa0', 7, 0).intern();
                decode('\0', 13, 7).intern();
                camera = null;
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Called immediately after an auto-focus operation.
     * @param success - whether or not the auto-focus succeeded
     * @param camera - camera on which the operation was invoked
     */
    // We don't consume the focus result
    @Override
    public final void onAutoFocus(boolean success, Camera camera) { }

    /**
     * Called as preview frames are displayed.
     * If the cameraController is set and not busy, send it the preview frame.
     * @param bytes - The contents of the preview frames in the format specified by
     *               Camera.Parameters.getPreviewFormat()
     * @param camera - The camera on which the operation was invoked
     */
    @Override
    public final void onPreviewFrame(byte[] bytes, Camera camera) {
        if (cameraController != null && cameraController.isAcceptingFrames()) {
            CacheManager camParams = CameraPreview.getCameraInfo();
            cameraController.processFrame(bytes, camParams.width, camParams.height, frameRotation, Boolean.FALSE);
        }
    }

    /**
     * Obtain a lock on the front camera hardware.
     * Uses camera 1, or camera 0 if the info of camera 1 cannot be read.
     * @return Camera instance
     * @throws Exception - the selected camera is not front facing
     */
    private static Camera openCamera(Camera.CameraInfo info) throws Exception {
        int cameraId = 1;
        try {
            Camera.getCameraInfo(1, info);
        } catch (RuntimeException exception) {
            cameraId = 0;
            Camera.getCameraInfo(0, info);
        }
        if(info.facing == 1) {
            return Camera.open(cameraId);
        }

        throw new ZoomSdkException(decode('\0', 33, 44).intern());
    }

    /**
     * Opens and configures the camera and starts the preview, unless the camera was stopped
     * or is already open.
     * @throws Exception - Camera cannot be obtained
     */
    private synchronized void isCameraSupported() throws Exception {
        if (stopped) {
            return;
        }

        if (camera == null) {
            Rect rect = surfaceHolder.getSurfaceFrame();
            int width = rect.width();
            int height = rect.height();

            //initialize Camera device
            Camera.CameraInfo info = new Camera.CameraInfo();
            camera = openCamera(info);

            camera.setErrorCallback(this);

            // determine screen orientation
            int rotation = ((Activity) activity).getWindowManager().getDefaultDisplay().getRotation();

            int initialOrientation = 0;

            Analytics.sendEvent(decode('\0', 30, 77).intern(), Integer.toString(rotation));

            switch (rotation) {
                case Surface.ROTATION_90:
                    initialOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    initialOrientation = 180;
                    break;
                case Surface.ROTATION_270:
                    initialOrientation = 270;
                    break;
            }
            // account for sensor orientation
            frameRotation = (info.orientation + initialOrientation) % 360;
            int displayOrientation = (360 - frameRotation) % 360;
            camera.setDisplayOrientation(displayOrientation);

            // get parameters and set preview size
            Camera.Parameters parameters = camera.getParameters();
            CacheManager cacheManager = getCameraInfo();

            Analytics.sendEvent(decode('\uace8', 26, 107).intern(), decode('\0', 7, 133).intern() + Integer.toString(width) + decode('\u0568', 9, 140).intern() + Integer.toString(height));
            Analytics.sendEvent(decode('\u1b77', 26, 149).intern(), decode('\0', 7, 133).intern() + Integer.toString(cacheManager.width) + decode('\u0568', 9, 140).intern() + Integer.toString(cacheManager.height));

            parameters.setPreviewSize(cacheManager.width, cacheManager.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setAutoExposureLock(false);
            parameters.setAutoWhiteBalanceLock(false);
            camera.setParameters(parameters);

            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            camera.autoFocus(this);

            previewView.setAspectRatio(cacheManager.height, cacheManager.width);

            decode('\u3aa0', 7, 0).intern();
            decode('\0', 38, 175).intern();
            decode('\uf7f2', 1, 213).intern();
            List supportedFocusModes = parameters.getSupportedFocusModes();

            // pick the first supported focus mode in order of preference
            if (supportedFocusModes.contains(decode('\0', 16, 214).intern())) {
                parameters.setFocusMode(decode('\0', 16, 214).intern());
                camera.setParameters(parameters);
                return;
            }
            if (supportedFocusModes.contains(decode('\0', 4, 230).intern())) {
                parameters.setFocusMode(decode('\0', 4, 230).intern());
                camera.setParameters(parameters);
                return;
            }
            if (supportedFocusModes.contains(decode('\u84be', 5, 234).intern())) {
                parameters.setFocusMode(decode('\u84be', 5, 234).intern());
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Loops through a list of minimum ratios desired, then iterates through a list of camera frame supported
     * dimensions until we find one that meets criteria.
     * @return CacheManager object holding the chosen width and height
     */
    public static synchronized CacheManager findBestPreviewSize() throws Exception {
        float[] ratios = new float[]{1.7f, 1.6f, 1.5f, 1.4f, 1.3f};
        List<Camera.Size> valid = new ArrayList<>();
        Camera camera = openCamera(new Camera.CameraInfo());
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

        // sort by the Size object's pixel count, largest first
        Collections.sort(sizes, new Comparator<Object>() {
            @Override
            public final int compare(Object o1, Object o2) {
                Camera.Size size1 = (Camera.Size) o1;
                Camera.Size size2 = (Camera.Size) o2;
                return (size2.width * size2.height - size1.width * size1.height);
            }
        });

        for (float ratio : ratios) {
            for (Camera.Size size : sizes) {
                float width = size.width;
                int height = size.height;
                if ((width / height) < ratio || width < 640 || width > 1920) continue;
                valid.add(size);
            }

            if (valid.size() > 0) {
                break;
            }
        }

        camera.stopPreview();
        camera.release();

        return new CacheManager(valid.get(0).width, valid.get(0).height);
    }

    /**
     * Get the aspect ratio of the camera frame size
     * @return aspect ratio of the camera
     */
    public static float getAspectRatio() {
        CacheManager camParams = CameraPreview.getCameraInfo();
        return ((float) camParams.width / (float) camParams.height);
    }

    /**
     * Called when an error has occurred in the camera.
     * @param error   The type of error that has occurred. Error codes use the following codes:
     *         {@link Camera#CAMERA_ERROR_SERVER_DIED CAMERA_ERROR_SERVER_DIED}
     *         {@link Camera#CAMERA_ERROR_UNKNOWN CAMERA_ERROR_UNKNOWN}
     * @param camera The Camera service object
     */
    @Override
    public final void onError(int error, Camera camera) {
        decode('\u3aa0', 7, 0).intern();
        decode('\0', 28, 239).intern();
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            // Camera Service process has died; we must reference a new Camera object
            try {
                releaseCamera();
                isCameraSupported();
                decode('\u3aa0', 7, 0).intern();
                decode('\0', 20, 267).intern();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                activity.onTimeout();
            }
        } else {
            // Report any other error and notify the activity
            try {
                throw new RuntimeException(decode('\u8e71', 21, 287).intern() + error);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                decode('\0', 20, 308).intern();
                activity.onTimeout();
            }
        }
    }

    /**
     * Decodes a string from the encoded character data.
     * @param key - character mixed into every decoded character
     * @param length - number of characters to decode
     * @param offset - start index in the encoded data
     * @return decoded string
     */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
