/*
 * Runs the screen shown before a face session. It checks camera permission, walks the user through
 * header, lighting and face-angle instruction screens, and hands control back to the host
 * activity. onCreate decodes the arguments, starts a two-minute timeout and prepares the three
 * center screens. onViewReady fills in the header, picks permission or continue wording and plays
 * or skips the intro fade. Each action-button press goes through fadeOutActionButton, which either
 * handles permission or advances step, and setupPreEnroll is the entry once permission is granted.
 * The timeout Handler is cancelled on pause, on back and before animating out, and run fires if it
 * expires.
 */
package com.jalvolia.zoom.sdk;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.jalvolia.zoom.sdk.ZoomBaseActivity.CameraPermissionState;

/**
 * Fragment that instructs the user to complete environmental setup in preparation for ZoOm Mode.
 */
@SuppressWarnings({"RedundantSuppression", "WeakerAccess"})
public final class PreEnrollFragment extends ZoomDialogFragment implements Runnable {
    private static final String PERMISSION_STATUS = "PERMISSIONS_STATUS";
    private static final String SESSION_TYPE = "SESSION_TYPE";

    private int permissionStatus;
    private ZoomSessionType sessionType;
    ZoomBaseActivity host;

    // Counts action-button presses once permission is granted: 0 and 1 advance the instruction
    // screens, and 2 and above hand over to the superclass.
    private int step = 0;
    // Holds the pending timeout; it is set to null whenever it is cancelled, so later cancels are
    // skipped.
    private Handler timeoutHandler;

    private FeedbackCenterContentFragment headerContent;
    private FeedbackCenterContentFragment lightingContent;
    private FeedbackCenterContentFragment faceAngleContent;

