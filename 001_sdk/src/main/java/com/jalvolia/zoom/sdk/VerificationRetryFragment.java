/*
 * Shows a retry screen after a failed capture. onCreate arms a 60-second Handler timeout with this
 * fragment as the Runnable, then picks header, message and ScreenType from o.getRetryReason() and
 * adds a FeedbackCenterContentFragment to the center frame. onViewReady may slide a warning banner
 * in and out, then animates or instantly shows the icons depending on battery level, keeping the
 * action button hidden until onAnimationEnd2 fades it in and starts a pulse. The timeout and the
 * back button both report to BaseCaptureActivity.onFrameAnalyzed with timedOut; pause, back and
 * fade-out end cancel the timeout.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public final class VerificationRetryFragment extends ZoomDialogFragment implements FeedbackCenterContentFragment.AnimationEndListener, Runnable {

    /**
     * Read from the "RetryWarningFlag" argument; when true, onViewReady shows the sliding warning
     * banner.
     */
    private boolean showRetryWarning;
    /**
     * Read from the "zoomTimeout" argument and only passed on to onFrameAnalyzed.
     */
    private boolean timedOut;
    /**
     * Becomes null once cancelTimeout has run, so later cancels skip the Handler.
     */
    private Handler timeoutHandler;
    private boolean finished = false;

    FeedbackCenterContentFragment contentFragment;
    FeedbackCenterContentFragment.ScreenType screenType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.0f, 1.0f).setDuration(700L);

        timeoutHandler = new Handler();
        // Calls run() after 60,000 ms on the main thread, where onCreate runs, unless
        // cancelTimeout removes it first.
        timeoutHandler.postDelayed(this, 60000);

        showRetryWarning = getArguments().getBoolean("RetryWarningFlag");
        timedOut = getArguments().getBoolean("zoomTimeout");

        // screenType records the ScreenType given to the content fragment so that onAnimationEnd2
        // can choose the pulse later.
        switch (o.getRetryReason()) {
            case NOT_AVAILABLE:
                contentFragment = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_retry_generic_header), getResources().getString(R.string.zoom_retry_generic_message), FeedbackCenterContentFragment.ScreenType.RETRY);
                screenType = FeedbackCenterContentFragment.ScreenType.RETRY;
                break;
            case GENERIC:
                contentFragment = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_retry_generic_header), getResources().getString(R.string.zoom_retry_generic_message), FeedbackCenterContentFragment.ScreenType.RETRY);
                screenType = FeedbackCenterContentFragment.ScreenType.RETRY;
                break;
            case BAD_LIGHTING:
                contentFragment = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_retry_bad_lighting_header), getResources().getString(R.string.zoom_retry_bad_lighting_message), FeedbackCenterContentFragment.ScreenType.LIGHTING);
                screenType = FeedbackCenterContentFragment.ScreenType.LIGHTING;
                break;
            case BAD_LIGHTING_FAILURE_TO_ACQUIRE:
                contentFragment = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_retry_bad_lighting_header), getResources().getString(R.string.zoom_retry_bad_lighting_message), FeedbackCenterContentFragment.ScreenType.LIGHTING);
                screenType = FeedbackCenterContentFragment.ScreenType.LIGHTING;
                break;
            case FACE_ANGLE:
                contentFragment = FeedbackCenterContentFragment.newInstance(getResources().getString(R.string.zoom_retry_face_angle_header), getResources().getString(R.string.zoom_retry_face_angle_header), FeedbackCenterContentFragment.ScreenType.FACE_ANGLE);
                screenType = FeedbackCenterContentFragment.ScreenType.FACE_ANGLE;
                break;
        }
        // commitAllowingStateLoss commits even after the activity state has been saved, so it does
        // not throw IllegalStateException, at the cost of the add possibly being lost on restore.
        getFragmentManager().beginTransaction().add(R.id.centerContentFrameLayout, contentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Nothing here arms the timeout again, so after a pause the one-minute callback does not
        // fire.
        cancelTimeout();
    }

    @Override
    protected void onViewReady() {
        // The banner starts one height above the parent's top and slides down by its height plus
        // topMargin in 1 s, then after 3 s slides back up; for example, height 120 and margin 20
        // take it from y -120 to 20 and back.
        if (showRetryWarning) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) warningBanner.getLayoutParams();
            warningBanner.setY(-warningBanner.getHeight());
            warningBanner.setVisibility(View.VISIBLE);
            warningBanner.animate().translationYBy(warningBanner.getHeight() + layoutParams.topMargin).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    warningBanner.animate().translationYBy(-(warningBanner.getHeight() + layoutParams.topMargin)).setDuration(1000).setStartDelay(3000).start();
                }
            }).start();
        }

        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryStatus = ((Context) getActivity()).registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int chargePercentage = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Animations are only played when the battery is at or above 15%.
        boolean batteryBelow15Percent = ((float) level / chargePercentage * 100) < 15;
        // For example, level 12 of scale 100 gives 12.0, which is below 15, so the icons show at
        // once. Missing extras give -1/-1, which is 100, so the animation plays.
        boolean batteryForAnimation = !batteryBelow15Percent;

        centerContentView.setVisibility(View.GONE);

        // The listener is set before any animation starts so that its onAnimationEnd2 callback is
        // not missed.
        contentFragment.prepareAnimation();
        contentFragment.setAnimationListener(this);

        switch (o.getRetryReason()) {
            case NOT_AVAILABLE:
                if (batteryForAnimation) {
                    contentFragment.animateInThenNotify();
                } else {
                    contentFragment.showIconsInstantly();
                }
                break;
            case GENERIC:
                if (batteryForAnimation) {
                    contentFragment.animateInThenNotify();
                } else {
                    contentFragment.showIconsInstantly();
                }
                break;
            case BAD_LIGHTING:
                if (batteryForAnimation) {
                    contentFragment.animateInThirdIcon();
                } else {
                    contentFragment.showAllIconsInstantly();
                }
                break;
            case BAD_LIGHTING_FAILURE_TO_ACQUIRE:
                if (batteryForAnimation) {
                    contentFragment.animateInThirdIcon();
                } else {
                    contentFragment.showAllIconsInstantly();
                }
                break;
            case FACE_ANGLE:
                if (batteryForAnimation) {
                    contentFragment.animateInSecondIcon();
                } else {
                    contentFragment.showIconsNoThird();
                }
                break;
        }

        // Without animation, the button keeps its current alpha and enabled state and can be used
        // at once.
        actionButton.setText(R.string.zoom_action_try_again);
        // While the icons animate, the button stays invisible and disabled; onAnimationEnd2 fades it in
        // and re-enables it.
        if (batteryForAnimation) {
            actionButton.setAlpha(0.0f);
            actionButton.setEnabled(false);
        }
    }

    @Override
    protected void onBackClicked() {
        // The host activity must be a BaseCaptureActivity. The timeout is cancelled after
        // reporting so that run() cannot report a second time.
        BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
        activity.onFrameAnalyzed(timedOut);

        cancelTimeout();
    }

    @Override
    protected void onFadeOutEnd() {
        // The delay is a quarter of the entry transition time, capped at 2.5 s: 4.0 becomes 625 ms
        // and 1.0 becomes 250 ms.
        double arbitraryControlledTrustedDelay = Math.min(ZoomSDK.customization.zoomInterfaceEntryTransitionTime, 2.5);
        int milliseconds = (int) (arbitraryControlledTrustedDelay * 0.25 * 1000);

        cancelTimeout();

        fadeOutAndRun(new Runnable() {
            @Override
            public void run() {
                BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.hideProgress();
            }
        }, milliseconds);
    }

    private void cancelTimeout() {

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null); // null means stop everything
            timeoutHandler = null;
        }

        finished = true;
        contentFragment.cancelled = true;
    }

    @Override
    public void onAnimationEnd2() {
        // The animation can end after the view is gone or the fragment is detached.
        if (actionButton == null || !isAdded()) {
            return;
        }

        actionButton.setEnabled(true);
        // setStartDelay(0) clears any delay left on the button's ViewPropertyAnimator. After the
        // 800 ms fade, RETRY calls pulseIcons, while LIGHTING and FACE_ANGLE call pulseIcon.
        actionButton.animate().alpha(1.0f).setDuration(800L).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (screenType == FeedbackCenterContentFragment.ScreenType.RETRY) {
                    contentFragment.pulseIcons();
                } else if (screenType == FeedbackCenterContentFragment.ScreenType.LIGHTING) {
                    contentFragment.pulseIcon();
                } else if (screenType == FeedbackCenterContentFragment.ScreenType.FACE_ANGLE) {
                    contentFragment.pulseIcon();
                }
            }
        });
    }

    @Override
    public void run() {
        BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
        if (activity != null) {
            activity.onFrameAnalyzed(timedOut);
        }
    }
}
