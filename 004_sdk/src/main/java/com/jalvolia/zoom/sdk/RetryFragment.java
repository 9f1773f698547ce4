/*
 * Shows a retry screen chosen by ZoomNativeBridge.getResultType: onCreate builds a
 * FeedbackCenterContentFragment with the matching header, message and ScreenType, and onViewReady
 * starts that type's icon animation. When onAnimationEnd2 runs, the try-again button fades in,
 * becomes enabled, and the icons pulse. A 30-second Handler callback, this fragment's own run,
 * passes timedOut to the activity's setCancelable. stopTimeout cancels that callback and marks the
 * content cancelled on pause, back and fade-out, and fade-out then animates out and calls the
 * activity's onRetryClicked.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public final class RetryFragment extends ZoomDialogFragment implements FeedbackCenterContentFragment.AnimationEndListener, Runnable  {

    private Handler timeoutHandler;
    private boolean stopped = false;
    FeedbackCenterContentFragment contentFragment;

    FeedbackCenterContentFragment.ScreenType screenType;

    private boolean retryWarning;
    private ZoomSessionType sessionType;
    private boolean timedOut;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the inherited showAnimator a 700 ms alpha fade from 0 to 1; no target object is
        // set here.
        showAnimator = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f).setDuration(700);
        timeoutHandler = new Handler();
        // 30000 ms is 30 seconds; the fragment is its own Runnable, so run fires once unless
        // stopTimeout removes it first.
        timeoutHandler.postDelayed(this, 30000);

        retryWarning = getArguments().getBoolean("RetryWarningFlag");

        int sessionTypeIndex = getArguments().getInt("SESSION_TYPE");
        // The session type arrives as an enum ordinal, so reordering ZoomSessionType changes its
        // meaning, and an index out of range throws ArrayIndexOutOfBoundsException.
        sessionType = ZoomSessionType.values()[sessionTypeIndex];

        timedOut = getArguments().getBoolean("zoomTimeout");

          // For any other result type contentFragment stays null, and the code after this switch
          // expects it to be set.
          switch (ZoomNativeBridge.getResultType()) {
                case GENERIC:
                    contentFragment =
                            FeedbackCenterContentFragment.newInstance(
                                    getResources().getString(R.string.zoom_retry_generic_header),
                                    getResources().getString(R.string.zoom_retry_generic_message),
                                    FeedbackCenterContentFragment.ScreenType.RETRY);
                    // screenType repeats the type given to the content so that onAnimationEnd2 can
                    // choose the pulse style.
                    screenType = FeedbackCenterContentFragment.ScreenType.RETRY;
                    break;

                case BAD_LIGHTING:
                    contentFragment =
                            FeedbackCenterContentFragment.newInstance(
                                    getResources().getString(R.string.zoom_retry_bad_lighting_header),
                                    getResources().getString(R.string.zoom_retry_bad_lighting_message),
                                    FeedbackCenterContentFragment.ScreenType.LIGHTING);
                    screenType = FeedbackCenterContentFragment.ScreenType.LIGHTING;
                    break;

                // An inconsistent session reuses the generic texts and the RETRY screen type.
                case INCONSISTENT_SESSION:
                    contentFragment =
                            FeedbackCenterContentFragment.newInstance(
                                    getResources().getString(R.string.zoom_retry_generic_header),
                                    getResources().getString(R.string.zoom_retry_generic_message),
                                    FeedbackCenterContentFragment.ScreenType.RETRY);
                    screenType = FeedbackCenterContentFragment.ScreenType.RETRY;
                    break;

                case FACE_ANGLE:
                    contentFragment =
                            FeedbackCenterContentFragment.newInstance(
                                    getResources().getString(R.string.zoom_retry_face_angle_header),
                                    getResources().getString(R.string.zoom_retry_face_angle_header),
                                    FeedbackCenterContentFragment.ScreenType.FACE_ANGLE);
                    screenType = FeedbackCenterContentFragment.ScreenType.FACE_ANGLE;
                    break;
            }

        getFragmentManager()
                .beginTransaction()
                .add(R.id.centerContentFrameLayout, contentFragment)
                .commit();
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopTimeout();
    }

    @Override
    protected final void onViewReady() {
        final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) foreground.getLayoutParams();

        // The foreground starts one height above the top, slides down by height plus top margin
        // over 1 s, waits 3 s, and slides back the same distance; with height 200 and margin 20 it
        // goes from y=-200 to y=20 and back.
        if (retryWarning) {
            foreground.setY(-foreground.getHeight());
            foreground.setVisibility(View.VISIBLE);
            foreground.animate().translationYBy((foreground.getHeight() + contentParams.topMargin)).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    foreground.animate().translationYBy(-(foreground.getHeight() + contentParams.topMargin)).setDuration(1000).setStartDelay(3000).start();
                }}).start();
        }
        centerContentView.setVisibility(View.GONE);
        contentFragment.prepareAnimation();
        // The listener is registered before any animation starts, so the end callback reaches
        // onAnimationEnd2.
        contentFragment.setAnimationListener(this);
        // Generic and inconsistent-session results animate all icons and then notify, bad lighting
        // animates the third icon, and face angle animates the second.
        switch (ZoomNativeBridge.getResultType()) {
            case GENERIC:
                contentFragment.animateInThenNotify();
                break;

            case BAD_LIGHTING:
                contentFragment.animateInThirdIcon();
                break;

            case INCONSISTENT_SESSION:
                contentFragment.animateInThenNotify();
                break;

            case FACE_ANGLE:
                contentFragment.animateInSecondIcon();
                break;
        }

        // The button starts invisible and disabled; onAnimationEnd2 enables it only after its
        // fade-in ends, so it cannot be pressed mid-animation.
        actionButton.setText(R.string.zoom_action_try_again);
        actionButton.setAlpha(0);
        actionButton.setEnabled(false);
    }

    @Override
    protected final void onBackClicked() {
        ((ZoomBaseActivity) (getActivity())).setCancelable(timedOut);
        stopTimeout();
    }

    @Override
    protected final void onFadeOutEnd() {
        // The timer stops before the exit animation so run cannot fire during it; the activity may
        // be gone by the time the animation ends, hence the null check.
        stopTimeout();
        animateOut(new Runnable() {
            @Override
            public void run() {
                ZoomBaseActivity activity = (ZoomBaseActivity) getActivity();
                if (activity != null) {
                    activity.onRetryClicked();
                }
            }
        });

    }

    /**
     * Repeat calls are harmless because the handler is nulled after the first; contentFragment
     * must be set, since onPause also calls this.
     */
    private void stopTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        stopped = true;

        contentFragment.cancelled = true;
    }

    @Override
    public final void onAnimationEnd2() {
        actionButton.animate().alpha(1).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                actionButton.setEnabled(true);

                // RETRY pulses all icons through pulseIcons, while LIGHTING and FACE_ANGLE pulse a
                // single icon.
                if (screenType == FeedbackCenterContentFragment.ScreenType.RETRY) {
                    FeedbackCenterContentFragment content = contentFragment;
                    content.pulseIcons();
                }
                else if (screenType == FeedbackCenterContentFragment.ScreenType.LIGHTING) {
                    FeedbackCenterContentFragment content = contentFragment;
                    content.pulseIcon();
                }
                else if (screenType == FeedbackCenterContentFragment.ScreenType.FACE_ANGLE){
                    FeedbackCenterContentFragment content = contentFragment;
                    content.pulseIcon();
                }
            }
        });
    }

    @Override
    public final void run() {
        ZoomBaseActivity activity = (ZoomBaseActivity) getActivity();
        if (activity != null) {
            activity.setCancelable(timedOut);
        }
    }

}