    static PreEnrollFragment newInstance(int permissionStatus, ZoomSessionType sessionType) {
        PreEnrollFragment fragment = new PreEnrollFragment();
        Bundle args = new Bundle();
        // Stores one less than the argument, and onCreate uses the stored value directly as an
        // index into CameraPermissionState.values(), so the argument must be at least 1.
        args.putInt(PERMISSION_STATUS, permissionStatus - 1);
        args.putInt(SESSION_TYPE, sessionType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionStatus = CameraPermissionState.values()[getArguments().getInt(PERMISSION_STATUS)];
        int sessionTypeInt = getArguments().getInt(SESSION_TYPE);
        sessionType = ZoomSessionType.values()[sessionTypeInt];
        host = (ZoomBaseActivity)getActivity();

        // Cause a timeout by default if the user doesn't complete the pre-session as prompted
        timeoutHandler = new Handler();
        // 2 * 60 * 1000 = 120000 ms; when it fires, run disables both buttons and stops the
        // preview.
        timeoutHandler.postDelayed(this, 2 * 60 * 1000L);

        headerContent = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_pre_enroll_header), getResources().getString(R.string.zoom_pre_enroll_message), FeedbackCenterContentFragment.ScreenType.GENERIC);
        lightingContent = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_pre_enroll_header_lighting), getResources().getString(R.string.zoom_pre_enroll_message_lighting), FeedbackCenterContentFragment.ScreenType.LIGHTING);
        faceAngleContent = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_pre_enroll_header_face_angle), getResources().getString(R.string.zoom_pre_enroll_message_face_angle), FeedbackCenterContentFragment.ScreenType.FACE_ANGLE);
        // Only the header screen is added now; the lighting and face-angle screens are built up
        // front so fadeOutActionButton can swap them in with replace.
        getFragmentManager().beginTransaction()
                .add(R.id.centerContentFrameLayout, headerContent)
                .commit();
    }

    @Override
    final void bindViews() {
        super.bindViews();
        // Kept hidden until fadeInContent makes it visible and fades its alpha from 0 to 1.
        foreground.setVisibility(View.INVISIBLE);
    }

    @Override
    @SuppressWarnings({"RedundantSuppression"})
    protected final void onViewReady() {
        centerContentView.setVisibility(View.GONE);

        // A configured branding logo replaces the text icon. Otherwise the glyph depends on the
        // license mode: the production glyph at size 60 in DEFAULT mode, and the development glyph
        // at size 110 in any other mode.
        if (ZoomSDK.customization.brandingLogo != 0) {
            headerContent.iconLabel.setVisibility(View.INVISIBLE);
            ThemeApplier.applyBrandingLogo(headerContent.dialogImage);
            headerContent.dialogImage.setVisibility(View.VISIBLE);
        } else {
            headerContent.dialogImage.setVisibility(View.INVISIBLE);
            if (ZoomSDK.authState == AppInfo.LicenseMode.DEFAULT) {
                headerContent.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
                headerContent.iconLabel.setTextSize(60);
            } else {
                String ourPackageName = getActivity().getPackageName();
                headerContent.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_dev);
                headerContent.iconLabel.setTextSize(110);

                // Restore production text
                if (ourPackageName.contains("com.jalvolia.zoomlogin")) {
                    // A matching package name gets the production glyph back, plus an italic
                    // subtext line that keeps the subtext's current typeface family.
                    headerContent.iconLabel.setTextSize(60);
                    headerContent.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_prod);

                    headerContent.iconSubtext.setVisibility(View.VISIBLE);
                    headerContent.iconSubtext.setText("3D Face Login");
                    headerContent.iconSubtext.setTypeface(dialogIconSubtext.getTypeface(), Typeface.ITALIC);
                }
            }
            headerContent.iconLabel.setVisibility(View.VISIBLE);
        }

        // Without camera permission the header still names the session type, but the message asks
        // for camera access. The button either re-requests access (DENIED) or points to settings
        // (any other non-granted state).
        if (permissionStatus != CameraPermissionState.GRANTED) {
            final @StringRes int titleRes =
                sessionType == ZoomSessionType.VERIFY ?
                R.string.zoom_pre_enroll_header_verify :
                R.string.zoom_pre_enroll_header;

            headerContent.header.setText(titleRes);

            headerContent.setMessage(R.string.zoom_camera_permission_message_enroll);
            if (permissionStatus == CameraPermissionState.DENIED) {
                actionButton.setText(R.string.zoom_camera_permission_enable_camera);
            } else {
                actionButton.setText(R.string.zoom_camera_permission_launch_settings);
            }
        } else {
            updateButtons(false);
        }

        // Captures the background's current scale and alpha and snaps both to 1. It then animates
        // back to the captured values over 1500 ms after a 1000 ms delay, and
        // IntroAnimationListener fades in the content at the end.
        if (ZoomSDK.customization.showZoomIntro) {
            float backgroundImageScale = backgroundImage.getScaleX();
            float backgroundImageAlpha = backgroundImage.getAlpha();
            backgroundImage.setScaleX(1);
            backgroundImage.setScaleY(1);
            backgroundImage.setAlpha(1);
            ObjectAnimator backgroundScaleX = ObjectAnimator.ofFloat(backgroundImage, View.SCALE_X, 1, backgroundImageScale);
            ObjectAnimator backgroundScaleY = ObjectAnimator.ofFloat(backgroundImage, View.SCALE_Y, 1, backgroundImageScale);
            ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundImage, View.ALPHA, 1, backgroundImageAlpha);
            AnimatorSet backgroundAnimationSet = new AnimatorSet();
            backgroundAnimationSet.setDuration(1500);
            backgroundAnimationSet.setStartDelay(1000);
            backgroundAnimationSet.playTogether(backgroundScaleX, backgroundScaleY, backgroundAlpha);
            backgroundAnimationSet.addListener(new IntroAnimationListener(this));
            backgroundAnimationSet.start();
        } else {
            fadeInContent();
        }
    }

    // Used by onViewReady's granted path (false) and by setupPreEnroll (true). It picks the
    // header, then sets the shared message and continue label and enables both buttons.
    private void updateButtons(boolean isCameraReady) {
        if (isCameraReady) {
            headerContent.header.setText(R.string.zoom_pre_enroll_header_ready);
        } else {
            final @StringRes int titleRes =
                sessionType == ZoomSessionType.VERIFY ?
                R.string.zoom_pre_enroll_header_verify :
                R.string.zoom_pre_enroll_header;
            headerContent.header.setText(titleRes);
        }

        headerContent.setMessage(R.string.zoom_pre_enroll_message);
        actionButton.setText(R.string.zoom_action_continue);
        actionButton.setEnabled(true);
        backButton.setEnabled(true);
    }

    // Starts a fresh 120000 ms timeout and marks the state GRANTED. With the pre-enrollment screen
    // enabled, it restyles the action button and shows the ready header. Otherwise it cancels the
    // timeout at once and animates out to the host's onFailure.
    final void setupPreEnroll() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this, 2 * 60 * 1000L);
        permissionStatus = CameraPermissionState.GRANTED;

        if (ZoomSDK.customization.showPreEnrollmentScreen) {
            ThemeApplier.applyButtonNormalBackground(actionButton);

            if (ZoomSDK.customization.buttonTextNormalColor != 0) {
                actionButton.setTextColor(ZoomSDK.customization.buttonTextNormalColor);
            }

            updateButtons(true);
        } else {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            animateOut(new FailureRunnable(this));
        }
    }

    // Reached from onViewReady directly or, with the intro, from IntroAnimationListener; fades the
    // foreground from alpha 0 to 1 over 500 ms.
    final void fadeInContent() {
        foreground.setVisibility(View.VISIBLE);
        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(foreground, View.ALPHA, 0, 1);
        AnimatorSet contentAnimationSet = new AnimatorSet();
        contentAnimationSet.setDuration(500);
        contentAnimationSet.play(contentAlpha);
        contentAnimationSet.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A paused fragment gets no timeout until setupPreEnroll posts a new one; onPause never
        // reschedules.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    @Override
    protected final void onBackClicked() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        hideAnimator = null;

        // Backing out without permission is reported as an unrecoverable error; with permission it
        // logs a cancel event and stops the preview.
        if (permissionStatus != CameraPermissionState.GRANTED) {
            host.onUnrecoverableError();
        } else {
            AnalyticsLogger.sendEvent("Pre-enroll Cancelled", null);
            host.onPreviewStopped();
        }
    }

    @Override
    protected final void onFadeOutEnd() {
        // Without permission, the camera permission dialog is requested with request code 0 and
        // the host is marked paused. With permission, the timeout is cancelled and the fragment
        // animates out to the host's onFailure.
        if (permissionStatus != CameraPermissionState.GRANTED) {
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.CAMERA}, 0);
            host.paused = true;
        } else {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            animateOut(new FailureRunnable(this));
        }
    }

    @Override
    protected final void fadeOutActionButton() {
        // DENIED asks for the permission again; any other non-granted state opens app settings and
        // then reports an unrecoverable error.
        if (permissionStatus != CameraPermissionState.GRANTED) {
            if (permissionStatus == CameraPermissionState.DENIED) {
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    timeoutHandler = null;
                }
                ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.CAMERA}, 0);
                host.paused = true;
            } else {
                host.openAppSettings();
                host.onUnrecoverableError();
            }
        } else {
            // With permission, the first press shows the lighting screen (step becomes 1). The
            // second shows the face-angle screen and relabels the button (step 2). The third
            // defers to the superclass (step 3).
            if (step < 2) {
                if (step == 0) {
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.zoom_enter_right_slow, R.animator.zoom_exit_left_slow)
                            .replace(R.id.centerContentFrameLayout, lightingContent, "centerContentFrameLayout")
                            .commit();
                } else if (step == 1) {
                    actionButton.setText(R.string.zoom_action_im_ready);
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.zoom_enter_right_slow, R.animator.zoom_exit_left_slow)
                            .replace(R.id.centerContentFrameLayout, faceAngleContent, "centerContentFrameLayout")
                            .commit();
                }
                // Re-enables the buttons and restores the action button's normal styling 900 ms
                // later.
                new Handler().postDelayed(new EnableButtonsTask(this), 900);
            } else {
                super.fadeOutActionButton();
            }
            ++step;
        }
    }

    @Override
    public final void run() {
        // Called two minutes after the timeout was scheduled, unless it was cancelled before
        actionButton.setEnabled(false);
        backButton.setEnabled(false);
        host.onPreviewStopped();
    }
}
