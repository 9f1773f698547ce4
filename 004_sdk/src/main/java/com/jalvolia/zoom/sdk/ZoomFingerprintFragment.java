/*
 * Runs an Android fingerprint check inside a fragment and reports the outcome to callbacks taken
 * from the host activity. onAttach picks the callbacks by host type, onCreate reads the enrollment
 * flag, and onCreateView builds the view, starts FingerprintManager authentication and schedules a
 * 15-second timeout that runs this fragment's run(). In authentication mode each failed match
 * clears the biometric store and counts toward a limit of three, while enrollment mode treats most
 * errors as completion. onPause and onDetach cancel the pending timeout, and onPause also cancels
 * the scan.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ZoomFingerprintFragment extends Fragment implements View.OnClickListener, Runnable {
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerprintManager.AuthenticationCallback authCallback;
    /**
     * Read from the "zoomEnrollment" argument; when true, biometricStore stays null and
     * handleFailure does nothing.
     */
    boolean isEnrollment = false;
    TextView messageView; private TextView backButton;
    private TextView imageView;
    /**
     * Reset to zero in onCreate and raised only by handleFailure in authentication mode.
     */
    private int failureCount;
    private BiometricStore biometricStore;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so callback paths must not
     * run after detach.
     */
    FingerprintCallbacks callbacks;
    /**
     * Nulled by cancelTimeout, which makes repeated cancels harmless.
     */
    private Handler timeoutHandler;

    public ZoomFingerprintFragment() {
    }

    public final void onCreate(Bundle param1) {
        super.onCreate(param1);
        this.isEnrollment = this.getArguments().getBoolean("zoomEnrollment");
        this.failureCount = 0;
    }

    public final View onCreateView(LayoutInflater param1, ViewGroup param2, Bundle param3) {
        View view = param1.inflate(R.layout.fragment_zoom_fingerprint, param2, false);
        Activity ac = this.getActivity();
        // In authentication mode the host must be a ZoomAuthenticationActivity, or this cast
        // throws.
        if (!this.isEnrollment) {
            this.biometricStore = ((ZoomAuthenticationActivity)ac).biometricStore;
        } else {
            this.biometricStore = null;
        }

        TextView title;
        title = view.findViewById(R.id.fingerprintTitle); imageView = view.findViewById(R.id.fingerprintImage); backButton = view.findViewById(R.id.backButton);
        title.setTypeface(Typefaces.fontPrimary);
        imageView.setTypeface(Typefaces.fontQuaternary);
        backButton.setTypeface(Typefaces.fontQuaternary);
        messageView = view.findViewById(R.id.fingerprintMessage);
        messageView.setTypeface(Typefaces.fontPrimary);
        ThemeApplier.applyMainTextColor(backButton);
        ThemeApplier.applyMainTextColor(title);
        ThemeApplier.applyMainTextColor(messageView);
        ThemeApplier.applyMainTextColor(imageView);
        backButton.setOnClickListener(this);
        this.authCallback = new FingerprintManager.AuthenticationCallback() {
            public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult fingerprintAuthenticationResult) {
                super.onAuthenticationSucceeded(fingerprintAuthenticationResult);
                messageView.setAlpha(0);
                // Reports the fixed string "android" rather than any scan data.
                callbacks.onVerified("android");
            }

            public final void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Runs before the retry message is shown, so on a third failure onCompleted(false)
                // has already been called when the text appears.
                handleFailure();
                messageView.setText(getResources().getString(R.string.zoom_fingerprint_try_again));
                messageView.setVisibility(View.VISIBLE);
            }

            public final void onAuthenticationError(int param1, CharSequence param2) {
                // Error 5 is FingerprintManager's cancellation code, raised when onPause or run()
                // cancels the signal; in enrollment mode every other error counts as success.
                // Outside enrollment only lockout (7) is reported as a failed completion, and
                // other errors are ignored.
                if(isEnrollment && param1 != 5) {
                    onAuthSuccess();
                }
                else if(param1 == 7) {
                    messageView.setText(getResources().getString(R.string.zoom_fingerprint_max_reached));
                    messageView.setVisibility(View.VISIBLE);
                    callbacks.onCompleted(false);
                }
            }
        };
        if(Build.VERSION.SDK_INT >= 23) {
            this.fingerprintManager = (FingerprintManager)this.getActivity().getSystemService("fingerprint");
        }

        this.cancellationSignal = new CancellationSignal();
        // A result of 0 means the permission is granted; without it or without enrolled fingers
        // only a message is shown, yet the timeout below is still scheduled.
        if(ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.USE_FINGERPRINT") == 0 && this.fingerprintManager.hasEnrolledFingerprints()) {
            this.fingerprintManager.authenticate(null, this.cancellationSignal, 0, this.authCallback, null);
        }
        else {
            messageView.setText(this.getResources().getString(R.string.zoom_fingerprint_not_registered));
            messageView.setVisibility(View.VISIBLE);
        }

        this.timeoutHandler = new Handler();
        // Posts this fragment as the Runnable, so run() fires after 15000 ms unless cancelTimeout
        // removes it first.
        this.timeoutHandler.postDelayed(this, 15000);
        return view;
    }

    final void cancelTimeout() {
        if(this.timeoutHandler != null) {
            // A null token removes every pending callback and message on this handler.
            this.timeoutHandler.removeCallbacksAndMessages(null);
            this.timeoutHandler = null;
        }
    }

    /**
     * Any host other than the two supported activities makes attachment fail with a
     * RuntimeException.
     */
    public final void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            if(ac instanceof ZoomAuthenticationActivity) {
                this.callbacks = ((ZoomAuthenticationActivity)ac).fingerprintCallbacks;
            }
            else if(ac instanceof ZoomEnrollmentActivity) {
                this.callbacks = ((ZoomEnrollmentActivity)ac).fingerprintCallback;
            }
            else {
                throw new RuntimeException("Unexpected activity.");
            }
        }
        catch(ClassCastException e) {
            throw new ClassCastException(ac.toString() + " must implement OnPinConfirmationListener");
        }
    }

    public final void onDetach() {
        super.onDetach();
        this.cancelTimeout();
        this.callbacks = null;
    }

    public final void onPause() {
        super.onPause();
        this.cancelTimeout();
        // Authentication is started only in onCreateView, so resuming after this does not restart
        // the scan.
        this.cancellationSignal.cancel();
    }

    protected final void onAuthSuccess() {
        this.callbacks.onCompleted(true);
    }

    /**
     * Example: failures one and two clear the store and mark "Finger" CANCELLED, with
     * onFirstFailure fired only on the first; the third raises the count to 3 and calls
     * onCompleted(false). Exceptions from clearing the store are swallowed so counting continues.
     */
    protected final void handleFailure() {
        if(!this.isEnrollment) {
            try {
                this.biometricStore.clear(this.getActivity());
            }
            catch(Exception e) {
                e.getMessage();
            }

            if(this.failureCount == 0) {
                this.callbacks.onFirstFailure();
            }

            ++this.failureCount;
            ((ZoomAuthenticationActivity)this.getActivity()).setAuthenticatorState("Finger", ZoomAuthenticatorState.CANCELLED);
            if(this.failureCount >= 3) {
                this.callbacks.onCompleted(false);
            }
        }
    }

    static Boolean isFingerprintAvailable(Context ctx) {
        // The second SDK check inside is always true here, so availability comes down to
        // permission, detected hardware and enrolled fingerprints.
        if(Build.VERSION.SDK_INT >= 23) {
            FingerprintManager manager = (FingerprintManager)ctx.getSystemService("fingerprint");
            if(ContextCompat.checkSelfPermission(ctx, "android.permission.USE_FINGERPRINT") == 0 && manager.isHardwareDetected()) {
                boolean permitted = Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(ctx, "android.permission.USE_FINGERPRINT") == 0;
                return permitted && ZoomFingerprintFragment.hasEnrolledFingerprints(ctx);
            }
        }
        return Boolean.FALSE;
    }

    static boolean hasEnrolledFingerprints(Context ctx) {
        // Yields false below API 23 or without the permission, and otherwise asks the system
        // service whether fingers are enrolled.
        return Build.VERSION.SDK_INT >= 23 ? ContextCompat.checkSelfPermission(ctx, "android.permission.USE_FINGERPRINT") == 0 ? ((FingerprintManager)ctx.getSystemService("fingerprint")).hasEnrolledFingerprints() : false : false;
    }

    /**
     * Timeout path: disables the back button, stops the scan and, if still attached, tells the
     * host activity to stop its preview.
     */
    public final void run() {
        this.backButton.setEnabled(false);
        this.cancellationSignal.cancel();
        if(this.getActivity() != null) {
            ((ZoomBaseActivity)this.getActivity()).onPreviewStopped();
        }
    }

    /**
     * The back button stops the host's preview like the timeout does, but leaves the scan and the
     * timeout running.
     */
    public final void onClick(View v) {
        ((ZoomBaseActivity)this.getActivity()).onPreviewStopped();
    }

    /**
     * Implemented by the host activities; onVerified signals a matched finger, onCompleted the
     * final outcome and onFirstFailure the first failed match.
     */
    public interface FingerprintCallbacks {
        void onVerified(String faceScan);

        void onCompleted(boolean success);

        void onFirstFailure();
    }
}
