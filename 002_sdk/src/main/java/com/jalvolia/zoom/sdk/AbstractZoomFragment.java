/*
 * Builds a pre-session screen and starts detection behind it. onCreateView inflates the layout and
 * onViewCreated binds the views, calls startDetection only when the pre-enrollment screen is on
 * and the camera permission is granted, and then calls setupViews to style and scale the text and
 * buttons. startDetection uses delayed main-thread posts that drive the activity's
 * SessionManager.uiState through DETECTING_LIGHT_MODE and DETECTING_FACE_EXPRESSION, and a
 * LowLightDetector may switch the activity to lighting mode. The inner Code listener sets
 * READY_TO_START_ZOOM_SESSION on a neutral expression. Releasing the back button calls
 * onSessionStart; releasing the action button sets an exit fade and calls onActionComplete.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Base ready-screen fragment. It inflates zoom_dialog_fragment and styles its text and buttons
 * from ZoomSDK.customization or the lighting customization. It starts face detection with an optional light
 * check and routes the back and action buttons to the abstract hooks.
 */
abstract class AbstractZoomFragment extends Fragment {

    /**
     * Called once the views have been set up and the buttons are enabled.
     */
    abstract protected void onStartSetup();

    /**
     * Called when the back button is released.
     */
    abstract protected void onSessionStart();

    /**
     * Called from {@link #onActionComplete()}.
     */
    abstract protected void onSessionStop();

    /**
     * Called at the end of {@link #applyButtonStyle()}.
     */
    abstract protected void onStyleApplied();

    /**
     * Set to alpha 0 in setupViews and faded in over 300 ms on the first global layout, at the
     * same time as the two buttons.
     */
    protected View centerContentView;

    protected ScanSweepView backgroundView;
    protected ViewGroup foregroundLayout;
    protected ViewGroup bottomLayout;
    /** Icon */
    protected ImageView imageView;
    protected TextView subtextView;
    /** Headline */
    protected TextView headerView;
    /** Main text first line */
    private TextView textView1;
    /** Main text second line*/
    private TextView textView2;
    /** Main text third line */
    private TextView textView3;
    /** Main text fourth line */
    private TextView textView4;
    /**
     * Starts disabled and transparent. The posted runnable at the end of setupViews enables it,
     * and Code.onReady enables it again. Releasing it disables it so a second press can't run.
     */
    protected ThemedButton actionButton;
    /** Background of the action button. */
    private Drawable buttonBackground;
    /**
     * Holds the pressed-state colors and stroke, set in setupViews and again in applyButtonStyle.
     * The touch handler passes the drawable's resource id to ZoomStyleHelper.applyButtonBackground
     * instead of using this field.
     */
    private Drawable buttonHighlightBackground;
    /**
     * Is disabled at the start of setupViews and enabled only by the runnable posted at its end.
     * Its touch handler still changes alpha without checking that state.
     */
    protected ImageView backButton;

    /** Base view which contains this view. */
    private View rootView;



    /**
     * Receives the background colors through ZoomStyleHelper.applyBackgroundColors in setupViews.
     */
    protected RelativeLayout transitionView;

    /**
     * Stays null until the action button is released. After that, onCreateAnimator hands it to the
     * fragment framework for the exit transition.
     */
    protected Animator exitAnimator;

    /**
     * Guards the global-layout listener in setupViews, so button sizing and the fade-in happen
     * once per view setup even though the listener fires on every layout pass.
     */
    private boolean layoutComplete = false;

    /**
     * Is replaced by each fadeOut call. Only the most recent set is reachable, so only that one is
     * cancelled in onPause.
     */
    private AnimatorSet animatorSet;

