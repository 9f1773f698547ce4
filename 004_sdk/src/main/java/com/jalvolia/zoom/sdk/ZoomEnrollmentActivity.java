package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Activity that hosts the whole Enrollment process: the interstitial Fragments and the Zoom camera step. When it is done it
 * sets a result for the calling application and finishes.
 */
public final class ZoomEnrollmentActivity extends ZoomBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Steps of the Enrollment that are still to be shown (pre-enroll, Zoom, PIN, Fingerprint).
     */
    private LinkedList<Code> pendingSteps = new LinkedList<>();
    /**
     * The {@link EncryptedSessionStore} of the user we are doing the Enrollment for.
     */
    EncryptedSessionStore enrollmentUser;
    /**
     * Biometric metrics of the last face scan.
     */
    private ZoomFaceBiometricMetrics biometricMetrics;
    /**
     * State of the face authenticator, either empty (UNUSED), or a boolean representation.
     */
    private ZoomAuthenticatorState faceState = ZoomAuthenticatorState.UNUSED;
    /**
     * State of the pin authenticator, either empty (UNUSED) or a boolean representation.
     */
    private ZoomAuthenticatorState pinState = ZoomAuthenticatorState.UNUSED;
    /**
     * State of the fingerprint authenticator, either empty (UNUSED) or a boolean representation.
     */
    private ZoomAuthenticatorState fingerprintState = ZoomAuthenticatorState.UNUSED;
    /**
     * Used to determine if we the final result will be sent back to fidoZoom or if the result will be sent back to the hosting application.
     */
    private boolean fidoAuthenticator = false;
    /**
     * The zoom matcher class name
     */
    private String zoomMatcherClassName;
    /**
     * Internal instance of the intent received from the calling application
     */
    Intent intent;
    /**
     * PIN received from the PIN step.
     */
    private String sessionToken = null;
    /**
     * Used in 3Factor (Device Biometric + PIN + Fingerprint) for storing the token for the Fingerprint authenticator
     */
    private String fingerprintToken = null;
    /**
     * Biometric data of the successful face scan.
     */
    private byte[] biometricData = null;
    /**
     * Used for storing the count for the fingerprint.
     */
    private int fingerprintCount = -1;
    /**
     * Id of the container the fragments are shown in.
     */
    private int containerId;
    /**
     * Status to return when an error screen was shown.
     */
    private ZoomEnrollmentStatus lastStatus = null;
    /**
     * Stores the "enrollmentSecretForUserId" extra of the calling application.
     */
    private String enrollmentSecret;
    /**
     * Internal reference to the {@link PreEnrollFragment} that shows information about Enrollment.
     */
    private PreEnrollFragment preEnrollFragment;
    /**
     * Internal reference to the {@link PinCreationFragment}.
     */
    private PinCreationFragment pinFragment;
    /**
     * Internal reference to the {@link ZoomFingerprintFragment}
     */
    private ZoomFingerprintFragment fingerprintFragment;
    /**
     * Internal reference to the {@link ZoomFragment} of the Zoom step.
     */
    private ZoomFragment zoomFragment;
    /**
     * The camera view attached to the camera container.
     */
    private CameraViewBase cameraView;
    /**
     * Internal representation of the {@link BackgroundLoadTask} for loading the enrollment user.
     */
    BackgroundLoadTask enrollTask;
    /**
     * Internal boolean to indicate that we have cancelled the enrollment process.
     */
    boolean cancelled = false;
    /**
     * Internal boolean to indicate that the camera session has started.
     */
    private boolean sessionStarted = false;
    /**
     * Set once the attempts have been decremented for this session.
     */
    private boolean fidoNotified = false;
    /**
     * Set once the native session has been initialized.
     */
    private boolean usesCameraSession = false;
    /**
     * Set when the pre-enroll screen is skipped, so the Zoom intro is shown before the Zoom step.
     */
    private boolean skipPreEnroll = false;
    /**
     * Internal boolean for determining if the Lockout screen is shown.
     */
    private boolean lockedScreenShown = false;
    /**
     * Used to keep track of the last failure message.
     */
    private String failureMessage = "";
    /**
     * Status handed to the matcher class when the result is sent to fidoZoom.
     */
    private ZoomEnrollmentStatus finalStatus;
    /**
     * Status returned when the lockout screen closes through setProgressVisible(true).
     */
    private ZoomEnrollmentStatus lockoutStatus = ZoomEnrollmentStatus.USER_NOT_ENROLLED;
    /**
     * Set once the result has been set, so finishEnrollment acts only once.
     */
    private boolean resultSent = false;
    /**
     * True while a success or failure screen is shown, until its callback clears it. It blocks
     * steps, failures, back presses and finishing.
     */
    boolean showingResultScreen = false;
    /**
     * True from postResultTask until ResultRunnable is about to finish.
     */
    boolean transitioning = false;
    /**
     * Reported as the attempt count in the result.
     */
    private int eventCount = 0;

    // Passed along with the start event; ends the session when networking is missing in dev mode.
    private Runnable lockoutCheckRunnable = new Runnable() {
        @Override
        public final void run() {
            // Only in the default auth state: an invalid offline session ends the Enrollment,
            // otherwise the mode is reset.
            if (ZoomSDK.isAuthStateDefault()) {
                if (!ZoomSDK.isOfflineSessionValid(ZoomEnrollmentActivity.this.getApplicationContext())) {
                    finishEnrollment(ZoomEnrollmentStatus.NETWORKING_MISSING_IN_DEV_MODE);
                    return;
                }
                AppInfo.resetMode();
            }
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_enroll);

        try {
            biometricMetrics = new ZoomFaceBiometricMetrics();

            // Get the signup container and set up views
            containerId = R.id.signupContainer;
            setUpView();

            // Check ZoomSDKStatus.
            ZoomSDK.ZoomSDKStatus status = ZoomSDK.getStatus(this);
            // The status is checked before the native session starts. Early returns leave
            // usesCameraSession false, so finishEnrollment skips the native release.
            if (status != ZoomSDK.ZoomSDKStatus.INITIALIZED) {
                switch (status) {
                    case OFFLINE_SESSIONS_EXCEEDED:
                        finishWithFailure(ZoomEnrollmentStatus.OFFLINE_SESSIONS_EXCEEDED, false, "");
                        break;

                    case DEVICE_INSECURE:
                        showErrorScreen(ZoomEnrollmentStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        break;

                    case INVALID_TOKEN:
                    case NETWORK_ISSUES:
                    case VERSION_DEPRECATED:
                        showErrorScreen(ZoomEnrollmentStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        break;
                    case NEVER_INITIALIZED:
                        showErrorScreen(ZoomEnrollmentStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        break;

                    default:
                        showErrorScreen(ZoomEnrollmentStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                        Log.e("ZoomSDK", "SDK STATUS UNHANDLED");
                }
                return;
            }

            // Initialize the native session
            ZoomNativeBridge.initialize(this);
            // From here on, finishEnrollment releases the native session.
            usesCameraSession = true;

            // Send the start event.
            EventCache.sendEvent(this, EventType.STARTED, true, lockoutCheckRunnable);

            // Stays USER_CANCELLED unless a face scan succeeds, and is only used for the fidoZoom
            // hand-off.
            finalStatus = ZoomEnrollmentStatus.USER_CANCELLED;

            // Run the background loaders.
            ZoomTaskCallback taskCallback = new ZoomTaskCallback();
            // SERIAL_EXECUTOR runs both loaders one after the other, in this order.
            new AsyncLoader(taskCallback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            ZoomAuthCallback authCallback = new ZoomAuthCallback(this);
            new AsyncLoader(authCallback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            // Without permission, controller, zoomFragment and cameraView stay null until
            // onRequestPermissionsResult grants it.
            if (getCameraPermissionState() == CameraPermissionState.GRANTED) {
                // Create the Fragments that use the camera, zoomFragment and cameraView
                initCameraFragments();
            }

            // Get settings intent and process attributes.
            intent = getIntent();
            fidoAuthenticator = intent.getBooleanExtra("fidoAuthenticator", false);
            zoomMatcherClassName = intent.getStringExtra("zoomMatcherClassName");

            // Make sure an authentication strategy has been set.
            if (ZoomSDK.authStrategy == null) {
                showErrorScreen(ZoomEnrollmentStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
                return;
            }

            // Lockout is checked before the encryption secret. The result is set only when the
            // lockout screen closes.
            if (LockoutTracker.isLockedOut(this)) {
                lockedScreenShown = true;
                LockoutFragment lockoutFragment = LockoutFragment.newInstance(ZoomSessionType.ENROLL, LockoutTracker.getLockoutEnd(this), false);
                getFragmentManager().beginTransaction().replace(containerId, lockoutFragment, "ZOOM_LOCK").commit();
                return;
            }

            // Get the application per user encryption secret if it was passed to us.
            String encryptionSecret = intent.getStringExtra("applicationPerUserEncryptionSecret");
            // The status kept by the error screen is returned on back press or through onSuccess.
            if (encryptionSecret == null) {
                showErrorScreen(ZoomEnrollmentStatus.USER_NOT_ENROLLED, R.string.zoom_encryption_secret_missing_header, R.string.zoom_encryption_secret_missing_message, R.string.zoom_sdk_icon_attention_fill);
                return;
            }

            // With retrieveBiometric set, StringDecoder must hold a payload, because
            // ResultRunnable encodes the biometric with it.
            if (retrieveBiometric && !StringDecoder.isPayloadLoaded()) {
                finishWithFailure(ZoomEnrollmentStatus.ENCRYPTION_KEY_INVALID, false, "");
                return;
            }

            startEnrollmentFlow();
        } catch (Throwable e) {
            // Any throwable during setup finishes with an internal error and no failure screen.
            ErrorReporter.reportError(e);
            finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, false, e.getMessage());
        }
    }

    @Override
    final String getSessionId() {
        try {
            // Returns an empty id before the user is loaded or if reading it fails.
            if (this.enrollmentUser == null) {
                return "";
            }
            return this.enrollmentUser.storeName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The controller is created first so it can be attached to the camera view.
     */
    private void initCameraFragments() throws Exception {

        // Create the session controller
        controller = new ZoomCameraController(this);

        // Create instance of the sessionType, in this case the zoomEnrollmentFragment
        zoomFragment = ZoomFragment.newInstance(ZoomSessionType.ENROLL, null);

        // Create instance of the camera view in the camera container.
        cameraView = CameraViewBase.create((ViewGroup) findViewById(R.id.cameraContainer), this);

        // Attach the controller to the camera view.
        cameraView.setController(controller);
    }

    /**
     * Shows an error screen to the end user with the messages and icon, and keeps the status that will be sent back to the caller.
     */
    private void showErrorScreen(ZoomEnrollmentStatus status, int messageId, int messageIdTwo, int iconId) {
        // onBackPressed and onSuccess finish with this status.
        lastStatus = status;
        MessageFragment fragment = MessageFragment.newInstance(messageId, messageIdTwo, iconId, false);
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared so a later back press isn't reported as denied camera permission.
        paused = false;
        // Only request code 0 is handled.
        if (requestCode != 0) {
            return;
        }

        try {
            // Recorded whether the permission was granted or denied.
            SharedPreferences preferences = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("cameraPermissionsShown", true);
            edit.apply();
            // Requires exactly one granted result. An empty array, as from a cancelled request,
            // counts as denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraFragments();

                // The camera fragments now exist, so pre-enroll can continue to the Zoom step.
                preEnrollFragment.setupPreEnroll();
            } else {
                finishWithFailure(ZoomEnrollmentStatus.CAMERA_PERMISSION_DENIED, false, "");
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, true, e.getMessage());
        }
    }

    /**
     * This method starts the flow of the Enrollment, it's reusable so that if the user fails the enrollment and decides to do it again we can reset and show them the flow
     * again.
     */
    private void startEnrollmentFlow() {
        // Get the enrollmentUserId
        String userId;
        // Read each time the flow starts. saveEnrollment removes the entry keyed by this secret.
        enrollmentSecret = intent.getStringExtra("enrollmentSecretForUserId");
        userId = intent.getStringExtra("enrollmentUserId");
        if (userId == null) {
            // When the extra is missing, a fixed default id is used.
            userId = "defaultZoomUserId";
        }
        final String enrollmentUserId = userId;

        // The configured strategy decides which steps follow Zoom.
        final ZoomStrategy strategy = ZoomSDK.authStrategy;

        int cameraPermission = getCameraPermissionState();

        // Depending on the permissions and configuration we need to decide if we should
        // show the pre-enroll screen or go directly to zoom.
        if (ZoomSDK.customization.showPreEnrollmentScreen || cameraPermission != CameraPermissionState.GRANTED) {
            preEnrollFragment = PreEnrollFragment.newInstance(cameraPermission, ZoomSessionType.ENROLL);
            pendingSteps.add(Code.ENROLL_PRE_ENROLL);
        } else {
            skipPreEnroll = true;
        }

        // Always add Zoom, even though the first step may be pre-enroll.
        pendingSteps.add(Code.ENROLL_ZOOM);

        // Setup the fragments AKA Steps we need to complete to get to the end of the enrollment.
        if (strategy.equals(ZoomStrategy.TWO_FACTOR)) {
            // TWO_FACTOR queues exactly one second factor: fingerprint when available, otherwise
            // PIN. This gives [PRE_ENROLL,] ZOOM, then FINGERPRINT or PINCODE.
            if (ZoomFingerprintFragment.isFingerprintAvailable(this)) {
                // Setup the fingerprint fragment
                fingerprintFragment = new ZoomFingerprintFragment();
                Bundle args = new Bundle();
                args.putBoolean("zoomEnrollment", true);
                fingerprintFragment.setArguments(args);
                pendingSteps.add(Code.ENROLL_FINGERPRINT);
            } else {
                // Setup PIN creation fragment
                pinFragment = new PinCreationFragment();
                pinFragment.setArguments(new Bundle());
                pendingSteps.add(Code.ENROLL_PINCODE);
            }
        }
        // THREE_FACTOR always queues PIN, preceded by fingerprint when available, giving
        // [PRE_ENROLL,] ZOOM, FINGERPRINT, PINCODE. Any other strategy queues only Zoom.
        if (strategy.equals(ZoomStrategy.THREE_FACTOR)) {
            if (ZoomFingerprintFragment.isFingerprintAvailable(this)) {
                // Setup the fragment instance
                fingerprintFragment = new ZoomFingerprintFragment();

                // Arguments bundle indicating that the fragment is enrolling.
                Bundle args = new Bundle();
                args.putBoolean("zoomEnrollment", true);
                fingerprintFragment.setArguments(args);
                pendingSteps.add(Code.ENROLL_FINGERPRINT);
            }
            // Setup PIN creation fragment
            pinFragment = new PinCreationFragment();
            pinFragment.setArguments(new Bundle());
            pendingSteps.add(Code.ENROLL_PINCODE);
        }


        // Skipped if the Enrollment was cancelled before the 2000 ms delay ran out. Removing the
        // handler's callbacks in onDestroy or onFocusLost also drops it. enrollmentUser stays null
        // until onLoaded receives a non-null store.
        handler.postDelayed(new Runnable() {
            @Override
            @SuppressLint("StaticFieldLeak")
            public final void run() {

                if (cancelled) {
                    return;
                }

                // Load this user on a background thread.
                enrollTask = new BackgroundLoadTask(ZoomEnrollmentActivity.this, enrollmentUserId) {
                    @Override
                    public final void onLoaded(EncryptedSessionStore sessionStore) {
                        // A null store ends the Enrollment with an internal error and no failure
                        // screen.
                        if (sessionStore != null) {
                            ZoomEnrollmentActivity.this.enrollmentUser = sessionStore;

                            // Get the application per user encryption secret.
                            String encryptionSecret = ZoomEnrollmentActivity.this.intent.getStringExtra("applicationPerUserEncryptionSecret");
                            // A failure to create the seed is only printed, and the flow goes on.
                            try {
                                // Hand the encryption secret to the user object.
                                ZoomEnrollmentActivity.this.enrollmentUser.createSeedIfMissing(ZoomEnrollmentActivity.this.getApplicationContext(), encryptionSecret);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, false, "User object is null");
                        }
                    }
                };
                enrollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 2000);
        // The first step is shown immediately. The user is loaded in parallel, and only after the
        // 2000 ms delay.
        advanceFlow();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops every pending callback, including the delayed user load.
            this.handler.removeCallbacksAndMessages(null);
        }
        if (controller != null) {
            // The controller is shut down before the camera view stops.
            this.controller.shutdown();
            this.controller = null;
        }
        if (cameraView != null) {
            cameraView.onStop();
            cameraView = null;
        }
    }

    @Override
    final void onFocusLost() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (zoomFragment != null) {
            // The Zoom fragment fails and the session ends before the failure is posted. The
            // camera view stops last.
            zoomFragment.failOnContextSwitch();
        }

        if (controller != null) {
            controller.endSession(true);
        }
        // Set the status to FAILED_DUE_TO_OS_CONTEXT_SWITCH and call the failure method
        finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_OS_CONTEXT_SWITCH, false, "");
        if (cameraView != null) {
            cameraView.onStop();
            cameraView = null;
        }


    }

    private void handleLockoutThenFail(ZoomEnrollmentStatus lockoutStatus) {
        // The lockout screen is shown only when locked out and showUserLockedScreen is on.
        // Otherwise, or if showing it throws, this falls through to the failure screen.
        if (LockoutTracker.isLockedOut(this) && (ZoomSDK.customization.showUserLockedScreen)) {
            controller.endSession(false);
            try {

                // The FAILED event is submitted now. The result is set only when the lockout
                // screen closes through setProgressVisible, which uses the status kept here.
                EventCache.submit(this, EventType.FAILED, true);

                this.lockoutStatus = lockoutStatus;
                lockedScreenShown = true;
                long date = LockoutTracker.getLockoutEnd(this);
                LockoutFragment2 fragment = new LockoutFragment2();

                Bundle bundle = new Bundle();
                bundle.putLong("lockout_end_time", date);
                fragment.setArguments(bundle);

                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, fragment, "ZOOM_LOCK").commit();
                return;
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }
        }

        finishWithFailure(lockoutStatus, true, "");
    }

    /**
     * Indicate to the UI and the implementing developer that the Enrollment has failed, we need this here because it can be challenging to determine where the failure occurred
     * based on fragment ID.
     */
    final void finishWithFailure(ZoomEnrollmentStatus status, boolean showAccessFragment, String message) {
        // Failures arriving while a result is posted or a result screen is up are dropped, so the
        // first status reported wins.
        if (this.transitioning || this.showingResultScreen) {
            return;
        }
        this.failureMessage = message;
        try {
            if (showAccessFragment) {
                showFailureScreen(status);
            }
            postResultTask(status);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            e.getMessage();
            // If showing the screen or posting throws, finish directly with the same status.
            finishEnrollment(status);
        }
    }

    /**
     * Shows the next pending step, or saves the Enrollment when no steps are left.
     */
    private void advanceFlow() {
        // No step is shown while a result is being posted or a result screen is up.
        if (transitioning || showingResultScreen) {
            return;
        }

        // If the activity has closed, emergency stop.
        if (isFinishing()) {
            // Stops here so callbacks arriving during finish commit no fragments.
            return;
        }

        if (pendingSteps.size() > 0) {
            // pop takes the head, so steps run in the order they were queued. Each step's callback
            // calls advanceFlow again.
            switch (pendingSteps.pop()) {
                case ENROLL_PRE_ENROLL:
                    AnalyticsLogger.sendEvent("Enroll PreEnroll Started", null);
                    showFragment(preEnrollFragment, "PreEnroll");
                    break;
                case ENROLL_PINCODE:
                    AnalyticsLogger.sendEvent("Enroll PIN Started", null);
                    showFragment(pinFragment, "Pin");
                    break;
                case ENROLL_FINGERPRINT:
                    AnalyticsLogger.sendEvent("Enroll Fingerprint Started", null);
                    showFragment(fingerprintFragment, "Finger");
                    break;
                case ENROLL_ZOOM:
                    AnalyticsLogger.sendEvent("Enroll Zoom Started", null);
                    showZoomStep();
                    break;
                default:
                    // Unreachable while every Code constant has a case.
                    throw new UnsupportedOperationException();
            }
        } else {
            // An empty queue means every queued step has completed.
            saveEnrollment();
        }
    }


    /**
     * This method saves the collected data to the user object after all of the steps have been completed.
     */
    private void saveEnrollment() {
        try {
            // sessionToken holds the PIN from the PIN step, or null when no PIN step ran.
            if (sessionToken != null) {
                this.enrollmentUser.restoreSession(this, sessionToken);
            }

            // fingerprintCount is -1 until the fingerprint step succeeds, which sets it to 0.
            if (fingerprintCount != -1 && fingerprintToken != null) {
                // This is intended to persist the fingerprint token in the encrypted session.
                this.enrollmentUser.putEntry(fingerprintCount, fingerprintToken);
            }

            if (biometricData != null) {
                this.enrollmentUser.writeEncrypted(biometricData);
            }
            // false unless the fingerprint step succeeded.
            this.enrollmentUser.setFlag(fingerprintEnrolled);

            if (enrollmentSecret != null) {
                // The entry keyed by the enrollment secret is removed only after the collected
                // data has been written.
                this.enrollmentUser.removeEntry(enrollmentSecret);
            }

            postResultTask(ZoomEnrollmentStatus.USER_WAS_ENROLLED);
            // postResultTask runs first so transitioning is set before the success screen sets
            // showingResultScreen. The background task's own finishEnrollment call then returns
            // early, and the activity finishes only from the success screen callback.
            showSuccessScreen();
        } catch (Throwable throwable) {
            ErrorReporter.reportError(throwable);
            finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, true, throwable.getMessage());
        }
    }

    /**
     * Set when the fingerprint step has succeeded.
     */
    private boolean fingerprintEnrolled = false;

    /**
     * This method brings the Zoom fragment to the top and starts the Zoom step. This step will always exist even in a fallback for no
     * fingerprint on device scenario.
     */
    private void showZoomStep() {
        if (skipPreEnroll) {
            // Cleared so the intro shows only once; retries go straight to the Zoom fragment.
            skipPreEnroll = false;
            animateLogoOut(ZoomSDK.customization.showZoomIntro, new Runnable() {
                @Override
                public final void run() {
                    showFragment(zoomFragment, "Zoom");
                }
            });
        } else {
            showFragment(zoomFragment, "Zoom");
        }
    }

    /**
     * Handles the transitions between the various parts of the enrollment, choosing the animation by the tag of the fragment shown.
     */
    private void showFragment(final Fragment fragment, final String tag) {
        // Add enroll pre enroll screen.
        if (tag.equals("PreEnroll")) {
            // Tags other than the four handled here show nothing.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
            transaction.commit();
            return;
        }
        // Start the camera view and show the Zoom fragment.
        if (tag.equals("Zoom")) {
            // The preview starts before the fragment is shown, so cameraView must exist, which
            // means permission was granted.
            cameraView.onStart();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(0, 0).replace(containerId, fragment, tag);
            transaction.commit();
            // The pre-enroll reference is dropped once Zoom is shown.
            preEnrollFragment = null;
            return;
        }
        if (tag.equals("Finger")) {
            View backgroundColorView = findViewById(R.id.backgroundColor);
            backgroundColorView.clearAnimation();
            // The background overlay is shown at 0.9 alpha behind the fingerprint and PIN steps.
            backgroundColorView.setAlpha(0.9f);
            backgroundColorView.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.zoom_fade_in, R.animator.zoom_fade_out).replace(containerId, fragment, tag);
            transaction.commit();
            return;
        }
        if (tag.equals("Pin")) {
            View bgView = findViewById(R.id.backgroundColor);
            bgView.clearAnimation();
            bgView.setAlpha(0.9f);
            bgView.setVisibility(View.VISIBLE);

            FragmentManager manager = getFragmentManager();
            // Coming from fingerprint, the icon grows from 1x to 2x and fades out over 400 ms,
            // then the PIN screen slides in.
            if (manager.findFragmentByTag("Finger") != null) {

                final TextView fingerprintImage = (TextView) this.findViewById(R.id.fingerprintImage);

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(fingerprintImage, "scaleX", 1f, 2f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(fingerprintImage, "scaleY", 1f, 2f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(fingerprintImage, "alpha", 1f, 0f);

                AnimatorSet set = new AnimatorSet();
                set.setDuration(400);
                set.playTogether(scaleX, scaleY, alpha);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animator) {
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction().setCustomAnimations(R.animator.zoom_enter_right, R.animator.zoom_exit_left).replace(containerId, fragment, tag);
                        transaction.commit();
                    }
                });
                set.start();
            } else {
                FragmentTransaction transaction = manager.beginTransaction().setCustomAnimations(R.animator.zoom_fade_in, R.animator.zoom_fade_out).replace(containerId, fragment, tag);
                transaction.commit();
            }
        }
    }

    /**
     * Advances the flow when the Zoom step is the next pending step.
     */
    @Override
    final void onFailure() {
        // peek returns null on an empty queue, which simply doesn't match.
        if (pendingSteps.peek() == Code.ENROLL_ZOOM) {
            advanceFlow();
        }
    }

    /**
     * Finishes with the status of the error screen that was shown.
     */
    @Override
    final void onSuccess() {
        finishEnrollment(lastStatus);
    }

    /**
     * Shows the Zoom step.
     */
    final void getScreenBrightness() {
        showFragment(zoomFragment, "Zoom");
    }

    /**
     * Called when the lockout screen is closed; finishes with the lockout status or as cancelled by the user.
     */
    @Override
    final void setProgressVisible(boolean alreadyRecording) {
        this.lockedScreenShown = false;
        if (alreadyRecording) {
            finishEnrollment(lockoutStatus);
            return;
        }
        // Indicate to the calling application that the user has cancelled the in-progress Enrollment session.
        finishEnrollment(ZoomEnrollmentStatus.USER_CANCELLED);
    }

    /**
     * Restarts the Zoom step with a new fragment, or the whole Enrollment flow.
     */
    @Override
    final void setRecording(boolean restartZoom) {
        lockedScreenShown = false;
        sessionStarted = false;
        if (restartZoom) {
            zoomFragment = ZoomFragment.newInstance(ZoomSessionType.ENROLL, null);
            // addFirst puts Zoom ahead of the remaining steps, so [PINCODE] becomes [ZOOM,
            // PINCODE]. A fresh fragment is used for the new attempt.
            pendingSteps.addFirst(Code.ENROLL_ZOOM);
            advanceFlow();
            return;
        }
        // Leftover steps are cleared first, because startEnrollmentFlow appends to pendingSteps.
        // It also schedules another user load.
        pendingSteps.clear();
        startEnrollmentFlow();
    }

    /**
     * Notify the implementing application that we were not able to access the camera.
     */
    @Override
    final void onUnrecoverableError() {
        finishEnrollment(ZoomEnrollmentStatus.CAMERA_PERMISSION_DENIED);
    }

    /**
     * Called when a face scan is complete. On success the biometric data is kept and the next step is shown; on failure the
     * Enrollment fails, showing the lockout screen if the user is locked out.
     */
    @Override
    final void onCaptureComplete(byte[] compressedBiometric, boolean faceScanSucceeded, ZoomFaceBiometricMetrics metrics) {
        biometricMetrics = metrics;
        if (faceScanSucceeded) {
            faceState = ZoomAuthenticatorState.COMPLETED;

            // A successful scan trims the stored lockout attempts.
            LockoutTracker.trimAttempts(this);

            metrics.setLivenessResult(ZoomNativeBridge.getLivenessResult().toLivenessResult());
            // Undetermined liveness fails with a failure screen even though the scan succeeded,
            // and biometricData is not kept.
            if (metrics.getLiveness() == ZoomLivenessResult.LIVENESS_UNDETERMINED) {
                AnalyticsLogger.sendEvent("Enroll Zoom Succeeded, but not proving liveness", null);
                ErrorReporter.reportError(new RuntimeException("Should not be able to complete enrollment without proving liveness."));
                finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, true, "");
            } else {
                AnalyticsLogger.sendEvent("Enroll Zoom Succeeded", null);
                finalStatus = ZoomEnrollmentStatus.USER_WAS_ENROLLED;

                // Store the biometric internally, this will be stored into the EncryptedSession Object at the very end.
                biometricData = compressedBiometric;

                // When Zoom was the last step, the fragment waits for release before hiding.
                // Otherwise its views hide at once for the next step.
                if (pendingSteps.size() == 0) {
                    zoomFragment.waitForReleaseAndHide();
                } else {
                    zoomFragment.hideViews();
                }

                advanceFlow();
            }
            // The preview pauses after every successful scan, including the undetermined-liveness
            // case.
            if (cameraView != null) {
                cameraView.onStop();
            }
        } else {
            faceState = ZoomAuthenticatorState.FAILED;
            // A failed scan goes through the lockout check before failing.
            handleLockoutThenFail(ZoomEnrollmentStatus.USER_NOT_ENROLLED);
            AnalyticsLogger.sendEvent("Enroll Zoom Succeeded, but not proving liveness", null);
        }
        // Counted on every capture, whether it succeeded or not, and in handleMetrics. It is
        // reported as the attempt count.
        eventCount++;
    }

    /**
     * Notify the implementing application that we timed out waiting, and show the failed to complete screen.
     */
    @Override
    final void onSessionTimeout() {
        handleLockoutThenFail(ZoomEnrollmentStatus.ENROLLMENT_TIMED_OUT);
    }

    /**
     * Indicate that we have started the session, this is used as a flag to know we have started it and that the controller started.
     * We also decrement the attempts if we haven't yet.
     */
    @Override
    final synchronized void onPreviewStarted() {
        sessionStarted = true;
        // Attempts are decremented at most once per activity, and only in the initialized state.
        // synchronized keeps the check and the set of fidoNotified together.
        if (ZoomSDK.isInitializedState() && !fidoNotified) {
            SecureSettings.decrementAttempts(this);
            fidoNotified = true;
        }
    }

    /**
     * Used by our internal processing the retain the biometricMetrics.
     */
    @Override
    final void handleMetrics(ZoomFaceBiometricMetrics metrics) {
        biometricMetrics = metrics;
        eventCount++;
    }

    @Override
    final void onRetryClicked() {
        sessionStarted = false;
        // Zoom goes to the front so the retry runs before the remaining steps. The existing
        // zoomFragment is reused.
        pendingSteps.addFirst(Code.ENROLL_ZOOM);
        advanceFlow();
    }

    @Override
    final void setCancelable(boolean timedOut) {
        if (timedOut) {
            finishWithFailure(ZoomEnrollmentStatus.ENROLLMENT_TIMED_OUT, false, "");
        } else {
            faceState = ZoomAuthenticatorState.FAILED;
            finishWithFailure(ZoomEnrollmentStatus.USER_NOT_ENROLLED, false, "");
        }
    }

    @Override
    final void onPreviewStopped() {
        onCancelled();
    }

    @Override
    final void onStopped() {
        // The failure screen is shown only if the camera session had started.
        finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR, sessionStarted, "Biometric object was null");
    }

    @Override
    final void showError(String message) {
        finishWithFailure(ZoomEnrollmentStatus.FAILED_DUE_TO_CAMERA_ERROR, sessionStarted, message);
    }

    /**
     * Show the failure screen; its callback finishes with the given status.
     */
    private void showFailureScreen(final ZoomEnrollmentStatus status) {
        this.callback = new ZoomAccessFragment.Code() {
            @Override
            public final void onRetry() {
                showingResultScreen = false;
                finishEnrollment(status);
            }
        };
        ZoomAccessFragment accessFragment = ZoomAccessFragment.newInstance(false, ZoomSessionType.ENROLL, ZoomSDK.customization.showFailureScreen);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, accessFragment, "Access").commit();
        showingResultScreen = true;
    }

    /**
     * Show the success screen; its callback finishes as enrolled once no transition is running.
     */
    private void showSuccessScreen() {
        this.callback = new ZoomAccessFragment.Code() {
            @Override
            public final void onRetry() {
                showingResultScreen = false;
                final Runnable[] finish = new Runnable[1];
                finish[0] = new Runnable() {
                    @Override
                    public final void run() {
                        // Check to see if we're waiting for something to happen, if we are, wait,
                        // otherwise go ahead and get rid of ourselves.
                        if (transitioning || showingResultScreen) {
                            // Polls every 500 ms until the background result task has cleared
                            // transitioning, because finishEnrollment returns without finishing
                            // while either flag is set.
                            new Handler().postDelayed(finish[0], 500);
                        } else {
                            finishEnrollment(ZoomEnrollmentStatus.USER_WAS_ENROLLED);
                        }
                    }
                };
                finish[0].run();
            }
        };
        ZoomAccessFragment accessFragment = ZoomAccessFragment.newInstance(true, ZoomSessionType.ENROLL, ZoomSDK.customization.showSuccessScreen);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, accessFragment, "Access").commit();
        showingResultScreen = true;
    }

    /**
     * Ignored while transitioning or showing the result screen. Otherwise finishes with the status of the error screen, as denied camera
     * permission while the permission prompt is pending, or cancels the Enrollment.
     */
    @Override
    public final void onBackPressed() {
        if (transitioning || showingResultScreen) {
            return;
        }
        // An error screen's status takes priority. paused means the camera permission prompt is
        // still pending.
        if (lastStatus != null) {
            finishEnrollment(lastStatus);
        } else if (paused) {
            paused = false;
            finishEnrollment(ZoomEnrollmentStatus.CAMERA_PERMISSION_DENIED);
        } else {
            onCancelled();
        }
    }

    @Override
    final void onCancelled() {
        // Stops the delayed user load if it has not run yet.
        cancelled = true;
        if (controller != null) {
            this.controller.endSession(true);
        }
        if (enrollTask != null) {
            // cancel(true) may interrupt a load already running.
            enrollTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(null);
        }
        // Once the session has started, cancelling goes through the background result task; before
        // that it finishes directly.
        if (sessionStarted) {
            if (zoomFragment != null) {
                zoomFragment.cancelByUser();
            }
            finishWithFailure(ZoomEnrollmentStatus.USER_CANCELLED, false, "");
        } else {
            // Indicate to the calling application that the user has cancelled the in-progress Enrollment session.
            finishEnrollment(ZoomEnrollmentStatus.USER_CANCELLED);
        }
    }

    /**
     * Sets the result of the Enrollment with its status and finishes the activity. When fidoZoom is the caller, the status is also handed to
     * the matcher class.
     */
    final synchronized void finishEnrollment(ZoomEnrollmentStatus status) {
        // Returns once a result has been set. It also returns while the background result task or
        // a result screen is pending; those paths call back in here when they are done.
        if (resultSent || transitioning || showingResultScreen) {
            return;
        }

        Intent resultIntent = new Intent();
        try {

            if (controller != null) {
                this.controller.shutdown();
                this.controller = null;
            }

            if (zoomFragment != null) {
                // Blocks until the Zoom fragment's upload is done.
                zoomFragment.waitForUploadDone();
            }

            if (usesCameraSession) {
                ZoomNativeBridge.e();
            }

            // Set only after the controller shutdown, the upload wait and the native release have
            // run.
            resultSent = true;
            switch (status) {
                case USER_WAS_ENROLLED:
                    EventCache.submit(this, EventType.SUCCEEDED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Success");
                    break;
                case USER_WAS_ENROLLED_WITH_FALLBACK_STRATEGY:
                    EventCache.submit(this, EventType.SUCCEEDED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Success - with fallback");
                    break;
                case USER_NOT_ENROLLED:
                    EventCache.submit(this, EventType.CANCELLED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Failed - user not enrolled");
                    break;
                // APP_TOKEN_NOT_VALID, and every status that falls to the default branch, submits
                // no event.
                case APP_TOKEN_NOT_VALID:
                    AnalyticsLogger.endTimedEvent("Enroll Failed - invalid AppToken");
                    break;
                case CAMERA_PERMISSION_DENIED:
                    EventCache.submit(this, EventType.CANCELLED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Failed - camera permissions denied");
                    break;
                case ENROLLMENT_TIMED_OUT:
                    EventCache.submit(this, EventType.FAILED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Failed - timeout");
                    break;
                case FAILED_BECAUSE_USER_COULD_NOT_VALIDATE_FINGERPRINT:
                    EventCache.submit(this, EventType.FAILED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Failed - could not validate fingerprint");
                    break;
                case USER_CANCELLED:
                    EventCache.submit(this, EventType.CANCELLED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Cancelled - by User");
                    break;
                case FAILED_DUE_TO_OS_CONTEXT_SWITCH:
                    EventCache.submit(this, EventType.FAILED, true);
                    AnalyticsLogger.endTimedEvent("Enroll Failed - context switch");
                    break;
                default:
                    break;
            }

            ZoomEnrollmentResult result = new ZoomEnrollmentResult();

            result.setFaceState(faceState);
            result.setFaceMetrics(biometricMetrics);

            result.setFingerprintState(fingerprintState);
            result.setPinState(pinState);

            result.setStatus(status);
            result.setAttemptCount(eventCount);

            resultIntent.putExtra("zoomsdk.signup.enrollResult", result);
        } catch (Throwable t) {
            ErrorReporter.reportError(t);
        }
        // Runs even if building the result threw, so the caller always gets RESULT_OK. The result
        // extra is missing if the exception came before putExtra.
        setResult(RESULT_OK, resultIntent);
        finish();
        // Runs after finish.
        overridePendingTransition(0, R.anim.zoom_activity_finish);
        if (fidoAuthenticator) {
            try {
                // Hand the status to the matcher class.
                Class<?> caller = Class.forName(zoomMatcherClassName);
                Method method = caller.getMethod("setEnrollResults", ZoomEnrollmentStatus.class);
                // finalStatus is handed over, not the status argument. It is USER_CANCELLED unless
                // a face scan succeeded with liveness, in which case it is USER_WAS_ENROLLED. Any
                // reflection failure, including an unknown class name, is only printed.
                method.invoke(caller, finalStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postResultTask(final ZoomEnrollmentStatus status) {

        if (!transitioning) {
            // new Handler() binds to the looper of the calling thread. The work starts after 100
            // ms on a separate minimum-priority thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Execute this task on a background thread
                    Thread resultTask = new Thread(new ResultRunnable(status));
                    // Minimum priority keeps the result work behind the UI thread.
                    resultTask.setPriority(Thread.MIN_PRIORITY);
                    resultTask.start();
                }
            }, 100);
            // Set right after posting, so later calls to postResultTask and finishWithFailure are
            // ignored until ResultRunnable clears it. Only the first status posted reaches the
            // background task.
            transitioning = true;
        }
    }

    /**
     * Background work for a result. It marks the user enrolled, attaches the biometric and audit
     * trail to the metrics, waits for the upload, then finishes the activity.
     */
    final class ResultRunnable implements Runnable {
        private final ZoomEnrollmentStatus status;
        private ZoomEnrollmentActivity activity;

        public ResultRunnable(ZoomEnrollmentStatus status) {
            activity = ZoomEnrollmentActivity.this;
            this.status = status;
        }

        public final void run() {
            try {
                // Both enrolled statuses count as a completed Enrollment.
                boolean completeEnrollment = status == ZoomEnrollmentStatus.USER_WAS_ENROLLED || status == ZoomEnrollmentStatus.USER_WAS_ENROLLED_WITH_FALLBACK_STRATEGY;

                if (completeEnrollment) {
                    // Mark the user as enrolled
                    activity.enrollmentUser.initializeStorage(activity);
                }

                if (retrieveBiometric && completeEnrollment) {
                    String encodedString = StringDecoder.seal(ZoomNativeBridge.r());
                    activity.biometricMetrics.setFaceBiometric(activity, encodedString);
                }

                // The audit trail is attached only when it is active, the camera session started
                // and metrics exist.
                if (ZoomSDK.isAuditTrailActive() && activity.sessionStarted && activity.biometricMetrics != null) {
                    ArrayList<SerializableBitmap> arrayList = new ArrayList<>(Arrays.asList(ZoomNativeBridge.getAuditEntries()));
                    activity.biometricMetrics.setAuditTrail(arrayList);
                }

                if (activity.zoomFragment != null) {
                    activity.zoomFragment.waitForUploadDone();
                }

                // transitioning is cleared before the call because finishEnrollment returns at
                // once while it is set.
                activity.transitioning = false;
                activity.finishEnrollment(status);
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                activity.transitioning = false;
                // Any exception here finishes with an internal error instead.
                activity.finishEnrollment(ZoomEnrollmentStatus.FAILED_DUE_TO_INTERNAL_ERROR);
            }
        }
    }
    /**
     * The PIN is kept in sessionToken until saveEnrollment restores the session with it.
     */
    final PinCreationFragment.OnPinCreationListener pinCallback = new PinCreationFragment.OnPinCreationListener() {
        @Override
        public final void onPinCreated(String pin) {

            // If there was an existing timeout, cancel it.
            if (pinFragment != null) {
                pinFragment.cancelTimeout();
            }

            // Now that it's done set the authenticator as success, and advance the flow.
            pinState = ZoomAuthenticatorState.COMPLETED;

            // Keep the PIN until the Enrollment is saved.
            sessionToken = pin;
            advanceFlow();

        }
    };
    final ZoomFingerprintFragment.FingerprintCallbacks fingerprintCallback = new ZoomFingerprintFragment.FingerprintCallbacks() {
        @Override
        public final void onVerified(String token) {
            // If there was an existing timeout, cancel it.
            if (fingerprintFragment != null) {
                fingerprintFragment.cancelTimeout();
            }

            // Now that it's done set the authenticator as success, and advance the flow.
            fingerprintState = ZoomAuthenticatorState.COMPLETED;
            AnalyticsLogger.sendEvent("Enroll Fingerprint Succeeded", null);

            // Keep the fingerprint count of 0 and the token until the Enrollment is saved.
            fingerprintCount = 0;
            fingerprintEnrolled = true;
            fingerprintToken = token;
            advanceFlow();
        }

        @Override
        public final void onCompleted(boolean cancelled) {
            // Every completion without verification fails with a failure screen; the cancelled
            // flag is not looked at.
            fingerprintState = ZoomAuthenticatorState.FAILED;
            AnalyticsLogger.sendEvent("Enroll Fingerprint Failed", null);
            finishWithFailure(ZoomEnrollmentStatus.FAILED_BECAUSE_USER_COULD_NOT_VALIDATE_FINGERPRINT, true, "");
        }

        @Override
        public final void onFirstFailure() {

        }
    };

    /**
     * The step order comes from the insertion order in startEnrollmentFlow, not from the order of
     * declaration here.
     */
    enum Code {
        ENROLL_ZOOM,
        ENROLL_PINCODE,
        ENROLL_FINGERPRINT,
        ENROLL_PRE_ENROLL,
    }
}
