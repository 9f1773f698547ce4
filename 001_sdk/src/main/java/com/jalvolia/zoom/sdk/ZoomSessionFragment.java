/*
 * Runs one face-capture session screen. It builds the on-screen frame (logo, oval, feedback bar,
 * cancel button), then starts the session processor and a light monitor on staggered timers.
 * Per-frame results arrive through the inner listener, which expands, shrinks or settles the oval,
 * updates the feedback text and keeps attempt counts in LockoutTracker. On success, timeout or
 * failure the listener ends the session: it either reports to the host activity or swaps in a
 * retry fragment. Two one-permit semaphores coordinate with other threads: one is held while the
 * background summary task runs, and one is returned by the oval's fade-out callback.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Implements Runnable so the fragment itself can be posted as the delayed pulse task, and
 * LightCallback so the light monitor can call onLowLight. The host activity is cast to
 * BaseCaptureActivity everywhere, so any other host type throws.
 */
public final class ZoomSessionFragment extends Fragment implements View.OnClickListener, SessionLightMonitor.LightCallback, Runnable {
   private TextView logoView;
    private TextView authReasonText;
    LinearLayout logoContainer;
    TextView logoTextView;
    ZoomFeedbackView progressBar;
    ZoomOvalView ovalView;
    private Handler pulseHandler;
    private Handler mainHandler;
    private Handler delayHandler;
    private ZoomListener stateListener;
    SessionProcessor sessionProcessor;
    SessionLightMonitor zoomCamera;
    /**
     * Set in onPause and checked by the delayed logo runnable and by the result listener, so late
     * callbacks do nothing after a pause; only onCreateView sets it back to false.
     */
    boolean isPaused = false;
    private boolean isSetupDone = false;
    /**
     * Becomes true on the first frame whose tip is not FACE_NOT_FOUND. It gates ABORTED reports
     * and launchSession, so a session where no face was ever seen sends no summary.
     */
    private boolean isFaceTracked = false;
    /**
     * Makes launchSession one-shot for this fragment instance; the first call that gets past the
     * face check consumes it, whichever result code it carries.
     */
    private boolean isSessionRequested;
    /**
     * Records whether this fragment called LockoutTracker.recordAttempt, so onAuditImage calls
     * dropLastAttempt at most once and only after a recorded attempt.
     */
    private boolean isCameraSetUp = false;
    private boolean hasStarted = false;
    TextView backButton;
    ImageView customBackButton;
    boolean usingCustomImage = false;
    private int bottomPadding = 30;
    /**
     * Last ResultState passed to onResult; null until the first result, so the first state never
     * triggers a settle.
     */
    ResultState lastState = null;
    /**
     * Whether the oval has been settled since the last state change; fadeOutAndRun and the
     * listener check it so settle isn't repeated.
     */
    boolean isHoldSteady = false;
    
