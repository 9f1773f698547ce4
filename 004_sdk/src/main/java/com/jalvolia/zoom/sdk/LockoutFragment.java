/*
 * Shows a lockout dialog that counts down once per second to a stored end time, then switches to a
 * ready state, reveals the action button and, 30 seconds later, backs out of the activity.
 * newInstance packs the end time, the session type ordinal and afterZoom into the fragment
 * arguments, and onCreate reads them back. onViewReady picks the icon, header and button text and
 * starts the timer. onPause cancels the timer, and onResume restarts it through onViewReady, which
 * recomputes the time left from the clock. The delayed back press is posted on handler, which
 * onPause, onBackClicked and onFadeOutEnd clear.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog fragment shown while the user is locked out; it counts down until the lockout ends.
 */
public final class LockoutFragment extends ZoomDialogFragment {
    /**
     * An absolute wall-clock time in milliseconds, compared with System.currentTimeMillis, not a
     * duration.
     */
    private Long lockoutEndTime;
    private ZoomSessionType sessionType;
    private boolean afterZoom;
    private CountDownTimer countDownTimer = null;
    /**
     * Set only when onPause cancels a running timer, so onResume restarts the countdown only if
     * one was active.
     */
    private boolean restartOnResume = false;
    /**
     * Created in onFinish to post the delayed back press; it is null when no post is pending or
     * after one has been cleared.
     */
    private Handler handler;


    /**
     * The values go into arguments so that they are restored when the system recreates the
     * fragment.
     */
    static LockoutFragment newInstance(ZoomSessionType zoomSessionType, long lockoutEndTime, boolean afterZoom) throws Exception{
        LockoutFragment fragment = new LockoutFragment();
        Bundle args = new Bundle();
        args.putLong("lockout_end_time", lockoutEndTime);
        // The enum is stored by its ordinal, so reordering ZoomSessionType changes which type a
        // recreated fragment gets.
        args.putInt("zoom_session_type", zoomSessionType.ordinal());
        args.putBoolean("after_zoom", afterZoom);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            lockoutEndTime = getArguments().getLong("lockout_end_time");
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException, and that lands in
            // the catch below.
            sessionType = ZoomSessionType.values()[getArguments().getInt("zoom_session_type")];
            afterZoom = getArguments().getBoolean("after_zoom");
        } catch (Exception e) {
            // If the arguments cannot be read, any pending back press is dropped. The progress
            // display is then set from afterZoom, which is still false here because it is the last
            // value read.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            ((ZoomBaseActivity) getActivity()).setProgressVisible(afterZoom);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The button stays hidden and disabled until onFinish reveals it, so the user cannot act
        // before the lockout ends.
        actionButton.setEnabled(false);
        actionButton.setVisibility(View.INVISIBLE);
        background.setAlpha(1);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();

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
        if (restartOnResume) {
            restartOnResume = false;
            onViewReady();
        }
    }

    @Override
    protected final void onViewReady() {
        setMessage(R.string.zoom_locked_try_again_in);

        // This is recomputed on each call, so a countdown restarted in onResume continues from the
        // true time left rather than from the original duration.
        long remainingMs = lockoutEndTime - System.currentTimeMillis();

        // Only AUTHENTICATE with afterZoom uses a different header; the other branches differ by
        // icon and button text.
        switch(sessionType) {
            case ENROLL:
                if (afterZoom) {
                    dialogIcon.setText(R.string.zoom_sdk_icon_user_fail_fill);
                    dialogHeader.setText(R.string.zoom_locked_header);
                    actionButton.setText(R.string.zoom_action_enroll);
                } else {
                    dialogIcon.setText(R.string.zoom_sdk_icon_close_circle_fill);
                    dialogHeader.setText(R.string.zoom_locked_header);
                    actionButton.setText(R.string.zoom_action_enroll);
                }
                break;
            case AUTHENTICATE:
                if (afterZoom) {
                    dialogIcon.setText(R.string.zoom_sdk_icon_user_fail_fill);
                    dialogHeader.setText(R.string.zoom_locked_header_auth_failed);
                    actionButton.setText(R.string.zoom_action_authenticate);
                } else {
                    dialogIcon.setText(R.string.zoom_sdk_icon_close_circle_fill);
                    dialogHeader.setText(R.string.zoom_locked_header);
                    actionButton.setText(R.string.zoom_action_authenticate);
                }
                break;
            case VERIFY:
                if (afterZoom) {
                    dialogIcon.setText(R.string.zoom_sdk_icon_user_fail_fill);
                    dialogHeader.setText(R.string.zoom_locked_header);
                    actionButton.setText(R.string.zoom_action_verify);
                } else {
                    dialogIcon.setText(R.string.zoom_sdk_icon_close_circle_fill);
                    dialogHeader.setText(R.string.zoom_locked_header);
                    actionButton.setText(R.string.zoom_action_verify);
                }
                break;
        }

        setSubtext("");

        final class LockoutCountdown extends CountDownTimer implements Runnable {
            private LockoutFragment fragment;

            LockoutCountdown(LockoutFragment fragment, long remainingMs) {
                // Ticks every 1000 ms across remainingMs.
                super(remainingMs, 1000);

                this.fragment = fragment;
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                // For example, 125,400 ms left gives 125 seconds, which is 2 minutes and 5
                // seconds, shown as 02:05.
                int minutes = (int) (millisUntilFinished / 1000) / 60;
                int seconds = (int) (millisUntilFinished / 1000) % 60;

                final String subtext = String.format("%02d:%02d", minutes, seconds);
                fragment.setSubtext(subtext);
            }

            @Override
            public final void onFinish() {
                // The posted Runnable is this timer itself, so run() fires 30 seconds after the
                // countdown ends unless handler is cleared first.
                fragment.handler = new Handler();
                fragment.handler.postDelayed(this, 30000);
                dialogIcon.setText(R.string.zoom_sdk_icon_check);
                dialogHeader.setText(R.string.zoom_locked_header_ready);
                setSubtext("00:00");
                actionButton.setEnabled(true);
                actionButton.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 before the 300 ms fade so that the button fades in from
                // invisible.
                actionButton.setAlpha(0);
                actionButton.animate().alpha(1.0f).setDuration(300);
            }

            @Override
            public final void run() {
                //this should only be called after 30 seconds if handler isn't null
                ZoomBaseActivity activity = (ZoomBaseActivity) fragment.getActivity();

                // The fragment may be detached by the time the post runs, so a null activity is
                // skipped.
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        }

        // onPause cancels and clears this timer; onResume starts it again through onViewReady.
        countDownTimer = new LockoutCountdown(this, remainingMs).start();
    }

    @Override
    protected final void onBackClicked() {
        // Dropping the pending post keeps the delayed run() from calling onBackPressed after the
        // user has already pressed back.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        ((ZoomBaseActivity) getActivity()).setProgressVisible(afterZoom);
    }

    @Override
    protected final void onFadeOutEnd() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Unlike onBackClicked, this checks for an activity, so a fade that ends after detach does
        // nothing more.
        if (getActivity() != null)
            ((ZoomBaseActivity) getActivity()).setRecording(afterZoom);
    }
}
