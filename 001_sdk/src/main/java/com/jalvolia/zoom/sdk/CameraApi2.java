package com.jalvolia.zoom.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Semaphore;

/**
 * Camera preview built on the camera2 API, chosen by CameraPreview.create on devices whose front
 * camera is not LIMITED. The preview goes to a TextureView; the frames go through a
 * YuvFrameConverter to the camera controller of the base class. SessionStateCallback configures
 * the capture session, SizeAreaComparator orders the frame sizes.
 */
@TargetApi(23)
final class CameraApi2 extends CameraPreview {
    private BaseCaptureActivity activity;
    private TextureView textureView;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private String cameraId;
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder requestBuilder;
    private YuvFrameConverter frameReader;
    private int sensorOrientation;
    private boolean stopped = false;
    /**
     * Held from openCamera until the open request answers, so closeCamera waits for a pending open and closes
     * the device it delivers.
     */
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);

    private final YuvFrameConverter.Code frameListener = new YuvFrameConverter.Code() {
        @Override
        public final void onFrame(byte[] data, Size size) {
            SessionProcessor controller = cameraController;
            if (controller != null && controller.isAcceptingFrames()) {
                controller.processFrame(data, size.getWidth(), size.getHeight(), sensorOrientation, Boolean.TRUE);
            }
        }
    };

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            createSession();
            cameraOpenCloseLock.release();
        }

        @Override
        public final void onDisconnected(@NonNull CameraDevice camera) {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public final void onError(@NonNull CameraDevice camera, int error) {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
            activity.showProgress();
        }
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                openCamera();
            } catch (Throwable e) {
                ErrorReporter.reportError(e);
                activity.showProgress();
            }
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            closeCamera();
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    CameraApi2(Activity activity) {
        this.activity = (BaseCaptureActivity) activity;
        textureView = new TextureView(activity);
        backgroundThread = new HandlerThread("CameraApi2");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    /**
     * Frames reach the controller once the converter has a listener; stopPreview removes it.
     */
    @Override
    final void startPreview() {
        if (frameReader != null) {
            frameReader.setListener(frameListener);
        }
    }

    @Override
    public final void stopPreview() {
        cameraController = null;
        stopped = true;
        if (frameReader != null) {
            frameReader.clearListener();
        }
        closeCamera();
        if (frameReader != null) {
            frameReader.release();
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public final View getView() {
        return textureView;
    }

    /**
     * Releases the exposure lock once a face is found, as the legacy preview does nothing here.
     */
    @Override
    protected final void onCameraReady() {
        if (backgroundHandler != null) {
            backgroundHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (captureSession != null && requestBuilder != null) {
                        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
                        } catch (CameraAccessException e) {
                            ErrorReporter.reportError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Height over width of the portrait preview, from the frame size getCameraInfo picks. For
     * example, 640x480 frames give 1.333.
     */
    static float getScale(Activity activity) throws Exception {
        CacheManager cameraInfo = CameraPreview.getCameraInfo();
        if (cameraInfo == null) {
            cameraInfo = getCameraInfo(activity);
        }
        return (float) cameraInfo.width / (float) cameraInfo.height;
    }

    /**
     * The frame size of the front camera (or of a camera without a facing value): the first size,
     * smallest area first, with at least 640x360 pixels and at most four times that, not wider
     * than 3:1, stopping at the first one as wide as 16:9.
     */
    static CacheManager getCameraInfo(Activity activity) throws Exception {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing.intValue() != CameraCharacteristics.LENS_FACING_FRONT) {
                continue;
            }
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            Size size = chooseFrameSize(map);
            return new CacheManager(size.getWidth(), size.getHeight());
        }
        throw new ZoomSdkException("No front camera");
    }

    private static Size chooseFrameSize(StreamConfigurationMap map) {
        Size ideal = new Size(640, 360);
        Size chosen = null;
        Size[] sizes = map.getOutputSizes(Allocation.class);
        Arrays.sort(sizes, new SizeAreaComparator());
        float idealRatio = (float) ideal.getWidth() / (float) ideal.getHeight();
        int idealPixels = ideal.getWidth() * ideal.getHeight();
        for (Size size : sizes) {
            int pixels = size.getWidth() * size.getHeight();
            if (pixels < idealPixels || pixels > idealPixels << 2) {
                continue;
            }
            float ratio = (float) size.getWidth() / (float) size.getHeight();
            if (ratio > 3.0f) {
                continue;
            }
            chosen = size;
            if (ratio >= idealRatio) {
                break;
            }
        }
        return chosen != null ? chosen : ideal;
    }

    private void openCamera() throws Exception {
        if (stopped) {
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
            Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == null || facing.intValue() == CameraCharacteristics.LENS_FACING_FRONT) {
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    cameraId = id;
                    characteristics = cameraCharacteristics;
                    sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
                    frameReader = new YuvFrameConverter(activity, chooseFrameSize(map));
                    frameReader.setListener(frameListener);
                    break;
                }
            }
        }
        if (cameraId == null) {
            throw new ZoomSdkException("No front camera");
        }
        cameraOpenCloseLock.acquire();
        try {
            manager.openCamera(cameraId, deviceCallback, backgroundHandler);
        } catch (CameraAccessException | RuntimeException e) {
            cameraOpenCloseLock.release();
            throw e;
        }
    }

    private synchronized void closeCamera() {
        cameraOpenCloseLock.acquireUninterruptibly();
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        cameraOpenCloseLock.release();
    }

    private void createSession() {
        if (frameReader == null || cameraDevice == null) {
            return;
        }
        try {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            Surface previewSurface = new Surface(surfaceTexture);
            Surface readerSurface = frameReader.getInputSurface();
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(readerSurface);
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, readerSurface), new SessionStateCallback(this), backgroundHandler);
        } catch (CameraAccessException e) {
            ErrorReporter.reportError(e);
        }
    }

    static CameraDevice getCameraDevice(CameraApi2 cameraApi2) {
        return cameraApi2.cameraDevice;
    }

    static CaptureRequest.Builder getRequestBuilder(CameraApi2 cameraApi2) {
        return cameraApi2.requestBuilder;
    }

    static CameraCaptureSession getCaptureSession(CameraApi2 cameraApi2) {
        return cameraApi2.captureSession;
    }

    static void setCaptureSession(CameraApi2 cameraApi2, CameraCaptureSession session) {
        cameraApi2.captureSession = session;
    }

    /**
     * Whether the camera lists the given mode among the values of the given key.
     */
    static boolean isModeSupported(CameraApi2 cameraApi2, CameraCharacteristics.Key<int[]> key, int mode) {
        int[] modes = cameraApi2.characteristics.get(key);
        if (modes != null) {
            for (int available : modes) {
                if (available == mode) {
                    return true;
                }
            }
        }
        return false;
    }

    static final class SizeAreaComparator implements Comparator
    {
        /**
         * Orders sizes by pixel area, smallest first: 640x480 (307200) comes before 1280x720 (921600).
         */
        public final int compare(final Object o, final Object o2) {
            final Size size = (Size)o;
            final Size size2 = (Size)o2;
            return Integer.compare(size.getHeight() * size.getWidth(), size2.getHeight() * size2.getWidth());
        }
    }

    static final class SessionStateCallback extends CameraCaptureSession.StateCallback
    {
        private CameraApi2 cameraApi2;

        SessionStateCallback(final CameraApi2 caApi2) {
            super();
            this.cameraApi2 = caApi2;
        }

        /**
         * A session that finishes configuring after the camera device is gone is ignored.
         */
        public final void onConfigured(@NonNull final CameraCaptureSession cameraCaptureSession) {
            if (null == CameraApi2.getCameraDevice(this.cameraApi2)) {
                return;
            }
            CameraApi2.setCaptureSession(this.cameraApi2, cameraCaptureSession);
            try {
                // Each mode is set only when the device lists it as available; otherwise the builder
                // keeps its current value.
                if (CameraApi2.isModeSupported(this.cameraApi2, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    CameraApi2.getRequestBuilder(this.cameraApi2).set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                }
                if (CameraApi2.isModeSupported(this.cameraApi2, CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, CaptureRequest.CONTROL_AE_MODE_ON)) {
                    CameraApi2.getRequestBuilder(this.cameraApi2).set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                }
                // The request is repeated with no callback or handler, so per-frame capture results
                // are not observed.
                CameraApi2.getCaptureSession(this.cameraApi2).setRepeatingRequest(CameraApi2.getRequestBuilder(this.cameraApi2).build(), null, null);
            }
            catch (CameraAccessException ex) {
                ErrorReporter.reportError(ex);
            }
        }

        public final void onConfigureFailed(@NonNull final CameraCaptureSession cameraCaptureSession) {
        }
    }
}
