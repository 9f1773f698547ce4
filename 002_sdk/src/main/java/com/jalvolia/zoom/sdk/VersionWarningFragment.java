/*
 * Shows a fixed version warning with the logo, header, message and version string, and keeps its
 * action button disabled for seven seconds. A CountDownTimer enables and relabels the button when
 * it finishes, and pausing or a session start cancels that timer. onSessionStart asks the hosting
 * BaseSessionActivity to cancel, and onSessionStop tells it to continue past the warning.
 */
package com.jalvolia.zoom.sdk;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Shown when an outdated SDK version is used in a non-production app.
 */
public final class VersionWarningFragment extends AbstractZoomFragment {

    private CountDownTimer enableTimer = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onStartSetup() {
        // Apply the logo, header and message
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.zoom_logo_big));
        imageView.setVisibility(View.VISIBLE);
        String headerText = "Version Warning";
        String descText = "You are using an outdated version of ZoOm in a non-production App.\n\n" +
                "Please let the application owner know that this application needs to be upgraded.";
        headerView.setText(headerText);
        setMessage(descText);
        subtextView.setVisibility(View.VISIBLE);
        subtextView.setText("v8.7.0");
        if (Build.VERSION.SDK_INT >= 21) {
            headerView.setLetterSpacing(0.05f);
        }
        // this button is only enabled once the 7 second countdown has finished
        actionButton.setText("One Moment");
        actionButton.setEnabled(false);
        // The timer runs 7000 ms with a 1000 ms tick. Because onTick is empty, only onFinish has
        // any effect. The timer is kept in a field so that onPause and onSessionStart can cancel
        // it.
        enableTimer = new CountDownTimer(7000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                actionButton.setText("I'll Let Them Know");
                actionButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancelling on pause stops onFinish from changing the button after the fragment leaves
        // the foreground, so the button stays disabled until a new timer is started.
        if (enableTimer != null) {
            enableTimer.cancel();
            enableTimer = null;
        }
    }

    @Override
    protected final void onSessionStart() {
        // The timer is cancelled first so that its onFinish cannot enable the button after the
        // session has started.
        if (enableTimer != null) {
            enableTimer.cancel();
            enableTimer = null;
        }
        // getActivity returns null once the fragment is detached; the null check skips the
        // callback in that case.
        BaseSessionActivity baseSessionActivity = ((BaseSessionActivity) this.getActivity());
        if (baseSessionActivity != null) {
            baseSessionActivity.onCancelRequested(false);
        }
    }

    @Override
    protected final void onSessionStop() {
        BaseSessionActivity baseSessionActivity = ((BaseSessionActivity) this.getActivity());
        if (baseSessionActivity != null) {
            baseSessionActivity.onVersionWarningContinue();
        }
    }

    @Override
    protected final void onStyleApplied() {
        // nothing to do here
    }
}
