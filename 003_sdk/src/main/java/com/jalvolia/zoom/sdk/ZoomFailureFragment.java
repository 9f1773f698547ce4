/*
 * Runs the face-capture session screen. It inflates the layout and registers a SessionCallback
 * with the activity's SessionManager. It starts the session after a short delay and runs staged
 * fade-ins for the oval, cancel button and logo. SessionCallback turns each processing status into
 * oval pulse or hold animations and progress-bar feedback, and marks the first detected face. On
 * success, failure or timeout, control reaches finishWithStatus, which posts one outcome through a
 * background ResultTask guarded by resultLock. The flags paused, faceFound, resultPosted and
 * feedbackSent are shared by the delayed runnables, the callback and the touch handler. onPause
 * sets paused, clears the pending messages of mainHandler, handler and pulseHandler, and detaches
 * the callback.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the cancel button's touch listener and as the global layout listener that sizes that
 * button once. As a Runnable, it refreshes the button image and oval in lighting mode.
 */
public final class ZoomFailureFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, Runnable {

    // controller state
    private SessionCallback sessionCallback;
    /**
     * Set when an outcome is about to be posted, so finishWithStatus ignores any later outcome;
     * onSuccess(JsonObject, String) clears it first so its success still goes through.
     */
    private boolean resultPosted;
    /**
     * One-permit semaphore that hideUi takes while the oval fades out; the fade-out callback
     * returns it, and waitForViewLock waits on it for up to 2 s.
     */
    Semaphore viewLock;
    boolean paused = false;
    /**
     * Becomes true on the first status other than FACE_NOT_FOUND; until then finishWithStatus
     * posts nothing and no cancellation event is sent.
     */
    private boolean faceFound = false;
    /**
     * Makes LockoutTracker.recordAttempt run once per fragment; onSuccess drops that attempt again
     * and clears the flag.
     */
    private boolean feedbackShown = false;
    /**
     * Lets onGlobalLayout size the back button only on the first layout pass.
     */
    private boolean layoutDone = false;
    /**
     * Last ProcessingResult seen; a change of state triggers the hold animation if the previous
     * state never got one.
     */
    ProcessingResult currentState = null;
    /**
     * Whether the hold animation has been started for the current state; reset to false each time
     * currentState changes.
     */
    boolean feedbackSent = false;

    // handler used for performing tasks on main ui thread
    Handler mainHandler;

    /**
     * One-permit semaphore held from the moment a ResultTask is queued until it has submitted the
     * result; waitForResultLock waits on it for up to 5 s.
     */
    private Semaphore resultLock;

    /**
     * Created with the no-argument constructor in onCreateView, so it uses the looper of the
     * thread running that method; pulseHandler stays null until a close face starts a pulse with
     * pulsating text enabled.
     */
    private Handler handler;
    private Handler pulseHandler;

    /**
     * Overwritten with 12 in onCreateView before it is applied as the logo container's bottom
     * padding.
     */
    private int bottomPadding = 30;

    OverlayBaseView oval;
    private View instructionsBackground;
    private TextView authReasonText;
    /**
     * Keeps the logo text fade-in to once per pulse; the logo transition resets it.
     */
    boolean pulseStarted = false;
    FrameLayout transitionView;

