/*
 * Shows a lockout dialog that counts down once a second to the lockout end time passed in the
 * arguments, then switches to a ready state with the enroll button enabled. onViewReady also posts
 * this fragment as a 30-second give-up task. When that task runs, or back is pressed, the handler
 * is cancelled and the activity's progress view is shown. onPause cancels both the handler and the
 * timer, and remembers whether the handler was still live so onResume can rebuild the countdown.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;

import java.util.Date;

/**
 * Displays messages about the lockout
 */

public final class LockoutFragment2 extends ZoomDialogFragment implements Runnable {

    /**
     * Null until onViewReady finds time left, and set to null again by onPause.
     */
    private CountDownTimer countDownTimer = null;
    private Handler handler = null;
    /**
     * Set in onPause only when the give-up handler was still pending, so a dialog that has already
     * given up is not restarted on resume.
     */
    private boolean restartOnResume = false;
    private Long lockoutEndTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            lockoutEndTime = getArguments().getLong("lockout_end_time");
        } catch (Exception e) {
            cancelHandler();
            ((ZoomBaseActivity) getActivity()).setProgressVisible(true);
        }
    }

    @Override public final void onPause() {
        super.onPause();
        restartOnResume = handler != null;
        cancelHandler();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override public final void onResume() {
        super.onResume();
        if (restartOnResume) {
            restartOnResume = false;
            onViewReady();
        }
    }

    @Override
    protected final void onViewReady() {
        handler = new Handler();

        // Give up after 30s
        handler.postDelayed(this, 30000L);

        dialogIcon.setText(R.string.zoom_sdk_icon_user_alert);
        dialogHeader.setText(R.string.zoom_retry_enroll_header);
        setMessage(R.string.zoom_locked_try_again_in);
        actionButton.setText(R.string.zoom_locked_button);
        actionButton.setEnabled(false);
        setSubtext("");

        final long countdownInterval = 1000; // 1 second
        // Remaining lockout in milliseconds. For example, an end time 90,000 ms ahead gives a
        // 90-second countdown whose first tick passes 1 minute and 30 seconds to the subtext.
        long lockoutCanStartEnrollInMills = lockoutEndTime - (new Date().getTime());
        if (lockoutCanStartEnrollInMills > 0) {
            countDownTimer = new CountDownTimer(lockoutCanStartEnrollInMills, countdownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    setSubtext(String.format("",
                            ((int) (millisUntilFinished / 1000) / 60), ((int) (millisUntilFinished / 1000) % 60)));
                }

                @Override
                public void onFinish() {
                    showReadyState();
                }
            };
            countDownTimer.start();
        } else {
            // An end time that has already passed skips the timer and shows the ready state at
            // once.
            showReadyState();
        }
    }

    private void showReadyState() {
        dialogIcon.setText(R.string.zoom_sdk_icon_check);
        dialogHeader.setText(R.string.zoom_locked_header_ready);
        setSubtext("00:00");
        actionButton.setText(R.string.zoom_action_enroll);
        actionButton.setEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Removes all pending tasks from the handler and clears the handler field.
     */
    private synchronized void cancelHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected final void onBackClicked() {
        cancelHandler();
        ((ZoomBaseActivity)getActivity()).setProgressVisible(true);
    }

    @Override
    protected final void onFadeOutEnd() {
        cancelHandler();
        ((ZoomBaseActivity)getActivity()).setRecording(true);
    }

    @Override
    public final void run() {
        cancelHandler();
        ((ZoomBaseActivity)getActivity()).setProgressVisible(true);
    }
}