    /**
     * One permit. launchSession takes it before posting the summary task, and the task releases it
     * when doWork finishes; waitForSession waits for it without keeping it.
     */
    private Semaphore sessionSemaphore;
    /**
     * One permit. hideViewsAndWait takes it, and the oval fade-out callback gives one back;
     * waitForAnimation only peeks at it.
     */
    private Semaphore animationSemaphore;
    /**
     * 12dp in pixels from the system display metrics; at density 2.0 this is 24px. It is used
     * twice per side when placing the logo above the oval.
     */
    final int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources.getSystem().getDisplayMetrics());
    boolean isTextFadedIn = false;
    /**
     * Alias for this, needed inside anonymous runnables where this would refer to the runnable
     * rather than the fragment.
     */
    final SessionLightMonitor.LightCallback sdkListener = this;
    private Runnable pendingRunnable = null;
    private View instructionsBackground;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFaceTracked = false;
        isSessionRequested = false;
        isCameraSetUp = false;
        hasStarted = false;

        // New semaphores on every creation, each starting with one free permit, so nothing is held
        // over from a previous instance.
        sessionSemaphore = new Semaphore(1);
        animationSemaphore = new Semaphore(1);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity hostActivity = getActivity();
        // The light monitor is built on a thread-pool thread. It may still be null when the 85ms
        // start runnable fires; in that case the runnable returns and the monitor is never
        // started.
        new RunnableTask(new Runnable() {
            @Override
            public final void run() {
                zoomCamera = new SessionLightMonitor(hostActivity);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View babyBearView = inflater.inflate(R.layout.fragment_zoom, container, false);
        BaseCaptureActivity hostActivity2 = (BaseCaptureActivity) getActivity();
        sessionProcessor = hostActivity2.captureController;
        // Without a capture controller, the inflated layout is returned bare: no listener, timers,
        // click handlers or styling are set up.
        if (sessionProcessor == null) {
            return babyBearView;
        } else {
            stateListener = new ZoomListener((byte)0);
            sessionProcessor.addListener(stateListener);
            logoContainer = babyBearView.findViewById(R.id.zoomLogoContainer);
            logoView = babyBearView.findViewById(R.id.zoomLogo);
            logoView.setTypeface(TypefaceLoader.symbolTypeface);
            logoTextView = babyBearView.findViewById(R.id.zoomLogoText);
            String packageName = hostActivity2.getPackageName();
            // Sizes scale with sizeRatio; a ratio of 1.5 gives a 42-unit logo and 12-unit caption.
            logoView.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
            logoView.setTextSize(28.0F * ZoomSDK.customization.frameCustomization.sizeRatio);
            bottomPadding = 12;
            logoTextView.setVisibility(View.VISIBLE);
            logoTextView.setTextSize(8.0F * ZoomSDK.customization.frameCustomization.sizeRatio);
            String tokenPlaceHolder;
            // The caption depends on the host package name. Other packages get the version, plus "
            // 64-bit" when Build.CPU_ABI is arm64-v8a.
            if (packageName.contains("com.jalvolia.zoomlogin")) {
                tokenPlaceHolder = "";
                logoTextView.setText("ZoOm Login " + "v7.0.12" + tokenPlaceHolder);
            } else {
                tokenPlaceHolder = Build.CPU_ABI.equals("arm64-v8a") ? " 64-bit" : "";
                logoTextView.setText("v7.0.12" + tokenPlaceHolder);
            }
            logoContainer.setPadding(0, 0, 0, bottomPadding);
            ovalView = babyBearView.findViewById(R.id.zoomOval);
            instructionsBackground = babyBearView.findViewById(R.id.instructionsBackground);
            backButton = babyBearView.findViewById(R.id.backButton);
            customBackButton = babyBearView.findViewById(R.id.backButtonCustom);
            authReasonText = babyBearView.findViewById(R.id.authReasonText);
            progressBar = babyBearView.findViewById(R.id.zoomProgressBar);
            progressBar.setupViews();
            // Margins are only adjusted when the bar has margin params, and the code then assumes
            // those are RelativeLayout params.
            if (progressBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                int topMargin;
                // A top margin of 0 means centre the bar in its parent. Any other value is taken
                // as dp, so 20 at density 3.0 gives 60px.
                if (ZoomSDK.customization.feedbackCustomization.topMargin == 0) {
                    rp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    topMargin = 0;
                } else {
                    topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,ZoomSDK.customization.feedbackCustomization.topMargin, Resources.getSystem().getDisplayMetrics());
                }
                int marginLeftPx;
                int marginRightPx;
                // Without a custom feedback size the bar gets 15dp on each side; with one, it gets
                // no side margins.
                if (ZoomSDK.customization.feedbackCustomization.size == null) {
                    marginLeftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().getDisplayMetrics());
                    marginRightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().getDisplayMetrics());

                } else {
                    marginLeftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().getDisplayMetrics());
                    marginRightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,Resources.getSystem().getDisplayMetrics());
                }
                ((RelativeLayout.LayoutParams) rp).setMargins(marginLeftPx, topMargin, marginRightPx, 0);
                progressBar.requestLayout();
            }
            backButton.setTypeface(TypefaceLoader.symbolTypeface);
            authReasonText.setTypeface(TypefaceLoader.sansTypeface);
            ThemeColorApplier.applyTextColor(authReasonText);
            // mainHandler posts to the main looper, and delayHandler to the looper of the thread
            // running onCreateView; onPause clears both.
            mainHandler = new Handler(Looper.getMainLooper());
            delayHandler = new Handler();
            isPaused = false;
            // The session starts 20ms after view creation, and the light monitor 85ms after, so
            // the processor is running before the monitor receives it. Both runnables return if
            // the fragment is no longer added.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!isAdded()) {
                        return;
                    }
                    sessionProcessor.startSession();
                }
            }, 20L);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!isAdded() || isHidden() || zoomCamera == null) {
                        return;
                    }
                    zoomCamera.start(sdkListener, sessionProcessor);
                }
            }, 85L);
            // The text button and the image button do the same thing. They report ABORTED only
            // once a face has been tracked, then switch the host torch off.
            backButton.setOnClickListener(this);
            customBackButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    BaseCaptureActivity host = (BaseCaptureActivity) getActivity();
                    if (host == null) {
                        return;
                    }
                    if (isFaceTracked) {
                        DiagnosticQueue.reportEvent(host, EventType.ABORTED);
                    }
                    host.setTorchEnabled(false);
                }
            });
            // Both buttons start disabled. Then only the one matching the configuration (custom
            // image or text) is enabled, and the other is hidden.
            backButton.setEnabled(false);
            customBackButton.setEnabled(false);
            if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
                customBackButton.setEnabled(true);
                usingCustomImage = true;
                customBackButton.setImageDrawable(ContextCompat.getDrawable(hostActivity2, ZoomSDK.customization.cancelButtonCustomization.customImage));
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setEnabled(true);
                customBackButton.setVisibility(View.GONE);
            }
            // CUSTOM and DISABLED hide both buttons. TOP_RIGHT swaps each button's left-align rule
            // for a right-align rule. TOP_LEFT keeps the layout's placement.
            switch (ZoomSDK.customization.cancelButtonCustomization.location) {
            case CUSTOM:
                backButton.setVisibility(View.GONE);
                customBackButton.setVisibility(View.GONE);
                break;
            case DISABLED:
                backButton.setVisibility(View.GONE);
                customBackButton.setVisibility(View.GONE);
                break;
            case TOP_RIGHT:
                RelativeLayout.LayoutParams lParams_rightHandButton = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                lParams_rightHandButton.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lParams_rightHandButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                RelativeLayout.LayoutParams lParams_rightHandCustomButton = (RelativeLayout.LayoutParams) customBackButton.getLayoutParams();
                lParams_rightHandCustomButton.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lParams_rightHandCustomButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                backButton.setLayoutParams(lParams_rightHandButton);
                customBackButton.setLayoutParams(lParams_rightHandCustomButton);
                break;
            case TOP_LEFT:
            }
            isSetupDone = false;
            // The delay is min(transition time, 2.5) × 0.375 seconds: 2.0 gives 750ms, and 4.0 is
            // capped to 937ms. With the pre-enrollment screen the factor is 0.5, so 2.0 gives
            // 1000ms.
            int delayMillis = (int)(Math.min(ZoomSDK.customization.zoomInterfaceEntryTransitionTime,2.5) * 0.75 * 0.5 * 1000);
            if (ZoomSDK.customization.showPreEnrollmentScreen) {
                delayMillis = (int) (Math.min(ZoomSDK.customization.zoomInterfaceEntryTransitionTime,2.5) * 0.5 * 1000);
            }
            // The oval starts transparent and fades to full alpha over 200ms once the delayed
            // runnable runs.
            ovalView.setAlpha(0f);
            final ZoomSessionFragment fragment = this;
            // This handler is created inline and never stored, so onPause cannot cancel its
            // runnable. The runnable therefore returns when the host activity is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseCaptureActivity hostActivity3 = (BaseCaptureActivity) fragment.getActivity();
                    if (hostActivity3 == null) {
                        return;
                    }
                    ovalView.setVisibility(View.VISIBLE);
                    // The feedback bar slides in 50ms after the oval appears.
                    progressBar.postDelayed(new FeedbackSlideInTask(progressBar),50L);
                    ovalView.animate().alpha(1).setDuration(200).start();
                    // The cancel button fades in only for the two top locations, and only
                    // whichever button was left enabled (custom image or text).
                    if (ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_LEFT || ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                        if (!usingCustomImage) {
                            backButton.setVisibility(View.VISIBLE);
                            backButton.setAlpha(0f);
                            backButton.animate().alpha(1).setDuration(750).setStartDelay(50);
                        } else {
                            customBackButton.setVisibility(View.VISIBLE);
                            customBackButton.setAlpha(0f);
                            customBackButton.animate().alpha(1).setDuration(750).setStartDelay(50);
                        }
                    }
                    hostActivity3.backgroundOverlay.animate().alpha(0f).setDuration(750).setStartDelay(0);
                    // 500ms later the logo is placed above the oval. This is skipped if the
                    // fragment was paused or removed in the meantime.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (!isAdded() || isPaused) {
                                return;
                            }
                            logoContainer.setAlpha(0f);
                            logoContainer.setVisibility(View.VISIBLE);
                            logoTextView.setAlpha(0f);
                            isTextFadedIn = false;
                            ovalView.prepareLayout();
                            // Place the logo just above the oval, or at the oval's limit if it would overlap
                            int marginContainer = ovalView.getOvalWidth() - marginPx * 2;
                            int ovalContainer = ovalView.getOvalHeight() - logoContainer.getHeight() - marginPx * 2;
                            // Worked case: oval width 300, marginPx 24, so the width bound is 252.
                            // With oval height 320 and logo height 40 the height bound is 232,
                            // which is smaller, so the logo animates to y = 252 − 40 = 212. With
                            // oval height 400 the bound is 312 and the logo goes to y = 312.
                            if (ovalContainer < marginContainer) {
                                logoContainer.animate().alpha(1).y(marginContainer - logoContainer.getHeight()).setDuration(500L);
                            } else {
                                logoContainer.animate().alpha(1).y(ovalContainer).setDuration(500L);
                            }
                        }
                    }, 500L);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                        }
                    }, 1400L);
                }
            }, delayMillis);
            // Colours are set now; if the host already has pendingStop set, low-light mode is
            // applied straight away instead of waiting for the monitor.
            updateTextColor();
            if (hostActivity2.pendingStop) {
                applyLowLightMode();
            }
            return babyBearView;
        }
    }
 
    
    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Exit uses a 400ms alpha fade from 1 to 0; enter falls back to the default animator.
        if (!enter) {
            return ObjectAnimator.ofFloat(null, "alpha", 1,0).setDuration(400L);
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }
    
    @Override
    public final void onDetach() {
        super.onDetach();
    }
    
    /**
     * Stops the monitor without nulling it and sets the host's pendingStop. That flag makes
     * updateTextColor choose the dark colour, and makes a later onCreateView re-enter this mode.
     * The visual changes run on the UI thread and are skipped if the host is gone by then.
     */
    private void applyLowLightMode() {
        if (zoomCamera != null) {
            zoomCamera.stop();
        }
        BaseCaptureActivity hostActivity1 = (BaseCaptureActivity) getActivity();
        if (hostActivity1 != null) {
            hostActivity1.pendingStop = true;
            o.y("fnkey_ZOOMSDK_LIGHTINGMODE", 0);
            o.j();
            hostActivity1.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    BaseCaptureActivity hostActivity2 = (BaseCaptureActivity) getActivity();
                    if (hostActivity2 != null) {
                        hostActivity2.raiseBrightness();
                        if (ZoomSDK.customization.enableLowLightMode) {
                            // The button colour only changes when low-light mode is enabled in
                            // customization; the oval goes dark either way.
                            backButton.setTextColor(ContextCompat.getColor(hostActivity2,17170444));
                        }
                        ovalView.setIsDark(true);
                        updateTextColor();
                    }
                }
            });
        }
    }
    
    /**
     * Picks one of two framework colour ids for the logo and caption. The first applies only when
     * pendingStop is set, the oval is not expanded and low-light mode is enabled; otherwise the
     * second applies. Because expansion flips this choice, it is called after each expand or
     * shrink.
     */
    private void updateTextColor() {
        BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
        if (activity == null) {
            return;
        }
        int filterResourceId = 17170444;
        boolean applyDarkFilter = activity.pendingStop && !ovalView.isExpanded() && ZoomSDK.customization.enableLowLightMode;
        if (!applyDarkFilter) {
            filterResourceId = 17170443;
        }
        int filterColor = ContextCompat.getColor(activity, filterResourceId);
        logoView.setTextColor(filterColor);
        logoTextView.setTextColor(filterColor);
    }
    
    /**
     * The fade-out callback returns a permit to animationSemaphore. The acquire below takes one,
     * blocking only if none is free, and keeps it, so waitForAnimation afterwards waits for the
     * callback's release. The forRetry argument does not affect anything here.
     */
    final void hideViewsAndWait(boolean forRetry) {
        ovalView.stopAnimations();
        ovalView.fadeOut(new Runnable() {
            @Override
            public final void run() {
                animationSemaphore.release();
            }
        });
        try {
            animationSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Chrome is made INVISIBLE rather than GONE, so the layout keeps its space.
        backButton.setVisibility(View.INVISIBLE);
        customBackButton.setVisibility(View.INVISIBLE);
        instructionsBackground.setVisibility(View.INVISIBLE);
        authReasonText.setVisibility(View.INVISIBLE);
        logoContainer.setVisibility(View.INVISIBLE);
    }
    
    @Override
 public final void onPause() {
        super.onPause();
        // Clears every pending post on the three stored handlers, so start, logo and pulse
        // runnables that have not run yet never run. Handlers created inline elsewhere are not
        // affected.
        isPaused = true;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (pulseHandler != null) {
            pulseHandler.removeCallbacksAndMessages(null);
        }
        releaseResources();
    }
    
    /**
     * Called from onPause, endSession and onAuditImage. Nulling zoomCamera and stateListener makes
     * repeat calls skip the stop; once the listener is removed, the processor delivers no more
     * results to this fragment.
     */
    private void releaseResources() {
        if (zoomCamera != null) {
            zoomCamera.stop();
            zoomCamera = null;
        }
        BaseCaptureActivity hostActivity = (BaseCaptureActivity) getActivity();
        if (hostActivity != null) {
            hostActivity.cancelBrightnessAnimation();
        }
        if (sessionProcessor != null) {
            sessionProcessor.removeListener(stateListener);
            stateListener = null;
        }
    }
    
    /**
     * Synchronized. ZOOM_FAR shrinks an expanded oval and recolours the text, and HOLD_STEADY
     * settles the oval. Every tip, including these, is passed on to the feedback bar.
     */
    private synchronized void onZoomStateChanged(ResultState result, FeedbackType tip) {
        if (result == ResultState.ZOOM_FAR) {
            if (ovalView.isExpanded()) {
                ovalView.shrink();
                updateTextColor();
            }
        }
        if (tip == FeedbackType.HOLD_STEADY) {
            ovalView.settle();
            isHoldSteady = true;
        }
        progressBar.showFeedback(tip);
    }
    
    /**
     * Waits up to 2 seconds for a permit and hands it back at once, so it observes the fade-out
     * callback without holding anything. A timeout returns silently.
     */
    final void waitForAnimation() {
        if (animationSemaphore == null) {
            return;
        }
        try {
            if (animationSemaphore.tryAcquire(2000L, TimeUnit.MILLISECONDS)) {
                animationSemaphore.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    final void startSession() {
        launchSession(CacheManager.ResultCode.SUCCESS);
    }
    
    /**
     * Synchronized and one-shot: it does nothing unless a face was tracked, and it marks the
     * request before the host check, so a missing host still uses up the one call. enrollAudits is
     * true only for SUCCESS. The session type sent is always VERIFY.
     */
    private synchronized void launchSession(final int resultCode) {
        if (isSessionRequested || !isFaceTracked) {
            return;
        }
        isSessionRequested = true;
        final Boolean enrollAudits = resultCode == CacheManager.ResultCode.SUCCESS;
        final BaseCaptureActivity host = (BaseCaptureActivity) getActivity();
        if (host == null) {
            return;
        }
        Boolean isReadyToSend = SecureStore.isEnabled();
        // Only when SecureStore is enabled: the acquire blocks the caller while an earlier task
        // still holds the permit. The task is posted 100ms later and releases the permit itself.
        // If interrupted, the error is reported and no task is posted.
        if (isReadyToSend) {
            try {
                sessionSemaphore.acquire();
                new Handler().postDelayed(new Runnable() {
                    private String pendingMessage = null;
                    @Override
                    public final void run() {
                        new ServerRequestTask(host,resultCode,ZoomSessionType.VERIFY,sessionSemaphore,enrollAudits).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 100L);
            } catch (InterruptedException e) {
                ErrorReporter.reportError(e);
            }
        }
    }
    
    /**
     * Same peek pattern as waitForAnimation, with a 5-second limit: it lets a caller wait for a
     * running summary task to finish.
     */
    final void waitForSession() {
        if (sessionSemaphore == null) {
            return;
        }
        try {
            if (sessionSemaphore.tryAcquire(5L, TimeUnit.SECONDS)) {
                sessionSemaphore.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Settles the oval first if a face was tracked and it hasn't been settled. The target runs
     * right after start(), not when the 400ms fades end, so the fragment swap or host callback
     * overlaps the fade. Offsets use integer division: a logo 40px tall moves down 20, and a bar
     * 41px tall moves up 20.
     */
    private void fadeOutAndRun(Runnable target) {
        if (!isHoldSteady && isFaceTracked) {
            ovalView.settle();
            isHoldSteady = true;
        }
        AnimatorSet set = new AnimatorSet().setDuration(400L);
        set.playTogether(ObjectAnimator.ofFloat(logoContainer, View.ALPHA, new float[]{0f}), ObjectAnimator.ofFloat(progressBar, View.ALPHA, new float[]{0f}), ObjectAnimator.ofFloat(backButton, View.ALPHA, new float[]{0f}), ObjectAnimator.ofFloat(customBackButton, View.ALPHA, new float[]{0f}), ObjectAnimator.ofFloat(logoContainer, View.TRANSLATION_Y, new float[]{logoContainer.getHeight() / 2}), ObjectAnimator.ofFloat(progressBar, View.TRANSLATION_Y, new float[]{-progressBar.getHeight() / 2}));
        set.start();
        target.run();
    }
    
    // Ends the session without a result, either on timeout or on failure, and shows the retry screen when needed
    private void endSession(final boolean timedOut, boolean forceRetry) {
        // Resources are released first, so no further results reach the listener while the session
        // is being ended.
        releaseResources();
        BaseCaptureActivity hostActivity = (BaseCaptureActivity) getActivity();
        if (isAdded() && hostActivity != null) {
            LockoutTracker.refreshLastAttempt(hostActivity);
            if (isFaceTracked) {
                DiagnosticQueue.reportEvent(hostActivity, EventType.ABORTED);
            }
            // A timeout sends the CANCELLED code and a failure sends FAILURE. Either is dropped if
            // a request was already made or no face was tracked.
            if (timedOut) {
                launchSession(CacheManager.ResultCode.CANCELLED);
            } else {
                launchSession(CacheManager.ResultCode.FAILURE);
            }
            // Retry is skipped when LockoutTracker reports a lockout, unless forceRetry is set.
            // onComplete passes its cancelled flag here, and onTimeout passes false.
            boolean skipRetry = LockoutTracker.isLockedOut(hostActivity) && !forceRetry;
            ZoomFaceBiometricMetrics zoomMetrics = new ZoomFaceBiometricMetrics();
            // Only failures get a retry reason, liveness result and session data; a timeout
            // reports empty metrics.
            if (!timedOut) {
                zoomMetrics.setZoomRetryReason(o.getRetryReason());
                zoomMetrics.setLivenessResult(ZoomLivenessResult.LIVENESS_UNDETERMINED);
                zoomMetrics.setSessionData(o.getFloatValue());
            }
            // When retry is skipped, the host is told directly. Otherwise the host gets the
            // metrics first, an analytics event is sent, and then either the retry fragment
            // replaces this one or the host is told directly.
            if (skipRetry) {
                if (timedOut) {
                    hostActivity.onTimeout();
                } else {
                    hostActivity.onFaceResult(false, zoomMetrics);
                }
            } else {
                hostActivity.onMetricsReady(zoomMetrics);
                Analytics.sendEvent("Auth Zoom Retry Required", null);
                if (ZoomSDK.customization.showRetryScreen) {
                    fadeOutAndRun(new Runnable() {
                        @Override
                        public final void run() {
                            VerificationRetryFragment retryScreenFragment = new VerificationRetryFragment();
                            Bundle args = new Bundle();
                            // The retry fragment gets a false warning flag and the timeout flag,
                            // so it can tell a timeout from a failed attempt.
                            args.putBoolean("RetryWarningFlag", false);
                            args.putBoolean("zoomTimeout", timedOut);
                            retryScreenFragment.setArguments(args);
                            ZoomSessionFragment.this.getFragmentManager().beginTransaction().replace(R.id.signupContainer, retryScreenFragment, "RetryZoom").commit();
                        }
                    });
                } else if (timedOut) {
                    hostActivity.onTimeout();
                } else {
                    hostActivity.onFaceResult(false, zoomMetrics);
                }
            }
        }
    }
    
    /**
     * Receives processor callbacks. The byte constructor ignores its argument and only delegates
     * to the private one.
     */
    final class ZoomListener implements SessionProcessor.Listener {
        private ZoomListener() {
        }
        
        ZoomListener(byte emptyByteParam) {
            this();
        }
        
        @Override
        public final void onResult(ResultState stateResult, FeedbackType userTip) {
            BaseCaptureActivity hostActivity = (BaseCaptureActivity) getActivity();
            if (!isAdded() || hostActivity == null) {
                return;
            }
            // The caption fades in once per fragment, on the first HOLD_STEADY while the oval is
            // expanded.
            if (ovalView.isExpanded() && userTip == FeedbackType.HOLD_STEADY && !isTextFadedIn) {
                logoTextView.animate().alpha(1).setDuration(500L).setStartDelay(0);
                isTextFadedIn = true;
            }
            // The first found face starts the attempt bookkeeping
            if (!isFaceTracked && userTip != FeedbackType.FACE_NOT_FOUND) {
                isFaceTracked = true;
                // recordAttempt and save run once, until onAuditImage clears isCameraSetUp. The
                // one-letter helper and the host's onCaptureCancel still run on each first-face
                // transition.
                if (!isCameraSetUp) {
                    isCameraSetUp = true;
                    LockoutTracker.recordAttempt(hostActivity);
                    LockoutTracker.save(hostActivity);
                }
                o.l(LockoutTracker.isOverFailureLimit(), LockoutTracker.getLockedOut());
                hostActivity.onCaptureCancel();
            }
            if (isAdded() && !isPaused) {
                // On each state change, an unsettled oval is settled if a face is tracked and
                // there was a previous state. isHoldSteady is then reset, so the next change can
                // settle again: for A→B, settle runs and the flag ends up false.
                if (lastState != stateResult) {
                    if (lastState != null && !isHoldSteady && isFaceTracked) {
                        ovalView.settle();
                        isHoldSteady = true;
                    }
                    lastState = stateResult;
                    isHoldSteady = false;
                }
                // ZOOM_CLOSE expands a collapsed oval. When pulsating text is enabled, the
                // fragment's own run() is posted 3 seconds later to start the pulse, on a fresh
                // handler that onPause can clear.
                if (stateResult == ResultState.ZOOM_CLOSE && !ovalView.isExpanded()) {
                    ovalView.expand();
                    updateTextColor();
                    if (ZoomSDK.customization.feedbackCustomization.enablePulsatingText) {
                        pulseHandler = new Handler();
                        pulseHandler.postDelayed(ZoomSessionFragment.this, 3000L);
                    }
                }
                onZoomStateChanged(stateResult, userTip);
            }
        }
        
        @Override
        public final void onTimeout() {
            // A timeout never forces the retry screen past a lockout.
            endSession(true, false);
        }
        
        @Override
        public final void onAuditImage(byte[] auditImage) {
            final BaseCaptureActivity hostActivity = (BaseCaptureActivity) getActivity();
            if (!isAdded() || hostActivity == null) {
                return;
            }
            // A successful capture clears an active lockout before updating the failure count.
            if (LockoutTracker.isOverFailureLimit() && LockoutTracker.getLockedOut()) {
                LockoutTracker.clearLockout(hostActivity);
            }
            LockoutTracker.updateFailureCount(hostActivity);
            releaseResources();
            // dropLastAttempt runs only if this fragment recorded an attempt, and the flag is
            // cleared so it cannot run twice.
            if (isCameraSetUp) {
                LockoutTracker.dropLastAttempt(hostActivity);
                isCameraSetUp = false;
            }
            DiagnosticQueue.reportEvent(hostActivity, EventType.SUCCESS);
            // RETRY becomes a summary entry of its own in ServerRequestTask for non-enrollment
            // types; it is still subject to the one-shot and face-tracked checks.
            launchSession(CacheManager.ResultCode.RETRY);
            fadeOutAndRun(new Runnable() {
                @Override
                public final void run() {
                    final ZoomFaceBiometricMetrics zoomMetrics = new ZoomFaceBiometricMetrics();
                    zoomMetrics.setLivenessResult(o.getStatusEnum().toLivenessResult());
                    zoomMetrics.setSessionData(o.getFloatValue());
                    // Metrics are built when fadeOutAndRun calls the target, and the host is told
                    // through a post to the main looper rather than inline.
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            hostActivity.onFaceResult(true, zoomMetrics);
                        }
                    });
                }
            });
        }
        
        @Override
        public final void onComplete(boolean cancelled) {
            BaseCaptureActivity hostActivity = (BaseCaptureActivity) getActivity();
            if (!isAdded() || hostActivity == null) {
                return;
            }
            DiagnosticQueue.reportEvent(hostActivity, EventType.FAILURE);
            // A cancelled completion marks a lockout and forces the retry path in endSession;
            // otherwise the lockout state is updated from the stored counts.
            if (cancelled) {
                LockoutTracker.markLockedOut(hostActivity);
            } else {
                LockoutTracker.updateLockedOut(hostActivity);
            }
            endSession(false, cancelled);
        }
    }

    // Builds the session summary and sends it on a low-priority thread
    static final class ServerRequestTask extends ContextAsyncTask {
        private Boolean enrollFlag;
        private String message;
        private int sessionCode;
        private ZoomSessionType sessionType;
        /**
         * The shared sessionSemaphore, released at the end of doWork whether or not anything was
         * sent.
         */
        private Semaphore lock;
        
        ServerRequestTask(Context context, int sessionCode, ZoomSessionType sessionType, Semaphore lock, Boolean saveFlag) {
            super(context);
            this.sessionCode = sessionCode;
            this.sessionType = sessionType;
            this.message = null;
            this.lock = lock;
            this.enrollFlag = saveFlag;
        }
        
        @Override
        final void doWork() {
            if (sessionCode != CacheManager.ResultCode.SUCCESS) {
                // Every code except SUCCESS drops this thread to the lowest Android priority (19)
                // before any work.
                android.os.Process.setThreadPriority(19);
            }
            Context context = super.appContext;
            ZoomSessionType zoomSessionType = sessionType;
            // Always TRUE, so the enrollment branch below always adds the extra entry when it gets
            // that far.
            Boolean isEnrollment = Boolean.TRUE;
            int sessionOutcome = sessionCode;
            Boolean saveImages = enrollFlag;
            String errorMessage = "";
            final String zoomServerBaseURL = errorMessage;
            int sessionState = sessionOutcome;
            Boolean auditImagesPersisted = isEnrollment;
            ZoomSessionType sessionType = zoomSessionType;
            Context appContext = context;
            Boolean securityEncabled = SecureStore.isEnabled();
            if (securityEncabled) {
                String persistedCredential = o.k(SecureStore.getLevel());
                // Nothing is sent and no thread is started unless SecureStore is enabled and this
                // check passes; the permit is still released at the end.
                if (!persistedCredential.equals("") || !zoomServerBaseURL.equals("")) {
                    boolean isGlasses = o.h();
                    boolean sentFaceMaps = o.n();
                    LivenessStatus livenessStatus = o.getStatusEnum();
                    // Entry order is: session type, a fixed entry, outcome entry or entries,
                    // glasses, two fixed entries, face maps, then liveness. launchSession passes
                    // VERIFY, which takes the last type branch.
                    boolean isSessionTypeEnrollment = sessionType ==  ZoomSessionType.ENROLL;
                    ArrayList<String> messageBundle = new ArrayList<String>();
                    if (sessionType ==  ZoomSessionType.ENROLL) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key4));
                    } else if (sessionType ==  ZoomSessionType.AUTHENTICATE) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key1));
                    } else {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key5));
                    }
                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key2));
                    if (isSessionTypeEnrollment) {
                        ResultState uxResult = o.getResultMode();
                        // For enrollment, glasses-mid or success adds one entry and timed-out adds
                        // another. Any other result adds one of two entries chosen by the save
                        // flag, plus the extra one.
                        if (uxResult != ResultState.MID_ENROLLMENT_GLASSES && uxResult != ResultState.PROCESSING_COMPLETE_SUCCESS) {
                            if (uxResult == ResultState.PROCESSING_COMPLETE_TIMED_OUT) {
                                messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key7));
                            } else {
                                if (saveImages) {
                                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key9));
                                } else {
                                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key8));
                                }
                                if (auditImagesPersisted.booleanValue()) {
                                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key11));
                                }
                            }
                        } else {
                            messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key6));
                        }
                    } else if (sessionState == CacheManager.ResultCode.RETRY) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key3));
                    } else if (sessionState == CacheManager.ResultCode.CANCELLED) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key10));
                    } else {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key12));
                    }
                    messageBundle.add(isGlasses ? HttpMethodUtil.padWithChars(ConfigKeys.key13) : HttpMethodUtil.padWithChars(ConfigKeys.key14));
                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key15));
                    messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key21));
                    if (sentFaceMaps) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key19));
                    } else {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key20));
                    }
                    if (livenessStatus == LivenessStatus.LIVENESS_UNDETERMINED) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key17));
                    } else if (livenessStatus == LivenessStatus.LIVENESS_NOT_CALCULATED) {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key16));
                    } else {
                        messageBundle.add(HttpMethodUtil.padWithChars(ConfigKeys.key18));
                    }
                    // The payload carries the stored credential, the entries and the processor's
                    // static session and transaction ids; the third argument is null.
                    DiagnosticPayload payload = new DiagnosticPayload(persistedCredential, messageBundle, null, zoomServerBaseURL, SessionProcessor.sessionId, SessionProcessor.transactionId);
                    Context app = appContext.getApplicationContext();
                    DiagnosticPayload httpParams = payload;
                    Context httpContext = app.getApplicationContext();
                    // The object built from the payload is handed to a new PriorityThread at
                    // Thread.MIN_PRIORITY (1). doWork doesn't wait for that thread, so the permit
                    // is released while it may still be running.
                    TypefaceLoader httpClient = new TypefaceLoader(httpParams, false, httpContext);
                    Thread requestThread = new PriorityThread(httpClient);
                    requestThread.setPriority(1);
                    requestThread.start();
                }
            }
            lock.release();
        }
    }
    
    /**
     * Handler for the text cancel button; it matches the image button's handler.
     */
    public final void onClick(View clicked) {
        BaseCaptureActivity host = (BaseCaptureActivity) getActivity();
        if (host == null) {
            return;
        }
        if (isFaceTracked) {
            DiagnosticQueue.reportEvent(host, EventType.ABORTED);
        }
        host.setTorchEnabled(false);
    }
    
    @Override
    public final void run() {
        progressBar.startPulseAnimation();
    }
    
    @Override
    public final void onLowLight() {
        applyLowLightMode();
    }
}
