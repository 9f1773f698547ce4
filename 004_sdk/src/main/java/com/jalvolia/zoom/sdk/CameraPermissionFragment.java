/*
 * A dialog that asks for camera access during authentication. It reads the host activity's
 * permission state once in onCreate, and that state picks both the button label and what happens
 * after the dialog fades out. After a permanent denial it opens the app settings and ends with an
 * unrecoverable error. Otherwise it asks the system for the camera permission and marks the
 * activity paused. Going back also ends the flow with an unrecoverable error.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public final class CameraPermissionFragment extends ZoomDialogFragment {
    private ZoomAuthenticationActivity authActivity;
    private int permissionState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects a ZoomAuthenticationActivity host; any other activity throws
        // ClassCastException here.
        authActivity = (ZoomAuthenticationActivity) getActivity();
        permissionState = authActivity.getCameraPermissionState();
    }

    @Override
    protected final void onViewReady() {
        dialogIcon.setText(R.string.zoom_sdk_icon_camera_fill);
        dialogHeader.setText(R.string.zoom_camera_permission_header);
        setMessage(R.string.zoom_camera_permission_message_auth);

        if(permissionState == ZoomBaseActivity.CameraPermissionState.DENIED_PERMANENTLY) {
            actionButton.setText(R.string.zoom_camera_permission_launch_settings);
        }
        else {
            actionButton.setText(R.string.zoom_camera_permission_enable_camera);
        }
    }

    @Override
    protected final void onBackClicked() { ((ZoomAuthenticationActivity) getActivity()).onUnrecoverableError(); }

    @Override
    protected final void onFadeOutEnd() {
        if (permissionState == ZoomBaseActivity.CameraPermissionState.DENIED_PERMANENTLY) {
            authActivity.openAppSettings();
            authActivity.onUnrecoverableError();
        } else {
            String[] permissions = new String[] { android.Manifest.permission.CAMERA };

            // Request code 0. The result is delivered to the activity's
            // onRequestPermissionsResult, not to this fragment.
            ActivityCompat.requestPermissions(authActivity, permissions, 0);
            authActivity.paused = true;
        }
    }
}
