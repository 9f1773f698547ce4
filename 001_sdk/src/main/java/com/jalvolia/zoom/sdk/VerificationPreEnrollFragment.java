/*
 * Runs the step before face capture. onCreate reads the permission status, builds all three
 * content pages and arms the one-minute timeout; onViewReady adds the header page and posts run,
 * which fills it in by status. Each call to fadeOutActionButton either asks for permission, opens
 * settings or advances step; from step 2 on it uses the base fade-out, and onFadeOutEnd then
 * requests permission or hands over to capture through EnrollTimeoutTask. beginEnrollment is the
 * path once permission is granted. The handler field carries the timeout and the run post, and
 * most exits clear it so neither fires after the hand-off.
 */
package com.jalvolia.zoom.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pre-enrollment screen. With camera permission it pages through a header, a lighting hint and a
 * face angle hint. Without it, it asks for permission or sends the user to settings. As a Runnable
 * it fills in the header after onViewReady adds it.
 */
public final class VerificationPreEnrollFragment extends ZoomDialogFragment implements Runnable {
    /**
     * Set in onCreate; the hosting activity must be a BaseCaptureActivity or the cast throws.
     */
    BaseCaptureActivity host;
    /**
     * A BaseCaptureActivity.Code value from the arguments; beginEnrollment sets it to GRANTED, and
     * the back, fade-out and run branches all read it.
     */
    private int permissionStatus;
    /**
     * Carries the timeout and the posted run; it is set to null whenever its queue is cleared and
     * is recreated lazily.
     */
    private Handler handler;
    /**
     * Counts primary button presses while permission is granted: 0 means the header is shown, 1
     * lighting, 2 face angle. From 2 on, presses go to the base fadeOutActionButton.
     */
    private int step = 0;
    /**
     * Built once in onCreate; headerFragment is added first, and the other two replace it in turn
     * in fadeOutActionButton.
     */
    private FeedbackCenterContentFragment headerFragment;
    private FeedbackCenterContentFragment lightingFragment;
    private FeedbackCenterContentFragment faceAngleFragment;
    public VerificationPreEnrollFragment() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        int statusIndex;
        // The arguments must hold PERMISSIONS_STATUS as an index into Code.values(); null
        // arguments or an out-of-range index throw, and a missing key reads as 0.
        statusIndex = args.getInt("PERMISSIONS_STATUS");
        int status = BaseCaptureActivity.Code.values()[statusIndex];
        this.permissionStatus = status;
        this.host = (BaseCaptureActivity)this.getActivity();
        // Armed before any view exists; its runnable touches the buttons, so they must be bound
        // before the minute is up.
        this.scheduleTimeout();
        this.headerFragment = FeedbackCenterContentFragment.newInstance(this.getResources().getString(R.string.zoom_pre_enroll_header), this.getResources().getString(R.string.zoom_pre_enroll_message), FeedbackCenterContentFragment.ScreenType.GENERIC);
        this.lightingFragment = FeedbackCenterContentFragment.newInstance(this.getResources().getString(R.string.zoom_pre_enroll_header_lighting), this.getResources().getString(R.string.zoom_pre_enroll_message_lighting), FeedbackCenterContentFragment.ScreenType.LIGHTING);
        this.faceAngleFragment = FeedbackCenterContentFragment.newInstance(this.getResources().getString(R.string.zoom_pre_enroll_header_face_angle), this.getResources().getString(R.string.zoom_pre_enroll_message_face_angle), FeedbackCenterContentFragment.ScreenType.FACE_ANGLE);
    }

    @Override
    final void bindViews() {
        super.bindViews();
        this.bindCustomBackButton();
        this.foreground.setVisibility(View.INVISIBLE);
    }

    @Override
    protected final void onViewReady() {
        // Pages are shown through centerContentFrameLayout, so the base center content view is
        // hidden.
        this.centerContentView.setVisibility(View.GONE);
        this.getFragmentManager().beginTransaction().add(R.id.centerContentFrameLayout, this.headerFragment).commitAllowingStateLoss();
        if(this.handler == null) {
            this.handler = new Handler();
        }

        // commitAllowingStateLoss only schedules the add, so headerFragment's views may not exist
        // yet; posting run queues it after the transaction.
        this.handler.post(this);
    }

    // Locks the controls and ends the session after a minute on this screen.
    private void scheduleTimeout() {
        if(this.handler == null) {
            this.handler = new Handler();
        }

        // Each call posts another timeout and earlier ones stay queued, so after onCreate and
        // beginEnrollment two may be pending until the handler is cleared.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                VerificationPreEnrollFragment.this.actionButton.setEnabled(false);
                VerificationPreEnrollFragment.this.backButton.setEnabled(false);
                VerificationPreEnrollFragment.this.customBackButton.setEnabled(false);
                VerificationPreEnrollFragment.this.host.setTorchEnabled(false);
            }
        }, 60000L);
    }

    /**
     * Sets the granted-state page: ready picks the ready title, otherwise the plain one; the
     * message and Continue label are set either way and the three buttons are re-enabled. run
     * calls it with false, beginEnrollment with true.
     */
    private void updateHeaderText(boolean ready) {
        if(ready) {
            this.headerFragment.header.setText(R.string.zoom_pre_enroll_header_ready);
        } else {
            this.headerFragment.header.setText(R.string.zoom_pre_enroll_header);
        }

        this.headerFragment.setMessage(R.string.zoom_pre_enroll_message);
        this.actionButton.setText(R.string.zoom_action_continue);
        this.actionButton.setEnabled(true);
        this.backButton.setEnabled(true);
        this.customBackButton.setEnabled(true);
    }

    /**
     * Arms a fresh timeout, then marks permission GRANTED so back presses, fade-out end and button
     * presses take their granted paths from now on.
     */
    final void beginEnrollment() {
        this.scheduleTimeout();
        this.permissionStatus = BaseCaptureActivity.Code.GRANTED;
        // With the pre-enroll screen enabled, the action button is restyled and the ready header
        // shown; otherwise paging is skipped and capture starts directly.
        if(ZoomSDK.customization.showPreEnrollmentScreen) {
            Button button = this.actionButton;
            ZoomCustomization customization = ZoomSDK.customization;
            ThemeColorApplier.applyButtonNormalBackground(button);
            TextView textView = this.actionButton;
            int textColor = ZoomSDK.customization.buttonTextNormalColor;
            if(textColor != 0) {
                textView.setTextColor(textColor);
            }

            this.updateHeaderText(true);
        } else {
            // Clearing drops the timeout just armed and any earlier one, so neither disables the
            // controls or the torch during capture; EnrollTimeoutTask goes through
            // this.postDelayed, not handler.
            if(this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }

            this.postDelayed(new EnrollTimeoutTask(this), 300);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen cancels the timeout and pending header work. A later onViewReady
        // creates a new handler.
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    @Override
    protected final void onBackClicked() {
        // Cancels pending timeouts and the run post before either exit below.
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.hideAnimator = null;
        // Without permission this ends the verification as denied. With it, the press is only logged
        // and the torch is turned off.
        if(this.permissionStatus != BaseCaptureActivity.Code.GRANTED) {
            this.host.onError();
        } else {
            Analytics.sendEvent("Pre-enroll Cancelled", null);
            this.host.setTorchEnabled(false);
        }
    }

    @Override
    protected final void onFadeOutEnd() {
        // Without permission, the end of the fade leads to the permission request; with it,
        // capture starts after the same timer clearing as in beginEnrollment.
        if(this.permissionStatus != BaseCaptureActivity.Code.GRANTED) {
            this.host.requestCameraPermission();
        } else {
            if(this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }

            this.postDelayed(new EnrollTimeoutTask(this), 300);
        }
    }

    @Override
    protected final void fadeOutActionButton() {
        // NEEDS_REQUEST asks again, any other non-granted status goes to settings, and GRANTED
        // pages forward.
        if(this.permissionStatus != BaseCaptureActivity.Code.GRANTED) {
            if(this.permissionStatus == BaseCaptureActivity.Code.NEEDS_REQUEST) {
                // The timeout and any pending run are dropped before the permission prompt takes
                // over.
                if(this.handler != null) {
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler = null;
                }

                this.host.requestCameraPermission();
            } else {
                // Camera permission was denied for good: open the app's system settings page.
                Context context = this.host;
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                // onError follows at once; this screen does not wait for the user to come back
                // from settings.
                this.host.onError();
            }
        } else {
            // The first two presses page through the lighting and face angle hints.
            if(this.step < 2) {
                // A local Handler, not the field, so clearing the field on pause or back leaves
                // the 900 ms tasks queued.
                Handler delayHandler = new Handler();
                if(this.step == 0) {
                    // Step 0: slide the lighting page in and fade four header views over 500 ms;
                    // ViewPropertyAnimator starts by itself on the next frame, so no start() is
                    // called.
                    this.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_enter_right_slow, R.animator.zoom_exit_left_slow).replace(R.id.centerContentFrameLayout, this.lightingFragment, "centerContentFrameLayout").commitAllowingStateLoss();
                    this.headerFragment.header.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.headerFragment.iconLabel.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.headerFragment.dialogImage.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.headerFragment.getView().findViewById(R.id.zoomDialogText1).animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                } else if(this.step == 1) {
                    // Step 1: slide the face angle page in, fade the lighting page's header and
                    // three icons, and switch the label to the ready text at 900 ms.
                    this.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_enter_right_slow, R.animator.zoom_exit_left_slow).replace(R.id.centerContentFrameLayout, this.faceAngleFragment, "centerContentFrameLayout").commitAllowingStateLoss();
                    this.lightingFragment.header.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.lightingFragment.messageIcon1.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.lightingFragment.messageIcon2.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    this.lightingFragment.messageIcon3.animate().alpha(0.0F).setDuration(500L).setStartDelay(0L).setInterpolator(new DecelerateInterpolator());
                    delayHandler.postDelayed(new ReadyTextTask(this), 900L);
                }

                // Example: a press at 0 ms runs 500 ms fades, and ShowButtonTask re-enables and
                // restyles the buttons at 900 ms, after the fades have ended.
                delayHandler.postDelayed(new ShowButtonTask(this), 900L);
            } else {
                // Presses 1, 2 and 3 see step 0, 1 and 2, so the third press is the first to reach
                // the base fade-out.
                super.fadeOutActionButton();
            }

            // Only granted presses count, so presses made while asking for permission don't
            // advance the pages.
            ++this.step;
        }
    }

    @Override
    public final void run() {
        // A nonzero brandingLogo shows that drawable in place of the text icon; zero shows the
        // text icon and hides the image.
        if(ZoomSDK.customization.brandingLogo != 0) {
            this.headerFragment.iconLabel.setVisibility(View.INVISIBLE);
            ImageView logoView = this.headerFragment.dialogImage;
            int brandingLogo = ZoomSDK.customization.brandingLogo;
            Context context = logoView.getContext();
            if(brandingLogo == 0) {
                logoView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zoom_logo));
            } else {
                logoView.setImageDrawable(ContextCompat.getDrawable(context, brandingLogo));
            }
            this.headerFragment.dialogImage.setVisibility(View.VISIBLE);
        } else {
            this.headerFragment.dialogImage.setVisibility(View.INVISIBLE);
            // SecureStore.readFlag picks the icon text: false gives the prod-named resource at 60,
            // true the dev-named one at 110, both scaled by sizeRatio; with a ratio of 0.5 these
            // are 30 and 55 sp.
            if(!SecureStore.readFlag(this.getActivity())) {
                this.headerFragment.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
                this.headerFragment.iconLabel.setTextSize(60.0F * ZoomSDK.customization.frameCustomization.sizeRatio);
            } else {
                String packageName = this.getActivity().getPackageName();
                this.headerFragment.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_dev);
                this.headerFragment.iconLabel.setTextSize(110.0F * ZoomSDK.customization.frameCustomization.sizeRatio);
                // A host package name containing this string goes back to the prod-named label and
                // size and shows the italic subtext in the typeface of dialogIconSubtext.
                if(packageName.contains("com.jalvolia.zoomlogin")) {
                    this.headerFragment.iconLabel.setTextSize(60.0F * ZoomSDK.customization.frameCustomization.sizeRatio);
                    this.headerFragment.iconLabel.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
                    this.headerFragment.iconSubtext.setVisibility(View.VISIBLE);
                    this.headerFragment.iconSubtext.setText("3D Face Login");
                    this.headerFragment.iconSubtext.setTypeface(this.dialogIconSubtext.getTypeface(), Typeface.ITALIC);
                }
            }

            this.headerFragment.iconLabel.setVisibility(View.VISIBLE);
        }

        // The body text and button label follow the permission status; the two label choices match
        // the two non-granted branches of fadeOutActionButton.
        if(this.permissionStatus != BaseCaptureActivity.Code.GRANTED) {
            this.headerFragment.header.setText(R.string.zoom_pre_enroll_header);
            this.headerFragment.setMessage(R.string.zoom_camera_permission_message_enroll);
            if(this.permissionStatus == BaseCaptureActivity.Code.NEEDS_REQUEST) {
                this.actionButton.setText(R.string.zoom_camera_permission_enable_camera);
            } else {
                this.actionButton.setText(R.string.zoom_camera_permission_launch_settings);
            }
        } else {
            // Granted: plain header and Continue label, with the buttons re-enabled.
            this.updateHeaderText(false);
        }

        // Hidden in bindViews. Shown here and faded from 0 to 1 over 500 ms.
        this.foreground.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.foreground, View.ALPHA, new float[]{0.0F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500L);
        animatorSet.play(fadeIn);
        animatorSet.start();
    }
}