    ImageView backButton;
    FeedbackView progressBar;
    LinearLayout logoContainer;
    TextView logoText;
    private ImageView logoImage;
    /**
     * 12 dp in pixels; the logo placement subtracts it twice via margin << 1.
     */
    final int margin = (int)DensityConverter.dpToPx(12);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceFound = false;
        resultPosted = false;
        feedbackShown = false;
        resultLock = new Semaphore(1);
        viewLock = new Semaphore(1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be a BaseSessionActivity, or this cast throws
        // ClassCastException.
        BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
        View returnLayout = inflater.inflate(R.layout.zoom_fragment, container, false);

        SessionManager sm = customActivity != null ? customActivity.sessionManager : null;
        // Without a session manager, only the bare layout is returned, leaving oval, backButton
        // and the handlers null.
        if(sm == null) {
            return returnLayout;
        }

        // The callback is registered here, before startSession runs 20 ms later.
        sessionCallback = new SessionCallback();
        sm.addListener(sessionCallback);

        logoContainer = (LinearLayout)returnLayout.findViewById(R.id.zoomLogoContainer);
        logoImage = (ImageView)returnLayout.findViewById(R.id.zoomLogo);
        logoImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.zoom_internal_logo));
        logoText = (TextView)returnLayout.findViewById(R.id.zoomLogoText);
        String packageName = customActivity.getPackageName();
        // Scale factor ratioX = (screen width px / 340 dp in px) * (aspect ratio / (16/9)). For
        // example, 1080 px at density 3 gives 340 dp = 1020 px and support ≈ 1.059. With a 16:9
        // aspect, correlation is 1, so ratioX ≈ 1.059.
        final float ratio = DeviceMetrics.getAspectRatio();
        final float baseRatio = (16f / 9f);
        final float correlation = ratio / baseRatio;
        final float worldSmallestWidth = 340;
        final float support = (float) (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx((int) worldSmallestWidth));
        final float ratioX = support * correlation;
        // The logo is 40 dp tall scaled by sizeRatio and ratioX: with density 3, sizeRatio 1 and
        // ratioX 1.059, 120 px becomes about 127 px.
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(DensityConverter.dpToPx(40) * ZoomSDK.customization.frameCustomization.sizeRatio * ratioX));
        logoImage.setLayoutParams(linearLayout);

        bottomPadding = 12;

        logoText.setVisibility(View.VISIBLE);
        // setTextSize(float) takes sp, so with the numbers above the label is about 8 × 1.059 ≈
        // 8.5 sp.
        logoText.setTextSize((float)(8.0f * ZoomSDK.customization.frameCustomization.sizeRatio * ratioX));
        // The label depends on whether the host package name contains the given substring;
        // otherwise it shows the version, plus " 64-bit" when the primary ABI is arm64-v8a.
        if(packageName.contains("com.jalvolia.zoomlogin")) {
            logoText.setText("ZoOm Login v8.9.0");
        } else {
            //noinspection deprecation
            logoText.setText("v8.9.0" + (Build.CPU_ABI.equals("arm64-v8a") ? " 64-bit" : ""));
        }
        logoContainer.setPadding(0, 0, 0, bottomPadding);

        oval = returnLayout.findViewById(R.id.zoomOval);
        instructionsBackground = returnLayout.findViewById(R.id.instructionsBackground);
        backButton = returnLayout.findViewById(R.id.zoomBackButton);
        authReasonText = returnLayout.findViewById(R.id.authReasonText);

        // setup progress bar
        progressBar = returnLayout.findViewById(R.id.zoomProgressBar);
        progressBar.setupViews();
        // Only adjusted when the params carry margins, and the cast assumes the parent is a
        // RelativeLayout. A topMargin of -1 centers the bar with zero top margin; any other value
        // is used as a dp top margin.
        if(progressBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
            int marginPx = 0;
            if(ZoomSDK.customization.feedbackCustomization.topMargin == -1) {
                layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            } else {
                marginPx = (int)DensityConverter.dpToPx(ZoomSDK.customization.feedbackCustomization.topMargin);
            }
            layout.setMargins(0, marginPx, 0, 0);
            progressBar.requestLayout();
        }

        authReasonText.setTypeface(Typefaces.fontTertiary);
        ZoomStyleHelper.applyPrimaryTextColor(authReasonText);

        transitionView = returnLayout.findViewById(R.id.transitionView);
        ZoomStyleHelper.applyPrimaryBackgroundColors(transitionView);

        // setup handler
        mainHandler = new Handler(Looper.getMainLooper());
        handler = new Handler();

        //
        // Post a delayed start to the session manager. This allows the ui to initialize
        // and start rendering before potentially blocking the UI thread with file i/o
        //
        final BaseSessionActivity sessionActivity = (BaseSessionActivity)customActivity;
        // The deferred task re-reads the activity when it runs. It calls startSession only if a
        // session manager is still present, and a false return is reported through
        // onInternalError.
        paused = false;
        final ZoomSessionActivity activity = (ZoomSessionActivity)getActivity();
        mainHandler.postDelayed(new FragmentRunnable(this) {
            @Override
            public void onFragmentReady() {
                SessionManager sessionManager = null;
                BaseSessionActivity currentActivity = (BaseSessionActivity)getActivity();
                if(currentActivity != null) {
                    sessionManager = currentActivity.sessionManager;
                }
                if(sessionManager != null && !sessionManager.startSession(sessionActivity, ((ZoomSessionActivityImpl)activity).serverSessionToken)) {
                    currentActivity = (BaseSessionActivity)getActivity();
                    if(currentActivity != null) {
                        currentActivity.onInternalError();
                    }
                }
            }
        }, 20);

        // Re-enabled on each view creation; the touch handler disables it once a release inside
        // the button cancels the session.
        backButton.setEnabled(true);

        // setup back button
        if(ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
            // The custom cancel image is loaded for every location except DISABLED.
            backButton.setImageDrawable(ContextCompat.getDrawable(customActivity, ZoomStyleHelper.getCustomImage()));
        }


        // TOP_LEFT keeps the layout's default placement, and TOP_RIGHT swaps start alignment for
        // end alignment. DISABLED and CUSTOM both hide the built-in button.
        switch(ZoomSDK.customization.cancelButtonCustomization.location) {
            case TOP_LEFT: {
                break;
            }
            case TOP_RIGHT: {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                backButton.setLayoutParams(layoutParams);
                break;
            }
            case DISABLED: {
                backButton.setVisibility(View.GONE);
                break;
            }
            case CUSTOM: {
                backButton.setVisibility(View.GONE);
                break;
            }
        }

        // The layout listener sizes the button on the first pass; the touch listener gives press
        // feedback and cancels the session.
        backButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
        backButton.setOnTouchListener(this);

        //
        // UI Transition code (oval & background)
        //
        int delay = ZoomSDK.customization.showPreEnrollmentScreen ? 1000 : 750;
        if(ZoomSDK.customization.showPreEnrollmentScreen) {
            oval.setVisibility(View.VISIBLE);
            oval.setAlpha(1f);
            transitionView.setAlpha(0f);
        } else {
            oval.setAlpha(0f);
            ZoomStyleHelper.applyPrimaryBackgroundColors(transitionView);
            transitionView.setAlpha(1f);
        }
        // The button starts transparent and fades in only for the TOP_LEFT and TOP_RIGHT
        // locations.
        backButton.setAlpha(0f);
        final ZoomFailureFragment controller = this;

        // start animation oval after delay
        new Handler().postDelayed(new FragmentRunnable(controller) {
            @Override
            public void onFragmentReady() {
                //
                // Start animating oval opaque
                //
                oval.setVisibility(View.VISIBLE);
                // The progress bar fade-in is posted 50 ms after the oval becomes visible.
                progressBar.postDelayed(new FeedbackFadeInRunnable(progressBar), 50);

                // The oval fades in over 200 ms while the cover view fades out over 300 ms.
                oval.animate().alpha(1f).setDuration(200).start();
                transitionView.animate().alpha(0f).setDuration(300).start();

                if(ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_LEFT || ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.animate().alpha(1f).setDuration(750).setStartDelay(50);
                }

                // If the fragment is detached by now, the activity background fade and the logo
                // transition are skipped.
                final BaseSessionActivity currentActivity = (BaseSessionActivity)getActivity();
                if(currentActivity == null) {
                    return;
                }
                currentActivity.backgroundColorView.animate().alpha(0f).setDuration(750).setStartDelay(0);
                mainHandler.postDelayed(new FragmentRunnable(controller) {
                    @Override
                    public void onFragmentReady() {
                        //
                        // Zoom logo transition
                        //
                        if(!paused) {
                            // The logo and its text start transparent; the text is faded in later
                            // by the status callback once a pulse holds steady.
                            logoContainer.setAlpha(0f);
                            logoContainer.setVisibility(View.VISIBLE);
                            logoText.setAlpha(0f);
                            pulseStarted = false;
                            oval.setFaceVisible(false);

                            // minimumHeight = ovalWidth − 2·margin and bestGuessHeight =
                            // ovalHeight − logoHeight − 2·margin. For example, margin 36, an
                            // 800×1000 oval and a 100 px logo give 728 and 828. Since 828 ≥ 728,
                            // an aspect ratio of 1.4 or more puts the logo at y = 828, and a lower
                            // ratio puts it at 728 + 100/1.5 ≈ 794.7. When bestGuess is smaller, y
                            // = minimum − logo height.
                            int minimumHeight = oval.getOvalWidth() - ((margin << 1));
                            int bestGuessHeight = oval.getOvalHeight() - logoContainer.getHeight() - ((margin << 1));
                            if(bestGuessHeight < minimumHeight) {
                                logoContainer.animate().alpha(1f).y(minimumHeight - logoContainer.getHeight()).setDuration(500);
                            } else {
                                if(DeviceMetrics.getAspectRatio() < 1.4) {
                                    logoContainer.animate().alpha(1f).y((float) minimumHeight + (float) (logoContainer.getHeight() / 1.5)).setDuration(500);
                                } else {
                                    logoContainer.animate().alpha(1f).y(bestGuessHeight).setDuration(500);
                                }
                            }
                        }
                    }
                }, 500);

                mainHandler.postDelayed(new FragmentRunnable(controller) {
                    @Override
                    public void onFragmentReady() {
                        /* no-op */
                    }
                }, 1400);
            }
        }, delay);

        // In lighting mode, run() is posted to the UI thread to reload the button image and finish
        // the oval animation.
        if(ZoomSDK.lightingMode) {
            customActivity = (BaseSessionActivity)getActivity();
            if(customActivity != null) {
                customActivity.runOnUiThread(this);
            }
        }

        return returnLayout;
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When leaving, a 400 ms fade from alpha 1 to 0 is returned with no target, which the
        // fragment framework sets to this fragment's view; entering uses the default.
        if(!enter) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(null, "alpha", new float[]{1f, 0f});
            animator.setDuration(400);
            return animator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Cancels the oval's animations and starts its fade-out, whose callback returns the viewLock
     * permit. The acquire then takes that permit, so waitForViewLock waits until the fade-out has
     * finished.
     */
    final void hideUi(boolean immediate) {
        // stop the animation immediately
        oval.cancelAnimations();

        oval.fadeOut(new FragmentRunnable(this) {
            @Override
            public void onFragmentReady() {
                viewLock.release();
            }
        }, immediate);
        try {
            viewLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The back button, instructions background and reason text are then hidden.
        backButton.setVisibility(View.INVISIBLE);
        instructionsBackground.setVisibility(View.INVISIBLE);
        authReasonText.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // paused stops the logo transition and the later part of status handling in the callback.
        paused = true;
        // These are null-checked because they are created only in onCreateView after the
        // session-manager check, and pulseHandler only on demand.
        if(mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(pulseHandler != null) {
            pulseHandler.removeCallbacksAndMessages(null);
        }
        BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
        SessionManager sessionManager = customActivity != null ? customActivity.sessionManager : null;
        // Detaching the callback here stops further status updates while paused.
        if(sessionManager != null) {
            sessionManager.removeListener(sessionCallback);
            sessionCallback = null;
        }
    }

    /**
     * Removes the callback from the activity's session manager and clears the reference;
     * onSessionEnd and SessionCallback.onSuccess call it.
     */
    private void unregisterListener() {
        BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
        SessionManager sessionManager = customActivity != null ? customActivity.sessionManager : null;
        if(sessionManager != null) {
            sessionManager.removeListener(sessionCallback);
            sessionCallback = null;
        }
    }

    /**
     * Synchronized with finishWithStatus. A far face resets an active pulse, and HOLD_STEADY
     * starts the hold animation and marks it sent. Every status is then passed to the progress
     * bar.
     */
    private synchronized void onFaceStateChanged(final ProcessingResult state, final FeedbackType status) {
        //
        // If this is far, reset the pulse if needed.
        //
        if (state == ProcessingResult.ZOOM_FAR) {
            if (oval.isPulsing()) {
                oval.resetPulse();
            }
        }

        if(status == FeedbackType.HOLD_STEADY) {
            oval.startHoldAnimation();
            feedbackSent = true;
        }

        progressBar.setFeedback(status);
    }

    /**
     * Waits at most 2000 ms for the permit and hands it straight back, so it only waits and never
     * keeps the lock; a timeout or interrupt just returns.
     */
    final void waitForViewLock() {
        if(viewLock != null) {
            try {
                if (viewLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    viewLock.release();
                }
            } catch (InterruptedException x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Context switches and user cancellation post their outcome with no payload and an empty
     * message.
     */
    final void onContextSwitch() {
        finishWithStatus(ResultCache.SessionOutcome.SESSION_CONTEXT_SWITCH, null, "");
    }

    final void onUserCancelled() {
        finishWithStatus(ResultCache.SessionOutcome.USER_CANCELLED, null, "");
    }

    /**
     * Clears resultPosted before finishing, so this success is posted even if an earlier outcome
     * was posted.
     */
    final void onSuccess(JsonObject result, String message) {
        resultPosted = false;
        finishWithStatus(ResultCache.SessionOutcome.USER_WAS_SUCCESSFUL, result, message);
    }

    //
    // Code to finish the session with post back to the host application
    //
    private synchronized void finishWithStatus(ResultCache.SessionOutcome status, JsonObject result, final String message) {
        // Nothing is posted before a face has been seen, after an outcome was already posted, or
        // once the fragment is detached.
        if(resultPosted || !faceFound) {
            return;
        }
        BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
        if(customActivity == null) {
            return;
        }

        // Set before posting, so repeated calls, which wait on this synchronized method, return
        // early.
        resultPosted = true;
        // Only when ResultCache is enabled: the lock is taken here and the ResultTask releases it
        // after submitting. An interrupt while waiting is reported, and no task starts.
        if(ResultCache.isEnabled()) {
            try {
                resultLock.acquire();
                new ResultTask(customActivity, status, resultLock, result, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            } catch (InterruptedException ex) {
                ErrorReporter.reportError(ex);
            }
        }
    }

    /**
     * Waits up to 5 s for the ResultTask to release the lock, then returns the permit at once.
     */
    final void waitForResultLock() {
        if(resultLock != null) {
            try {
                if (resultLock.tryAcquire(5, TimeUnit.SECONDS)) {
                    resultLock.release();
                }
            } catch (InterruptedException x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * Detaches the callback, then stops if the fragment is detached. Otherwise it refreshes the
     * lockout timestamp, sends a cancellation event if a face was seen, and posts a timed-out or
     * failed outcome. It then tells the activity through onTimeout or onSessionComplete(false, new
     * metrics).
     */
    final void onSessionEnd(final boolean timeout) {
        unregisterListener();
        boolean fragmentAttached = isAdded();
        if(!fragmentAttached) {
            return;
        }

        final BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
        if(customActivity == null) {
            return;
        }

        LockoutTracker.refreshLastAttempt(customActivity);

        // Reached from onFailure after SESSION_FAILED was already sent, so a failed session with a
        // face sends both events.
        if(faceFound) {
            UploadCache.send(customActivity, ZoomEventType.SESSION_CANCELLED);
        }

        if(timeout) {
            finishWithStatus(ResultCache.SessionOutcome.USER_TIMED_OUT, null, "");
        } else {
            finishWithStatus(ResultCache.SessionOutcome.USER_FAILED, null, "");
        }

        final ZoomFaceBiometricMetrics bioMetrics = new ZoomFaceBiometricMetrics();
        if(timeout) {
            customActivity.onTimeout();
        } else {
            customActivity.onSessionComplete(false, bioMetrics);
        }
    }

    /**
     * Runs on every layout pass of the button's tree but does its work only on the first. The
     * button is 40 dp with 10 dp margins and padding, all scaled by sizeRatio and ratioX. For
     * example, at density 3 with ratioX 1.059 this gives 127 px and 31 px.
     */
    public final void onGlobalLayout() {
        if(!isLayoutDone(this)) {
            markLayoutDone(this);

            final float ratio = DeviceMetrics.getAspectRatio();
            final float baseRatio = (16f / 9f);
            final float correlation = ratio / baseRatio;
            final float worldSmallestWidth = 340;
            final float support = (float) (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx((int) worldSmallestWidth));
            final float ratioX = support * correlation;
            final float sizeRatio = ZoomSDK.customization.frameCustomization.sizeRatio;

            int backButtonSize = (int) (DensityConverter.dpToPx(40) * sizeRatio * ratioX);
            int backButtonMargin = (int) (DensityConverter.dpToPx(10) * ratioX * sizeRatio);
            int backButtonPadding = (int) (DensityConverter.dpToPx(10) * ratioX * sizeRatio);

            RelativeLayout.LayoutParams backButtonLayoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            backButtonLayoutParams.setMargins(0, backButtonMargin, 0, backButtonMargin);
            backButtonLayoutParams.setMarginStart(backButtonMargin);
            backButtonLayoutParams.setMarginEnd(backButtonMargin);
            backButton.setLayoutParams(backButtonLayoutParams);

            backButton.setPadding(backButtonPadding, backButtonPadding, backButtonPadding, backButtonPadding);
            backButton.getLayoutParams().height = backButtonSize;
            backButton.getLayoutParams().width = backButtonSize;
            backButton.requestLayout();

        }
    }
    /**
     * Static accessors for layoutDone; markLayoutDone always returns true.
     */
    private static boolean isLayoutDone(ZoomFailureFragment fragment) {
        return fragment.layoutDone;
    }

    private static boolean markLayoutDone(ZoomFailureFragment fragment) {
        fragment.layoutDone = true;
        return true;
    }

    /**
     * A press dims the button to 0.4 alpha. A cancel, or a pointer beyond the button's size plus
     * its left/top offset plus 10 px, restores full alpha without cancelling. For a 127 px button
     * at left 31, x up to 168 still counts as inside. A release inside disables the button and
     * cancels the session.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            backButton.setAlpha(.4f);
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getX() < 0 || event.getX() > backButton.getWidth() + backButton.getLeft() + 10 || event.getY() < 0 || event.getY() > backButton.getHeight() + backButton.getTop() + 10) {
            backButton.setAlpha(1f);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            backButton.setAlpha(1.0f);
            backButton.setEnabled(false);

            // Returns false only when the activity is gone at release; every other event is
            // consumed.
            BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();
            if(customActivity == null) {
                return false;
            }

            if(faceFound) {
                UploadCache.send(customActivity, ZoomEventType.SESSION_CANCELLED);
            }

            customActivity.cancelSession(false);
        }
        return true;
    }

    @Override
    public final void run() {
        // Reloads the custom cancel image and completes the oval's animation; posted to the UI
        // thread in lighting mode.
        backButton.setImageResource(ZoomStyleHelper.getCustomImage());
        oval.finishAnimation();
    }

    /**
     * Carries the outcome, optional payload, message and resultLock to a background thread. Every
     * outcome except user cancellation runs at the lowest thread priority. The result is submitted
     * to the cache, and the lock is released so waitForResultLock can return.
     */
    static final class ResultTask extends BackgroundTask {

        private ResultCache.SessionOutcome outcome;
        private Semaphore lock;
        private JsonObject result;
        private String message;

        ResultTask(Context appContext, ResultCache.SessionOutcome status, Semaphore lock, JsonObject result, String message) {
            super(appContext);
            this.outcome = status;
            this.result = result;
            this.lock = lock;
            this.message = message;
        }

        @Override
        final void performWork() {
            if(outcome != ResultCache.SessionOutcome.USER_CANCELLED) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            }
            ResultCache.submitResult(appContext, true, outcome, "", result, message);
            lock.release();
        }
    }

    /**
     * Inner class so the listener can read and update the fragment's state flags and views.
     */
    final class SessionCallback implements SessionManager.SessionListener {

        @Override
        public final void onZoomStatus(ProcessingResult result, FeedbackType status) {
            final BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();

            boolean fragmentAttached = isAdded();
            if(!fragmentAttached || customActivity == null) {
                // not attached
                return;
            }

            //
            // Fade in the logo text once the oval is pulsing and the user holds steady
            //
            if(oval.isPulsing() && status == FeedbackType.HOLD_STEADY && !pulseStarted) {
                logoText.animate().alpha(1.0f).setDuration(500).setStartDelay(0);
                pulseStarted = true;

            }

            // The first status other than FACE_NOT_FOUND marks the face as found, records one
            // lockout attempt and notifies the activity. This runs before the paused check, so it
            // happens even while paused.
            if(!faceFound && status != FeedbackType.FACE_NOT_FOUND) {
                faceFound = true;

                if(!feedbackShown) {
                    feedbackShown = true;
                    LockoutTracker.recordAttempt(customActivity);
                }
                customActivity.onCameraStarted();
            }

            if(!isAdded() || paused) {
                return;
            }

            // On a state change, if the previous state never got its hold animation, it is started
            // now; feedbackSent is then reset for the new state.
            if(currentState != result) {
                if(currentState != null) {
                    if(!feedbackSent && faceFound) {
                        oval.startHoldAnimation();
                        feedbackSent = true;
                    }
                }

                currentState = result;
                feedbackSent = false;
            }

            //
            // Start the pulse when the face is close
            //
            if(result == ProcessingResult.ZOOM_CLOSE) {
                if (!oval.isPulsing()) {
                    oval.startPulse();
                    // The progress bar's text pulse begins 3000 ms after the oval starts pulsing,
                    // and only if pulsating text is enabled.
                    if(ZoomSDK.customization.feedbackCustomization.enablePulsatingText) {
                        pulseHandler = new Handler();
                        pulseHandler.postDelayed(new FragmentRunnable(ZoomFailureFragment.this) {
                            @Override
                            public void onFragmentReady() {
                                progressBar.startPulse();
                            }
                        }, 3000);
                    }
                }
            }

            // Final per-status work runs in the synchronized onFaceStateChanged.
            onFaceStateChanged(result, status);
        }

        @Override
        public final void onTimedOut() {
            onSessionEnd(true);
        }

        @Override
        public final void onSuccess() {
            // The brightness animation is cancelled even when the fragment is already detached.
            ZoomSessionActivity zoomActivity = (ZoomSessionActivity)getActivity();
            if(zoomActivity != null) {
                zoomActivity.cancelBrightnessAnimation();
            }

            // success case
            final BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();

            boolean fragmentAttached = isAdded();
            if(!fragmentAttached || customActivity == null) {
                // not attached
                return;
            }

            unregisterListener();

            // A successful session drops the attempt recorded when the face was first found.
            if(feedbackShown) {
                LockoutTracker.dropLastAttempt(customActivity);
                feedbackShown = false;
            }

            UploadCache.send(customActivity, ZoomEventType.SESSION_SUCCEEDED);
            finishWithStatus(ResultCache.SessionOutcome.USER_WAS_SUCCESSFUL, null, "");

            FragmentRunnable onComplete = new FragmentRunnable(ZoomFailureFragment.this) {
                @Override
                public void onFragmentReady() {
                    final ZoomFaceBiometricMetrics bioMetrics = new ZoomFaceBiometricMetrics();
                    mainHandler.post(new FragmentRunnable(ZoomFailureFragment.this) {
                        @Override
                        public void onFragmentReady() {
                            customActivity.onSessionComplete(true, bioMetrics);
                        }
                    });
                }
            };

            // The hold animation is started if it was never shown for the final state, then the UI
            // is hidden.
            if(!feedbackSent && faceFound) {
                oval.startHoldAnimation();
                feedbackSent = true;
            }

            hideUi(true);

            ZoomStyleHelper.applyPrimaryBackgroundColors(transitionView);
            transitionView.animate().alpha(1f).setDuration(500).setStartDelay(0).start();

            //
            // Animate the UI to the success "wrapping up" state.
            //
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400);
            // The logo, progress bar and button fade out over 400 ms while the bar moves up by
            // half its height; for example, a 200 px bar moves −100 px.
            animatorSet.playTogether(ObjectAnimator.ofFloat(logoContainer, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(progressBar, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(backButton, View.ALPHA, 0),
                    ObjectAnimator.ofFloat(progressBar, View.TRANSLATION_Y, -1 * (progressBar.getHeight()/2)));
            animatorSet.start();

            // Runs onComplete directly; its nested post delays onSessionComplete(true) until the
            // main thread's next message.
            onComplete.run();
        }

        @Override
        public final void onFailure() {
            // fail case
            final BaseSessionActivity customActivity = (BaseSessionActivity)getActivity();

            boolean fragmentAttached = isAdded();
            if(!fragmentAttached || customActivity == null) {
                // not attached
                return;
            }

            UploadCache.send(customActivity, ZoomEventType.SESSION_FAILED);
            onSessionEnd(false);
        }
    }
}
