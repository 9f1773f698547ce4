/*
 * Runs the feedback screen shown around capture sessions. It puts either retry content or ready
 * content into the center frame, and arms a 60-second timer that asks the activity to cancel. As
 * sessions stop, it steps through stages. fragmentStage is shared with ReadyScreenRunnable and
 * decides whether a stop slides in the ready screen or fades out to the reason screen.
 * timeoutHandler is shared by onCreate, onStartSetup and the teardown paths; each teardown removes
 * its callbacks and nulls it, so that onStartSetup can arm a fresh timer. Style changes animate
 * the colors of whichever center content is present over one second.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class FeedbackFragment extends AbstractZoomFragment {

    /**
     * Holds a generic placeholder at creation. ReadyScreenRunnable replaces it with the ready-oval
     * screen, which onSessionStop later slides into the center frame.
     */
    FeedbackCenterContentFragment centerContentFragment;
    /**
     * Created on every onCreate even when it is never added, so the stop paths null-check it and
     * its sweepController before stopping.
     */
    RetryContent controller;
    /**
     * Counts session stops. It is 0 while the content has not advanced, and 1 when the ready
     * screen was added at creation; ReadyScreenRunnable reads it to choose between the ready and
     * retry handling.
     */
    int fragmentStage = 0;
    /**
     * Null after any teardown, which is the signal onStartSetup uses to arm a new timer.
     */
    private Handler timeoutHandler;
    /**
     * Read from the arguments and passed on to onCancelRequested.
     */
    boolean zoomTimeout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timeoutHandler = new Handler();
        // After 60000 ms, SessionTimeoutRunnable asks the activity to cancel, unless onPause or
        // onSessionStart removes the callback first.
        timeoutHandler.postDelayed(new SessionTimeoutRunnable(this, this), 60000);

        this.getArguments().getBoolean("RetryWarningFlag");
        zoomTimeout = this.getArguments().getBoolean("zoomTimeout");

        centerContentFragment = FeedbackCenterContentFragment.newInstance("", "", FeedbackCenterContentFragment.ScreenType.GENERIC);


        controller = new RetryContent();

        // Retry content wins whenever getBlobGroups() is non-empty and the retry screen is
        // enabled, and fragmentStage then stays 0. Otherwise the placeholder is shown and the
        // stage becomes 1. With both flags off, nothing is added and the stage stays 0.
        if (p.getBlobGroups().size() != 0 && ZoomSDK.customization.showRetryScreen) {
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(com.jalvolia.zoom.sdk.R.animator.zoom_no_delay_fade_in, 0)
                    .add(com.jalvolia.zoom.sdk.R.id.centerContentFrameLayout, controller).commitAllowingStateLoss();
        } else if (ZoomSDK.customization.showReadyScreen) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                    .add(R.id.centerContentFrameLayout, centerContentFragment).commitAllowingStateLoss();
            fragmentStage = 1;
        }
    }


    @Override
    public final void onPause() {
        super.onPause();
        // A null token removes every pending callback, including a queued ReadyScreenRunnable.
        // Nulling the handler makes the next onStartSetup arm a new timeout.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (controller != null && controller.sweepController != null) {
            controller.sweepController.stop();
        }
    }

    @Override
    protected final void onStartSetup() {
        // The action button stays disabled until ReadyScreenRunnable enables it again.
        centerContentView.setVisibility(View.GONE);
        actionButton.setEnabled(false);
        int backgroundColor = ViewStyler.getBackgroundAlpha(getActivity());
        backgroundView.postDelayed(new FrameFadeRunnable(backgroundView, backgroundColor, 0), 0);

        //restart the timeout timer
        if (timeoutHandler == null) {
            // Armed only when a teardown has nulled the handler, so a timer still running from
            // onCreate keeps its original 60-second deadline.
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(new RestartedTimeoutRunnable(this, this), 60000);
        }
        // Posted, not run inline, so ReadyScreenRunnable builds the ready screen on a later loop
        // pass, after this setup returns.
        timeoutHandler.post(new ReadyScreenRunnable(this, this));

    }

    @Override
    protected final void onSessionStart() {
        // Passes zoomTimeout to the activity's cancel. The timer and sweep are then stopped so
        // nothing fires after the session starts.
        final BaseSessionActivity baseSessionActivity = (BaseSessionActivity)getActivity();
        if (baseSessionActivity != null) {
            baseSessionActivity.onCancelRequested(zoomTimeout);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (controller != null && controller.sweepController != null) {
            controller.sweepController.stop();
        }
    }

    @Override
    protected final void onSessionStop() {
        if (controller != null && controller.sweepController != null) {
            controller.sweepController.stop();
        }

        // Trace with the ready screen enabled and stage 0: the ready content slides in, the else
        // below posts ReadyButtonRunnable after 900 ms, and the stage ends at 1. The next stop
        // sees 1, clears the timer, fades out for 1000 ms into StartSessionRunnable, and leaves
        // the stage at 2. With the ready screen disabled, the stage is bumped here, so the first
        // stop already fades out.
        if (fragmentStage == 0) {
            fragmentStage = 0;
            if (ZoomSDK.customization.showReadyScreen) {
                Fragment fragmentHome = centerContentFragment;
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.zoom_slide_in_left, R.anim.zoom_slide_out_left)
                        .replace(R.id.centerContentFrameLayout, fragmentHome, "centerContentFrameLayout")
                        .commitAllowingStateLoss();
                backgroundView.startSlideAnimation();
            } else {
                fragmentStage++;
            }
        }

        // Any positive stage ends the screen, and the timeout is removed so it cannot cancel
        // during the fade.
        if (fragmentStage > 0) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
            fadeOut(new StartSessionRunnable(this, this), 1000);
        } else {
            new Handler().postDelayed(new ReadyButtonRunnable(this, this), 900);
        }
        fragmentStage++;

    }

    @Override
    protected final void onStyleApplied() {
        // Posted to the main looper so the animators are created and started on the UI thread.
        new Handler(Looper.getMainLooper()).post(new StyleTransitionRunnable(this));
        // The background color transition runs alongside the text color animations.
        backgroundView.postDelayed(new ColorTransitionRunnable(backgroundView), 0);
    }

    /**
     * Animates style colors of whichever center content is present. This class itself is the
     * listener for the retry text colors, and anonymous listeners handle the border and icon
     * colors.
     */
    private final class StyleTransitionRunnable extends FragmentRunnable implements ValueAnimator.AnimatorUpdateListener {
        StyleTransitionRunnable(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final void onFragmentReady() {
            // Retry content takes priority once it is added; otherwise only the header and first
            // message of centerContentFragment are recolored.
            if (controller != null && controller.isAdded()) {
                // Each animator runs from the configured guidance color to ViewStyler's current
                // color over 1000 ms, with ArgbEvaluator interpolating each channel separately.
                Integer startColor = ViewStyler.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.foregroundColor);
                Integer endColor = ViewStyler.getForegroundColor(getActivity());
                ValueAnimator v = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                v.setDuration(1000L);
                v.addUpdateListener(this);
                v.start();

                Integer startStrokeColor = ViewStyler.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderColor);
                Integer endStrokeColor = ViewStyler.getRetryImageBorderColor(getActivity());
                ValueAnimator v1 = ValueAnimator.ofObject(new ArgbEvaluator(), startStrokeColor, endStrokeColor);
                v1.setDuration(1000L);
                v1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        if (!(controller == null) && isAdded()) {
                            // One strokeDrawable is the background of both the oval and the ring,
                            // so a single setStroke recolors both.
                            controller.strokeDrawable.setStroke(ViewStyler.getBorderWidth(), (int)animation.getAnimatedValue());
                            controller.ovalView.setBackground(controller.strokeDrawable);
                            controller.ringView.setBackground(controller.strokeDrawable);
                        }
                    }
                });
                v1.start();

                Integer startOvalStrokeColor = ViewStyler.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.retryScreenOvalStrokeColor);
                Integer endOvalStrokeColor = ViewStyler.getRetryOvalStrokeColor(getActivity());
                ValueAnimator v2 = ValueAnimator.ofObject(new ArgbEvaluator(), startOvalStrokeColor, endOvalStrokeColor);
                v2.setDuration(1000L);
                v2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        if (!(controller == null) && isAdded()) {
                            // SRC_IN paints the animated color over only the icon's opaque pixels.
                            controller.iconView.setColorFilter((int)animation.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
                        }
                    }
                });
                v2.start();
            } else if (centerContentFragment != null) {
                Integer startColor = ViewStyler.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.foregroundColor);
                Integer endColor = ViewStyler.getForegroundColor(getActivity());
                ValueAnimator v = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                v.setDuration(1000L);
                v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        if (!(centerContentFragment == null) && isAdded()) {
                            centerContentFragment.header.setTextColor((int)animation.getAnimatedValue());
                            centerContentFragment.messageText1.setTextColor((int)animation.getAnimatedValue());
                        }
                    }
                });
                v.start();
            }
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // Checked on every frame, so once the fragment is detached, the animation stops
            // touching the retry views.
            if (!(controller == null) && isAdded()) {
                controller.headerText.setTextColor((int)animation.getAnimatedValue());
                controller.messageText.setTextColor((int)animation.getAnimatedValue());
                controller.subtitleText.setTextColor((int)animation.getAnimatedValue());
                controller.footerText.setTextColor((int)animation.getAnimatedValue());
                controller.buttonText.setTextColor((int)animation.getAnimatedValue());
            }
        }
    }

}
