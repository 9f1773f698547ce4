/*
 * Drives the legacy android.hardware.Camera for a session activity. It builds an
 * AspectRatioSurfaceView, and once that view's surface exists it opens a front or back camera
 * through a posted Runnable. It then sets orientation, sizes and focus mode, and starts a preview
 * that calls back for every frame. Each frame goes either to the activity's frame buffer (back
 * camera, not stopped) or to the SessionManager in sessionRef when it accepts frames. The camera
 * field is shared by the surface callbacks, error recovery and user actions, so startCamera and
 * releaseCamera are synchronized on the instance. stopCamera sets released, so any later
 * startCamera does nothing.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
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
 * Registers itself as the surface holder's callback, so the surface lifecycle drives opening and
 * releasing the camera. The same object also receives autofocus, error and preview-frame callbacks
 * from the camera.
 */
final class CameraController extends CameraBase implements Camera.AutoFocusCallback, Camera.ErrorCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback {
    private Handler handler;
    private AspectRatioSurfaceView previewView;
    /**
     * Held weakly so this controller does not keep the activity alive; every use checks for null
     * first.
     */
    private WeakReference<BaseSessionActivity> activityRef;
    private Camera camera = null;
    /**
     * Set only by stopCamera and never cleared. Once true, startCamera returns early and
     * onPreviewFrame stops routing frames to the activity buffer.
     */
    private boolean released = false;
    private SurfaceHolder surfaceHolder;
    /**
     * Computed in startCamera as (sensor orientation + display degrees) % 360 and passed with each
     * frame submitted to the session.
     */
    private int displayOrientation;
    /**
     * Becomes true only after startCamera succeeds from surfaceCreated; takePicture is a no-op
     * until then.
     */
    private boolean surfaceReady = false;

    CameraController(Activity activity) {
        // The cast throws ClassCastException at construction if the activity is not a
        // BaseSessionActivity.
        activityRef = new WeakReference<>((BaseSessionActivity) activity);
        // A no-argument Handler binds to the constructing thread's Looper, so this must be created
        // on a thread that has one, typically the UI thread.
        handler = new Handler();
        previewView = new AspectRatioSurfaceView(activity);
        ((SurfaceView) previewView).getHolder().addCallback(this);
    }

