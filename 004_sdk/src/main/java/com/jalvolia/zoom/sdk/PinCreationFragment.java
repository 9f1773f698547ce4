/*
 * Runs a two-step PIN setup screen: a child PIN pad collects a PIN, asks for it again, and passes
 * it to ZoomEnrollmentActivity's listener only when the second entry matches. A mismatch clears
 * the first entry and restarts the prompt with an error message. A 15-second Handler timer is
 * armed in onStart and re-armed after each mismatch; when it fires, run() reports a stopped
 * preview to the activity. onDetach cancels the timer and drops the listener.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PinCreationFragment extends Fragment implements PinPadFragment2.PinPadListener, Runnable {

    public interface OnPinCreationListener {
        void onPinCreated(String pin);
    }

    private PinPadFragment2 pinEntryFragment;
    /**
     * Null while waiting for the first entry; non-null while waiting for the confirmation.
     */
    private String firstPin = null;
    private Handler timeoutHandler;
    private OnPinCreationListener listener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The pad is added only once, so a restart does not stack a second pad into the same
        // container.
        if (pinEntryFragment == null) {
            pinEntryFragment = PinPadFragment2.newInstance(getResources().getString(R.string.zoom_pin_enter), true);
            pinEntryFragment.setListener(pinCallback);
            getFragmentManager().beginTransaction()
                .add(getView().getId(), pinEntryFragment, "")
                .commit();
        }

        // Clears any earlier timer first, so at most one timeout is pending.
        cancelTimeout();
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(this, 15000L);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zoom_create_pin, container, false);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any activity other than ZoomEnrollmentActivity fails this cast, which is rethrown
            // with a message.
            listener = ((ZoomEnrollmentActivity) activity).pinCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPinCreationListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        cancelTimeout();
        listener = null;
    }

    final void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    @Override
    public final void onPinEntered(String pin) {
        if (firstPin != null) {
            if (pin.equals(firstPin)) {
                // On a match firstPin is not cleared, so a further entry is compared against the
                // same PIN again.
                listener.onPinCreated(pin);
            } else {
                // A mismatch restarts the 15-second window and returns to the first step, e.g.
                // entering 1234 then 1243 asks for a new PIN from scratch.
                cancelTimeout();
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(this, 15000L);
                firstPin = null;
                pinEntryFragment.reset(null, getResources().getString(R.string.zoom_pin_mismatch));
            }
        } else {
            firstPin = pin;
            pinEntryFragment.reset(getResources().getString(R.string.zoom_pin_confirm), null);
        }
    }

    @Override
    public final void onPinStarted() {
    }

    /**
     * Field initializers run at construction, so this is set before onStart hands it to the pad.
     */
    private final PinPadFragment2.PinPadListener pinCallback = this;

    @Override
    public final void run() {
        // Guards against the timer firing after the fragment has left its activity.
        if (getActivity() != null) {
            ((ZoomEnrollmentActivity) getActivity()).onPreviewStopped();
        }
    }
}
