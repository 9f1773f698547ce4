/*
 * Runs the face-capture screen as a Fragment placed over a ZoomBaseActivity: it reads the session
 * type and reason from its arguments, attaches a CameraListener to the activity's controller,
 * starts the session a few milliseconds after the view is built, and plays staggered reveal
 * animations. For AUTHENTICATE sessions a PrepareTask first loads a stored payload on a background
 * thread and only then begins the session. Camera feedback is queued as a single pending Runnable
 * and replayed through run() until cameraReady is set and the oval is idle. Each outcome callback
 * stops the sensors, updates LockoutTracker and the BiometricStore, reports through
 * finishWithStatus, then animates out and passes control to the activity, a RetryFragment or a
 * MidEnrollmentFragment. Two one-permit semaphores tie this together: uploadSemaphore with
 * AnalyticsUploadTask, and cameraSemaphore with the oval fade-out.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The base fragment that opens over the {@link ZoomBaseActivity}
 * to capture and authenticate faces.
 */

public final class ZoomFragment extends Fragment implements View.OnClickListener, LightSensorMonitor.LightListener, Runnable {
    /**
     * Extra bottom padding in pixels for the logo container: 30 by default, lowered to 12 in
     * onCreateView when the license mode is VERSION_BOUND.
     */
    private int timeoutRetryPadding = 30;
    /**
     * Restored in onCreate from the ordinal stored by newInstance; it stays null when the fragment
     * has no arguments.
     */
    ZoomSessionType sessionType;
    /**
     * The host activity's controller, shared with PrepareTask; this fragment's CameraListener is
     * added to it in onCreateView and removed in cleanupSession.
     */
    ZoomCameraController zoomSession;

    //Elements from UI Layout
    private TextView zoomLogo, zoomLogoText, backButton, authReasonText;
    private String reason;

    /**
     * False until 1400 ms after the view is built; runPendingRunnable holds back feedback updates
     * until it turns true.
     */
    boolean cameraReady = false;
    /**
     * True once the oval has been settled for the current status; onFeedback clears it on every
     * status change, and animateOutThen uses it to avoid settling twice.
     */
    boolean stateChanged = false;

    ZoomFeedbackView zoomProgressBar;
    /**
     * Assigned only for AUTHENTICATE sessions, from ZoomAuthenticationActivity; the code paths
     * that use it are limited to AUTHENTICATE sessions, or run only after retryAttempted was set
     * by one.
     */
    private BiometricStore retryHelper;
    /**
     * lightingModeOn marks a LockoutTracker attempt recorded in onFeedback and dropped on success
     * or glasses; retryAttempted marks a BiometricStore attempt begun by startAuthenticationCheck.
     */
    private boolean hasAuthenticated = false, lightingModeOn = false, retryAttempted = false;
    /**
     * sessionFinished lets finishWithStatus act at most once; retryPending alternates across
     * consecutive retry-required outcomes for ENROLL and VERIFY sessions.
     */
    private boolean sessionFinished, retryPending = false;
    /**
     * Both start with one permit in onCreate; AnalyticsUploadTask releases the upload permit that
     * finishWithStatus takes, and the oval fade-out callback releases a camera permit.
     */
    private Semaphore uploadSemaphore, cameraSemaphore;

    private CameraListener authListener;
    /**
     * Read from the app manifest in onCreate; it can only narrow retries for AUTHENTICATE
     * sessions, never add them.
     */
    private boolean allowAuthRetry;

    /**
     * mainHandler carries the delayed startup steps, delayHandler the pulse animation that starts
     * after the oval expands, and handler the re-checks of runPendingRunnable; onPause clears all
     * three.
     */
    Handler mainHandler;
    private Handler delayHandler, handler;
    /**
     * Set in onPause; afterwards the logo reveal and feedback UI updates are skipped.
     */
    boolean paused = false;

    /**
     * Created only for AUTHENTICATE sessions; onPause and cancelPendingTask cancel it and wait for
     * any payload hand-off in progress.
     */
    PrepareTask prepareTask = null;

    /**
     * Last SessionStatus seen in onFeedback, used to detect status changes; null until the first
     * feedback.
     */
    SessionStatus lastZoomState = null;

    private MotionSensorListener authenticator;

    //Light Detection
    LightSensorMonitor livenessController;
    /**
     * The fragment itself as the light listener, held in a field so the delayed start Runnable can
     * pass it on.
     */
    final LightSensorMonitor.LightListener listener = this;
    ZoomOvalView zoomOval;

    private View instructionsBackground;
    LinearLayout logoContainer;

    /**
     * The session type is stored as its ordinal and mapped back with values()[ordinal] in
     * onCreate, so both sides depend on the declaration order of ZoomSessionType.
     */
    static ZoomFragment newInstance(ZoomSessionType sessionType, String reason) {
        ZoomFragment zoomFragment = new ZoomFragment();

        Bundle args = new Bundle();
        args.putInt("zoomSessionType", sessionType.ordinal());
        args.putString("reason", reason);
        zoomFragment.setArguments(args);

        return zoomFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int sessionOrdinal = getArguments().getInt("zoomSessionType");
            sessionType = ZoomSessionType.values()[sessionOrdinal];
            reason = getArguments().getString("reason");
        }
        // Flags and semaphores are reset on every onCreate so a newly created fragment starts with
        // no recorded attempt, no finished session and free permits.
        hasAuthenticated = false;
        sessionFinished = false;
        lightingModeOn = false;
        retryAttempted = false;

        uploadSemaphore = new Semaphore(1);
        cameraSemaphore = new Semaphore(1);

