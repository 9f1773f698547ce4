package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * Activity that authenticates an enrolled user with the factors of their enrollment: PIN, face and
 * fingerprint, with a tab bar when there is more than the face. When it is done it sets a
 * ZoomAuthenticationResult for the calling application and finishes.
 */
public final class ZoomAuthenticationActivity extends ZoomBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Steps still to be shown, by their tab names "Pin", "Zoom" and "Finger".
     */
    private LinkedList<String> pendingSteps = new LinkedList<>();
    /**
     * The enrollment of the user being authenticated.
     */
    BiometricStore biometricStore;
    /**
     * The same default id as an enrollment without one.
     */
    private String userId = "defaultZoomUserId";
    private ZoomAuthenticatorState faceState = ZoomAuthenticatorState.UNUSED;
    private ZoomAuthenticatorState pinState = ZoomAuthenticatorState.UNUSED;
    private ZoomAuthenticatorState fingerprintState = ZoomAuthenticatorState.UNUSED;
    private ZoomFaceBiometricMetrics biometricMetrics;
    private int sessionCount = 0;
    private int containerId;
    private TabBarFragment tabBar;
    private PinPadFragment2 pinPad;
    private ZoomFingerprintFragment fingerprintFragment;
    private ZoomFragment zoomFragment;
    private SessionTimeoutFragment failureNotice;
    private CameraViewBase cameraView;
    /**
     * Status to return when an error screen was shown.
     */
    private ZoomAuthenticationStatus lastStatus = null;
    /**
     * Status returned when the lockout screen closes through setProgressVisible(true), and the step
     * that ran into the lockout.
     */
    private ZoomAuthenticationStatus lockoutStatus = ZoomAuthenticationStatus.USER_FAILED_AUTHENTICATION;
    private String lockedStep = "Zoom";
    private boolean usesCameraSession = false;
    private boolean sessionStarted = false;
    private boolean attemptsDecremented = false;
    private boolean showingResultScreen = false;
    private boolean resultSent = false;

    // Passed along with the start event; ends the session when networking is missing in dev mode.
    private final Runnable networkCheckRunnable = new Runnable() {
        @Override
        public final void run() {
            if (ZoomSDK.isAuthStateDefault()) {
                if (!ZoomSDK.isOfflineSessionValid(ZoomAuthenticationActivity.this.getApplicationContext())) {
                    finishAuthentication(ZoomAuthenticationStatus.NETWORKING_MISSING_IN_DEV_MODE);
                    return;
                }
                AppInfo.resetMode();
            }
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_authenticate);

        try {
            containerId = R.id.authContainer;
            setUpView();

            ZoomSDK.ZoomSDKStatus status = ZoomSDK.getStatus(this);
            if (status != ZoomSDK.ZoomSDKStatus.INITIALIZED) {
                if (status == ZoomSDK.ZoomSDKStatus.OFFLINE_SESSIONS_EXCEEDED) {
                    finishAuthentication(ZoomAuthenticationStatus.OFFLINE_SESSIONS_EXCEEDED);
                } else {
                    showErrorScreen(ZoomAuthenticationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message);
                }
                return;
            }

            ZoomNativeBridge.initialize(this);
            usesCameraSession = true;
            EventCache.sendEvent(this, EventType.STARTED, true, networkCheckRunnable);
            new AsyncLoader(new ZoomTaskCallback()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            new AsyncLoader(new ZoomAuthCallback(this)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            if (getCameraPermissionState() == CameraPermissionState.GRANTED) {
                initCameraFragments();
            }

            Intent intent = getIntent();
            String encryptionSecret = intent.getStringExtra(ZoomSDK.EXTRA_USER_ENCRYPTION_SECRET);
            if (encryptionSecret == null) {
                showErrorScreen(ZoomAuthenticationStatus.USER_NOT_ENROLLED, R.string.zoom_encryption_secret_missing_header, R.string.zoom_encryption_secret_missing_message);
                return;
            }
            if (intent.getStringExtra(ZoomSDK.EXTRA_AUTHENTICATION_USER_ID) != null) {
                userId = intent.getStringExtra(ZoomSDK.EXTRA_AUTHENTICATION_USER_ID);
            }

            try {
                biometricStore = BiometricStore.loadEnrollment(this, userId);
            } catch (BiometricStore.UserNotEnrolledException | BiometricStore.UserInvalidatedException e) {
                finishAuthentication(ZoomAuthenticationStatus.USER_NOT_ENROLLED);
                return;
            }
            biometricStore.setEncryptionSecret(this, encryptionSecret);

            startAuthenticationFlow();
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
            finishAuthentication(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
    }

    private void initCameraFragments() throws Exception {
        controller = new ZoomCameraController(this);
        zoomFragment = ZoomFragment.newInstance(ZoomSessionType.AUTHENTICATE, null);
        cameraView = CameraViewBase.create((ViewGroup) findViewById(R.id.cameraContainer), this);
        cameraView.setController(controller);
    }

    private void showErrorScreen(ZoomAuthenticationStatus status, int header, int message) {
        lastStatus = status;
        MessageFragment fragment = MessageFragment.newInstance(header, message, R.string.zoom_sdk_icon_attention_fill, true);
        getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Lockout and camera permission come first. The PIN step comes before the face, because the
     * stored face template is encrypted with the PIN.
     */
    private void startAuthenticationFlow() throws Exception {
        long lockoutEnd = getLockoutEnd();
        if (lockoutEnd > 0) {
            LockoutFragment lockoutFragment = LockoutFragment.newInstance(ZoomSessionType.AUTHENTICATE, lockoutEnd, false);
            getFragmentManager().beginTransaction().replace(containerId, lockoutFragment, "ZOOM_LOCK").commit();
            return;
        }
        if (getCameraPermissionState() != CameraPermissionState.GRANTED) {
            getFragmentManager().beginTransaction().replace(containerId, new CameraPermissionFragment()).commit();
            return;
        }

        ZoomEffectiveStrategy strategy = biometricStore.getEffectiveStrategy();
        boolean pin = strategy == ZoomEffectiveStrategy.ZOOM_AND_PIN || strategy == ZoomEffectiveStrategy.ZOOM_FINGERPRINT_AND_PIN;
        boolean finger = strategy == ZoomEffectiveStrategy.ZOOM_AND_FINGERPRINT || strategy == ZoomEffectiveStrategy.ZOOM_FINGERPRINT_AND_PIN;
        if (pin) {
            pendingSteps.add("Pin");
        }
        pendingSteps.add("Zoom");
        if (finger) {
            pendingSteps.add("Finger");
        }

        // The tab bar lies over the bottom of the screen; the steps leave room for it through
        // getFooterHeight and getBottomPadding.
        if (pin || finger) {
            tabBar = TabBarFragment.newInstance(pin, finger);
            tabBar.setSelectedTab(pendingSteps.peek());
            getFragmentManager().beginTransaction().add(android.R.id.content, tabBar, "Tab").commit();
        }

        // A face failure since the last authentication is shown first; sessionActive goes on.
        long failTime = biometricStore.getLastFailureTime();
        if (failTime > 0) {
            failureNotice = new SessionTimeoutFragment();
            Bundle args = new Bundle();
            args.putLong("failTime", failTime);
            failureNotice.setArguments(args);
            getFragmentManager().beginTransaction().replace(containerId, failureNotice, "Notice").commit();
            return;
        }
        advanceFlow();
    }

    private long getLockoutEnd() throws Exception {
        if (biometricStore.isLockedOut()) {
            return biometricStore.getLockoutEnd();
        }
        if (LockoutTracker.isLockedOut(this)) {
            return LockoutTracker.getLockoutEnd(this);
        }
        return 0;
    }

    final void sessionActive() {
        advanceFlow();
    }

    private void advanceFlow() {
        if (showingResultScreen || isFinishing()) {
            return;
        }
        String step = pendingSteps.poll();
        if (step == null) {
            showSuccessScreen();
            return;
        }
        if (tabBar != null && tabBar.getView() != null) {
            tabBar.showTab(step);
        }
        if (step.equals("Zoom")) {
            cameraView.onStart();
            getFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(containerId, zoomFragment, step).commit();
            return;
        }
        Fragment fragment;
        if (step.equals("Pin")) {
            pinPad = PinPadFragment2.newInstance(getResources().getString(R.string.zoom_pin_enter), false);
            pinPad.setListener(pinListener);
            fragment = pinPad;
        } else {
            fingerprintFragment = new ZoomFingerprintFragment();
            Bundle args = new Bundle();
            args.putBoolean("zoomEnrollment", false);
            fingerprintFragment.setArguments(args);
            fragment = fingerprintFragment;
        }
        View background = findViewById(R.id.backgroundColor);
        background.clearAnimation();
        background.setAlpha(0.9f);
        background.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_fade_in, R.animator.zoom_fade_out).replace(containerId, fragment, step).commit();
    }

    /**
     * Height of the tab bar, 0 without one.
     */
    final int getFooterHeight() {
        if (tabBar == null || tabBar.getView() == null) {
            return 0;
        }
        return tabBar.getView().getHeight();
    }

    /**
     * Dialog screens keep their content above the tab bar.
     */
    final float getBottomPadding() {
        return getFooterHeight();
    }

    /**
     * Sets the state of the authenticator named by its tab: "Zoom", "Pin" or "Finger".
     */
    final void setAuthenticatorState(String authenticator, ZoomAuthenticatorState state) {
        if (authenticator.equals("Zoom")) {
            faceState = state;
        } else if (authenticator.equals("Pin")) {
            pinState = state;
        } else if (authenticator.equals("Finger")) {
            fingerprintState = state;
        }
    }

    private void completeStep(String step) {
        setAuthenticatorState(step, ZoomAuthenticatorState.COMPLETED);
        if (tabBar != null && tabBar.getView() != null) {
            tabBar.selectTab(step);
        }
        advanceFlow();
    }

    final PinPadFragment2.PinPadListener pinListener = new PinPadFragment2.PinPadListener() {
        @Override
        public final void onPinStarted() {
        }

        @Override
        public final void onPinEntered(String pin) {
            try {
                if (biometricStore.checkPin(ZoomAuthenticationActivity.this, pin)) {
                    completeStep("Pin");
                    return;
                }
                pinState = ZoomAuthenticatorState.FAILED;
                if (biometricStore.isLockedOut() || biometricStore.isRetryBlocked()) {
                    lockedStep = "Pin";
                    handleLockoutThenFail(ZoomAuthenticationStatus.USER_FAILED_AUTHENTICATION);
                    return;
                }
                pinPad.reset(null, getResources().getString(R.string.zoom_pin_mismatch));
            } catch (Exception e) {
                ErrorReporter.reportError(e);
                finishWithFailure(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR, true);
            }
        }
    };

    final ZoomFingerprintFragment.FingerprintCallbacks fingerprintCallbacks = new ZoomFingerprintFragment.FingerprintCallbacks() {
        @Override
        public final void onVerified(String token) {
            if (fingerprintFragment != null) {
                fingerprintFragment.cancelTimeout();
            }
            completeStep("Finger");
        }

        @Override
        public final void onCompleted(boolean success) {
            // Only reached without verification.
            fingerprintState = ZoomAuthenticatorState.FAILED;
            finishWithFailure(ZoomAuthenticationStatus.FAILED_BECAUSE_USER_COULD_NOT_VALIDATE_FINGERPRINT, true);
        }

        @Override
        public final void onFirstFailure() {
        }
    };

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        paused = false;
        if (requestCode != 0) {
            return;
        }
        try {
            SharedPreferences preferences = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
            preferences.edit().putBoolean("cameraPermissionsShown", true).apply();
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCameraFragments();
                startAuthenticationFlow();
            } else {
                finishAuthentication(ZoomAuthenticationStatus.CAMERA_PERMISSION_DENIED);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            finishAuthentication(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
    }

    @Override
    final String getSessionId() {
        return userId;
    }

    @Override
    final void onCaptureComplete(byte[] compressedBiometric, boolean faceScanSucceeded, ZoomFaceBiometricMetrics metrics) {
        biometricMetrics = metrics;
        sessionCount++;
        if (faceScanSucceeded) {
            faceState = ZoomAuthenticatorState.COMPLETED;
            LockoutTracker.trimAttempts(this);
            metrics.setLivenessResult(ZoomNativeBridge.getLivenessResult().toLivenessResult());
            if (metrics.getLiveness() == ZoomLivenessResult.LIVENESS_UNDETERMINED) {
                ErrorReporter.reportError(new RuntimeException("Should not be able to authenticate without proving liveness."));
                finishWithFailure(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR, true);
            } else {
                zoomFragment.hideViews();
                completeStep("Zoom");
            }
            if (cameraView != null) {
                cameraView.onStop();
            }
        } else {
            faceState = ZoomAuthenticatorState.FAILED;
            lockedStep = "Zoom";
            handleLockoutThenFail(ZoomAuthenticationStatus.USER_FAILED_AUTHENTICATION);
        }
    }

    /**
     * The lockout screen is shown when locked out and showUserLockedScreen is on; otherwise the
     * failure screen.
     */
    private void handleLockoutThenFail(ZoomAuthenticationStatus status) {
        try {
            long lockoutEnd = getLockoutEnd();
            if (lockoutEnd > 0 && ZoomSDK.customization.showUserLockedScreen) {
                if (controller != null) {
                    controller.endSession(false);
                }
                lockoutStatus = status;
                LockoutFragment fragment = LockoutFragment.newInstance(ZoomSessionType.AUTHENTICATE, lockoutEnd, true);
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, fragment, "ZOOM_LOCK").commit();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
        finishWithFailure(status, true);
    }

    private void finishWithFailure(ZoomAuthenticationStatus status, boolean showAccessFragment) {
        if (showingResultScreen) {
            return;
        }
        if (showAccessFragment) {
            showResultScreen(false, status);
        } else {
            finishAuthentication(status);
        }
    }

    private void showSuccessScreen() {
        showResultScreen(true, ZoomAuthenticationStatus.USER_WAS_AUTHENTICATED);
    }

    /**
     * The screen's callback finishes with the status.
     */
    private void showResultScreen(boolean accessGranted, final ZoomAuthenticationStatus status) {
        this.callback = new ZoomAccessFragment.Code() {
            @Override
            public final void onRetry() {
                showingResultScreen = false;
                finishAuthentication(status);
            }
        };
        boolean enableScreen = accessGranted ? ZoomSDK.customization.showSuccessScreen : ZoomSDK.customization.showFailureScreen;
        ZoomAccessFragment accessFragment = ZoomAccessFragment.newInstance(accessGranted, ZoomSessionType.AUTHENTICATE, enableScreen);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, accessFragment, "Access").commit();
        showingResultScreen = true;
    }

    @Override
    final void onSessionTimeout() {
        handleLockoutThenFail(ZoomAuthenticationStatus.AUTHENTICATION_TIMED_OUT);
    }

    @Override
    final synchronized void onPreviewStarted() {
        sessionStarted = true;
        if (ZoomSDK.isInitializedState() && !attemptsDecremented) {
            SecureSettings.decrementAttempts(this);
            attemptsDecremented = true;
        }
    }

    @Override
    final void handleMetrics(ZoomFaceBiometricMetrics metrics) {
        biometricMetrics = metrics;
        sessionCount++;
    }

    @Override
    final void onRetryClicked() {
        sessionStarted = false;
        pendingSteps.addFirst("Zoom");
        advanceFlow();
    }

    /**
     * Back or timeout on the retry screen.
     */
    @Override
    final void setCancelable(boolean timedOut) {
        if (timedOut) {
            finishWithFailure(ZoomAuthenticationStatus.AUTHENTICATION_TIMED_OUT, false);
        } else {
            faceState = ZoomAuthenticatorState.FAILED;
            finishWithFailure(ZoomAuthenticationStatus.USER_FAILED_AUTHENTICATION, false);
        }
    }

    /**
     * The lockout screen was closed.
     */
    @Override
    final void setProgressVisible(boolean afterFailure) {
        finishAuthentication(afterFailure ? lockoutStatus : ZoomAuthenticationStatus.USER_CANCELLED);
    }

    /**
     * The lockout has ended and the user goes on: with the step that ran into it, or from the start.
     */
    @Override
    final void setRecording(boolean afterFailure) {
        sessionStarted = false;
        try {
            if (!afterFailure) {
                startAuthenticationFlow();
                return;
            }
            if (lockedStep.equals("Zoom")) {
                zoomFragment = ZoomFragment.newInstance(ZoomSessionType.AUTHENTICATE, null);
            }
            pendingSteps.addFirst(lockedStep);
            advanceFlow();
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            finishAuthentication(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
        }
    }

    /**
     * The face template could not be handed to the native session.
     */
    @Override
    final void onStopped() {
        finishWithFailure(ZoomAuthenticationStatus.FAILED_DUE_TO_INTERNAL_ERROR, sessionStarted);
    }

    @Override
    final void showError(String message) {
        finishWithFailure(ZoomAuthenticationStatus.FAILED_DUE_TO_CAMERA_ERROR, sessionStarted);
    }

    /**
     * The error screen was closed.
     */
    @Override
    final void onSuccess() {
        finishAuthentication(lastStatus);
    }

    @Override
    final void onFailure() {
        if (pendingSteps.peek() != null && pendingSteps.peek().equals("Zoom")) {
            advanceFlow();
        }
    }

    @Override
    final void onUnrecoverableError() {
        finishAuthentication(ZoomAuthenticationStatus.CAMERA_PERMISSION_DENIED);
    }

    @Override
    final void onFocusLost() {
        // The notice's own alert dialog takes the focus.
        if (failureNotice != null && failureNotice.dialog != null && failureNotice.dialog.isShowing()) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (zoomFragment != null) {
            zoomFragment.failOnContextSwitch();
        }
        if (controller != null) {
            controller.endSession(true);
        }
        finishWithFailure(ZoomAuthenticationStatus.SESSION_FAILED_DUE_TO_OS_CONTEXT_SWITCH, false);
        if (cameraView != null) {
            cameraView.onStop();
            cameraView = null;
        }
    }

    @Override
    public final void onBackPressed() {
        if (showingResultScreen) {
            return;
        }
        if (lastStatus != null) {
            finishAuthentication(lastStatus);
        } else if (paused) {
            paused = false;
            finishAuthentication(ZoomAuthenticationStatus.CAMERA_PERMISSION_DENIED);
        } else {
            onCancelled();
        }
    }

    /**
     * The back buttons and the step timeouts.
     */
    @Override
    final void onPreviewStopped() {
        onCancelled();
    }

    @Override
    final void onCancelled() {
        if (controller != null) {
            controller.endSession(true);
        }
        if (sessionStarted && zoomFragment != null) {
            zoomFragment.cancelByUser();
        }
        finishAuthentication(ZoomAuthenticationStatus.USER_CANCELLED);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.shutdown();
            controller = null;
        }
        if (cameraView != null) {
            cameraView.onStop();
            cameraView = null;
        }
    }

    /**
     * Sets the result and finishes, once. After an authentication the failure counts start over
     * in the background, once the result holds them.
     */
    final synchronized void finishAuthentication(ZoomAuthenticationStatus status) {
        if (resultSent || showingResultScreen) {
            return;
        }
        Intent resultIntent = new Intent();
        try {
            if (controller != null) {
                controller.shutdown();
                controller = null;
            }
            if (zoomFragment != null) {
                zoomFragment.waitForUploadDone();
            }
            if (usesCameraSession) {
                ZoomNativeBridge.e();
            }
            resultSent = true;
            switch (status) {
                case USER_WAS_AUTHENTICATED:
                    EventCache.submit(this, EventType.SUCCEEDED, true);
                    break;
                case USER_NOT_ENROLLED:
                case USER_CANCELLED:
                case CAMERA_PERMISSION_DENIED:
                    EventCache.submit(this, EventType.CANCELLED, true);
                    break;
                case USER_FAILED_AUTHENTICATION:
                case AUTHENTICATION_TIMED_OUT:
                case FAILED_BECAUSE_USER_COULD_NOT_VALIDATE_FINGERPRINT:
                case SESSION_FAILED_DUE_TO_OS_CONTEXT_SWITCH:
                    EventCache.submit(this, EventType.FAILED, true);
                    break;
                default:
                    break;
            }

            ZoomAuthenticationResult result = new ZoomAuthenticationResult();
            result.setStatus(status);
            result.setFaceZoomAuthenticatorState(faceState);
            result.setFaceMetrics(biometricMetrics);
            result.setFingerprintZoomAuthenticatorState(fingerprintState);
            result.setPinZoomAuthenticatorState(pinState);
            result.setCountOfZoomSessionsPerformed(sessionCount);
            if (biometricStore != null) {
                biometricStore.putCounts(result);
                if (status == ZoomAuthenticationStatus.USER_WAS_AUTHENTICATED) {
                    result.setSecret(biometricStore.getSecret());
                    new ResultNotifier(this, biometricStore).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (faceState == ZoomAuthenticatorState.COMPLETED) {
                    new ImageResultNotifier(this, biometricStore).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            resultIntent.putExtra(ZoomSDK.EXTRA_AUTH_RESULTS, result);
        } catch (Throwable t) {
            ErrorReporter.reportError(t);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(0, R.anim.zoom_activity_finish);
    }
}
