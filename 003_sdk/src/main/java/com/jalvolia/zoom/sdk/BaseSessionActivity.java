package com.jalvolia.zoom.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the session Activity: the views and session manager it shares with its fragments, the
 * camera permission state, and the hooks through which fragments and the camera report to it.
 */
abstract class BaseSessionActivity extends Activity {

    SessionManager sessionManager;
    Handler handler;
    RelativeLayout backgroundCover;
    View backgroundColorView;
    ImageView introLogo;

    /**
     * True while the camera permission prompt is showing, so the pause and focus loss it causes
     * do not end the session.
     */
    private boolean permissionRequestPending = false;

    /**
     * Camera permission states. The ready screen receives the state as its ordinal.
     */
    enum Code {
        NEEDS_REQUEST,
        BLOCKED,
        GRANTED
    }

    abstract void onContextSwitch();

    abstract void onCameraPermissionDenied();

    abstract void onSessionComplete(boolean sessionSucceeded, ZoomFaceBiometricMetrics faceBiometricMetrics);

    abstract void onLandscapeDetected();

    abstract void onTimeout();

    abstract void onCameraStarted();

    abstract void onInternalError();

    abstract void onCameraFailure(String message);

    abstract void onVersionWarningContinue();

    abstract void showReasonFragment();

    abstract void onCancelRequested(boolean timedOut);

    public abstract void onSessionSucceeded();

    abstract void cancelSession(boolean fromHardwareBack);

    abstract void showVersionWarningOrStart();

    /**
     * Below API 23 the permission is granted at install. BLOCKED means the prompt was shown before
     * and the system will not show it again.
     */
    final Code getCameraPermissionCode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return Code.GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return Code.GRANTED;
        boolean shownBefore = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE).getBoolean("cameraPermissionsShown", false);
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        if (shownBefore && !showRationale)
            return Code.BLOCKED;
        return Code.NEEDS_REQUEST;
    }

    final boolean needsCameraPermission() {
        return getCameraPermissionCode() != Code.GRANTED;
    }

    /**
     * The answer arrives in onRequestPermissionsResult with request code 0.
     */
    final void requestCameraPermission() {
        permissionRequestPending = true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    final void resetCameraState() {
        permissionRequestPending = false;
    }

    /**
     * A turn to landscape while the session runs ends it; the Activity declares orientation
     * changes, so it is not recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (permissionRequestPending || isFinishing()) {
            return;
        }
        onLandscapeDetected();
    }
}
