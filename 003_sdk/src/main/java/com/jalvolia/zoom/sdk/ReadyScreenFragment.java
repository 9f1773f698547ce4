package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.view.View;

/**
 * The session's ready screen. Without camera permission it explains why the camera is needed and
 * its button asks for the permission; once permission is granted it shows the ready instructions
 * and its button moves on to the version warning or the recording screen. Its back button cancels
 * the session. Argument "PERMISSIONS_STATUS": the ordinal of the BaseSessionActivity.Code state.
 */
public final class ReadyScreenFragment extends AbstractZoomFragment {
    private BaseSessionActivity.Code permissionStatus;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionStatus = BaseSessionActivity.Code.values()[getArguments().getInt("PERMISSIONS_STATUS")];
    }

    @Override
    protected final void onStartSetup() {
        showContent();
    }

    /**
     * The permission texts, with the camera permission image, until permission is granted; then
     * the ready texts without an image.
     */
    private void showContent() {
        if (permissionStatus == BaseSessionActivity.Code.GRANTED) {
            imageView.setVisibility(View.GONE);
            headerView.setText(R.string.zoom_instructions_header_ready);
            setMessage(getResources().getString(R.string.zoom_instructions_message_ready));
            actionButton.setText(R.string.zoom_action_im_ready);
        } else {
            imageView.setImageResource(ZoomStyleHelper.getCameraPermissionsImage(getActivity()));
            imageView.setVisibility(View.VISIBLE);
            headerView.setText(R.string.zoom_camera_permission_header);
            if (permissionStatus == BaseSessionActivity.Code.BLOCKED) {
                setMessage(getResources().getString(R.string.zoom_camera_permission_message_blocked));
                actionButton.setText(R.string.zoom_action_ok);
            } else {
                setMessage(getResources().getString(R.string.zoom_camera_permission_message));
                actionButton.setText(R.string.zoom_camera_permission_enable_camera);
            }
        }
    }

    /**
     * The back button: without permission the session ends as CAMERA_PERMISSION_DENIED, otherwise
     * as a user cancel.
     */
    @Override
    protected final void onSessionStart() {
        BaseSessionActivity activity = (BaseSessionActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (permissionStatus != BaseSessionActivity.Code.GRANTED) {
            activity.resetCameraState();
            activity.onCameraPermissionDenied();
        } else {
            activity.cancelSession(false);
        }
    }

    /**
     * The action button. A permission the system will no longer ask for ends the session as
     * CAMERA_PERMISSION_DENIED.
     */
    @Override
    protected final void onSessionStop() {
        BaseSessionActivity activity = (BaseSessionActivity) getActivity();
        if (activity == null) {
            return;
        }
        switch (permissionStatus) {
            case GRANTED:
                activity.showVersionWarningOrStart();
                break;
            case NEEDS_REQUEST:
                activity.requestCameraPermission();
                break;
            case BLOCKED:
                activity.onCameraPermissionDenied();
                break;
        }
    }

    @Override
    protected final void onStyleApplied() {
        backgroundView.postDelayed(new ColorTransitionRunnable(backgroundView), 0);
    }

    /**
     * Called by the Activity once the camera permission is granted: the ready texts replace the
     * permission texts, the buttons come back, and face detection starts.
     */
    final void onPermissionGranted() {
        permissionStatus = BaseSessionActivity.Code.GRANTED;
        exitAnimator = null;
        showContent();
        backButton.setEnabled(true);
        actionButton.setEnabled(true);
        startDetection(getActivity());
    }
}