    @Override
    final void restartPreview() {
        // Only the back camera is restarted. The preview callback is set again before starting so
        // frames keep arriving in onPreviewFrame.
        if (camera != null && useBackCamera) {
            camera.stopPreview();
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    @Override
    public final void stopCamera() {
        // The session is cleared and released is set before the camera is released, so any frame
        // callback that still arrives finds no session and no activity route and is dropped.
        sessionRef.clear();
        released = true;
        releaseCamera();
    }

    @Override
    public final View getPreviewView() {
        return previewView;
    }

    @Override
    protected final void onResume() {
    }

    @Override
    protected final void onPause() {
    }

    /**
     * releaseCamera nulls the handler, so it is recreated here when the surface comes back after
     * being destroyed. Startup is posted rather than run inline. On failure surfaceReady stays
     * false and the activity is told through onCameraFailure.
     */
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;

        if (handler == null) {
            handler = new Handler();
        }

        handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    startCamera();
                    surfaceReady = true;
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    DensityConverter.log(e.getMessage());

                    BaseSessionActivity activity;
                    if ((activity = activityRef.get()) != null) {
                        activity.onCameraFailure(e.getMessage());
                    }
                }
            }
        });
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is released while the surface still exists; the next surfaceCreated reopens it.
     */
    public final void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Synchronized with startCamera so the camera cannot be opened and released at the same time.
     * Clearing the preview callback before release stops frames arriving for a released camera.
     * The finally block nulls camera even when a step throws, so startCamera will open a fresh
     * one.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            try {
                // Call stopPreview() to stop updating the preview surface
                camera.cancelAutoFocus();
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception e) {
                decodeString(0, '\u061f', 7).intern();
                decodeString(20, '\u6e5b', 24).intern();
                DensityConverter.log(e.getMessage());
            } finally {
                decodeString(0, '\u061f', 7).intern();
                decodeString(7, '\0', 13).intern();
                // Be sure to set camera to null so we don't operate on the camera again
                camera = null;
            }
        }

        if (handler != null) {
            // Drop pending callbacks and release the handler
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public final void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    final void takePicture(Camera.PictureCallback cb) {
        // Ignored until the surface has started the camera. Passing null shutter and raw callbacks
        // leaves cb as the only receiver, which gets the JPEG data.
        if (!surfaceReady || camera == null) {
            return;
        }
        camera.takePicture(null, null, cb);
    }

    @Override
    final void setFlashEnabled(boolean enable) {
        // Preview is stopped around the parameter change and restarted after. A flash mode is set
        // only if the device lists it; otherwise the unchanged parameters are re-applied.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
            if (enable
                    && supportedFlashModes.contains(decodeString(44, '\0', 5).intern())) {
                parameters.setFlashMode(decodeString(44, '\0', 5).intern());
            } else if (!enable
                    && supportedFlashModes.contains(decodeString(49, '\u5720', 3).intern())) {
                parameters.setFlashMode(decodeString(49, '\u5720', 3).intern());
            }
        }
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    final void focusOnTouch(MotionEvent event, ViewGroup frameView) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            int areaSize = 300;

            // Maps the touch point from view pixels to the camera area range -1000..1000. Example:
            // x=540 in a 1080-wide frame gives 540/1080*2000-1000 = 0, and toFocusCoordinate(0) =
            // -150, so the 300-wide square spans -150..150 around the touch.
            int left = toFocusCoordinate(
                    Float.valueOf(event.getX() / frameView.getWidth() * 2000.0F - 1000.0F).intValue());
            int top = toFocusCoordinate(
                    Float.valueOf(event.getY() / frameView.getHeight() * 2000.0F - 1000.0F).intValue());
            Rect touchRect = new Rect(
                    left,
                    top,
                    left + areaSize,
                    top + areaSize);

            // The mode chosen here is replaced by the unconditional setFocusMode on the next
            // statement before parameters are applied.
            if (parameters.getSupportedFocusModes().contains(decodeString(52, '\uca7c', 18).intern())) {
                parameters.setFocusMode(decodeString(52, '\uca7c', 18).intern());
            }

            parameters.setFocusMode(decodeString(70, '\0', 4).intern());
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Area weight 800 falls within the camera API's allowed range of 1..1000.
            focusAreas.add(new Camera.Area(touchRect, 800));
            parameters.setFocusAreas(focusAreas);

            camera.setParameters(parameters);
            // The focus result is ignored by the no-op callback.
            camera.autoFocus(emptyFocusCallback);
        }
    }

    /**
     * Shifts by half of the 300-unit area so the square centres on the touch. When |value| > 850
     * the square would leave -1000..1000, so it is pinned: value 900 gives 700 (right edge 1000),
     * and value -900 gives -850 rather than -1050.
     */
    private static int toFocusCoordinate(int value) {
        int coord = (value - 150);
        if (Math.abs(value) + 150 > 1000) {
            coord = value > 0 ? 1000 - 300 : -900 + 50;
        }
        return coord;
    }

    /**
     * Casts the activity to ZoomSessionActivity, which throws if it is not one. The back-camera
     * path uses the camera's actual preview size. The session path uses
     * CameraBase.getPreviewSize() and the stored displayOrientation.
     */
    public final void onPreviewFrame(byte[] b, Camera camera) {
        SessionManager session = sessionRef.get();

        ZoomSessionActivity anotherActivity;
        if (((anotherActivity = (ZoomSessionActivity) activityRef.get()) != null) && useBackCamera
                && !released) {
            anotherActivity.bufferPreviewFrame(b, camera.getParameters().getPreviewSize().width,
                    camera.getParameters().getPreviewSize().height);
            return;
        }
        if (session == null
                || !session.canAcceptFrame()) {
            // session not initialized or not accepting frames
            return;
        }

        // submit the frame for processing
        ZoomSize previewSize = CameraBase.getPreviewSize();
        session.submitFrame(b, previewSize.width, previewSize.height, displayOrientation, Boolean.FALSE);
    }

    /**
     * Chooses a camera index from useBackCamera and fills cameraInfo. In back mode, a failed
     * lookup switches to the front index without refreshing cameraInfo. In front mode it throws
     * SdkException unless the described camera is front-facing, so a fallback to the back camera
     * ends in that exception when the back camera reports back-facing.
     */
    private static Camera openCamera(Camera.CameraInfo cameraInfo) throws Exception {
        Camera cam;
        int whichCamera;

        if (useBackCamera) {
            whichCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
            try {
                Camera.getCameraInfo(whichCamera, cameraInfo);
            } catch (RuntimeException e) {
                // No back camera. Use front camera as fallback.
                whichCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        } else {
            whichCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
            try {
                Camera.getCameraInfo(whichCamera, cameraInfo);
            } catch (RuntimeException e) {
                // No front camera info. Fall back to the back camera.
                whichCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
                Camera.getCameraInfo(whichCamera, cameraInfo);
            }
            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new SdkException(decodeString(74, '\0', 33).intern());
            }
        }
        cam = Camera.open(whichCamera);

        return cam;
    }

    /**
     * Does nothing after stopCamera, when the activity has been collected, or while a camera is
     * already open. setPreviewDisplay needs surfaceHolder, so this must run after surfaceCreated.
     */
    private synchronized void startCamera() throws Exception {
        Activity activity = activityRef.get();

        if (released || activity == null) {
            return;
        }

        if (camera == null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            camera = openCamera(cameraInfo);
            camera.setErrorCallback(this);

            // calculate display orientation
            int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            int degrees = 0;
            switch (displayRotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            // Example: front sensor orientation 270 at ROTATION_0 gives displayOrientation 270 and
            // rotation (360-270)%360 = 90. A back sensor at 90 with ROTATION_90 gives
            // (90-90+360)%360 = 0.
            displayOrientation = (cameraInfo.orientation + degrees) % 360;
            int rotation = (360 - displayOrientation) % 360;
            if (useBackCamera) {
                // back camera
                rotation = (cameraInfo.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(rotation);

            Camera.Parameters cameraParms = camera.getParameters();

            ZoomSize finalPreviewSize = getPreviewSize();
            // Example: a 1280x720 preview gives 1.777… when rotation is 90 or 270, and 0.5625
            // otherwise.
            if (rotation == 90 || rotation == 270) {
                CameraBase.aspectRatio = (float) finalPreviewSize.width / finalPreviewSize.height;
            } else {
                // physically rotate the preview height/width
                CameraBase.aspectRatio = (float) finalPreviewSize.height / finalPreviewSize.width;
            }

            // ******* Set the best preview and picture sizes
            if (useBackCamera) {
                // back camera
                Camera.Size bestPictureSize = chooseBestPictureSize(cameraParms,
                        CameraBase.aspectRatio);
                cameraParms.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            }

            cameraParms.setPreviewSize(finalPreviewSize.width, finalPreviewSize.height);
            // NV21 makes the byte arrays delivered to onPreviewFrame NV21 frames.
            cameraParms.setPreviewFormat(ImageFormat.NV21);
            cameraParms.setAutoExposureLock(false);
            cameraParms.setAutoWhiteBalanceLock(false);

            camera.setParameters(cameraParms);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Starts one autofocus pass with this as the callback, whose body is empty.
            camera.autoFocus(this);

            // Notify the camera view to calculate correct height/width
            previewView.setAspectRatio(finalPreviewSize.height, finalPreviewSize.width);

            decodeString(0, '\u061f', 7).intern();
            decodeString(107, '\u423a', 38).intern();
            decodeString(145, '\uc0b9', 1).intern();

            List<String> mFocusModes = cameraParms.getSupportedFocusModes();

            // The back camera returns early if its preferred mode is supported. Otherwise three
            // modes are tried in order and the first supported one is set; if none is supported,
            // the parameters are re-applied unchanged.
            if (useBackCamera) {
                // back camera
                if (mFocusModes.contains(decodeString(52, '\uca7c', 18).intern())) {
                    cameraParms.setFocusMode(decodeString(52, '\uca7c', 18).intern());
                    camera.setParameters(cameraParms);
                    return;
                }
            }

            if (mFocusModes.contains(decodeString(146, '\0', 16).intern())) {
                cameraParms.setFocusMode(decodeString(146, '\0', 16).intern());
            } else if (mFocusModes.contains(decodeString(70, '\0', 4).intern())) {
                cameraParms.setFocusMode(decodeString(70, '\0', 4).intern());
            } else if (mFocusModes.contains(decodeString(162, '\uc8f0', 5).intern())) {
                cameraParms.setFocusMode(decodeString(162, '\uc8f0', 5).intern());
            }
            camera.setParameters(cameraParms);
        }
    }

    /**
     * Sorts the list returned by the parameters in place, largest area first, so the first exact
     * ratio match is the largest matching size. Example: 1280/720 and 1920/1080 both give the same
     * float, so 1920x1080 is chosen for that ratio. An empty list makes get(0) throw.
     */
    private static Camera.Size chooseBestPictureSize(Camera.Parameters parameters,
                                                     float aspectRatio) {
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        // sort by size descending
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public final int compare(Camera.Size size, Camera.Size nextSize) {
                return (nextSize.width * nextSize.height) - (size.width * size.height);
            }
        });

        // find the first largest picture size that matches the specified aspect ratio
        for (Camera.Size size : sizes) {
            if ((float) size.width / size.height == aspectRatio) {
                return size;
            }
        }
        // if none matched the desired aspect ratio, use the largest size
        return sizes.get(0);
    }

    /**
     * Opens a camera of its own to read the supported preview sizes, sorted largest first. It
     * locks the class, not an instance, so it does not exclude startCamera or releaseCamera.
     */
    public static synchronized ZoomSize findPreviewSize() throws Exception {
        float[] targetAspectRatios = {1.7F, 1.6F, 1.5F, 1.4F, 1.3F};
        List<Camera.Size> sizeArrayList = new ArrayList<>();

        Camera camera = openCamera(new Camera.CameraInfo());
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Collections.sort(sizes,
                new Comparator<Camera.Size>() {
                    @Override
                    public final int compare(Camera.Size size, Camera.Size nextSize) {
                        return (nextSize.width * nextSize.height) - (size.width * size.height);
                    }
                });
        // save the largest camera preview size
        previewSizeText = "" + sizes.get(0).width + decodeString(167, '\0', 1).intern() + sizes.get(0).height;

        if (!useBackCamera) {
            // Tries each target from 1.7 down to 1.3, keeping sizes with ratio at least the
            // target, at most 1.9, and width 640..1920, and stops at the first target that keeps
            // any. Example: {1920x1080, 1280x720, 640x480} stops at 1.7 and returns 1920x1080.
            // With only 640x480 it stops at 1.3. If nothing qualifies the list stays empty and
            // get(0) throws.
            for (float targetAspectRatio : targetAspectRatios) {
                for (Camera.Size size : sizes) {
                    float sizeWidth = size.width;
                    float sizeLength = size.height;
                    if (!(sizeWidth / sizeLength < targetAspectRatio)) {
                        if (sizeWidth / sizeLength > 1.9F) {
                            continue;
                        }
                        if (sizeWidth >= 640 && sizeWidth <= 1920) {
                            sizeArrayList.add(size);
                        }
                    }
                }

                if (sizeArrayList.size() > 0) {
                    break;
                }
            }

        } else {
            // find compatible preview size matching desired aspect ratio
            for (Camera.Size size : sizes) {
                if ((float) size.width / size.height == CameraBase.targetAspectRatio) {
                    sizeArrayList.add(size);
                }
            }
            // if none matched the desired aspect ratio, use the largest size
            if (sizeArrayList.isEmpty()) {
                sizeArrayList.add(sizes.get(0));
            }
        }

        // The probe camera is released before returning so startCamera can open it later.
        camera.stopPreview();
        camera.release();

        return new ZoomSize(sizeArrayList.get(0).width, sizeArrayList.get(0).height);
    }

    /**
     * Width over height of the preview size, e.g. 1280x720 gives about 1.777.
     */
    static float getAspectRatio() {
        ZoomSize previewSize = getPreviewSize();
        return (float) previewSize.width / previewSize.height;
    }

    public final void onError(int error, Camera camera) {
        decodeString(0, '\u061f', 7).intern();
        decodeString(168, '\0', 28).intern();
        // Code 100 is Camera.CAMERA_ERROR_SERVER_DIED. Any other code builds an exception only so
        // it can be reported, then tells the activity with a fixed message. For code 100 the
        // camera is released and reopened; releaseCamera also drops the handler.
        if (error != 100) {
            try {
                throw new RuntimeException(decodeString(216, '\ucef9', 21).intern() + error);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                String errorMsg = decodeString(237, '\0', 20).intern();
                BaseSessionActivity activityWrapper = activityRef.get();
                if (activityWrapper != null) {
                    activityWrapper.onCameraFailure(errorMsg);
                }
            }
        } else {
            try {
                // try to restart camera
                releaseCamera();
                startCamera();
                decodeString(0, '\u061f', 7).intern();
                decodeString(196, '\u2ac5', 20).intern();
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                String errorMsg = e.getMessage();
                BaseSessionActivity activityWrapper = activityRef.get();
                if (activityWrapper != null) {
                    activityWrapper.onCameraFailure(errorMsg);
                }
            }
        }
    }

    /**
     * No-op callback used by focusOnTouch, where the focus result is not needed.
     */
    private Camera.AutoFocusCallback emptyFocusCallback = new Camera.AutoFocusCallback() {
        public final void onAutoFocus(boolean success, Camera camera) {
        }
    };


    static {
       lookupChars = "".toCharArray();
    }

    private static long xorKey = 3979524590099884933L;

    private static char[] lookupChars;

    /**
     * Builds length chars from lookupChars starting at begin. Each char is XORed with i times
     * xorKey and with xorKeyPart, and the result is truncated to 16 bits.
     */
    private static String decodeString(int begin, char xorKeyPart, int length) {
        char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (lookupChars[begin + i] ^ i * xorKey ^ xorKeyPart);
        }

        return new String(chars);
    }
}
