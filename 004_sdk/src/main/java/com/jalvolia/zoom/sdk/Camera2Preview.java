/*
 * Shows a live camera preview in a TextureView through the camera2 API and passes each captured
 * frame to a ZoomCameraController. When the view's surface exists, openCamera picks a camera,
 * chooses a preview size and a separate frame-reader size, sets the display transform, then opens
 * the device. The device callback then builds one repeating request that targets both the preview
 * surface and the YuvFrameConverter's input surface. A one-permit semaphore pairs each open with
 * its device callback and with closeCamera. onStart attaches the frame listener, onStop detaches
 * and frees the reader, and onResume tears everything down and sets released so that later opens
 * do nothing.
 */
package com.jalvolia.zoom.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
class Camera2Preview extends CameraViewBase {
    /**
     * Maps display rotation indices 0 to 3 onto 90, 0, 270 and 180 degrees; the static block at
     * the end of the class fills it.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private AspectTextureView textureView;
    private ZoomBaseActivity activity;
    private String cameraId;
    /**
     * Set in onConfigured once the session is ready; it stays null until then and after
     * closeCamera, so onStop and onCameraReady check it before use.
     */
    CameraCaptureSession captureSession;
    private Size previewSize;

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * One permit: openCamera takes it with a timeout and whichever device callback fires gives it
     * back, so closeCamera blocks until a pending open has completed.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);

    CameraCharacteristics characteristics;
    CameraDevice cameraDevice;
    /**
     * Built in createPreviewSession; onStop removes the reader target from it and onCameraReady
     * clears the AE lock on it, and both re-issue the repeating request.
     */
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Created in setupImageReader and released in onStop or onResume; createPreviewSession returns
     * early while it is null.
     */
    private YuvFrameConverter frameReader;

    /**
     * Set only after onCameraReady's repeating request has been accepted.
     */
    private boolean ready = false;
    /**
     * Makes onStart act only once, and lets setupImageReader attach the listener if onStart ran
     * before the reader existed.
     */
    private boolean startRequested = false;
    /**
     * Set by onResume; openCamera returns immediately once it is true.
     */
    private boolean released = false;
    /**
     * Read from SENSOR_ORIENTATION in setupCameraOutputs and passed with every frame to
     * processFrame.
     */
    private int sensorOrientation;

    private static char[] stringTable = new char[]{};
    private static long stringKey = -8946863192253863734L;

    private final YuvFrameConverter.Code frameListener = new YuvFrameConverter.Code() {
        @Override
        public final void onFrame(byte[] data, Size size) {
            if (cameraController != null && cameraController.isReady()) {
                // The field is copied to a local and checked again so that onStop nulling
                // cameraController between the checks cannot lead to a call on null.
                ZoomCameraController controller = cameraController;
                if (controller != null && controller.isReady()) {
                    controller.processFrame(data, size.getWidth(), size.getHeight(), sensorOrientation, true);
                }
            }
        }
    };

    /**
     * Orders sizes by pixel area, multiplying in long so large sizes cannot overflow int; signum
     * reduces the difference to -1, 0 or 1, e.g. 1920x1080 against 1280x720 gives 2073600 - 921600
     * > 0, so 1.
     */
    static final class AreaComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj1) {
            Size lhs = (Size) obj;
            Size rhs = (Size) obj1;
            return Long.signum((((long) lhs.getWidth()) * ((long) lhs.getHeight())) - (((long) rhs.getWidth()) * ((long) rhs.getHeight())));
        }
    }

    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        // Gives back the permit openCamera took, then builds the capture session on the newly
        // opened device.
        public final void onOpened(@NonNull CameraDevice camera) {
            cameraOpenCloseLock.release();
            cameraDevice = camera;
            createPreviewSession(Camera2Preview.this);
        }

        // The permit is released first, so a closeCamera waiting on it can go ahead; the device is
        // closed and forgotten.
        public final void onDisconnected(@NonNull CameraDevice camera) {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
        }

        // Same cleanup as a disconnect, and the camera2 error code is shown to the user.
        public final void onError(@NonNull CameraDevice camera, int error) {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
            activity.showError("Camera2 device error: ".concat(String.valueOf(error)));
        }
    };

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Failures from openCamera, such as a missing permission, no usable camera or a lock
            // timeout, are reported and shown instead of propagating into the view callback.
            try {
                openCamera(width, height);
            } catch (Throwable e) {
                ErrorReporter.reportError(e);
                activity.showError(e.getMessage());
            }
        }

        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            configureTransform(width, height);
        }

        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            closeCamera();
            // Returning true lets the TextureView release the SurfaceTexture itself after the
            // camera is closed.
            return true;
        }

        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Starts the background thread whose handler only onCameraReady uses; the camera opens at once
     * if the texture already exists, and otherwise from the listener.
     */
    public Camera2Preview(Activity activity2) throws CameraAccessException {
        activity = (ZoomBaseActivity) activity2;
        textureView = new AspectTextureView(activity2);
        backgroundThread = new HandlerThread(decodeString(16, 372, '\0').intern());
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (!textureView.isAvailable()) {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        } else {
            openCamera(textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    final void onStart() {
        // If the reader does not exist yet, setupImageReader attaches the listener later because
        // startRequested is already true.
        if (!startRequested) {
            startRequested = true;
            if (frameReader != null) {
                frameReader.setListener(frameListener);
            }
        }
    }

    @Override
    final void onStop() {
        // Clearing the controller first stops frameListener from forwarding frames; the reader
        // surface is then removed from the repeating request so the camera no longer writes to it
        // before it is released.
        cameraController = null;
        if (frameReader != null) {
            if (previewRequestBuilder != null) {
                previewRequestBuilder.removeTarget(frameReader.getInputSurface());
                CaptureRequest request = previewRequestBuilder.build();
                if (captureSession != null) {
                    try {
                        captureSession.setRepeatingRequest(request, null, null);
                    } catch (CameraAccessException e) {
                        ErrorReporter.reportError(e);
                    }
                }
            }
            frameReader.clearListener();
            frameReader.release();
            frameReader = null;
        }
    }

    @Override
    public final void onResume() {
        // quitSafely followed by join waits for posted work to finish; if the join is interrupted,
        // the thread and handler fields keep their values.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler.removeCallbacksAndMessages(null);
                backgroundHandler = null;
            } catch (InterruptedException e) {
                ErrorReporter.reportError(e);
            }
        }
        closeCamera();
        if (frameReader != null) {
            frameReader.clearListener();
            frameReader.release();
            frameReader = null;
        }
        // With activity null, configureTransform does nothing, and released stops any later
        // openCamera.
        activity = null;
        released = true;
    }

    @Override
    public final View getView() {
        return textureView;
    }

    /**
     * Picks the frame-reader size from the sizes offered for Allocation outputs, sorted by
     * ascending area, aiming near 640x360.
     */
    private void setupImageReader(StreamConfigurationMap map) {
        Size size = new Size(640, 360);
        Size size2 = null;
        Size[] outputSizes = map.getOutputSizes(Allocation.class);
        Arrays.sort(outputSizes, new Comparator() {
            @Override
            public final int compare(Object lhs, Object rhs) {
                Size lhs2 = (Size) lhs;
                Size rhs2 = (Size) rhs;
                return Integer.compare(lhs2.getHeight() * lhs2.getWidth(), rhs2.getHeight() * rhs2.getWidth());
            }
        });
        // With 640x360 the bound is about 1.78, the ideal count is 230400 pixels and the upper
        // bound is four times that, 921600.
        float aspectRatioBound = ((float) size.getWidth()) / ((float) size.getHeight());
        int idealPixelCount = size.getWidth() * size.getHeight();
        int pixelCountUpperBound4x = idealPixelCount << 2;
        int length = outputSizes.length;
        int i = 0;
        // Keeps the last suitable size and stops at the first one at least as wide as the ideal aspect ratio
        while (true) {
            if (i < length) {
                Size currentSize = outputSizes[i];
                int pixelCountCurrentSize = currentSize.getHeight() * currentSize.getWidth();
                // Trace: 320x240 (76800) is too small; 640x480 (307200, ratio 1.33) is kept but
                // the search goes on; 1280x720 (921600, ratio 1.78) is kept and the search stops,
                // so 1920x1080 is never considered.
                if (pixelCountCurrentSize >= idealPixelCount && pixelCountCurrentSize <= pixelCountUpperBound4x) {
                    float currentSizeAspectRatio = ((float) currentSize.getWidth()) / ((float) currentSize.getHeight());
                    // Sizes wider than 3:1 are never kept.
                    if (!(currentSizeAspectRatio > 3.0f)) {
                        size2 = currentSize;
                        if (currentSizeAspectRatio >= aspectRatioBound) {
                            break;
                        }
                    }
                }
                i++;
            } else {
                break;
            }
        }
        // If nothing fits the pixel window, 640x360 is used even when the camera does not list it.
        if (size2 == null) {
            size2 = size;
        }
        AnalyticsLogger.sendEvent(decodeString(20, 41, '\0').intern(), size2.toString());
        try {
            Size selectedSize = size2;
            frameReader = new YuvFrameConverter(activity, selectedSize);
            // Covers onStart having run before the reader was built.
            if (startRequested) {
                frameReader.setListener(frameListener);
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
            decodeString(11, 0, '\0').intern();
            decodeString(30, 11, '\0').intern();
            e.getMessage();
            // The error is reported and rethrown, so openCamera and the surface listener see it.
            throw e;
        }
    }

    @Override
    protected final void onCameraReady() {
        if (backgroundHandler != null) {
            backgroundHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (captureSession != null) {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                        CaptureRequest request = previewRequestBuilder.build();
                        try {
                            captureSession.setRepeatingRequest(request, null, null);
                            ready = true;
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the camera ids from last to first and takes the first one whose LENS_FACING is 0 or
     * unreported and that has a stream configuration map; if none matches, it throws.
     */
    private void setupCameraOutputs(int width, int height) throws CameraAccessException {
        int widthInt = width;
        int heightInt = height;
        AnalyticsLogger.sendEvent(decodeString(20, 61, '\0').intern(), decodeString(7, 81, '\u9c20').intern() + Integer.toString(widthInt) + decodeString(9, 88, '\u91b5').intern() + Integer.toString(heightInt));
        CameraManager manager = (CameraManager) ((Context) activity).getSystemService(decodeString(6, 97, '\u085c').intern());
        String[] cameraIdList = manager.getCameraIdList();
        int length = cameraIdList.length;
        while (true) {
            int i2 = length;
            if (i2 > 0) {
                String currentCameraId = cameraIdList[i2 - 1];
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(currentCameraId);
                Integer num = (Integer) cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (num == null || num.intValue() == 0) {
                    StreamConfigurationMap map = (StreamConfigurationMap) cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                        AnalyticsLogger.sendEvent(decodeString(24, 103, '\u30f1').intern(), Integer.toString(displayRotation));
                        // The unboxing assumes SENSOR_ORIENTATION is always reported.
                        this.sensorOrientation = ((Integer) cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)).intValue();
                        boolean swappedDimensions = false;
                        // A sensor turned a quarter turn from the display swaps width and height;
                        // e.g. rotation 0 with sensor 90 turns a 1080x1920 view request into
                        // 1920x1080.
                        switch (displayRotation) {
                            case 0:
                            case 2:
                                if (sensorOrientation != 90 && sensorOrientation != 270) {
                                    break;
                                } else {
                                    swappedDimensions = true;
                                    break;
                                }
                            case 1:
                            case 3:
                                if (sensorOrientation == 0 || sensorOrientation == 180) {
                                    swappedDimensions = true;
                                }
                                break;
                            default:
                                Log.e(decodeString(11, 0, '\0').intern(), decodeString(29, 127, '\u5950').intern() + displayRotation);
                                break;
                        }
                        Point displaySize = new Point();
                        activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
                        int rotatedPreviewWidth = swappedDimensions ? heightInt : widthInt;
                        int rotatedPreviewHeight = swappedDimensions ? widthInt : heightInt;
                        int maxPreviewWidth = swappedDimensions ? displaySize.y : displaySize.x;
                        int maxPreviewHeight = swappedDimensions ? displaySize.x : displaySize.y;
                        // The maximum preview size is capped at 1920x1080 whatever the display
                        // reports.
                        if (maxPreviewWidth > 1920) {
                            maxPreviewWidth = 1920;
                        }
                        if (maxPreviewHeight > 1080) {
                            maxPreviewHeight = 1080;
                        }
                        Point realWindowSize = new Point();
                        activity.getWindowManager().getDefaultDisplay().getRealSize(realWindowSize);
                        // The aspect target takes the real display height as width, e.g. a real
                        // size of 1080x2340 gives Size(2340, 1080), so it matches the landscape
                        // buffer.
                        previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, new Size(realWindowSize.y, realWindowSize.x));
                        int orientation = activity.getResources().getConfiguration().orientation;
                        // Configuration orientation 2 is landscape, where the buffer's width to
                        // height ratio is used directly; in portrait the ratio is inverted.
                        if (orientation == 2) {
                            textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                            previewSize.getHeight();
                            previewSize.getWidth();
                        } else {
                            textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                            previewSize.getWidth();
                            previewSize.getHeight();
                        }
                        // The reader is built before cameraId and characteristics are stored, so a
                        // failure there leaves both unchanged.
                        setupImageReader(map);
                        cameraId = currentCameraId;
                        characteristics = cameraCharacteristics;
                        return;
                    }
                }
                length = i2 - 1;
            } else {
                throw new RuntimeException(decodeString(30, 156, '\0').intern());
            }
        }
    }

    private void openCamera(int width, int height) throws CameraAccessException {
        if (released) {
            return;
        } else if (ActivityCompat.checkSelfPermission(activity, decodeString(25, 186, '\ucd29').intern()) != 0) {
            throw new RuntimeException(decodeString(25, 211, '\0').intern());
        } else {
            int widthInt = width;
            int heightInt = height;
            // The outputs and transform have to be set before the device opens, because onOpened
            // reads previewSize and frameReader.
            setupCameraOutputs(widthInt, heightInt);
            configureTransform(widthInt, heightInt);
            CameraManager manager = (CameraManager) ((Context) activity).getSystemService(decodeString(6, 97, '\u085c').intern());
            try {
                // If the permit is not free within 2500 ms, because an open or close is still
                // pending, the call fails; otherwise the permit is held until a device callback
                // releases it.
                if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    throw new RuntimeException(decodeString(40, 236, '\0').intern());
                }
                // With a null handler, the device callbacks are delivered on the calling thread's
                // looper.
                manager.openCamera(cameraId, deviceStateCallback, null);
            } catch (InterruptedException e) {
                ErrorReporter.reportError(e);
                throw new RuntimeException(decodeString(48, 276, '\0').intern(), e);
            }
        }
    }

    private void closeCamera() {
        try {
            // Blocks without a timeout until any pending open has reported back; the session is
            // closed before the device.
            cameraOpenCloseLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(decodeString(48, 324, '\u6bc8').intern(), e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Maps the camera buffer onto the view for the current display rotation; nothing happens until
     * previewSize is known and while activity is null.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        int width = viewWidth;
        int height = viewHeight;
        Activity localActivity = activity;
        if (textureView != null && previewSize != null) {
            if (localActivity != null) {
                int rotation = localActivity.getWindowManager().getDefaultDisplay().getRotation();
                Matrix matrix = new Matrix();
                RectF viewRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
                RectF bufferRect = new RectF(0.0f, 0.0f, (float) previewSize.getHeight(), (float) previewSize.getWidth());
                float centerX = viewRect.centerX();
                float centerY = viewRect.centerY();
                // For rotations 1 and 3, the buffer rect (height by width) is centred on the view
                // and mapped onto it, scaled so that it covers the view, then turned by (rotation
                // - 2) * 90, which is -90 for 1 and 90 for 3; e.g. a 1920x1080 view over 1280x720
                // gives scale max(1.5, 1.5) = 1.5.
                if (1 == rotation || 3 == rotation) {
                    bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                    matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                    float scale = Math.max(((float) height) / ((float) previewSize.getHeight()), ((float) width) / ((float) previewSize.getWidth()));
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate((float) ((rotation - 2) * 90), centerX, centerY);
                } else if (2 == rotation) {
                    matrix.postRotate(180.0f, centerX, centerY);
                }
                ((TextureView) textureView).setTransform(matrix);
            }
        }
    }

    // Prefers the smallest size that fills the view with the screen's aspect ratio, then the largest
    // smaller one, then the largest size with a slightly narrower aspect ratio.
    private static Size chooseOptimalSize(Size[] choices, int textureViewWidth, int textureViewHeight, int maxWidth, int maxHeight, Size aspectRatio) {
        // Sizes within the maximum go into three groups: exact aspect match and at least the view
        // size, exact match but smaller, or a near match.
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        List<Size> pretty = new ArrayList<>();
        double w = aspectRatio.getWidth();
        double h = aspectRatio.getHeight();
        Size[] sizeArr = choices;
        int aLength = sizeArr.length;
        int i = 0;
        while (i < aLength) {
            Size option = sizeArr[i];
            double optionWidth = option.getWidth();
            double optionHeight = option.getHeight();
            if (optionWidth <= maxWidth) {
                if (optionHeight <= maxHeight) {
                    // Exact double equality, e.g. with a 1920x1080 target, 1280 * 1080 / 1920 =
                    // 720, so 1280x720 matches.
                    if (optionHeight == optionWidth * h / w) {
                        if (optionWidth >= textureViewWidth && optionHeight >= textureViewHeight) {
                            bigEnough.add(option);
                        } else {
                            notBigEnough.add(option);
                        }
                    } else {
                        double optionRatio = optionWidth / optionHeight;
                        double targetRatio = w / h;
                        // A near match is an option narrower than the target by a ratio above 1.0
                        // and at most 1.25; with a 2340x1080 target, 1920x1080 gives about 1.22
                        // and qualifies, while 1280x960 gives about 1.63 and does not.
                        if (!(targetRatio / optionRatio <= 1.0) && targetRatio / optionRatio <= 1.25d) {
                            pretty.add(option);
                        }
                    }
                }
            }
            i++;
        }
        // The minimum or maximum is computed once for the event and again for the return; both
        // calls give the same size.
        if (bigEnough.size() > 0) {
            Size chosenSize = (Size) Collections.min(bigEnough, new AreaComparator());
            AnalyticsLogger.sendEvent(decodeString(20, 388, '\ubb7f').intern(), chosenSize.toString());
            return (Size) Collections.min(bigEnough, new AreaComparator());
        } else if (notBigEnough.size() > 0) {
            Size chosenSize2 = (Size) Collections.max(notBigEnough, new AreaComparator());
            AnalyticsLogger.sendEvent(decodeString(20, 388, '\ubb7f').intern(), chosenSize2.toString());
            return (Size) Collections.max(notBigEnough, new AreaComparator());
        } else if (pretty.size() > 0) {
            Size chosenSize3 = (Size) Collections.max(pretty, new AreaComparator());
            AnalyticsLogger.sendEvent(decodeString(20, 388, '\ubb7f').intern(), chosenSize3.toString());
            return (Size) Collections.max(pretty, new AreaComparator());
        } else {
            // When no group has a candidate, the first size in the map's list is used.
            AnalyticsLogger.sendEvent(decodeString(30, 408, '\0').intern(), choices[0].toString());
            Log.e(decodeString(11, 0, '\0').intern(), decodeString(39, 438, '\0').intern());
            return choices[0];
        }
    }

    /**
     * Scans the supported-mode list linearly; a key that the camera does not report counts as
     * unsupported.
     */
    private static boolean isModeAvailable(Camera2Preview camera2Preview, CameraCharacteristics.Key<int[]> key, int keyId) {
        CameraCharacteristics cameraCharacteristics = camera2Preview.characteristics;
        int[] availableModes = (int[]) cameraCharacteristics.get(key);
        if (availableModes != null) {
            for (int mode : availableModes) {
                if (mode == keyId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static and handed the instance explicitly; if the reader is gone, as after onStop, no
     * session is created.
     */
    private static void createPreviewSession(final Camera2Preview camera2Preview) {
        if (camera2Preview.frameReader == null) {
            return;
        }
        try {
            SurfaceTexture surfaceTexture = ((TextureView) camera2Preview.textureView).getSurfaceTexture();
            assert surfaceTexture != null;
            // The texture's buffer size is set to previewSize so the camera delivers frames at the
            // chosen size.
            surfaceTexture.setDefaultBufferSize(camera2Preview.previewSize.getWidth(), camera2Preview.previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            Surface readerSurface = camera2Preview.frameReader.getInputSurface();
            // Template 1 is the preview template, and CONTROL_MODE 1 is auto; face detection is
            // turned off with mode 0.
            camera2Preview.previewRequestBuilder = camera2Preview.cameraDevice.createCaptureRequest(1);
            camera2Preview.previewRequestBuilder.addTarget(previewSurface);
            camera2Preview.previewRequestBuilder.addTarget(readerSurface);
            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, 1);
            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 11);
            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
            camera2Preview.previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 0);
            ((Context) camera2Preview.activity).getSystemService(decodeString(6, 97, '\u085c').intern());
            CameraCharacteristics cameraCharacteristics = camera2Preview.characteristics;
            // Hardware level 2 is the legacy level; on such devices the auto-exposure frame rate
            // is fixed at 15 fps.
            if (((Integer) cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)).intValue() == 2) {
                camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range(15, 15));
            }
            // Both surfaces have to be listed here as well as in the request, or the session
            // rejects the request's targets.
            camera2Preview.cameraDevice.createCaptureSession(Arrays.asList(new Surface[]{previewSurface, readerSurface}), new CameraCaptureSession.StateCallback() {
                public final void onConfigured(@NonNull CameraCaptureSession session) {
                    // If the device was closed while the session was being configured, the session
                    // is dropped and no request is made.
                    if (null == camera2Preview.cameraDevice) {
                        return;
                    }
                    camera2Preview.captureSession = session;
                    try {
                        // AF mode 4 (continuous picture) and AE mode 1 (on) are set only when the
                        // camera lists them; the repeating request then starts frames flowing to
                        // both surfaces.
                        if (isModeAvailable(camera2Preview, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, 4)) {
                            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
                        }
                        if (isModeAvailable(camera2Preview, CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, 1)) {
                            camera2Preview.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
                        }
                        CaptureRequest previewRequest = camera2Preview.previewRequestBuilder.build();
                        camera2Preview.captureSession.setRepeatingRequest(previewRequest, null, null);
                    } catch (CameraAccessException e) {
                        ErrorReporter.reportError(e);
                    }
                }

                public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, null);
        } catch (CameraAccessException e) {
            ErrorReporter.reportError(e);
        }
    }

    // Decodes an obfuscated string from the string table
    private static String decodeString(int len, int start, char key) {
        // Builds each character by XOR-ing the table entry at start + i with i times stringKey and
        // with key, then narrowing to char.
        char[] characters = new char[len];
        for (int i = 0; i < len; i++) {
            characters[i] = (char) ((int) (stringTable[start + i] ^ (((long) i) * stringKey) ^ ((long) key)));
        }
        return new String(characters);
    }

    static {
        // Fills ORIENTATIONS once when the class loads.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }
}
