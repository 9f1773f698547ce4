/*
 * Shows a lockout screen that counts down to an end time, then shows a ready state and exits on
 * its own a minute later. onCreate reads the end time and the afterZoom flag from the arguments.
 * onViewReady picks the icon and starts a LockoutCountDown, which writes mm:ss into the subtext
 * once a second. onPause tears down the timer and the exit Handler, and onResume rebuilds the
 * timer from the time left. The back and fade-out paths clear the Handler before reporting
 * afterZoom to BaseCaptureActivity.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Internal class: Custom Dialog fragment to show lockout status
 */
public final class LockoutDialogFragment extends ZoomDialogFragment {
    /**
     * Wall-clock end of the lockout in milliseconds, compared with System.currentTimeMillis
     * whenever a countdown is built.
     */
    private Long lockoutEndTime;
    private CountDownTimer countDownTimer = null;

    private boolean afterZoom;

    /**
     * Set only when onPause cancelled a timer, so onResume knows to build a new one.
     */
    private boolean restartOnResume = false;

    /**
     * Created in LockoutCountDown.onFinish to hold the delayed auto-exit; every teardown path
     * removes its callbacks and nulls it.
     */
    private Handler handler;

    private class LockoutCountDown extends CountDownTimer implements Runnable {

        private LockoutDialogFragment dialog;

        LockoutCountDown(LockoutDialogFragment dialog, long millisInFuture) {
            super(millisInFuture, 1000);
            this.dialog = dialog;
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Example: 125400 ms left gives 125 seconds, so 2 minutes and 5 seconds, shown as
            // 02:05; integer division drops the partial second.
            int secondsLeft = (int)(millisUntilFinished / 1000);
            int minutes = secondsLeft / 60;
            int seconds = secondsLeft % 60;

            String time = String.format("%02d:%02d", minutes, seconds);
            dialog.setSubtext(time);
        }

        @Override
        public final void onFinish() {
            // The timer itself is the posted Runnable, so run() presses back 60 seconds after the
            // lockout ends unless onPause, onBackClicked or onFadeOutEnd removes it first.
            dialog.handler = new Handler();
            dialog.handler.postDelayed(this, 60000);
            dialogIcon.setText(R.string.zoom_sdk_icon_check);
            dialogHeader.setText(R.string.zoom_locked_header_ready);
            dialog.setSubtext("00:00");
            actionButton.setEnabled(true);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setAlpha(0.0f);

            actionButton.animate().alpha(1.0f).setDuration(300);
        }

        @Override
        public final void run() {
            BaseCaptureActivity activity = (BaseCaptureActivity)dialog.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments Bundle is missing, this line throws; the catch then reports to the
        // activity with afterZoom still false.
        try {
            lockoutEndTime = getArguments().getLong("lockout_end_time");
            afterZoom = getArguments().getBoolean("after_zoom");
        } catch (Exception e) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            ((BaseCaptureActivity)getActivity()).onLivenessResult(afterZoom);
            return;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        actionButton.setEnabled(false);
        actionButton.setVisibility(View.INVISIBLE);

        background.setAlpha(1.0f);

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // onResume restarts the countdown, and with it the pending auto-exit, after a pause.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            restartOnResume = true;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onFinish does not clear countDownTimer, so a pause after the countdown ended also sets
        // the flag. The rebuilt timer then has no time left, finishes at once and re-arms the
        // 60-second exit.
        if (restartOnResume && countDownTimer == null) {
            restartOnResume = false;
            countDownTimer = new LockoutCountDown(this, lockoutEndTime - System.currentTimeMillis()).start();
        }
    }

    @Override
    protected final void onViewReady() {
        setMessage(R.string.zoom_locked_try_again_in);

        long timeRemaining = lockoutEndTime - System.currentTimeMillis();

        // Both branches set the same header and button text; only the icon depends on afterZoom.
        if (afterZoom) {
            dialogIcon.setText(R.string.zoom_sdk_icon_user_fail_fill);
            dialogHeader.setText(R.string.zoom_locked_header);
            actionButton.setText(R.string.zoom_action_try_again);
        } else {
            dialogIcon.setText(R.string.zoom_sdk_icon_close_circle_fill);
            dialogHeader.setText(R.string.zoom_locked_header);
            actionButton.setText(R.string.zoom_action_try_again);
        }

        // Cleared so no stale text shows before the first tick fills in the time.
        setSubtext("");

        countDownTimer = new LockoutCountDown(this, timeRemaining).start();
    }

    @Override
    protected final void onBackClicked() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        ((BaseCaptureActivity)getActivity()).onLivenessResult(afterZoom);
    }

    @Override
    protected final void onFadeOutEnd() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (getActivity() != null) {
            ((BaseCaptureActivity)getActivity()).onSessionEnd(afterZoom);
        }
    }
}