    /**
     * Is created anew by each startDetection call. It is bound to the main looper, so every
     * delayed detection step runs on the UI thread.
     */
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancels the running fade. Animator.cancel also calls onAnimationEnd on a started set, so a
     * pending fadeOut action still runs at pause time instead of being dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        rootView.removeCallbacks(null);
        // The check is needed because animatorSet stays null until fadeOut has been called.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Return custom animators on exit.
     * @param transit - transition context
     * @param enter - is it entering
     * @param nextAnim - next animation to do
     * @return animator
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // If exiting we also have an exit animator, so send that now.
        if (!enter && exitAnimator != null) {
            // This path is taken only after an action-button release, so that exit fades out over
            // 1000 ms. Exits by any other route use the default animator.
            return exitAnimator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Keeps the inflated root because setupViews posts its final enabling step through it and
     * onPause uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zoom_dialog_fragment, container, false);
        return rootView;
    }

    /**
     * Runs the view lookups before anything else, because startDetection and setupViews both
     * dereference these fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hook up views
        centerContentView = view.findViewById(R.id.centerContentView);
        backgroundView = view.findViewById(R.id.zoomDialogBackground);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        foregroundLayout = view.findViewById(R.id.zoomDialogForeground);
        backButton = view.findViewById(R.id.backButton);
        subtextView = view.findViewById(R.id.zoomDialogIconSubtext);
        imageView = view.findViewById(R.id.zoomDialogImage);
        headerView = view.findViewById(R.id.zoomDialogHeader);
        textView1 = view.findViewById(R.id.zoomDialogText1);
        textView2 = view.findViewById(R.id.zoomDialogText2);
        textView3 = view.findViewById(R.id.zoomDialogText3);
        textView4 = view.findViewById(R.id.zoomDialogText4);
        actionButton = view.findViewById(R.id.zoomDialogActionButton);
        transitionView = view.findViewById(R.id.guidanceTransitionView);


        // Stays null unless the pre-enrollment screen is shown. In that case detection is not
        // started here, and setupViews alone prepares the screen.
        SessionManager sessionHandler = null;
        // Start detection right away if auto-start is on and the camera permission is granted

        ZoomSessionActivity sessionActivity = (ZoomSessionActivity) getActivity();

        if(ZoomSDK.customization.showPreEnrollmentScreen) {
            sessionHandler = sessionActivity != null ? sessionActivity.sessionManager : null;

            if (sessionHandler != null) {
                // Detection starts only with a granted camera permission. For any other code the
                // screen is still styled, but uiState is left unchanged.
                if (sessionActivity != null && sessionActivity.getCameraPermissionCode() == BaseSessionActivity.Code.GRANTED) {
                    startDetection(sessionActivity);
                }
            }
        }

        // Runs after startDetection has returned. Its own delayed posts haven't fired yet, so
        // these views are fully styled before any listener callback touches them.
        setupViews();
    }


    /**
     * Schedules session start after 20 ms. When low-light mode is enabled and not yet active, it
     * also builds a LowLightDetector off the main thread and checks for it at 185 ms, with a 2000
     * ms fallback from light detection to face-expression detection. Otherwise it moves uiState
     * straight to DETECTING_FACE_EXPRESSION. The context passed in is the one handed to
     * SessionManager.start.
     */
    protected final void startDetection(@NonNull final Context context) {

        // Marks the activity as being in the pre-session phase before any delayed work runs.
        ZoomSessionActivityImpl activity = (ZoomSessionActivity) getActivity();
        if (activity != null) {
            activity.processingState = ZoomSessionActivityImpl.PhoenixProcessingState.PRE_SESSION_STARTED;
        }

        handler = new Handler(Looper.getMainLooper());
        // A 20 ms delay defers the session start until after the current call stack, including
        // setupViews in onViewCreated, has finished.
        handler.postDelayed(new FragmentRunnable(this) {
            @Override
            public void onFragmentReady() {
                SessionManager sessionHandler = null;
                ZoomSessionActivity activity = (ZoomSessionActivity) getActivity();
                if (activity != null) {
                    sessionHandler = activity.sessionManager;
                }
                if (sessionHandler != null) {
                    // The listener is kept in sessionCallback so that Code.onReady can remove this
                    // same instance once preparation finishes.
                    sessionCallback = new Code();
                    sessionHandler.addCodeListener(sessionCallback);
                    boolean startSuccessful = sessionHandler.start(context);
                    // A false return from start is passed to the activity as an internal error.
                    // The listener added just before stays registered.
                    if (!startSuccessful) {
                        if ((ZoomSessionActivity) getActivity() != null) {
                                ((ZoomSessionActivity) getActivity()).onInternalError();
                        }
                    }
                }
            }
        },20);

        // The light check runs only when the customization allows low-light mode and lighting mode
        // isn't already active. Otherwise the else branch goes straight to face-expression
        // detection.
        if (ZoomSDK.customization.enableLowLightMode && !ZoomSDK.lightingMode) {

            final BaseSessionActivity baseAct1 = (ZoomSessionActivity) getActivity();
            final SessionManager sessionHandler1 = baseAct1 != null ? baseAct1.sessionManager : null;

            if (sessionHandler1 != null) {
                final BaseSessionActivity baseAct2 = (ZoomSessionActivity) getActivity();
                final SessionManager sessionHandler2 = baseAct2 != null ? baseAct2.sessionManager : null;
                // uiState is set to DETECTING_LIGHT_MODE before the detector exists, so the 2000
                // ms runnable below can tell whether anything has moved the state on since.
                sessionHandler2.uiState = ZoomPreparationState.DETECTING_LIGHT_MODE;

                // Create the light sensor controller on a background thread
                if ((ZoomSessionActivity) getActivity() != null) {
                    // Builds the detector on the AsyncTask thread pool. The field is read on the
                    // main thread at 185 ms, and if the task hasn't assigned it by then, that
                    // runnable skips the light check.
                    RunnableTask task = new RunnableTask(new Runnable() {
                        @Override
                        public void run() {
                            detector = new LowLightDetector((ZoomSessionActivity) getActivity());
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // Move on to expression detection if still detecting light mode
                handler.postDelayed(new FragmentRunnable(this) {
                    @Override
                    public void onFragmentReady() {
                        // This is the fallback at 2000 ms: if nothing has left
                        // DETECTING_LIGHT_MODE by then, detection moves on to face expression.
                        BaseSessionActivity baseAct3 = (ZoomSessionActivity) getActivity();
                        SessionManager sessionHandler3 = baseAct3 != null ? baseAct3.sessionManager : null;
                        // The state is compared first, so a state already advanced by the darkness
                        // callback or by Code is not overwritten.
                        if (sessionHandler3 != null && sessionHandler3.uiState == ZoomPreparationState.DETECTING_LIGHT_MODE) {
                            sessionHandler3.uiState = ZoomPreparationState.DETECTING_FACE_EXPRESSION;
                        }
                    }
                }, 2000);
            }
            // Scheduled whenever the light check is enabled, even if no session manager was found
            // above. At 185 ms it starts the detector if one was built; otherwise it moves uiState
            // to DETECTING_FACE_EXPRESSION.
            handler.postDelayed(new FragmentRunnable(this) {
                @Override
                public void onFragmentReady() {
                    BaseSessionActivity baseAct3 = (ZoomSessionActivity) getActivity();
                    SessionManager sessionHandler3 = baseAct3 != null ? baseAct3.sessionManager : null;
                    // The early return keeps the state at DETECTING_LIGHT_MODE while the detector
                    // runs. Either onDarknessDetected or the 2000 ms fallback then moves it on.
                    if ((detector != null) && sessionHandler3 != null) {
                        detector.start(detectorCallback, sessionHandler3);
                        return;
                    }

                    BaseSessionActivity baseAct2 = (ZoomSessionActivity) getActivity();
                    SessionManager sessionHandler2 = baseAct2 != null ? baseAct2.sessionManager : null;

                    if (sessionHandler2 != null) {
                        final BaseSessionActivity baseAct4 = (ZoomSessionActivity) getActivity();
                        final SessionManager sessionHandler4 = baseAct4 != null ? baseAct4.sessionManager : null;

                        // This is reached when the background task has not produced a detector
                        // within 185 ms.
                        sessionHandler4.uiState = ZoomPreparationState.DETECTING_FACE_EXPRESSION;
                    }
                }
            }, 185);

        } else {

            // This branch is taken when low-light mode is disabled or lighting mode is already on,
            // so no light check is needed.
            final BaseSessionActivity baseAct1 = (ZoomSessionActivity) getActivity();
            final SessionManager sessionHandler1 = baseAct1 != null ? baseAct1.sessionManager : null;

            if (sessionHandler1 != null) {
                final BaseSessionActivity baseAct2 = (ZoomSessionActivity) getActivity();
                final SessionManager sessionHandler2 = baseAct2 != null ? baseAct2.sessionManager : null;

                // Face-expression detection starts at once, without waiting for the 20 ms session
                // start.
                sessionHandler2.uiState = ZoomPreparationState.DETECTING_FACE_EXPRESSION;

            }
        }
    }

    /**
     * Is passed to LowLightDetector.start. When darkness is seen it ends the light-check phase and
     * asks the activity to switch to lighting mode.
     */
    final LowLightDetector.DarknessListener detectorCallback = new LowLightDetector.DarknessListener() {
        @Override
        public void onDarknessDetected() {
            final BaseSessionActivity baseAct = (ZoomSessionActivity) getActivity();
            final SessionManager sessionHandler = baseAct != null ? baseAct.sessionManager : null;

            if (sessionHandler != null) {
                // The state is moved before startLightingMode, so the 2000 ms fallback finds it
                // already advanced and leaves it alone.
                sessionHandler.uiState = ZoomPreparationState.DETECTING_FACE_EXPRESSION;
            }

            ZoomSessionActivity activity = (ZoomSessionActivity) getActivity();

            if (activity != null) {
                activity.startLightingMode();
            }
        }
    };

    /**
     * Holds the Code instance registered with the session manager. It is cleared in Code.onReady
     * after the listener is removed.
     */
    SessionManager.PreparationListener sessionCallback;
    /**
     * Is written by the background task in startDetection and read by the main-thread posts and
     * Code.onReady. Code.onReady stops it and sets it to null once preparation is ready.
     */
    LowLightDetector detector;

    /**
     * Relies on setupViews having loaded buttonBackground and buttonHighlightBackground first,
     * because both are dereferenced here in lighting mode. Outside lighting mode it only sets the
     * cancel image and calls onStyleApplied.
     */
    public void applyButtonStyle() {
        if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
            // Cancel button, set in the theme
            backButton.setImageResource(ZoomStyleHelper.getCustomImage());
        }
        // Only lighting mode needs a visible transition. Otherwise setupViews has already applied
        // the final colors.
        if (ZoomSDK.isLightingMode()) {

            // Animates the action button colors over to the alternate theme.
            final class ButtonThemeTransition extends FragmentRunnable implements ValueAnimator.AnimatorUpdateListener {
                /**
                 * Is posted to the main looper. Each animator below resolves its start color from
                 * ZoomSDK.customization and its end color from lightingCustomization when lighting
                 * mode is still on at run time.
                 */
                ButtonThemeTransition(Fragment fragment) {
                    super(fragment);
                }

                /**
                 * Starts three independent 1000 ms ARGB animations: one for text color, one for
                 * background fill and one for border stroke, all applied to the same action
                 * button.
                 */
                @Override
                public void onFragmentReady() {
                    if (actionButton == null) {
                        return;
                    }
                    // The start colors always come from the standard customization because the
                    // button is assumed to still show the non-lighting theme. If lighting mode has
                    // been turned off by now, start and end are equal and the animation changes
                    // nothing visible.
                    Integer textStartColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
                    Integer textEndColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor : ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
                    ValueAnimator textColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), textStartColor, textEndColor);
                    textColorAnimation.setDuration(1000);
                    textColorAnimation.addUpdateListener(this);
                    textColorAnimation.start();
                    // Start the background color animation.
                    Integer backgroundStartColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.buttonBackgroundNormalColor);
                    Integer backgroundEndColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundNormalColor : ZoomSDK.customization.guidanceCustomization.buttonBackgroundNormalColor);
                    ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), backgroundStartColor, backgroundEndColor);
                    backgroundColorAnimation.setDuration(1000);
                    backgroundColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // Each frame is skipped once the fragment is detached, because
                            // getActivity would then be null.
                            if (!(actionButton == null || !isAdded())) {
                                ZoomStyleHelper.applyButtonColor(getActivity(), actionButton, buttonBackground, (Integer) animator.getAnimatedValue());
                            }
                        }
                    });
                    backgroundColorAnimation.start();
                    // Start the border color animation.
                    Integer startColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.buttonBorderColor);
                    // The border end color follows the same rule as the text and background:
                    // lightingCustomization while lighting mode is on, otherwise the standard
                    // color.
                    Integer endColor = ZoomStyleHelper.resolveColor(getActivity(),
                            ZoomSDK.isLightingMode() ?
                                    ZoomSDK.lightingCustomization.guidanceCustomization.buttonBorderColor :
                                    ZoomSDK.customization.guidanceCustomization.buttonBorderColor);
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                    colorAnimation.setDuration(1000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (actionButton == null || !isAdded()) {
                                return;
                            }
                            // Both the border width and the corner radius come from dp values
                            // scaled by sizeRatio, with the width rounded to whole pixels. For
                            // example, if dpToPx gives 6 px and sizeRatio is 0.9, the stroke is
                            // round(5.4) = 5 px.
                            ZoomStyleHelper.applyButtonStroke(getActivity(),
                                    actionButton,
                                    buttonBackground,
                                    (Integer) animator.getAnimatedValue(),
                                    Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio),
                                    DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
                            // The same drawable is re-set and invalidated on every frame, so the
                            // stroke change shows without waiting for another redraw.
                            actionButton.setBackground(buttonBackground);
                            actionButton.postInvalidate();
                        }
                    });
                    colorAnimation.start();
                }

                /**
                 * Is the text-color listener for the animation started in onFragmentReady, which
                 * registers this object itself.
                 */
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (actionButton == null || !isAdded()) {
                        return;
                    }
                    actionButton.setTextColor((Integer) animation.getAnimatedValue());
                }
            }

            // The transition is posted rather than run inline, so it starts on a later pass of the
            // main loop. The highlight drawable below is updated immediately.
            new android.os.Handler(Looper.getMainLooper()).post(new ButtonThemeTransition(this));
            // Only the pressed-state drawable is updated here, and it gets no animation because it
            // isn't visible until the user presses the button.
            Integer highlightedBackgroundColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundHighlightColor : ZoomSDK.customization.guidanceCustomization.buttonBackgroundHighlightColor);
            Integer highlightedBorderColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBorderColor : ZoomSDK.customization.guidanceCustomization.buttonBorderColor);
            // Fill and stroke are applied to the highlight drawable so that a press after the
            // switch shows lighting-mode colors.
            ZoomStyleHelper.applyButtonColor(getActivity(), actionButton, buttonHighlightBackground, highlightedBackgroundColor);
            ZoomStyleHelper.applyButtonStroke(getActivity(), actionButton, buttonHighlightBackground, highlightedBorderColor, Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        }
        // Called after any lighting transition has been posted, so a subclass may see the button
        // before the animated colors are finished.
        onStyleApplied();
    }

    /**
     * Hides and disables both buttons, styles every text view and button from the customization,
     * and scales sizes to the screen. It then installs one-time layout sizing, the two touch
     * handlers and a posted step that enables the buttons and calls onStartSetup. Every sized
     * value depends on the scale computed near the top.
     */
    @SuppressLint("ClickableViewAccessibility")
    void setupViews() {

        // Keep the back button disabled until the layout has been fixed
        backButton.setEnabled(false);


        // The same image assignment appears in applyButtonStyle, so restyling sets the cancel icon
        // again.
        if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
            // Cancel button, set in the theme
            backButton.setImageResource(ZoomStyleHelper.getCustomImage());
        }

        // TOP_RIGHT moves the button from the start edge to the end edge. CUSTOM and DISABLED hide
        // it, and any other location keeps the layout's position.
        switch (ZoomSDK.customization.cancelButtonCustomization.location) {
            case TOP_RIGHT:
                // The cast assumes the back button sits in a RelativeLayout, because removeRule
                // and addRule exist only on its layout params.
                RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                buttonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                backButton.setLayoutParams(buttonLayoutParams);
                break;
            case CUSTOM:
                backButton.setVisibility(View.GONE);
                break;
            case DISABLED:
                // Hide the back button when the user has disabled it
                backButton.setVisibility(View.GONE);
            // DISABLED falls through into this empty default, so the hide above is its only
            // effect.
            default:
        }

        // calculate device-responsive scale for this view
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Is the reference aspect ratio. Dividing the device's aspect ratio by it gives 1.0 on a
        // 16:9 screen and more than 1.0 on taller screens.
        float deviceRatioWidthToHeight   = 16.0f / 9.0f;
        float deviceHeight               = DeviceMetrics.getAspectRatio();
        float deviceWidth                = deviceHeight / deviceRatioWidthToHeight;

        // Compares the screen width with a 340 dp reference width. For example, if widthPixels is
        // 1080 and dpToPx(340) gives 1020, ri is about 1.059.
        float ri = displayMetrics.widthPixels / DensityConverter.dpToPx(340);
        // Continuing the example, an aspect ratio of 1.778 gives deviceWidth 1.0, and with
        // sizeRatio 1.0 the scale is about 1.059. Every text size, margin and button dimension
        // below is multiplied by this value.
        float scale = ri * deviceWidth * ZoomSDK.customization.frameCustomization.sizeRatio;

        // >>> BACKGROUND VIEW
        ZoomStyleHelper.applyBackgroundColors(transitionView);

        // >>> SUBTEXT
        subtextView.setTypeface(Typefaces.fontSecondary);
        // The configured sp size is multiplied by scale, so a subtext size of 14 becomes about
        // 14.8 sp in the example above.
        subtextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.subtextTextSize * scale);
        ZoomStyleHelper.applyTextForegroundColor(subtextView);

        // >>> HEADER TEXT
        headerView.setTypeface(Typefaces.fontSecondary);
        // The header typeface is set twice, before and after the color; the second call repeats
        // the first.
        ZoomStyleHelper.applyTextForegroundColor(headerView);
        headerView.setTypeface(Typefaces.fontSecondary);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.headerTextSize * scale);

        // >>> MESSAGE DESCRIPTIONS
        // Set all of the message text views to have regular font.
        textView1.setTypeface(Typefaces.fontTertiary);
        textView2.setTypeface(Typefaces.fontTertiary);
        textView3.setTypeface(Typefaces.fontTertiary);
        textView4.setTypeface(Typefaces.fontTertiary);
        // Size the font.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.subtextTextSize * scale);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.subtextTextSize * scale);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.subtextTextSize * scale);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.subtextTextSize * scale);
        // Style the font.
        ZoomStyleHelper.applyTextForegroundColor(textView1);
        ZoomStyleHelper.applyTextForegroundColor(textView2);
        ZoomStyleHelper.applyTextForegroundColor(textView3);
        ZoomStyleHelper.applyTextForegroundColor(textView4);
        // setLetterSpacing needs API 21, so on older versions the spacing from the customization
        // is skipped and the views keep their default spacing.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            headerView.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.headerTextSpacing);
            textView1.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.subtextTextSpacing);
            textView2.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.subtextTextSpacing);
            textView3.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.subtextTextSpacing);
            textView4.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.subtextTextSpacing);
            subtextView.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.subtextTextSpacing);
        }

        // >>> UI BUTTON STYLING
        buttonBackground = ContextCompat.getDrawable(getActivity(), R.drawable.zoom_button_background);
        // The two drawables are kept in fields because applyButtonStyle recolors these same
        // instances later.
        buttonHighlightBackground = ContextCompat.getDrawable(getActivity(), R.drawable.zoom_button_highlight_background);

        // Passes the configured value to setTextColor without resolveColor, unlike the touch
        // handlers, which resolve the same setting with ZoomStyleHelper.resolveColor.
        actionButton.setTextColor(ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor : ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
        // The button stays disabled until the runnable posted at the end of this method, and its
        // touch handler ignores every event until then.
        actionButton.setEnabled(false);
        actionButton.setTypeface(Typefaces.fontPrimary);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.guidanceCustomization.buttonTextSize * scale);
        // Each color is taken from lightingCustomization when lighting mode is on, so a view built
        // after the switch starts in the final theme with no transition.
        Integer backgroundColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundNormalColor : ZoomSDK.customization.guidanceCustomization.buttonBackgroundNormalColor);
        Integer highlightedBackgroundColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundHighlightColor : ZoomSDK.customization.guidanceCustomization.buttonBackgroundHighlightColor);
        Integer borderColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBorderColor : ZoomSDK.customization.guidanceCustomization.buttonBorderColor);
        // The fill is applied to both drawables, normal and highlight, and the stroke below is
        // applied to both as well.
        ZoomStyleHelper.applyButtonColor(getActivity(), actionButton, buttonBackground, backgroundColor);
        ZoomStyleHelper.applyButtonColor(getActivity(), actionButton, buttonHighlightBackground, highlightedBackgroundColor);
        // The normal and highlight drawables get the same border color, width and radius; only
        // their fill differs.
        ZoomStyleHelper.applyButtonStroke(getActivity(), actionButton, buttonBackground, borderColor, Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        ZoomStyleHelper.applyButtonStroke(getActivity(), actionButton, buttonHighlightBackground, borderColor, Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        // Shows the normal-state drawable first. Presses swap in the highlight resource through
        // applyButtonBackground.
        actionButton.setBackground(buttonBackground);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setLetterSpacing(ZoomSDK.customization.guidanceCustomization.buttonTextSpacing);
        }

        // Hide the buttons and the center content until the layout has been fixed.
        actionButton.setAlpha(0.0f);
        // The buttons and center content stay invisible until the one-time layout pass below has
        // sized them, so no jump in size is seen.
        backButton.setAlpha(0.0f);
        centerContentView.setAlpha(0.0f);

        // Wait for the buttons to be measured in order to get layout calculations that depend on
        // on the full screen width.
        actionButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Sizes the bottom margin, the action button and the back button from the scale, then
            // fades all three views in. It runs once because of layoutComplete. The listener is
            // never removed, so later layout passes return at once.
            public void onGlobalLayout() {
                // Only perform the layout calculation once.
                if (layoutComplete) {
                    return;
                }
                // The flag is set before any layout change, because the requestLayout calls below
                // trigger this listener again.
                layoutComplete = true;

                // perform UI button sizing and layout that must wait for UI layout callback
                int absoluteMinimumButtonHeight = (int) (DensityConverter.dpToPx(60) * scale);
                int backButtonSize = (int) (DensityConverter.dpToPx(40) * scale);
                int buttonSpacing = (int) (DensityConverter.dpToPx(20) * scale);
                // Resize the bottom layout.
                RelativeLayout.LayoutParams bottomLayoutParams =
                        (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                // Only the bottom margin is set, which keeps the button row buttonSpacing above
                // the bottom edge.
                bottomLayoutParams.setMargins(0, 0, 0, buttonSpacing);
                bottomLayout.setLayoutParams(bottomLayoutParams);
                // Resize the action button. Height is fixed, width depends on button width user set.
                float deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels * ZoomSDK.customization.frameCustomization.sizeRatio;
                // Subtracts buttonSpacing on both sides, because the shift doubles it. With 1080
                // px and 60 px spacing, the maximum width is 960 px.
                float maxButtonWidth = deviceWidth - (buttonSpacing << 1);
                // A relative width of -1 means full width. Otherwise it is a fraction of the
                // maximum, so 0.5 gives 480 px in the example above.
                float proportionalRelativeButtonWidth = maxButtonWidth * (ZoomSDK.customization.guidanceCustomization.buttonRelativeWidth == -1.0f ? 1.0f : ZoomSDK.customization.guidanceCustomization.buttonRelativeWidth);
                // Clamps the width between the button height and the maximum width. With a 180 px
                // height and relative width 0.1, the proposed 96 px is raised to 180 px.
                float actualButtonWidth = Math.max(absoluteMinimumButtonHeight, proportionalRelativeButtonWidth); // Don't let the width be smaller than the height.
                actualButtonWidth = Math.min(actualButtonWidth, maxButtonWidth); // Don't let the width be larger than the available width.
                // LinearLayout params are used, so the action button must sit in a LinearLayout
                // parent.
                actionButton.setLayoutParams(new LinearLayout.LayoutParams((int) actualButtonWidth, absoluteMinimumButtonHeight));
                actionButton.requestLayout();
                // Resize the back button.
                RelativeLayout.LayoutParams params2 =
                        (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                // Both the margin and the padding are 10 dp times scale. The padding shrinks the
                // icon inside the 40 dp square.
                int bbSizeSpacing = (int) (DensityConverter.dpToPx(10) * scale);
                int spacing = (int) (DensityConverter.dpToPx(10) * scale);
                // Sets the top and start margins, and the explicit start and end margins below
                // keep the gap on either edge. This matters after TOP_RIGHT has moved the button
                // to the end edge.
                params2.setMargins(bbSizeSpacing, bbSizeSpacing, 0, 0);
                params2.setMarginStart(bbSizeSpacing);
                params2.setMarginEnd(bbSizeSpacing);
                backButton.setLayoutParams(params2);
                backButton.setPadding(spacing, spacing, spacing, spacing);
                backButton.getLayoutParams().height = backButtonSize;
                backButton.getLayoutParams().width = backButtonSize;
                backButton.requestLayout();

                // Show action button and back button when the layout has been fixed
                actionButton.animate().alpha(1.0f).setDuration(300);
                // Fades in over 300 ms. The button becomes visible at the same moment whether or
                // not the posted step has enabled it yet.
                backButton.animate().alpha(1.0f).setDuration(300);
                centerContentView.animate().alpha(1.0f).setDuration(300);
            }
        });

        // Updates the display scale used by DensityConverter. This runs after the scale values
        // above have already been computed.
        DensityConverter.updateDisplayScale(getActivity());
        // >>> CANCEL BUTTON INTERACTION HANDLER
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The handler returns true for every event it gets, so the button receives the
                // whole gesture. Pressing dims it to 40% alpha as feedback.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setAlpha(0.4f);
                } else if (motionEvent.getAction() != MotionEvent.ACTION_CANCEL && !(motionEvent.getX() < 0)
                        && !(motionEvent.getX() > backButton.getWidth() + backButton.getLeft() + 10)
                        && !(motionEvent.getY() < 0)
                        && !(motionEvent.getY() > backButton.getHeight() + backButton.getTop() + 10)) {
                    // A release within the button's area, plus a 10 px margin, counts as a tap.
                    // Moves inside that area change nothing, and a cancel or leaving the area
                    // restores full alpha.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Cancelled with the back button.
                        backButton.setAlpha(1.0f);
                        // Both buttons are disabled first, so no second tap on either can run
                        // before the subclass reacts.
                        backButton.setEnabled(false);

                        // Resets the text to the standard normal color, even in lighting mode, in
                        // case the action button was left highlighted.
                        Integer finaltextColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
                        actionButton.setTextColor(finaltextColor);
                        actionButton.setEnabled(false);

                        // The subclass hook named onSessionStart is called when the back button is
                        // released.
                        onSessionStart();
                    }
                } else {
                    // Moved outside of the view.
                    backButton.setAlpha(1.0f);
                }
                // Consuming the event stops any default click handling on the ImageView.
                return true;
            }
        });

        // >>> ACTION BUTTON INTERACTION HANDLER
        actionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Events are consumed but ignored while the button is disabled, which covers the
                // time before setup and after a release.
                if (!actionButton.isEnabled()) {
                    return true;
                }
                // A press swaps in the highlight drawable resource and the highlight text color
                // for the current theme.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressed down on the action button.
                    Integer highlightedTextColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextHighlightColor : ZoomSDK.customization.guidanceCustomization.buttonTextHighlightColor);
                    ZoomStyleHelper.applyButtonBackground(actionButton, R.drawable.zoom_button_highlight_background);
                    actionButton.setTextColor(highlightedTextColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || (motionEvent.getX() < 0) ||
                        (motionEvent.getX() > actionButton.getWidth()) || (motionEvent.getY() < 0) ||
                        (motionEvent.getY() > actionButton.getHeight())) {
                    // Moved outside of the view.
                    Integer finaltextColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor : ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
                    // Cancelling or moving outside the bounds restores the normal look. An UP
                    // after leaving the bounds also lands here, so it doesn't trigger the action.
                    ZoomStyleHelper.applyButtonBackground(actionButton, R.drawable.zoom_button_background);
                    actionButton.setTextColor(finaltextColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Let go of the action button.
                    Integer finaltextColor = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor : ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
                    ZoomStyleHelper.applyButtonBackground(actionButton, R.drawable.zoom_button_background);
                    actionButton.setTextColor(finaltextColor);
                    // Both buttons are disabled, so neither a second action nor a back press can
                    // run during the exit.
                    backButton.setEnabled(false);
                    // Prevent multiple presses.
                    actionButton.setEnabled(false);
                    // Fade out on exit.
                    exitAnimator = ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0.0f).setDuration(1000);
                    // exitAnimator is assigned first, so onCreateAnimator can return it if this
                    // hook leads to the fragment being removed.
                    onActionComplete();
                }
                // A move inside the bounds matches no branch, and it is still consumed.
                return true;
            }
        });

        // Posting through the root view delays enabling until after this method returns. The
        // activity check skips it if the fragment has been detached.
        rootView.post(new FragmentRunnable(this) {
            @Override
            public void onFragmentReady() {
                // Enable the action button and the back button.
                if (getActivity() != null) {
                    backButton.setEnabled(true);
                    actionButton.setEnabled(true);
                    onStartSetup();
                }

            }
        });
    }

    /**
     * Registered in startDetection. onReady enables the action button, stops and drops the
     * low-light detector, and unregisters itself. onStatusChanged moves uiState to
     * READY_TO_START_ZOOM_SESSION on a neutral expression.
     */
    final class Code implements SessionManager.PreparationListener {
        @Override
        public final void onReady() {
            actionButton.setEnabled(true);

            if (detector != null) {
                detector.stop();
                detector = null;
            }

            BaseSessionActivity baseAct = (ZoomSessionActivity) getActivity();
            SessionManager sessionHandler = baseAct != null ? baseAct.sessionManager : null;

            if (sessionHandler != null) {
                // Removes the instance stored in sessionCallback, which is this listener, then
                // clears the field. A later onReady would find nothing to remove.
                sessionHandler.removeCodeListener(sessionCallback);
                sessionCallback = null;
            }
        }

        @Override
        public final void onStatusChanged(MessageType expressionFeedback) {
            // A null status is ignored before the switch, because switching on a null enum would
            // throw.
            if (expressionFeedback == null) {
                return;
            }

            switch (expressionFeedback) {
                // This is the only status that changes state. The other listed statuses and the
                // default break without action.
                case SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED:
                    BaseSessionActivity baseAct = (ZoomSessionActivity) getActivity();
                    SessionManager sessionHandler = baseAct != null ? baseAct.sessionManager : null;

                    if (sessionHandler != null) {
                        sessionHandler.uiState = ZoomPreparationState.READY_TO_START_ZOOM_SESSION;
                    }
                    break;

                case SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE:
                    break;

                case SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING:
                    break;

                case SHOULD_SHOW_STOP_SMILING_MESSAGE:
                default:
                    break;
            }
        }
    }

    /**
     * Shows a message on the first one or two main text lines. The third and fourth lines are
     * never set here.
     */
    protected final void setMessage(@NonNull String message) {
        // Splits on blank lines. "A\n\nB" gives two parts, while "A\n\n" gives just ["A"], because
        // String.split drops trailing empty strings.
        String[] messageLines = message.split("\n\n");
        // Only exactly two parts use both lines. With three parts, as in "A\n\nB\n\nC", the whole
        // string goes to the first line.
        if (messageLines.length == 2) {
            textView1.setText(messageLines[0]);
            textView2.setText(messageLines[1]);
            textView2.setVisibility(View.VISIBLE);
        } else {
            // The full text is used, blank lines included, and the second line is hidden so an
            // earlier two-part message doesn't linger.
            textView1.setText(message);
            textView2.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the foreground layout from opaque to transparent over the given milliseconds, then
     * runs the action. The set is stored in animatorSet so onPause can cancel it.
     */
    protected final void fadeOut(@NonNull final Runnable action, int duration) {
        // The new set replaces the field without cancelling any earlier one, so an earlier fade
        // still runs and still calls its own action.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(foregroundLayout, View.ALPHA, new float[] { 1.0F, 0.0F }));
        animatorSet.setDuration(duration);
        // onAnimationEnd also fires after cancel, so the action runs whether the fade completes or
        // is cut short by onPause.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                action.run();
            }
        });
        animatorSet.start();
    }

    /**
     * The action-button release calls this after setting the exit fade. Subclasses may override
     * it, but onSessionStop runs only if they call through.
     */
    protected void onActionComplete() {
       onSessionStop();
    }
}