        // Uses getActivity(), which is attached by the time onCreate runs.
        allowAuthRetry = readAllowRetryMeta(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        authenticator = new MotionSensorListener(activity);
        livenessController = new LightSensorMonitor(activity);

        View view = inflater.inflate(R.layout.fragment_zoom, container, false);

        // With no controller, the inflated layout is returned as it is: no listener, handlers,
        // animations or session start are set up, and the sensor objects built above are never
        // started.
        zoomSession = ((ZoomBaseActivity) getActivity()).controller;
        if (zoomSession == null) {
            return view;
        }

        authListener = new CameraListener();
        zoomSession.addListener(authListener);

        logoContainer = view.findViewById(R.id.zoomLogoContainer);
        zoomLogo = view.findViewById(R.id.zoomLogo);
        zoomLogo.setTypeface(Typefaces.fontQuaternary);
        zoomLogoText = view.findViewById(R.id.zoomLogoText);
        String packageName = getActivity().getPackageName();
        zoomLogo.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
        zoomLogo.setTextSize(28f);
        // In VERSION_BOUND license mode the padding shrinks to 12 and a small version label is
        // shown, its text chosen by package name and, for other packages, by the CPU ABI.
        if (ZoomSDK.authState == AppInfo.LicenseMode.VERSION_BOUND) {
            timeoutRetryPadding = 12;
            zoomLogoText.setVisibility(View.VISIBLE);
            zoomLogoText.setTextSize(8f);
            if (packageName.contains("com.jalvolia.zoomlogin")) {
                zoomLogoText.setText("ZoOm Login v6.2.3");
            } else {
                zoomLogoText.setText("v6.2.3-dev" + (Build.CPU_ABI.equals("arm64-v8a") ? " 64-bit" : ""));
            }
        }

        // For AUTHENTICATE sessions half the footer height is added to the bottom padding; with a
        // 100 px footer the padding is 50 + 30 = 80 px, or 50 + 12 = 62 px in VERSION_BOUND mode.
        // The cast requires the host to be a ZoomAuthenticationActivity for that session type.
        float marginAdjustment = 0;
        if( sessionType == ZoomSessionType.AUTHENTICATE ){
            ZoomAuthenticationActivity authActivity = (ZoomAuthenticationActivity) getActivity();
            retryHelper = authActivity.biometricStore;
            marginAdjustment = authActivity.getFooterHeight()/2f;
        }
        logoContainer.setPadding(0, 0, 0, ((int)marginAdjustment) + timeoutRetryPadding);

        zoomOval = view.findViewById(R.id.zoomOval);
        instructionsBackground = view.findViewById(R.id.instructionsBackground);
        backButton = view.findViewById(R.id.backButton);
        authReasonText = view.findViewById(R.id.authReasonText);

        /*Instantiate ProgressBar*/
        zoomProgressBar = view.findViewById(R.id.zoomProgressBar);
        zoomProgressBar.setupViews();

        //Apply Fonts
        backButton.setTypeface(Typefaces.fontQuaternary);
        authReasonText.setTypeface(Typefaces.fontPrimary);

        ThemeApplier.applyMainTextColor(authReasonText);

        //Prepare for session start
        mainHandler = new Handler(Looper.getMainLooper());
        handler = new Handler();
        paused = false;
        prepareTask = null;

        //Start Zoom
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                // AUTHENTICATE needs the stored payload first, so PrepareTask loads it on the
                // thread pool and begins the session from onPostExecute; other types begin at
                // once.
                if (sessionType == ZoomSessionType.AUTHENTICATE) {
                    prepareTask = new PrepareTask();
                    prepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    zoomSession.beginSession(sessionType);
                }
            }
        }, 20);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // livenessController is nulled by cleanupSession, so an outcome or pause before 85
                // ms keeps the monitor from starting.
                if (!isAdded() || isHidden() || livenessController == null) {
                    return;
                }
                livenessController.start(listener, zoomSession);
            }
        }, 85);

        // The motion listener starts at once, unlike the delayed light monitor.
        authenticator.start2();

        //Set Reason
        if (sessionType == ZoomSessionType.AUTHENTICATE && reason != null) {
            authReasonText.setVisibility(View.VISIBLE);
            authReasonText.setText(reason);
        }

        //Apply Listeners
        backButton.setOnClickListener(this);

        //Perform Animation sequence. Set state variables
        cameraReady = false;
        zoomOval.setVisibility(View.VISIBLE);
        zoomOval.setAlpha(0f);
        zoomOval.animate().alpha(1f).setDuration(600).setStartDelay(800);
        zoomProgressBar.postDelayed(new FeedbackRevealRunnable(zoomProgressBar), 50);
        backButton.setAlpha(0f);
        backButton.setVisibility(View.VISIBLE);
        backButton.animate().alpha(1f).setDuration(750).setStartDelay(50);
        ((ZoomBaseActivity ) getActivity()).backgroundView.animate().alpha(0f).setDuration(750).setStartDelay(50);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !isAdded() || paused ) {
                    return;
                }

                logoContainer.setAlpha(0f);
                logoContainer.setVisibility(View.VISIBLE);
                // Converts 12 dp using the system display metrics; at a density of 2.0 that gives
                // 24 px.
                int buffer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics());
                // Places the logo just above the oval: with the oval top at 400 px, a 60 px logo
                // and a 24 px buffer, the logo moves to y = 316.
                int newY = zoomOval.getOvalTop() - logoContainer.getHeight() - buffer;
                logoContainer.animate().alpha(1f).y(newY).setDuration(500);
            }
        }, 1500);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not guarded by isAdded or paused; onPause clears it along with the other
                // mainHandler callbacks.
                cameraReady = true;
            }
        }, 1400);
        updateLogoColors();

        // If lighting mode was already switched on earlier in this activity, it is applied now
        // instead of waiting for the light sensor to trigger again.
        if (((ZoomBaseActivity) getActivity()).started) {
            enableLighting();
        }
        return view;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter,
                                     int nextAnim) {
        // On exit the fragment fades out over 400 ms; the animator has no target here because the
        // fragment manager sets the fragment's view as its target.
        if (!enter) {
            ObjectAnimator objectAnimator = (ObjectAnimator) ObjectAnimator.ofFloat(null, "alpha", 1, 0);
            objectAnimator.setDuration(400);
            return objectAnimator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops the light monitor so lighting mode is switched on only once per monitor, marks the
     * activity as started, informs the native bridge, then posts the UI changes with runOnUiThread
     * so it can be reached from any thread. The posted code rechecks getActivity because the
     * fragment may detach before it runs.
     */
    private void enableLighting() {
        if (livenessController != null) {
            livenessController.stop();
        }
        final ZoomBaseActivity zba = (ZoomBaseActivity) getActivity();
        if (zba != null) {
            zba.started = true;

            ZoomNativeBridge.x("fnkey_ZOOMSDK_LIGHTINGMODE", 0);
            ZoomNativeBridge.i();

            zba.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZoomBaseActivity zoomBaseActivity = (ZoomBaseActivity) getActivity();
                    if (zoomBaseActivity != null) {
                        zoomBaseActivity.brightenScreen();
                        // In lighting mode the screen is bright, so the back button, oval and logo
                        // switch to dark colors.
                        backButton.setTextColor(ContextCompat.getColor(zoomBaseActivity, android.R.color.black));
                        zoomOval.setIsDark(true);
                        updateLogoColors();
                    }
                }
            });
        }
    }

    @Override
    public void onTriggered() {
        enableLighting();
    }

    /**
     * Black text only while lighting mode is on and the oval is not expanded; in every other case
     * the logo is white. It is called again after each expand or shrink.
     */
    private void updateLogoColors() {
        int textColor;
        if (((ZoomBaseActivity) getActivity()).started && !zoomOval.isExpanded()) {
            textColor = ContextCompat.getColor(getActivity(), android.R.color.black);
        } else {
            textColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        }
        zoomLogo.setTextColor(textColor);
        zoomLogoText.setTextColor(textColor);
    }

    /**
     * Stops the oval, starts its fade-out whose end callback releases a cameraSemaphore permit,
     * takes a permit, then hides the remaining views. Requires onCreateView to have bound the
     * views. An interrupt is only printed, and the views are hidden anyway.
     */
    final void waitForReleaseAndHide() {
        zoomOval.stopAnimations();
        zoomOval.fadeOut(new Runnable() {
            @Override
            public void run() {
                cameraSemaphore.release();
            }
        });

        try {
            cameraSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        backButton.setVisibility(View.INVISIBLE);
        instructionsBackground.setVisibility(View.INVISIBLE);
        authReasonText.setVisibility(View.INVISIBLE);
        logoContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every view at once, the oval included, with no fade and no semaphore.
     */
    final void hideViews() {
        backButton.setVisibility(View.INVISIBLE);
        logoContainer.setVisibility(View.INVISIBLE);
        instructionsBackground.setVisibility(View.INVISIBLE);
        zoomOval.setVisibility(View.INVISIBLE);
        authReasonText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // paused is set first so callbacks that are already running skip their UI work while the
        // task and handlers are torn down.
        paused = true;
        if (prepareTask != null) {
            // Waits up to 5 s for a payload hand-off in progress before continuing.
            prepareTask.cancelAndWait();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        // Clearing handler drops any queued re-check, so a feedback update still waiting in
        // pendingRunnable never runs after a pause.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

        // Detaching the listener stops all later controller callbacks to this fragment.
        cleanupSession();
    }

    /**
     * Cancels the prepare task as onPause does, but leaves handlers, sensors and the listener in
     * place.
     */
    final void cancelPendingTask() {
        if (prepareTask != null) {
            prepareTask.cancelAndWait();
        }
    }

    /**
     * Can run more than once, for example from an outcome callback and then from onPause: the
     * sensor fields are null-checked, brightness is reset each time, and later calls pass the
     * already-nulled authListener to removeListener.
     */
    private void cleanupSession() {
        releaseHelpers();

        ZoomBaseActivity zba = (ZoomBaseActivity) getActivity();
        if (zba != null) {
            zba.resetBrightness();
        }
        if (zoomSession != null) {
            zoomSession.removeListener(authListener);
            authListener = null;
        }
    }

    /**
     * Runs from a pending update: ZOOM_FAR shrinks an expanded oval and recolors the logo,
     * HOLD_STEADY settles it, and every mode is passed on to the progress bar. It shares the
     * fragment's monitor with finishWithStatus and setPendingRunnable.
     */
    private synchronized void onZoomStateChanged(SessionStatus status, CameraMode mode) {
        if (status == SessionStatus.ZOOM_FAR) {
            if (zoomOval.isExpanded()) {
                zoomOval.shrink();
                updateLogoColors();
            }
        }

        if (mode == CameraMode.HOLD_STEADY) {
            zoomOval.settle();
            stateChanged = true;
        }

        zoomProgressBar.setFeedback(mode);
    }

    /**
     * Waits up to 2 s for a camera permit and returns it at once; on a timeout it returns without
     * raising anything.
     */
    final void waitForCameraRelease() {
        if (cameraSemaphore != null) {
            try {
                if (cameraSemaphore.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    cameraSemaphore.release();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a session interrupted by an OS context switch; like every status, it has effect only
     * once and only after engagement.
     */
    final void failOnContextSwitch() {
        finishWithStatus(ZoomAuthenticationStatus.SESSION_FAILED_DUE_TO_OS_CONTEXT_SWITCH);
    }

    final void cancelByUser() {
        finishWithStatus(ZoomAuthenticationStatus.USER_CANCELLED);
    }

    /**
     * Does nothing before the first engaged feedback or after a first successful call. In
     * non-strict mode it only sets sessionFinished, so no later call uploads either. new Handler()
     * binds to the calling thread's looper, so callers must be on a looper thread such as the main
     * thread.
     */
    private synchronized void finishWithStatus(final ZoomAuthenticationStatus status) {
        if (sessionFinished || !hasAuthenticated) {
            return;
        }

        sessionFinished = true;
        // The user-cancelled test becomes AnalyticsUploadTask's enrolled field, where it only
        // chooses between two enrollment result entries.
        final Boolean cancelled = status == ZoomAuthenticationStatus.USER_CANCELLED;
        final Activity activity = getActivity();

        final String sessionId = ((ZoomBaseActivity) getActivity()).getSessionId();

        if (ZoomSDK.strictMode) {
            try {
                // Blocks while another holder keeps the permit, such as waitForUploadDone; the
                // task started 100 ms later releases it.
                uploadSemaphore.acquire();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AnalyticsUploadTask(activity, status, sessionType, sessionId, uploadSemaphore, cancelled).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 100);
            } catch (InterruptedException e) {
                ErrorReporter.reportError(e);
            }
        }
    }

    /**
     * Blocks up to 5 s until the upload permit is free, then hands it back. The permit is released
     * once the cache thread has started, so this does not wait for caching to finish.
     */
    final void waitForUploadDone() {
        Date start = new Date();
        if (uploadSemaphore != null) {
            try {
                if (uploadSemaphore.tryAcquire(5, TimeUnit.SECONDS)) {
                    uploadSemaphore.release();
                }
                Date end = new Date();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a list of encoded result entries describing the session type, outcome, motion, face,
     * liveness and sensor source, combines it with the native log output in a SessionResponse, and
     * caches it on a low-priority thread. It releases the shared lock before each normal return.
     */
    static final class AnalyticsUploadTask extends ContextTask {
        private ZoomAuthenticationStatus status;
        private ZoomSessionType sessionType;
        private String sessionTag;
        private Semaphore lock;
        private Boolean enrolled;

        AnalyticsUploadTask(Context activity, ZoomAuthenticationStatus status, ZoomSessionType type, String sessionTag, Semaphore lock, Boolean flag) {
            super(activity);
            this.status = status;
            this.sessionType = type;
            this.sessionTag = sessionTag;
            this.lock = lock;
            this.enrolled = flag;
        }

        @Override
        final void doWork() {
            // User-cancelled uploads keep normal priority; all other statuses drop to the lowest
            // thread priority.
            if (status != ZoomAuthenticationStatus.USER_CANCELLED) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            }

            Context appContext = super.appContext;
            ZoomSessionType sessionType = this.sessionType;
            String sessionTag = this.sessionTag;
            Boolean includeMarker = Boolean.TRUE;
            Boolean enrolled = this.enrolled;

            ZoomAuthenticationStatus status = this.status;
            String globalSessionId = "";

            // strictMode is read again when the task runs; if it has been turned off since, the
            // task only releases the lock.
            if (!ZoomSDK.strictMode) {
                lock.release();
                return;
            }

            String logOutput = ZoomNativeBridge.k(ZoomSDK.retryLimit);

            // With no log output from the native bridge, nothing is cached.
            if (logOutput.equals("") && globalSessionId.equals("")) {
                lock.release();
                return;
            }
            boolean hasMotionData = ZoomNativeBridge.m();
            MotionStatus faceMovementStatus = ZoomNativeBridge.getMotionStatus();
            boolean hasFace = ZoomNativeBridge.f();
            LivenessStatus livenessStatus = ZoomNativeBridge.getLivenessStatus();
            boolean isEnrollmentSession = sessionType == ZoomSessionType.ENROLL;
            ArrayList<String> resultStrings = new ArrayList<>();

            // Entry order: session type, a fixed entry, outcome, motion-data flag, motion status,
            // a fixed entry, face flag, liveness, sensor source. A successful AUTHENTICATE with a
            // known motion status gives 9 entries.
            if (sessionType == ZoomSessionType.ENROLL) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst04));
            } else if (sessionType == ZoomSessionType.AUTHENTICATE) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst01));
            } else {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst05));
            }

            resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst02));

            // Enrollment outcome comes from the native session status; the status passed to the
            // task is used only for other session types.
            if (isEnrollmentSession) {
                SessionStatus zoomSessionStatus = ZoomNativeBridge.getSessionStatus();
                // A session that reached the glasses step and a completed success share one entry.
                if (zoomSessionStatus == SessionStatus.MID_ENROLLMENT_GLASSES || zoomSessionStatus == SessionStatus.PROCESSING_COMPLETE_SUCCESS) {
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst06));
                } else if (zoomSessionStatus == SessionStatus.PROCESSING_COMPLETE_TIMED_OUT) {
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst07));
                } else {
                    if (enrolled) {
                        resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst09));
                    } else {
                        resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst08));
                    }
                    // includeMarker is fixed to TRUE above, so this branch always adds the entry,
                    // giving 10 entries in total for that case.
                    if (includeMarker) {
                        resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst11));
                    }
                }
            } else {
                if (status == ZoomAuthenticationStatus.USER_WAS_AUTHENTICATED) {
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst03));
                } else if (status == ZoomAuthenticationStatus.AUTHENTICATION_TIMED_OUT) {
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst10));
                } else {
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst12));
                }
            }
            resultStrings.add(hasMotionData ? EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst13) : EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst14));

            // A motion status not listed adds nothing, so the list is one entry shorter.
            switch (faceMovementStatus) {
                case MOTION_DISABLED:
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst18));
                    break;
                case MOTION_NOT_CALCULATED:
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst15));
                    break;
                case MOTION_CALCULATED_AND_FAILED:
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst16));
                    break;
                case MOTION_CALCULATED_AND_SUCCEEDED:
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst17));
                    break;
                case MOTION_INSUFFICIENT_SAMPLES:
                    resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst19));
                    break;
                default:
                    break;
            }
            resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst25));
            if (hasFace) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst23));
            } else {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst24));
            }
            // Every liveness status other than the two checked here shares the last entry.
            if (livenessStatus == LivenessStatus.LIVENESS_UNDETERMINED) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst21));
            } else if (livenessStatus == LivenessStatus.LIVENESS_NOT_CALCULATED) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst20));
            } else {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst22));
            }
            if (MotionSensorListener.usingFallbackSensor) {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst26));
            } else {
                resultStrings.add(EventUploadTask.embedCharsInNoise(ConstantStrings.stringConst27));
            }
            // The two controller ids are read from static fields when the task runs.
            SessionResponse result = new SessionResponse(logOutput, resultStrings, sessionTag, globalSessionId, ZoomCameraController.globalId, ZoomCameraController.sessionId);
            CacheRunnable cacheRunnable = new CacheRunnable(result, false, appContext.getApplicationContext());
            // Priority 1 is Thread.MIN_PRIORITY, so caching yields to the UI and camera threads.
            Thread cacheThread = new PriorityThread(cacheRunnable);
            cacheThread.setPriority(1);
            cacheThread.start();

            // Released right after the cache thread starts, not when caching completes.
            lock.release();
        }
    }

    /**
     * Back button: sends SESSION_ENDED only if the session was engaged, then hands control to the
     * activity in every case.
     */
    @Override
    public void onClick(View view) {
        if (hasAuthenticated) {
            EventCache.submit(getActivity(), EventType.SESSION_ENDED, true);
        }

        ((ZoomBaseActivity) getActivity()).onPreviewStopped();
    }

    final class CameraListener implements ZoomCameraController.Listener {

        @Override
        public void onFeedback(final SessionStatus status, final CameraMode mode) {
            // The first feedback with any mode other than FACE_NOT_FOUND marks the session as
            // engaged. That gates finishWithStatus and the SESSION_ENDED events. lightingModeOn
            // marks a LockoutTracker attempt that success later closes.
            if (!hasAuthenticated && mode != CameraMode.FACE_NOT_FOUND) {
                hasAuthenticated = true;
                if (!lightingModeOn) {
                    lightingModeOn = true;
                    LockoutTracker.recordAttempt(getActivity());
                }

                startAuthenticationCheck();

                ((ZoomBaseActivity) getActivity()).onPreviewStarted();
            }

            // The engagement bookkeeping above runs even when the fragment is detached or paused;
            // only the UI handling below is skipped.
            if (!isAdded() || paused) {
                return;
            }

            // On every status change after the first, the oval is settled unless that already
            // happened for the previous status; stateChanged is then cleared so the new status
            // starts unsettled.
            if (lastZoomState != status) {
                //state Changed!
                if (lastZoomState != null) {
                    //Last Tick State is different from current state. Change Detected
                    if (!stateChanged && hasAuthenticated) {
                        zoomOval.settle();
                        stateChanged = true;
                    }
                }

                lastZoomState = status;
                stateChanged = false;
            }
            // Each feedback replaces any update still waiting, so only the newest status and mode
            // are applied: feedback A at 300 ms and B at 500 ms, both before cameraReady, leave
            // only B to run.
            setPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    // The oval expands once on ZOOM_CLOSE, using the authentication variant for
                    // AUTHENTICATE, and the pulse animation starts 1600 ms later on a new
                    // delayHandler.
                    if (status == SessionStatus.ZOOM_CLOSE) {
                        if (!zoomOval.isExpanded()) {
                            if (sessionType == ZoomSessionType.AUTHENTICATE) {
                                zoomOval.expandForAuthentication();
                            } else {
                                zoomOval.expand();
                            }
                            updateLogoColors();

                            delayHandler = new Handler();
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    zoomProgressBar.startPulseAnimation();
                                }
                            }, 1600);
                        }
                    }
                    onZoomStateChanged(status, mode);
                }
            });
        }

        /**
         * Order matters: listener and sensors go first, then the LockoutTracker attempt from
         * engagement is dropped and the BiometricStore attempt cleared, and only then is success
         * reported and the view animated out. If clearAttempt throws, retryAttempted stays true.
         */
        @Override
        public void onSuccess(final byte[] payload) {
            cleanupSession();

            if (lightingModeOn) {
                LockoutTracker.dropLastAttempt(getActivity());
                lightingModeOn = false;
            }

            if (retryAttempted) {
                try {
                    retryHelper.clearAttempt(getActivity());
                    retryAttempted = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            EventCache.submit(getActivity(), EventType.SESSION_SUCCEEDED, true);
            finishWithStatus(ZoomAuthenticationStatus.USER_WAS_AUTHENTICATED);

            // animateOutThen runs the Runnable at once, so the metrics are built while the 400 ms
            // fade is still playing.
            animateOutThen(new Runnable() {
                @Override
                public void run() {
                    final ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();
                    LivenessStatus zoomLivenessStatus = ZoomNativeBridge.getLivenessStatus();
                    metrics.setLivenessResult(zoomLivenessStatus.toLivenessResult());
                    metrics.setSessionData(ZoomNativeBridge.getQualityScore());
                    ZoomCaptureState zmatchStatus = ZoomNativeBridge.getSessionState();
                    ZoomExternalImageSetVerificationResult externalImageSetVerificationResult;
                    // Native capture state is mapped one-to-one onto the verification result; any
                    // other state counts as COULD_NOT_DETERMINE_MATCH.
                    switch (zmatchStatus) {
                        case COULD_NOT_DETERMINE_MATCH:
                            externalImageSetVerificationResult = ZoomExternalImageSetVerificationResult.COULD_NOT_DETERMINE_MATCH;
                            break;
                        case LOW_CONFIDENCE_MATCH:
                            externalImageSetVerificationResult = ZoomExternalImageSetVerificationResult.LOW_CONFIDENCE_MATCH;
                            break;
                        case MATCH:
                            externalImageSetVerificationResult = ZoomExternalImageSetVerificationResult.MATCH;
                            break;
                        default:
                            externalImageSetVerificationResult = ZoomExternalImageSetVerificationResult.COULD_NOT_DETERMINE_MATCH;
                            break;
                    }
                    metrics.setExternalImageSetVerificationResult(externalImageSetVerificationResult);

                    // The final callback is posted to the main looper so the activity receives it
                    // on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ZoomBaseActivity) getActivity()).onCaptureComplete(payload, true, metrics);
                        }
                    });
                }
            });
        }

        @Override
        public void onFailure() {
            // In the enrolled-without-glasses, authenticating-with-glasses state the
            // SESSION_FAILED event is not sent.
            if (ZoomNativeBridge.getEnrollmentState() != EnrollmentState.ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES) {
                EventCache.submit(getActivity(), EventType.SESSION_FAILED, true);
            }

            cleanupSession();

            // Sensors and listener are released even when detached; lockout and reporting work
            // needs an attached activity.
            if (!isAdded()) {
                return;
            }

            LockoutTracker.refreshLastAttempt(getActivity());
            if (hasAuthenticated) {
                EventCache.submit(getActivity(), EventType.SESSION_ENDED, true);
            }
            finishWithStatus(ZoomAuthenticationStatus.USER_FAILED_AUTHENTICATION);

            final boolean timedOut = false;
            final ZoomBaseActivity zba = (ZoomBaseActivity) getActivity();

            boolean retryRequired = false;
            boolean warningRequired = false, warning = false;

            // For AUTHENTICATE outside the glasses state, the failure is recorded against a begun
            // attempt and lockout, block and warning are read back; in the glasses state the store
            // is cleared and reset. Any exception is logged and leaves the three flags false.
            if (sessionType == ZoomSessionType.AUTHENTICATE) {
                try {
                    EnrollmentState userEnrollmentState = ZoomNativeBridge.getEnrollmentState();
                    if (userEnrollmentState != EnrollmentState.ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES) {
                        startAuthenticationCheck();
                        retryHelper.recordFailure(zba);
                        retryRequired = retryHelper.isLockedOut();
                        warningRequired = retryHelper.isRetryBlocked();
                        warning = retryHelper.shouldWarnOnRetry();
                    } else {
                        retryHelper.clearAttempt(getActivity());
                        retryHelper.reset(getActivity());
                    }
                } catch (Exception e) {
                    Log.e("ZoomSDK", e.getMessage());
                }
            }

            // Here retryRequired still means the store is locked out; ended is true if the store
            // or LockoutTracker reports a lockout.
            boolean ended = retryRequired || LockoutTracker.isLockedOut(getActivity());
            if (sessionType == ZoomSessionType.AUTHENTICATE) {
                zoomSession.endSession(false);
            }

            // retryRequired now holds the final decision: with no lockout and no block, a retry is
            // offered unless allowAuthRetry below turns it off, in which case the session ends
            // through onCaptureComplete(null, false, metrics).
            retryRequired = !ended && !warningRequired;

            //Don't allow retry if the app's metadata disallows it
            EnrollmentState userEnrollmentState = ZoomNativeBridge.getEnrollmentState();
            // The manifest flag applies only to AUTHENTICATE outside the glasses state; ENROLL and
            // VERIFY retries ignore it.
            if (retryRequired && sessionType == ZoomSessionType.AUTHENTICATE && userEnrollmentState != EnrollmentState.ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES) {
                retryRequired = allowAuthRetry;
            }

            // timedOut is false on this path, so metrics are always built with undetermined
            // liveness and the native quality score.
            ZoomFaceBiometricMetrics metrics = null;
            if (!timedOut) {
                metrics = new ZoomFaceBiometricMetrics();
                metrics.setLivenessResult(ZoomLivenessResult.LIVENESS_UNDETERMINED);
                metrics.setSessionData(ZoomNativeBridge.getQualityScore());
            }

            // For ENROLL and VERIFY, retries alternate: the first sets retryPending, the second
            // ends the session and resets the controller, the third sets it again. AUTHENTICATE
            // always leaves it true.
            if (retryRequired) {
                if ((sessionType == ZoomSessionType.ENROLL || sessionType == ZoomSessionType.VERIFY) && retryPending) {
                    zoomSession.endSession(false);
                    zoomSession.resetFlags();
                    retryPending = false;
                } else {
                    retryPending = true;
                }
                ((ZoomBaseActivity) getActivity()).handleMetrics(metrics);
                final boolean retryWarning = warning;

                AnalyticsLogger.sendEvent("Auth Zoom Retry Required", null);
                // The retry prompt replaces this fragment in authContainer for AUTHENTICATE and in
                // signupContainer for other session types.
                animateOutThen(new Runnable() {
                    @Override
                    public void run() {
                        ZoomSessionType sessionType = ZoomFragment.this.sessionType;
                        RetryFragment retryPrompt = new RetryFragment();

                        Bundle args = new Bundle();
                        args.putBoolean("RetryWarningFlag", retryWarning);
                        args.putBoolean("zoomTimeout", timedOut);
                        args.putInt("SESSION_TYPE", sessionType.ordinal());
                        retryPrompt.setArguments(args);
                        if (ZoomFragment.this.sessionType == ZoomSessionType.AUTHENTICATE) {
                            getFragmentManager().beginTransaction().replace(R.id.authContainer, retryPrompt, "RetryZoom").commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.signupContainer, retryPrompt, "RetryZoom").commit();
                        }

                    }
                });
            } else {
                // No retry: the pending flag is cleared and, with timedOut false, the activity
                // gets onCaptureComplete with a null payload.
                retryPending = false;
                if (timedOut) {
                    zba.onSessionTimeout();
                } else {
                    zba.onCaptureComplete(null, false, metrics);
                }
            }
        }

        /**
         * Glasses detection counts as a success for lockout and reporting: the attempt is dropped
         * and the session finishes as USER_WAS_AUTHENTICATED before the mid-enrollment screen
         * replaces this fragment.
         */
        @Override
        public void onGlassesDetected() {
            final int midEnrollmentType = EnrollmentType.GLASSES;
            cleanupSession();

            retryPending = false;
            if (lightingModeOn) {
                LockoutTracker.dropLastAttempt(getActivity());
                lightingModeOn = false;
            }

            finishWithStatus(ZoomAuthenticationStatus.USER_WAS_AUTHENTICATED);

            animateOutThen(new Runnable() {
                @Override
                public void run() {
                    MidEnrollmentFragment midEnrollment = new MidEnrollmentFragment();

                    Bundle args = new Bundle();
                    args.putInt("midEnrollmentType", midEnrollmentType - 1);
                    midEnrollment.setArguments(args);

                    // Always placed in signupContainer, whatever the session type.
                    getFragmentManager().beginTransaction().replace(R.id.signupContainer, midEnrollment, "MidEnroll").commit();
                }
            });
        }

        /**
         * Matches onFailure except that no SESSION_FAILED event is sent, the status is
         * AUTHENTICATION_TIMED_OUT, and timedOut is true, so metrics stay null, the retry prompt
         * gets zoomTimeout true, and the no-retry path calls onSessionTimeout.
         */
        @Override
        public void onTimeout() {
            cleanupSession();
            if (!isAdded()) {
                return;
            }

            LockoutTracker.refreshLastAttempt(getActivity());
            if (hasAuthenticated) {
                EventCache.submit(getActivity(), EventType.SESSION_ENDED, true);
            }
            finishWithStatus(ZoomAuthenticationStatus.AUTHENTICATION_TIMED_OUT);

            final boolean timedOut = true;
            final ZoomBaseActivity zba = (ZoomBaseActivity) getActivity();

            boolean retryRequired = false;
            boolean inIgnore = false, warning = false;

            if (sessionType == ZoomSessionType.AUTHENTICATE) {
                try {
                    EnrollmentState userEnrollmentState = ZoomNativeBridge.getEnrollmentState();
                    if (userEnrollmentState != EnrollmentState.ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES) {
                        startAuthenticationCheck();
                        retryHelper.recordFailure(zba);
                        retryRequired = retryHelper.isLockedOut();
                        // inIgnore holds the isRetryBlocked result and, like warningRequired in
                        // onFailure, blocks the retry.
                        inIgnore = retryHelper.isRetryBlocked();
                        warning = retryHelper.shouldWarnOnRetry();
                    } else {
                        retryHelper.clearAttempt(getActivity());
                        retryHelper.reset(getActivity());
                    }
                } catch (Exception e) {
                    Log.e("ZoomSDK", e.getMessage());
                }
            }

            boolean ended = retryRequired || LockoutTracker.isLockedOut(getActivity());
            if (sessionType == ZoomSessionType.AUTHENTICATE) {
                zoomSession.endSession(false);
            }

            retryRequired = !ended && !inIgnore;

            //Don't allow retry if the app's metadata disallows it
            EnrollmentState userEnrollmentState = ZoomNativeBridge.getEnrollmentState();
            if (retryRequired && sessionType == ZoomSessionType.AUTHENTICATE && userEnrollmentState != EnrollmentState.ENROLL_WTHOUT_GLASSES_AUTHENTICATE_WITH_GLASSES) {
                retryRequired = allowAuthRetry;
            }

            // With timedOut true no metrics are built, so handleMetrics receives null on the retry
            // path.
            ZoomFaceBiometricMetrics metrics = null;
            if (!timedOut) {
                metrics = new ZoomFaceBiometricMetrics();
                metrics.setLivenessResult(ZoomLivenessResult.LIVENESS_UNDETERMINED);
                metrics.setSessionData(ZoomNativeBridge.getQualityScore());
            }

            if (retryRequired) {
                if ((sessionType == ZoomSessionType.ENROLL || sessionType == ZoomSessionType.VERIFY) && retryPending) {
                    zoomSession.endSession(false);
                    zoomSession.resetFlags();
                    retryPending = false;
                } else {
                    retryPending = true;
                }
                ((ZoomBaseActivity) getActivity()).handleMetrics(metrics);
                final boolean retryWarning = warning;

                AnalyticsLogger.sendEvent("Auth Zoom Retry Required", null);
                animateOutThen(new Runnable() {
                    @Override
                    public void run() {
                        ZoomSessionType sessionType = ZoomFragment.this.sessionType;
                        RetryFragment retryPrompt = new RetryFragment();

                        Bundle args = new Bundle();
                        args.putBoolean("RetryWarningFlag", retryWarning);
                        args.putBoolean("zoomTimeout", timedOut);
                        args.putInt("SESSION_TYPE", sessionType.ordinal());
                        retryPrompt.setArguments(args);
                        if (ZoomFragment.this.sessionType == ZoomSessionType.AUTHENTICATE) {
                            getFragmentManager().beginTransaction().replace(R.id.authContainer, retryPrompt, "RetryZoom").commit();
                        } else {
                            getFragmentManager().beginTransaction().replace(R.id.signupContainer, retryPrompt, "RetryZoom").commit();
                        }

                    }
                });
            } else {
                retryPending = false;
                if (timedOut) {
                    zba.onSessionTimeout();
                } else {
                    zba.onCaptureComplete(null, false, metrics);
                }
            }
        }
    }

    /**
     * Settles the oval if needed, then over 400 ms fades the oval, logo, progress bar and back
     * button while the logo moves down and the progress bar up by half their heights (integer
     * division: a 75 px logo moves 37 px). The Runnable runs immediately, not when the animation
     * ends.
     */
    private void animateOutThen(final Runnable runnable) {
        if (!stateChanged && hasAuthenticated) {
            zoomOval.settle();
            stateChanged = true;
        }

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);

        Animator oval = ObjectAnimator.ofFloat(zoomOval, View.ALPHA, 0);
        Animator logo = ObjectAnimator.ofFloat(logoContainer, View.ALPHA, 0);
        Animator progressBar = ObjectAnimator.ofFloat(zoomProgressBar, View.ALPHA, 0);
        Animator backButton = ObjectAnimator.ofFloat(this.backButton, View.ALPHA, 0);

        Animator moveLogoAway = ObjectAnimator.ofFloat(logoContainer, View.TRANSLATION_Y, logoContainer.getHeight() / 2);
        Animator moveProgressBarAway = ObjectAnimator.ofFloat(zoomProgressBar, View.TRANSLATION_Y, -zoomProgressBar.getHeight() / 2);

        set.playTogether(oval, logo, progressBar, backButton, moveLogoAway, moveProgressBarAway);
        set.start();

        runnable.run();
    }

    /**
     * Begins a BiometricStore attempt at most once until onSuccess clears retryAttempted; it is
     * called on engagement and again on failure or timeout so a failure is always recorded against
     * a begun attempt. If beginAttempt throws, the flag stays false and the next call tries again.
     */
    private void startAuthenticationCheck() {
        if (!retryAttempted && sessionType == ZoomSessionType.AUTHENTICATE) {
            try {
                retryHelper.beginAttempt(getActivity());
                retryAttempted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the fields makes the delayed light-monitor start skip and lets cleanupSession run
     * again without stopping the sensors twice.
     */
    private void releaseHelpers() {
        if (livenessController != null) {
            livenessController.stop();
            livenessController = null;
        }

        if (authenticator != null) {
            authenticator.stop();
            authenticator = null;
        }
    }

    /**
     * A single slot: a newer update overwrites one that has not run yet.
     */
    private Runnable pendingRunnable = null;

    /**
     * Stores the update and tries to run it right away under the fragment's monitor.
     */
    private synchronized void setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
        runPendingRunnable();
    }

    // Runs the pending update once the camera is ready and the oval is idle, otherwise checks again later
    private void runPendingRunnable() {
        if (pendingRunnable == null) {
            return;
        }

        // Every call that finds an update waiting posts another check 200 ms later, so several
        // checks may be queued; the first that finds the camera ready and the oval idle runs the
        // update and empties the slot, and later checks return early. Feedback at 300 ms is
        // checked at 500, 700 and so on, and can run at the first check after 1400 ms.
        boolean waitForUi = !cameraReady || zoomOval.isAnimating();
        if (waitForUi) {
            handler.postDelayed(this, 200);
        } else {
            Runnable toRun = pendingRunnable;
            pendingRunnable = null;
            toRun.run();
        }
    }

    /**
     * Target of the handler re-checks posted by runPendingRunnable.
     */
    @Override
    public void run() {
        runPendingRunnable();
    }

    /**
     * Loads the stored payload on a pool thread and hands it to the native bridge under
     * uploadLock; onPostExecute then begins the AUTHENTICATE session or stops the activity.
     * Cancellation and controller shutdown are checked before the hand-off and again before the
     * session starts.
     */
    @SuppressLint("StaticFieldLeak")
    final class PrepareTask extends AsyncTask<Void, Void, Boolean> {
        private ZoomFragment owner;
        private Semaphore uploadLock;

        private PrepareTask() {
            uploadLock = new Semaphore(1);
            owner = ZoomFragment.this;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any exception while loading or handing over the payload leaves FALSE, which leads
            // onPostExecute to call onStopped.
            Boolean ret = Boolean.FALSE;
            try {
                ret = handleSession(owner.retryHelper.loadPayload(owner.getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Runs on the main thread. AsyncTask does not call it for a cancelled task, and the
         * shutdown check keeps a closed controller from being restarted.
         */
        protected void onPostExecute(Boolean result) {
            if (!isCancelled() && !owner.zoomSession.isShutdown()) {
                if (result) {
                    owner.zoomSession.beginSession(ZoomSessionType.AUTHENTICATE);
                } else {
                    ((ZoomBaseActivity) owner.getActivity()).onStopped();
                }
            }
        }

        /**
         * Returns true without touching the bridge when the task is cancelled or the controller is
         * shut down; onPostExecute checks both again. Only an interrupt while waiting for the lock
         * makes it false.
         */
        private boolean handleSession(EncodedPayload encodedPayload) {
            boolean ret = true;
            if (!isCancelled() && !owner.zoomSession.isShutdown()) {
                try {
                    uploadLock.acquire();
                    ZoomNativeBridge.s(encodedPayload.getPayload());
                    uploadLock.release();
                } catch (InterruptedException e) {
                    ret = false;
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * cancel(false) does not interrupt the background thread. Waiting up to 5 s on uploadLock
         * keeps onPause from returning while the payload is being handed to ZoomNativeBridge.s. The permit is
         * released again at once.
         */
        final void cancelAndWait() {
            cancel(false);
            try {
                if (uploadLock.tryAcquire(5, TimeUnit.SECONDS)) {
                    uploadLock.release();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the ZoomSDK.allow_auth_retry manifest meta-data; a missing bundle, a missing key or a
     * failed package lookup all yield true, so only an explicit false disables authentication
     * retries.
     */
    private static boolean readAllowRetryMeta(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            return meta == null ? true : meta.getBoolean("ZoomSDK.allow_auth_retry", true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
