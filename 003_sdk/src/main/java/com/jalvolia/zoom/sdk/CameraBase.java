package com.jalvolia.zoom.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * A session camera: the preview view placed in a container and the frames it hands to the
 * session manager. Which camera is used, and the preview size chosen for it, are shared by all
 * instances.
 */
abstract class CameraBase {
    static boolean useBackCamera = false;
    /**
     * The largest preview size the camera offers, as "width" + separator + "height".
     */
    static String previewSizeText;
    /**
     * The preview aspect ratio as shown on screen, set when the camera starts.
     */
    static float aspectRatio;
    /**
     * The width/height ratio a back camera preview must match: the one chosen for the front camera.
     */
    static float targetAspectRatio;
    private static ZoomSize previewSize;

    WeakReference<SessionManager> sessionRef = new WeakReference<>(null);

    abstract void restartPreview();

    public abstract void stopCamera();

    public abstract View getPreviewView();

    protected abstract void onResume();

    protected abstract void onPause();

    abstract void takePicture(Camera.PictureCallback cb);

    abstract void setFlashEnabled(boolean enable);

    abstract void focusOnTouch(MotionEvent event, ViewGroup frameView);

    final void setSessionManager(SessionManager sessionManager) {
        this.sessionRef = new WeakReference<>(sessionManager);
    }

    /**
     * Creates the camera for the front (session) or back (ID scan) side and places its preview,
     * centered and filling the container. The preview size is chosen again for that side.
     */
    static CameraBase create(ViewGroup container, Activity activity, boolean backCamera) throws CameraException {
        useBackCamera = backCamera;
        previewSize = null;
        initCameraDisplay(activity);
        CameraBase camera = new CameraController(activity);
        View view = camera.getPreviewView();
        container.addView(view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);
        return camera;
    }

    /**
     * Chooses the preview size once for the current camera side, as soon as the camera permission
     * is granted (until then the size stays unknown and the start screen asks for it). A camera
     * that cannot be opened, or offers no usable size, fails with CameraException.
     */
    static synchronized void initCameraDisplay(Context context) throws CameraException {
        if (previewSize != null || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            previewSize = CameraController.findPreviewSize();
        } catch (Exception e) {
            throw new CameraException(e);
        }
        if (!useBackCamera) {
            targetAspectRatio = (float) previewSize.width / previewSize.height;
        }
    }

    static ZoomSize getPreviewSize() {
        return previewSize;
    }

    /**
     * True when the camera preview, shown in portrait across the screen width, is at least as
     * tall as the screen.
     */
    static boolean isFullScreenPreview(Context context) throws CameraException {
        initCameraDisplay(context);
        if (previewSize == null) {
            throw new CameraException("no camera permission yet");
        }
        return CameraController.getAspectRatio() >= DeviceMetrics.getAspectRatio();
    }
}
