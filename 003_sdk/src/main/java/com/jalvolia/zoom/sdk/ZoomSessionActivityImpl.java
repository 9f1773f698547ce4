/*
 * Runs a face capture session as an Android Activity and, when an ID-scan listener is registered
 * and the host asks for it, a follow-up capture of an ID card or passport. onCreate checks the
 * static session listener, resolves images and SDK status, sizes the camera frame and shows the
 * ready screen or the recording fragment; fragments and camera code then call the session hooks
 * defined here. A successful face capture is packaged by FaceMapUploadTask and handed to
 * ZoomSessionActivity.sessionListener, whose FaceMapResultCallback retries, finishes or starts the
 * ID flow, which IdScanUploadTask and IdScanResultCallback run in the same way. Exit paths go
 * through postResult or finishSession, where sessionEnded, skipResultNotify, faceMapResultSent,
 * idScanResultSent and activityFinishing decide whether each listener hears a result and whether
 * the Activity finishes. Many entry points are synchronized on the Activity, and several delayed
 * runnables re-check isSessionFinishing before touching views.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.ZoomSDK.ZoomSDKStatus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * This is the Activity that is launched to perform the ZoOm liveness check.
 */
abstract class ZoomSessionActivityImpl extends BaseSessionActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Only forwards to the superclass; being synchronized, it cannot run while another
     * synchronized lifecycle or session method of this Activity holds the monitor.
     */
    @Override
    protected synchronized void onResume() {
        super.onResume();
    }

    /**
     * onDestroy reads this to choose which NativeBridge call to make for the phase in progress,
     * then resets it to NOT_STARTED.
     */
    protected enum PhoenixProcessingState {
        NOT_STARTED,
        PRE_SESSION_STARTED,
        ZOOM_SESSION_STARTED,
    }

    /**
     * Side of the document being captured: capture starts on FRONT, and onAcceptPicture switches
     * an ID card to BACK; a BACK retry for a non-passport document resumes on BACK.
     */
    enum IdSide {
        FRONT,
        BACK
    }

    /**
     * Holds the 60-second inactivity timer of the ID flow; resetIdScanTimeout replaces it on each
     * user action, while onAcceptPicture and onDestroy cancel it and set it to null.
     */
    private Handler timeoutHandler;
    /**
     * Recording fragment for the current attempt, created fresh by startCamera and
     * showReasonFragment before showZoomFragment places it; volatile because FaceMapUploadTask
     * reads it on a worker thread to wait on its locks.
     */
    volatile ZoomFailureFragment zoomFragment;
    /**
     * Ready screen shown by showStartScreen; showZoomFragment removes it 800 ms after recording
     * starts and then sets this to null.
     */
    private volatile ReadyScreenFragment preEnrollFragment;
    /**
     * Retry screen added by FaceMapResultCallback.retry; showZoomFragment removes it from the
     * container when the next attempt starts.
     */
    volatile RetryScreenFragment enrollFragment;
    /**
     * Results screen: the face variant (newInstance(false)) after a successful capture, the ID
     * variant (newInstance(true)) after an accepted ID photo; callbacks update its progress and
     * remove it.
     */
    volatile ZoomResultFragment resultsFragment;

    /**
     * Replaced by the metrics passed to onSessionComplete; finishSession and FaceMapUploadTask
     * attach this object to the ZoomSessionResult they build.
     */
    private volatile ZoomFaceBiometricMetrics biometricMetrics;
    /**
     * When non-null, the custom back button finishes the session with this status instead of
     * cancelling.
     */
    private volatile ZoomSessionStatus pendingStatus = null;
    private volatile ZoomSessionStatus sessionStatus = ZoomSessionStatus.SESSION_UNSUCCESSFUL;

    /**
     * Set once a result is being delivered; isSessionFinishing reads it, so delayed UI work and
     * showZoomFragment stop. handleIdScanNextStep and FaceMapResultCallback.retry set it back to
     * false.
     */
    private boolean sessionEnded = false;
    /**
     * Set on a successful face capture so direct finishSession calls (onSessionSucceeded,
     * onCameraPermissionDenied, ID callbacks) return at once; postResult and
     * FaceMapUploadTask.onFinished clear it before delivering.
     */
    private boolean skipResultNotify = false;
    /**
     * Becomes true in onCameraStarted. While true, cancel and context-switch paths first notify
     * zoomFragment and post the result on the serial executor; showReasonFragment resets it for a
     * new attempt.
     */
    boolean cancelPending = false;

    /**
     * Makes the device-settings check in onCameraStarted run at most once per Activity.
     */
    private boolean torchChecked = false;
    /**
     * Set right after finish() in finishSession; a later finishSession still hands results to
     * listeners whose flag allows it but skips the intent, finish and transition.
     */
    private boolean activityFinishing = false;
    /**
     * Each listener receives a result at most once until its flag is cleared: these two are set
     * when a result is handed over, and cleared by the retry callbacks and by postResult while
     * finishing.
     */
    private boolean faceMapResultSent = false;
    private boolean idScanResultSent = false;
    boolean cameraStarted = false;
    /**
     * Taken from the launching intent; an absent extra becomes the empty string so the field is
     * never null.
     */
    String serverSessionToken = "";

    /**
     * Size in pixels of the camera preview frame, computed in onCreate only when sizeRatio is
     * below 1; the RIPPLE_IN exit animation shrinks the camera to 90 percent of it.
     */
    private float previewWidth;
    private float previewHeight;
    /**
     * Null before startCamera, after releaseCamera and during onDestroy; showStartScreen,
     * showZoomFragment and handleIdScanNextStep check for null and end the session with an error.
     */
    CameraBase cameraManager;
    int containerId;
    /**
     * Incremented at the end of every onSessionComplete, successful or not, and reported as the
     * count of sessions performed.
     */
    private int attemptCount = 0;
    /**
     * Counts ID-scan succeed and retry callbacks; a retry that brings it to 5 or more ends the
     * session instead of returning to capture.
     */
    int retryCount = 0;
    RelativeLayout outerContainer;
    RelativeLayout cameraContainer;
    RelativeLayout signupContainer;
    RelativeLayout borderCover;
    RelativeLayout subZoomFrame;
    private LinearLayout brandingLogoContainer;
    View zoomFrameShadowView;
    ImageView customBackButton;
    RelativeLayout idScanLayout;
    RelativeLayout idScanInterfaceLayout;
    RelativeLayout idScanTypeLayout;
    RelativeLayout idScanCameraLayout;
    RelativeLayout idScanCameraTransitionView;
    FrameOverlayView idCaptureFrame;
    ZoomIDType idType = ZoomIDType.NOT_SELECTED;
    TextView reviewInstructionsText;
    TextView captureInstructionsText;
    TextView tapToFocusText;
    ImageView reviewImageView;
    Button takePictureButton;
    Button retakePictureButton;
    Button acceptPictureButton;
    Button passportButton;
    Button photoIdButton;
    ImageView idScanCancelButton;
    TextView idScanSelectionHeader;
    private ImageView selectionBrandingImage;
    private LinearLayout selectionBrandingImageLayout;
    RelativeLayout shutterEffectContainer;
    LinearLayout reviewButtonsContainer;
    IdSide idSide = IdSide.FRONT;
    /**
     * Replaced with empty lists when a side is captured, then filled by IdScanUploadTask with the
     * still photo followed by the buffered preview frames of that side.
     */
    ArrayList<SerializableBitmap> frontImages = new ArrayList<>();
    ArrayList<SerializableBitmap> backImages = new ArrayList<>();
    ImageView flashButton;
    private boolean torchOn = false;
    boolean layoutApplied = false;
    private boolean idScanMode = false;
    RelativeLayout idScanCameraContainer;
    LinearLayout idScanSelectionButtonLayout;
    RelativeLayout idScanInterfaceButtonLayout;
    RelativeLayout idScanTypeLayoutBackground;
    RelativeLayout idScanTypeLayoutContent;

    /**
     * Snapshots of previewFrames taken when a side's picture is triggered, so the frames from just
     * before the shutter travel with that side's photo.
     */
    private ArrayList<SessionManager.FrameData> frontFrames = new ArrayList<>();
    private ArrayList<SessionManager.FrameData> backFrames = new ArrayList<>();
    /**
     * Raw still-picture bytes from the camera callback, decoded by BitmapFactory in
     * PictureCallbackTask and again in IdScanUploadTask.
     */
    private byte[] frontImageData;
    private byte[] backImageData;
    ZoomIDScanResult idScanResult;
    ZoomSessionResult sessionResult;
    ZoomIDScanRetryMode idScanRetryMode;
    boolean isRetry = false;

    /**
     * First low-quality frame of a successful face capture, decoded by FaceMapUploadTask when
     * frame capture is enabled.
     */
    Bitmap previewBitmap;
    /**
     * Rolling buffer filled by bufferPreviewFrame with every third preview frame, capped at the
     * two most recent.
     */
    private ArrayList<SessionManager.FrameData> previewFrames = new ArrayList<>();
    private int frameCounter = 0;
    /**
     * True while the ID capture screen is live; preview frames are buffered and tap-to-focus works
     * only then. onTakeIDPicture clears it; updateIdTypeLayout, onRetakePicture and
     * onAcceptPicture (moving to the back) set it.
     */
    boolean capturingIdScan = false;

    /**
     * Only reset here and in onDestroy within this class; onDestroy branches on it.
     */
    PhoenixProcessingState processingState = PhoenixProcessingState.NOT_STARTED;

    ImageView brandingLogoBottom;
    View overlayBackgroundView;
    /**
     * True while the brightness ping-pong of lighting mode is running; animateBrightness keeps
     * reversing the animation while it is set.
     */
    boolean brightnessBoosted = false;
    /**
     * Lets the end-of-animation dip from 0.5 back to 0.8 happen only once while boosted.
     */
    private boolean brightnessCancelled = false;

    /**
     * The single brightness animation in progress; every new one cancels and detaches the previous
     * one first.
     */
    private ValueAnimator brightnessAnimator;

    // In non-production mode a session needs the network; otherwise it ends right away.
    private Runnable versionCheckRunnable = new Runnable() {
        // Handed to UploadCache.sendWithCallback in onCreate; in non-production mode without a
        // network it ends the session through finishSession, otherwise it refreshes DeviceMetrics.
        @Override
        public final void run() {
            if (SdkSettings.isNonProductionMode(ZoomSessionActivityImpl.this)) {
                if (!DeviceMetrics.isNetworkAvailable(getApplicationContext())) {
                    finishSession(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                    return;
                }
                DeviceMetrics.update();
            }
        }
    };

    /**
     * True after a result was posted or once the Activity is finishing; delayed runnables,
     * showZoomFragment, onBackPressed and postResult use it as a guard against acting on a session
     * that is ending.
     */
    final synchronized boolean isSessionFinishing() {
        return sessionEnded || this.isFinishing();
    }

    /**
     * Sets up the whole screen in a fixed order: listener check, window flags, theme, layout, view
     * lookups, image resolution, SDK status check, frame sizing, then camera and start screen. Any
     * failure after the layout is set ends the session through postResult with a status chosen by
     * the catch blocks at the end.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NOTE: ZoomSessionActivity.sessionListener is a static reference that is set before the Activity is launched
        //       and set to null when the session ends.
        if (ZoomSessionActivity.sessionListener == null) { // Invalid usage; end the Activity immediately.
            // Returns before setContentView, so no views exist and no listener call is made; the
            // caller only sees RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // On API 21 and above the window draws its own system bar backgrounds instead of a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is skipped
        // for debuggable apps or when the launching intent sets ZoomSDK.disableSecureWindow.
        boolean debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean disableSecureWindow = getIntent().getBooleanExtra("ZoomSDK.disableSecureWindow", false);
        if (!debugMode && !disableSecureWindow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A theme id of 0 means none was configured; the theme is set before setContentView so the
        // inflated layout uses it.
        if (ZoomCustomization.activityThemeId != 0)
            setTheme(ZoomCustomization.activityThemeId);

        this.serverSessionToken = getIntent().getStringExtra("zoom.serverSessionToken");
        if (this.serverSessionToken == null) {
            this.serverSessionToken = "";
        }

        // Every fragment transaction in this class targets containerId, which is the
        // signupContainer layout.
        setContentView(R.layout.zoom_enroll_activity);
        containerId = R.id.signupContainer;
        biometricMetrics = new ZoomFaceBiometricMetrics();
        zoomFrameShadowView = findViewById(R.id.zoomFrameShadowView);
        outerContainer = findViewById(R.id.outerContainer);
        cameraContainer = findViewById(R.id.cameraContainer);
        signupContainer = findViewById(R.id.signupContainer);
        borderCover = findViewById(R.id.borderCover);
        subZoomFrame = findViewById(R.id.subZoomFrame);
        brandingLogoContainer = findViewById(R.id.brandingLogoContainer);
        findViewById(R.id.zoomSessionLayout);
        idScanTypeLayout = findViewById(R.id.idScanTypeLayout);
        idScanCameraLayout = findViewById(R.id.idScanCameraLayout);
        idCaptureFrame = findViewById(R.id.idCaptureFrameView);
        reviewInstructionsText = findViewById(R.id.idScanReviewInstructionsText);
        captureInstructionsText = findViewById(R.id.idScanCaptureInstructionsText);
        tapToFocusText = findViewById(R.id.tapToFocusMessageText);
        reviewImageView = findViewById(R.id.reviewImageView);
        takePictureButton = findViewById(R.id.takePictureButton);
        retakePictureButton = findViewById(R.id.retakePictureButton);
        acceptPictureButton = findViewById(R.id.acceptPictureButton);
        shutterEffectContainer = findViewById(R.id.shutterEffectContainer);
        reviewButtonsContainer = findViewById(R.id.reviewButtonsContainer);
        flashButton = findViewById(R.id.flashButton);
        idScanLayout = findViewById(R.id.idScanLayout);
        idScanCameraContainer = findViewById(R.id.idScanCameraContainer);
        idScanInterfaceLayout = findViewById(R.id.idScanInterfaceLayout);
        idScanCancelButton = findViewById(R.id.idScanCancelButton);
        passportButton = findViewById(R.id.passportButton);
        photoIdButton = findViewById(R.id.photoIdButton);
        idScanSelectionHeader = findViewById(R.id.idScanSelectionHeader);
        selectionBrandingImage = findViewById(R.id.idScanSelectionBrandingImage);
        idScanSelectionButtonLayout = findViewById(R.id.idScanSelectionButtonLayout);
        idScanInterfaceButtonLayout = findViewById(R.id.idScanInterfaceButtonLayout);
        idScanTypeLayoutBackground = findViewById(R.id.idScanTypeLayoutBackground);
        idScanTypeLayoutContent = findViewById(R.id.idScanTypeLayoutContent);
        selectionBrandingImageLayout = findViewById(R.id.idScanSelectionBrandingImageLayout);
        idScanCameraTransitionView = findViewById(R.id.idScanCameraTransitionView);

        // The custom back button exists only for the CUSTOM location with a rectangle given; its
        // left and top become the start and top margins, while right and bottom are used as width
        // and height, each converted from dp.
        if (ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.CUSTOM && ZoomSDK.customization.cancelButtonCustomization.customLocation != null) {
            customBackButton = findViewById(R.id.customLocationBackButton);
            // Starts fully transparent; the delayed runnable in showStartScreen fades it in over
            // 800 ms together with the frame contents.
            customBackButton.setAlpha(0);
            customBackButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart((int) DensityConverter.dpToPx(ZoomSDK.customization.cancelButtonCustomization.customLocation.left));
            layoutParams.topMargin = (int) DensityConverter.dpToPx(ZoomSDK.customization.cancelButtonCustomization.customLocation.top);
            layoutParams.width = (int) DensityConverter.dpToPx(ZoomSDK.customization.cancelButtonCustomization.customLocation.right);
            layoutParams.height = (int) DensityConverter.dpToPx(ZoomSDK.customization.cancelButtonCustomization.customLocation.bottom);
            customBackButton.setLayoutParams(layoutParams);
            if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
                customBackButton.setImageDrawable(ContextCompat.getDrawable(this, ZoomStyleHelper.getCustomImage()));
            }

            // Dims on ACTION_DOWN and acts only on ACTION_UP inside the accepted area; the X bound
            // is the view width plus its left plus 10 pixels, so a 48-pixel button at left 16
            // accepts X up to 74. The button is disabled before ending so a second tap cannot end
            // the session twice. Returning true consumes every event.
            customBackButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        customBackButton.setAlpha(0.4f);
                    } else if (event.getAction() != MotionEvent.ACTION_CANCEL &&
                            !(event.getX() < 0) && !(event.getX() > customBackButton.getWidth() + customBackButton.getLeft() + 10) &&
                            !(event.getY() < 0) && !(event.getY() > customBackButton.getHeight() + customBackButton.getTop() + 10)) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            customBackButton.setAlpha(1f);
                            customBackButton.setEnabled(false);
                            // Three exits in order: a pending status wins, then a missing camera
                            // permission ends as CAMERA_PERMISSION_DENIED, otherwise the session
                            // is cancelled as a UI cancel.
                            if (pendingStatus != null)
                                finishSession(pendingStatus, null);
                            else if (needsCameraPermission()) {
                                resetCameraState();
                                finishSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
                            } else {
                                cancelSession(false);
                            }
                        }
                    } else {
                        customBackButton.setAlpha(1f);
                    }
                    return true;
                }
            });
        }

        // Everything below runs in one try: CameraException maps to CAMERA_INITIALIZATION_ISSUE,
        // SdkException and any other Throwable to UNKNOWN_INTERNAL_ERROR, each reported first.
        try {
            Typefaces.fontTertiary = ZoomSDK.customization.guidanceCustomization.subtextFont;
            Typefaces.fontPrimary = ZoomSDK.customization.guidanceCustomization.buttonFont;
            Typefaces.fontSecondary = ZoomSDK.customization.guidanceCustomization.headerFont;

            // Initialized here, before any DeviceMetrics.getAspectRatio call in the sizing code
            // below.
            DeviceMetrics.initialize(this);

            // ensure user doesn't affect view opacity if they have "disable animations" in settings
            backgroundCover = findViewById(R.id.backgroundCover);
            // The cover starts transparent; only the RIPPLE_OUT exit animation fades it to opaque.
            backgroundCover.setAlpha(0.0f);

            // A background color of 0 counts as not configured and falls back to the bundled
            // shadow color.
            if (ZoomSDK.customization.frameCustomization.backgroundColor == 0) {
                backgroundCover.setBackgroundColor(getResources().getColor(R.color.zoom_outline_shadow_dark));
            } else {
                backgroundCover.setBackgroundColor(ZoomSDK.customization.frameCustomization.backgroundColor);
            }

            backgroundColorView = findViewById(R.id.backgroundColor);
            ZoomStyleHelper.applyBackground(findViewById(R.id.backgroundColor));

            // Apply image.
            introLogo = findViewById(R.id.zoomIntroLogo);
            Drawable introLogoDrawable = introLogo.getDrawable();
            ZoomStyleHelper.applyForegroundTint(this, introLogoDrawable);
            SessionManager.generateSessionId();
            // Assigns the inherited handler; onPause posts camera release to it and onDestroy
            // clears its queue.
            handler = new Handler();

            // Ensure that none of our expected customization is missing.
            boolean missingGuidanceImages = false;
            // Each guidance image resolves to a drawable id, and 0 means nothing was found; any
            // required image left at 0 ends the session with MISSING_GUIDANCE_IMAGES.
            int idealZoomImage = ZoomStyleHelper.getIdealZoomImage(this);
            int permissionsImage = ZoomStyleHelper.getCameraPermissionsImage(this);
            // Branding image order: the customization value, else the app's own drawable named
            // zoom_your_app_logo, else the bundled internal logo.
            int brandingImage = 0;
            if (ZoomSDK.customization.brandingCustomization.brandingImage != 0)
                brandingImage = ZoomSDK.customization.brandingCustomization.brandingImage;
            else {
                int resourceId = R.drawable.zoom_internal_your_app_logo;
                int userBranding = getResources().getIdentifier("zoom_your_app_logo", "drawable", this.getPackageName());
                if (userBranding != 0) resourceId = userBranding;
                brandingImage = resourceId;
            }
            int cancelImage = 0;
            if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0)
                cancelImage = ZoomSDK.customization.cancelButtonCustomization.customImage;
            else {
                // Cancel image order: the customization value, else the app drawable named
                // zoom_cancel, else the bundled internal cancel image.
                int resourceId = getResources().getIdentifier("zoom_cancel", "drawable", this.getPackageName());
                if (resourceId == 0) {
                    resourceId = R.drawable.zoom_internal_cancel;
                }
                cancelImage = resourceId;
            }
            // A missing cancel image only matters when the cancel button is shown at all.
            if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED && cancelImage == 0) {
                missingGuidanceImages = true;
            }
            if (ZoomSessionActivity.sessionListener != null && (permissionsImage == 0 || brandingImage == 0))
                missingGuidanceImages = true;
            // The ideal-image guidance is required only when requireIdGuidance is set.
            if (ZoomSDK.customization.requireIdGuidance && (idealZoomImage == 0))
                missingGuidanceImages = true;

            // postResult finishes the Activity with this status; the return skips the SDK status
            // check and all layout work.
            if (missingGuidanceImages) {
                postResult(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                return;
            }

            // update ZoomSDK.customization
            ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage = idealZoomImage;
            // The resolved ids are written back into ZoomSDK.customization, so later readers of
            // the customization get drawable ids instead of the 0 placeholders.
            ZoomSDK.customization.guidanceCustomization.cameraPermissionsScreenImage = permissionsImage;
            ZoomSDK.customization.brandingCustomization.brandingImage = brandingImage;
            ZoomSDK.customization.cancelButtonCustomization.customImage = cancelImage;

            // ID-scan images are resolved only when an ID listener is registered. The selection
            // branding image may stay 0, which applyIdScanTheme handles by hiding it; both torch
            // images must resolve.
            if (ZoomSessionActivity.idScanListener != null) {
                int selectionScreenBrandingImage;
                // Each image uses the customization id, else an app drawable found by name, else
                // the bundled internal name looked up the same way.
                if (ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage != 0)
                    selectionScreenBrandingImage = ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage;
                else if (getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", this.getPackageName()) != 0)
                    selectionScreenBrandingImage = getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", this.getPackageName());
                else
                    selectionScreenBrandingImage = getResources().getIdentifier("zoom_internal_branding_logo_id_check", "drawable", this.getPackageName());

                int activeTorchButtonImage;
                if (ZoomSDK.customization.screenCustomization.activeTorchButtonImage != 0)
                    activeTorchButtonImage = ZoomSDK.customization.screenCustomization.activeTorchButtonImage;
                else if (getResources().getIdentifier("zoom_active_torch", "drawable", this.getPackageName()) != 0)
                    activeTorchButtonImage = getResources().getIdentifier("zoom_active_torch", "drawable", this.getPackageName());
                else
                    activeTorchButtonImage = getResources().getIdentifier("zoom_internal_active_torch", "drawable", this.getPackageName());

                int inactiveTorchButtonImage;
                if (ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage != 0)
                    inactiveTorchButtonImage = ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage;
                else  if (getResources().getIdentifier("zoom_inactive_torch", "drawable", this.getPackageName()) != 0)
                    inactiveTorchButtonImage = getResources().getIdentifier("zoom_inactive_torch", "drawable", this.getPackageName());
                else
                    inactiveTorchButtonImage = getResources().getIdentifier("zoom_internal_inactive_torch", "drawable", this.getPackageName());

                if (activeTorchButtonImage == 0 || inactiveTorchButtonImage == 0) {
                    postResult(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                    return;
                }

                ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage = selectionScreenBrandingImage;
                ZoomSDK.customization.screenCustomization.activeTorchButtonImage = activeTorchButtonImage;
                ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage = inactiveTorchButtonImage;
            }

            // The session starts only when the SDK reports INITIALIZED; every other status maps to
            // a session status and ends the Activity through postResult before any camera work.
            ZoomSDKStatus status = ZoomSDK.getStatus(this);
            if (status != ZoomSDKStatus.INITIALIZED) {
                switch (status) {
                    case NETWORK_ISSUES:
                        postResult(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                        break;
                    case DEVICE_LOCKED_OUT:
                        postResult(ZoomSessionStatus.LOCKED_OUT, null);
                        break;
                    case OFFLINE_SESSIONS_EXCEEDED:
                        postResult(ZoomSessionStatus.GRACE_PERIOD_EXCEEDED, null);
                        break;
                    case LICENSE_EXPIRED_OR_INVALID:
                        postResult(ZoomSessionStatus.NON_PRODUCTION_MODE_LICENSE_INVALID, null);
                        break;
                    case ENCRYPTION_KEY_INVALID:
                        postResult(ZoomSessionStatus.ENCRYPTION_KEY_INVALID, null);
                        break;
                    case DEVICE_IN_LANDSCAPE_MODE:
                        postResult(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
                        break;
                    case DEVICE_IN_REVERSE_PORTRAIT_MODE:
                        postResult(ZoomSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED, null);
                        break;
                    // Statuses without a mapping are logged by name and reported as
                    // UNKNOWN_INTERNAL_ERROR.
                    default:
                        Log.i("ZoomSDK", "Couldn't start session with status: " + status.name());
                        postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                }

                return;
            }

            // Make sure the Branding Logo is in the right place.
            brandingLogoBottom = findViewById(R.id.brandingLogoBottom);
            // the subZoomFrame will be visible after the UI transition animation
            subZoomFrame.setAlpha(0);
            // The logo is shown only when an image id is set and showBrandingImage is true.
            if (ZoomSDK.customization.brandingCustomization.brandingImage != 0 && ZoomSDK.customization.brandingCustomization.showBrandingImage) {
                brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(this, ZoomSDK.customization.brandingCustomization.brandingImage));
                brandingLogoBottom.setVisibility(View.VISIBLE);
                // push branding image to top for large screens
                int screenLayout = getResources().getConfiguration().screenLayout;
                // On large or extra-large screens the logo is capped at 50 dp high and moved to
                // the top with a 20 dp margin.
                if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    brandingLogoContainer.setWeightSum((float) 1.0);
                    brandingLogoBottom.setMaxHeight((int) DensityConverter.dpToPx(50));
                    LinearLayout.LayoutParams brandingLogoBottomLayoutParams = ((LinearLayout.LayoutParams) brandingLogoBottom.getLayoutParams());
                    brandingLogoBottomLayoutParams.topMargin = (int) DensityConverter.dpToPx(20);
                    brandingLogoBottomLayoutParams.gravity = Gravity.TOP;
                    brandingLogoBottom.setLayoutParams(brandingLogoBottomLayoutParams);
                    brandingLogoBottom.requestLayout();
                    brandingLogoContainer.requestLayout();
                }
            }
            overlayBackgroundView = findViewById(R.id.overlayBackgroundView);
            overlayBackgroundView.setAlpha(0);
            ZoomStyleHelper.applyScreenBackground(overlayBackgroundView);

            // The inherited sessionManager is shared with the camera in startCamera and torn down
            // by stopCameraAndStatusBar.
            sessionManager = SessionManager.getInstance(this);

            CameraBase.initCameraDisplay(this);

            ZoomCustomization customization = ZoomSDK.customization;

            // autosize ratio
            if (Float.compare(customization.frameCustomization.sizeRatio, -1.0f) == 0) {
                // A sizeRatio of -1 asks for automatic sizing: 88 percent of screen width (94
                // percent when the aspect ratio is below 1.4), capped at 340 dp, then reduced
                // further if the frame would be too tall.
                ZoomFrameCustomization frameCustomization = customization.frameCustomization;
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                float width = metrics.widthPixels;
                float height = metrics.heightPixels;

                // 88% width (94% on short screens), at most 340dp
                float maxLogicalWidth = 340 * metrics.density;
                // Wider screens relative to height, with an aspect ratio below 1.4, get the larger
                // 94 percent share.
                float sizeRatio = DeviceMetrics.getAspectRatio() < 1.4 ? 0.94f : 0.88f;
                float frameWidth = width * sizeRatio;

                // When the cap applies, the ratio is recomputed from the capped width so later
                // code can keep multiplying screen width by sizeRatio.
                if (frameWidth > maxLogicalWidth) {
                    frameWidth = maxLogicalWidth;
                    sizeRatio = frameWidth / width;
                }

                // get status bar and navigation bar heights
                int statusBarHeight = 0;
                int navigationBarHeight = 0;
                // Bar heights come from the system dimension resources; if a resource is missing
                // its height stays 0.
                int statusBarHeightResourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarHeightResourceId > 0) {
                    statusBarHeight = Resources.getSystem().getDimensionPixelSize(statusBarHeightResourceId);
                }
                int navigationBarHeightResourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                if (navigationBarHeightResourceId > 0) {
                    navigationBarHeight = Resources.getSystem().getDimensionPixelSize(navigationBarHeightResourceId);
                }

                float frameHeight = frameWidth * DeviceMetrics.getAspectRatio();
                // Available height is the screen height minus 30 dp, 10 more pixels and both bars.
                // Example at density 3 with an aspect ratio of 2.0 on a 1080 by 2160 screen,
                // status bar 72 and navigation bar 126: frame width 950.4, frame height 1900.8,
                // limit 2160 - 90 - 10 - 126 - 72 = 1862.
                float maxLogicalHeight = height - 10 * metrics.density * 3 - 10 - navigationBarHeight - statusBarHeight;
                // Continuing the example, 1900.8 exceeds 1862, so sizeRatio becomes 1862 / (2.0 ×
                // 1080), about 0.862, which makes the frame exactly as tall as the limit.
                if (frameHeight > maxLogicalHeight) {
                    sizeRatio = maxLogicalHeight / (DeviceMetrics.getAspectRatio() * width);
                }

                frameCustomization.sizeRatio = sizeRatio;
            }

            // Automatically set the topMargin if not specified by developer
            if (customization.frameCustomization.topMargin == -1)
                customization.frameCustomization.topMargin = 10;

            if (customization.ovalCustomization.topMargin == -1)
                customization.ovalCustomization.topMargin = -1;

            // A progress radial offset of -1 defaults to the progress stroke width plus the frame
            // stroke width.
            if (customization.ovalCustomization.progressRadialOffset == -1)
                customization.ovalCustomization.progressRadialOffset = ZoomStyleHelper.getProgressStrokeWidth() + ZoomStyleHelper.getStrokeWidth();

            // make sure the customization object on the ZoomSDK class is the same as the one that has been edited here
            ZoomSDK.customization = customization;

            // The ID screens are styled now, while still hidden, so they already match the
            // customization when handleIdScanNextStep shows them.
            if (ZoomSessionActivity.idScanListener != null) {
                applyIdScanTheme();
            }

            // Records a lifecycle event; versionCheckRunnable is passed as the callback.
            UploadCache.sendWithCallback(this, ZoomEventType.LIFECYCLE, versionCheckRunnable);

            // Prepare the native session off the main thread.
            new RunnableTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure here is only logged; the session setup continues.
                        NativeBridge.prepareSession();
                    } catch (Exception e) {
                        DensityConverter.logError(e.getMessage());
                    }
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            // First we calculate how large we can make cameraContainer, and use that as outerContainer's dimensions.
            int suggestedCameraContainerViewWidth = (int) (DensityConverter.dpToPx(ZoomStyleHelper.getBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio);
            // The border width in pixels, scaled by sizeRatio, doubles as the frame stroke and the
            // extra size of borderCover; the configured top margin is the frame's top offset.
            int suggestedCameraContainerViewHeight = ZoomSDK.customization.frameCustomization.topMargin;
            // Only a frame smaller than the screen gets explicit layout parameters; with sizeRatio
            // 1 or more the layout file's sizes remain.
            if (ZoomSDK.customization.frameCustomization.sizeRatio < 1.0f) {
                float cameraAspect = CameraController.getAspectRatio();
                int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int deviceHeight = (int) ((double) Resources.getSystem().getDisplayMetrics().widthPixels * cameraAspect);

                // Preview height follows the camera aspect, not the screen. Example: 1080 pixels
                // wide with camera aspect 4/3 gives 1440 high; at ratio 0.862 the preview is about
                // 931 by 1241.
                previewWidth = deviceWidth * ZoomSDK.customization.frameCustomization.sizeRatio;
                previewHeight = deviceHeight * ZoomSDK.customization.frameCustomization.sizeRatio;

                RelativeLayout.LayoutParams outerContainerLayoutParams = new RelativeLayout.LayoutParams((int) (previewWidth), (int) (previewHeight));
                // The preview is centered horizontally and placed half a border below the top
                // margin. Example: (1080 - 931) / 2 gives side margins of 74; top margin 10 plus a
                // 20-pixel border gives 10 + 10 = 20.
                outerContainerLayoutParams.setMargins((int) (deviceWidth - previewWidth) / 2, suggestedCameraContainerViewHeight + suggestedCameraContainerViewWidth / 2, (int) (deviceWidth - previewWidth) / 2, 0);
                outerContainer.setLayoutParams(outerContainerLayoutParams);

                // borderCover is one border width larger than the preview and starts at the plain
                // top margin, so its edges sit half a border outside the preview on each side; the
                // shadow view's parent uses the same parameters.
                RelativeLayout.LayoutParams borderCoverLayoutParams = new RelativeLayout.LayoutParams((int) (previewWidth + suggestedCameraContainerViewWidth), (int) (previewHeight + suggestedCameraContainerViewWidth));
                borderCoverLayoutParams.setMargins((int) (deviceWidth - (previewWidth + suggestedCameraContainerViewWidth)) / 2, suggestedCameraContainerViewHeight, (int) (deviceWidth - (previewWidth + suggestedCameraContainerViewWidth)) / 2, 0);
                borderCover.setLayoutParams(borderCoverLayoutParams);
                ((RelativeLayout) zoomFrameShadowView.getParent()).setLayoutParams(borderCoverLayoutParams);

                // Create the proper layout parameters based on the proposed size.
                RelativeLayout.LayoutParams promptAndCameraParams = new RelativeLayout.LayoutParams((int) (previewWidth), (int) (previewHeight));
                // The face camera container and the ID camera container share these parameters, so
                // both previews have the same size and place.
                promptAndCameraParams.setMargins(0, 0, 0, 0);
                cameraContainer.setLayoutParams(promptAndCameraParams);
                idScanCameraContainer.setLayoutParams(promptAndCameraParams);

                RelativeLayout.LayoutParams backgroundCoverLayoutParams = new RelativeLayout.LayoutParams((int) (previewWidth), (int) (previewHeight));
                backgroundCoverLayoutParams.setMargins(0, 0, 0, 0);
                signupContainer.setLayoutParams(backgroundCoverLayoutParams);

                // prepare styling
                GradientDrawable gradientDrawable = new GradientDrawable();

                // Corner radius in dp is 20 unless configured (-1 means unset), scaled by screen
                // width over 340 dp and by aspect ratio over 16:9, rounded, converted to pixels
                // and scaled by sizeRatio. A screen exactly 340 dp wide at 16:9 keeps 20 dp.
                int defaultFrameCornerRadius = 20;
                if (ZoomSDK.customization.frameCustomization.cornerRadius != -1)
                    defaultFrameCornerRadius = ZoomSDK.customization.frameCustomization.cornerRadius;

                float tabletScale = DeviceMetrics.getAspectRatio() / (16 / 9f);
                float cornerRadius = DensityConverter.dpToPx(Math.round(defaultFrameCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * tabletScale))) * ZoomSDK.customization.frameCustomization.sizeRatio;

                // Square corners are used when the preview is not full screen or an ID flow may
                // follow; if the check throws, the computed radius is kept.
                try {
                    if (!CameraBase.isFullScreenPreview(this) || ZoomSessionActivity.idScanListener != null)
                        cornerRadius = 0;
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                }

                gradientDrawable.setCornerRadius(cornerRadius);
                int borderColor = ZoomStyleHelper.resolveColor(this, ZoomSDK.customization.frameCustomization.borderColor);
                // The same drawable object becomes the background of both outerContainer and
                // borderCover, so later restroking of it changes both.
                gradientDrawable.setStroke(suggestedCameraContainerViewWidth, borderColor);
                outerContainer.setBackground(gradientDrawable);
                borderCover.setBackground(gradientDrawable);

                // From Lollipop on, the preview is clipped to the rounded background, and a
                // separate filled copy on the shadow view supplies elevation; the shadow view is
                // not clipped, so its shadow can draw outside the outline.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outerContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    outerContainer.setClipToOutline(true);
                    GradientDrawable shadowDrawable = new GradientDrawable();
                    shadowDrawable.setCornerRadius(cornerRadius);
                    shadowDrawable.setStroke(suggestedCameraContainerViewWidth, borderColor);
                    // In lighting mode the shadow fill is white; otherwise it uses the guidance
                    // background color.
                    int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors;
                    shadowDrawable.setColor(ZoomStyleHelper.resolveColor(this, backgroundColor));
                    zoomFrameShadowView.setBackground(shadowDrawable);
                    zoomFrameShadowView.setElevation(DensityConverter.dpToPx(ZoomSDK.customization.frameCustomization.elevation));
                    zoomFrameShadowView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    zoomFrameShadowView.setClipToOutline(false);
                    zoomFrameShadowView.requestLayout();
                }
            }

            // Initialize camera if we have permissions.
            if (getCameraPermissionCode() == Code.GRANTED) startCamera();
            // Without camera permission the camera is not started above; the ready screen then
            // handles the request, and onRequestPermissionsResult starts the camera.
            showStartScreen();
            try {
                cameraStarted = CameraBase.isFullScreenPreview(this);
            } catch (CameraException ce) {
                ce.printStackTrace();
            }
        } catch (CameraException e) {
            // Camera failures anywhere in setup end the session as CAMERA_INITIALIZATION_ISSUE.
            ErrorReporter.reportError(e);
            Log.e("ZoomSDK", "Camera error: " + e.getMessage());
            postResult(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
        } catch (SdkException e) {
            ErrorReporter.reportError(e);
            Log.e("ZoomSDK", "Unknown error: " + e.getMessage());
            postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
            postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        }
    }

    /**
     * Losing focus counts as a context switch. In the ID flow it always does; in the face flow
     * only once camera permission is granted and the Activity is not finishing, so a focus loss
     * while permission is still needed does not end the session.
     */
    @Override
    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (idScanMode) {
                onContextSwitch();
            } else if (!needsCameraPermission() && !this.isFinishing()) {
                // only interrupt the session if permission has been granted and the activity has not ended
                onContextSwitch();
            }
        }
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        // When finishing, camera release is posted to the front of the handler queue; otherwise a
        // pause ends the session as a context switch, unless camera permission is still needed.
        if (this.isFinishing()) {
            super.handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    releaseCamera();
                }
            });
        }
        else {
            if (!needsCameraPermission()) {
                // only interrupt the session if permission has been granted
                onContextSwitch();
            }
        }
    }

    @Override
    protected synchronized void onStop() {
        super.onStop();
        // Passing true tears the session manager down on this thread instead of a helper thread,
        // before the camera is released.
        stopCameraAndStatusBar(true);
        releaseCamera();
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Pending ID timeouts are dropped so the timer cannot call finishSession on a destroyed
        // Activity.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        //disable lighting mode if activity is destroyed/exits
        ZoomSDK.lightingMode = false;
        // Depending on the phase recorded in processingState, NativeBridge.d or NativeBridge.e is
        // called with true; the state is reset afterwards.
        if (processingState == PhoenixProcessingState.PRE_SESSION_STARTED) {
            NativeBridge.d(true);
        }
        else if (processingState == PhoenixProcessingState.ZOOM_SESSION_STARTED) {
            NativeBridge.e(true);
        }
        processingState = PhoenixProcessingState.NOT_STARTED;

        // The torch is switched off and its flag cleared only when an ID flow was possible.
        if (ZoomSessionActivity.idScanListener != null) {
            if (cameraManager != null) {
                cameraManager.setFlashEnabled(false);
            }
            torchOn = false;
        }

        if (super.handler != null) {
            super.handler.removeCallbacksAndMessages(null);
        }

        // if we are exiting early, restore the original brightness quickly
        if (brightnessAnimator != null && ZoomSDK.customization.enableLowLightMode && getScreenBrightness() != originalBrightness) {
            // An early exit restores the brightness recorded in showStartScreen with the 750 ms
            // animation; the new Handler cancels and detaches the animator 800 ms later, just
            // after that animation's length.
            shortBrightnessAnimation = true;
            animateBrightness(getScreenBrightness(), originalBrightness, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (brightnessAnimator != null) {
                        brightnessAnimator.cancel();
                        brightnessAnimator.removeAllUpdateListeners();
                    }
                }
            }, 800);
        }

        // releaseCamera does nothing when onStop already released the camera.
        releaseCamera();
        zoomFragment = null;
    }

    /**
     * Idempotent: the manager is stopped once and nulled, so later calls do nothing.
     */
    private synchronized void releaseCamera() {
        if (cameraManager != null) {
            cameraManager.stopCamera();
            cameraManager = null;
        }
    }

    /**
     * Enables lighting mode when it is enabled in the customization or already active.
     */
    public void startLightingMode() {
        // Runs when low-light mode is enabled in the customization or lighting mode is already on;
        // the global flag is set first so style helpers called later pick the lighting
        // customization.
        if (ZoomSDK.customization.enableLowLightMode || ZoomSDK.lightingMode) {
            ZoomSDK.lightingMode = true;
            NativeBridge.s("fnkey_ZOOMSDK_LIGHTINGMODE", 0);
            NativeBridge.h();

            // One object serves as the UI-thread task and as the update listener of the background
            // animation, so each frame of that animation recolors overlayBackgroundView.
            class LightingModeRunnable implements Runnable, ValueAnimator.AnimatorUpdateListener {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ZoomSessionActivityImpl.this.overlayBackgroundView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                    overlayBackgroundView.invalidate();
                }

                @Override
                public void run() {
                    // Brightness goes to 0.8 with brightnessRestoring set, so the end of that
                    // animation does not bounce back.
                    dimScreenForLighting();
                    // The lighting logo replaces the normal one only when a lighting branding
                    // image is configured.
                    if (ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.brandingCustomization.brandingImage != 0)
                        brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomSDK.lightingCustomization.brandingCustomization.brandingImage));
                    // app background color
                    Integer colorFrom = ZoomStyleHelper.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.customization.brandingCustomization.backgroundColor);
                    Integer colorTo = Color.WHITE;
                    // app background animation
                    ValueAnimator overlayBackgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    // Over 1000 ms the overlay color moves from the branding background color to
                    // white.
                    overlayBackgroundColorAnimation.setDuration(1000);
                    overlayBackgroundColorAnimation.addUpdateListener(this);
                    overlayBackgroundColorAnimation.start();

                    // border color
                    final GradientDrawable gradientDrawable = (GradientDrawable) outerContainer.getBackground();
                    // Over the same 1000 ms the frame border moves from the configured border
                    // color to the lighting border color; each frame restrokes the
                    // GradientDrawable taken from outerContainer and sets it on all three frame
                    // views.
                    colorFrom = ZoomStyleHelper.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.customization.frameCustomization.borderColor);
                    colorTo = ZoomStyleHelper.getBorderColor(ZoomSessionActivityImpl.this);
                    // border animation
                    ValueAnimator frameBorderColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    frameBorderColorAnimation.setDuration(1000);
                    frameBorderColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            gradientDrawable.setStroke((int) (DensityConverter.dpToPx(ZoomStyleHelper.getBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), (Integer) valueAnimator.getAnimatedValue());
                            outerContainer.setBackground(gradientDrawable);
                            borderCover.setBackground(gradientDrawable);
                            zoomFrameShadowView.setBackground(gradientDrawable);
                            outerContainer.invalidate();
                            borderCover.invalidate();
                            zoomFrameShadowView.invalidate();
                        }
                    });
                    frameBorderColorAnimation.start();

                    // Fragments that already exist are restyled so their buttons match the
                    // lighting colors.
                    if (preEnrollFragment != null) {
                        preEnrollFragment.applyButtonStyle();
                    }

                    if (enrollFragment != null) {
                        enrollFragment.applyButtonStyle();
                    }

                    // The ID screens are restyled only when an ID flow is possible; layoutApplied
                    // keeps their sizing from running twice.
                    if (ZoomSessionActivity.idScanListener != null)
                        applyIdScanTheme();
                }
            }
            this.runOnUiThread(new LightingModeRunnable());
        }
    }

    /**
     * brightnessBoosted is cleared so the ping-pong stops, and brightnessRestoring makes the end
     * listener simply clear the flag after reaching 0.8.
     */
    final void dimScreenForLighting() {
        brightnessBoosted = false;
        brightnessRestoring = true;
        animateBrightness(getScreenBrightness(), (float) 0.8, 0);
    }

    /**
     * The flags are cleared before cancel(), because cancelling calls onAnimationEnd
     * synchronously; with brightnessBoosted false that listener starts no new animation.
     */
    final void cancelBrightnessAnimation() {
        brightnessBoosted = false;
        brightnessCancelled = false;
        if(brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Set for one-way moves (dimming, restoring); the end listener clears it instead of reversing.
     */
    private boolean brightnessRestoring = false; // lock to prevent going to 0.8 if we're going back to the originalBrightness
    private boolean shortBrightnessAnimation = false; // allows for a quick brightness turn off during onDestroy()

    /**
     * Animates the window brightness linearly from one value to another, after an optional delay,
     * over 1500 ms, or 750 ms when shortBrightnessAnimation is set. What happens at the end
     * depends on the flags: while boosted it reverses after a second, so showZoomFragment's 0.8 to
     * 1.0 is followed by 1.0 to 0.8, then 0.8 to 1.0, and so on.
     */
    private void animateBrightness(final float from, final float to, int delay) {
        int animationDuration = shortBrightnessAnimation ? 750 : 1500;

        // The old animator is cancelled first, and its end listener runs with the current flags
        // before the new animator replaces it.
        if(brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }

        brightnessAnimator = ValueAnimator.ofFloat(from, to);
        brightnessAnimator.setDuration(animationDuration);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the window attributes, overriding the
                // system brightness for this window only.
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = (float) animation.getAnimatedValue();
                getWindow().setAttributes(layout);
            }
        });
        brightnessAnimator.setInterpolator(new LinearInterpolator());
        brightnessAnimator.setStartDelay(delay);
        brightnessAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // A one-way move ends here and clears both one-shot flags.
                if (brightnessRestoring || shortBrightnessAnimation) {
                    brightnessRestoring = false;
                    shortBrightnessAnimation = false;
                }
                else if (brightnessBoosted && NativeBridge.getSessionStatus() == ProcessingResult.ZOOM_CLOSE && !brightnessCancelled && to == (float) 0.8) {
                    // When a boosted animation ends at 0.8 and the native session status is
                    // ZOOM_CLOSE, brightness drops once to 0.5 and climbs back to 0.8 after a
                    // second; brightnessCancelled stops a second dip.
                    brightnessCancelled = true;
                    animateBrightness((float) 0.5, (float) 0.8, 1000); // start lower to stutter it back up
                }
                else {
                    // Otherwise, while boosted, the same range is replayed in reverse after 1000
                    // ms.
                    if (brightnessBoosted) animateBrightness(to, from, 1000);
                }
            }
        });
        brightnessAnimator.start();
    }

    /**
     * Returns the brightness of this window as a value from 0 to 1. A negative window value means
     * no override, so the system setting is read instead.
     */
    private float getScreenBrightness() {
        float brightness = getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            try {
                // In automatic mode the auto-adjust setting is tried first, falling back to the
                // manual level; a manual level of 204 out of 255 gives 0.8.
                if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    try {
                        brightness = Settings.System.getFloat(getContentResolver(), "screen_auto_brightness_adj");
                    }
                    catch (Settings.SettingNotFoundException e1) {
                        brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                    }
                }
                else {
                    brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                }
            }
            catch (Settings.SettingNotFoundException e) {
                // If no setting can be read, 0.5 is assumed.
                brightness = .5f;
            }
        }

        return brightness;
    }

    final ZoomFailureFragment getZoomFragment() {
        return zoomFragment;
    }

    /**
     * Brightness recorded before the session dims the screen; onDestroy animates back to it on an
     * early exit, and it stays 0 when low-light mode is off.
     */
    private float originalBrightness = 0;
    /**
     * Shows the pre-enrollment screen, and then the recording screen after the appropriate delay.
     */
    private synchronized void showStartScreen() {
        // The ready screen is shown when the customization asks for it or permission is not yet
        // granted; otherwise the flow goes straight to the version warning or the recording
        // fragment.
        Code permissionStatus = getCameraPermissionCode();

        if (ZoomSDK.customization.showPreEnrollmentScreen || permissionStatus != Code.GRANTED) {
            NativeBridge.c();
            // In low-light mode the current brightness is saved, and a screen brighter than this
            // threshold is dimmed to 0.6 as a one-way move.
            if (ZoomSDK.customization.enableLowLightMode) {
                originalBrightness = getScreenBrightness();
                if (originalBrightness > 0.70000005F) {
                    brightnessRestoring = true;
                    animateBrightness(originalBrightness, (float) 0.6, 0);
                }
            }
            // With permission granted the camera must already exist from onCreate; a missing
            // camera is reported and ends the session.
            if (permissionStatus == Code.GRANTED) {
                if (cameraManager == null) {
                    ErrorReporter.reportError(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
                    postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                    return;
                }
                cameraManager.restartPreview();
            }

            // Make a pre-enrollment fragment where we'll provide proper messaging.
            ReadyScreenFragment fragment = new ReadyScreenFragment();
            Bundle args = new Bundle();
            // The fragment receives the permission status as the ordinal of the Code enum.
            args.putInt("PERMISSIONS_STATUS", permissionStatus.ordinal());
            fragment.setArguments(args);
            preEnrollFragment = fragment;

            getFragmentManager().beginTransaction()
                    .replace(containerId, preEnrollFragment, "PRE_ENROLL")
                    .commit();
        } else {
            showVersionWarningOrStart();
        }

        // The frame and camera views stay hidden while fragments settle; the runnable below shows
        // them after 400 ms.
        cameraContainer.setVisibility(View.GONE);
        cameraContainer.setAlpha(0);
        zoomFrameShadowView.setAlpha(0);
        overlayBackgroundView.setAlpha(0);
        signupContainer.setAlpha(0);
        outerContainer.setAlpha(0);
        borderCover.setAlpha(0);

        Handler durationTimeoutHandler = new Handler(Looper.getMainLooper());
        // Runs once, 400 ms after the start screen is set up; it makes the frame views opaque and
        // starts the 800 ms fade of the frame contents.
        durationTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing once the session is finishing.
                if (isSessionFinishing()) {
                    return;
                }
                cameraContainer.setAlpha(1);
                zoomFrameShadowView.setAlpha(1);
                overlayBackgroundView.setAlpha(1);
                signupContainer.setAlpha(1);
                cameraContainer.setVisibility(View.VISIBLE);
                outerContainer.setAlpha(1);
                borderCover.setAlpha(1);
                // The frame contents and the custom back button, both hidden in onCreate, fade in
                // over 800 ms. The custom back button is optional, so it fades only when present.
                subZoomFrame.animate().alpha(1.0f).setDuration(800L).start();
                if (customBackButton != null) {
                    customBackButton.animate().alpha(1.0f).setDuration(800L).start();
                }
            }
        }, 400);
    }

    /**
     * Quickly finishes pre-enrollment if appropriate, and then goes on to recording the session.
     */
    final synchronized void showZoomFragment() {
        // If the activity is finishing for some reason, don't try to continue
        if (isSessionFinishing())
            return;

        // With the ready screen enabled the session manager's current session is finished before
        // recording begins.
        if (this.sessionManager != null && ZoomSDK.customization.showPreEnrollmentScreen) {
            this.sessionManager.finishSession();
        }

        // zoomFragment must have been created by startCamera or showReasonFragment; a missing
        // camera means the camera was released, so the session ends with an internal error.
        if (cameraManager == null) {
            ErrorReporter.reportError(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
            postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            return;
        }
        cameraManager.restartPreview();

        // The first recording in lighting mode starts the 0.8 to 1.0 brightness ping-pong;
        // brightnessBoosted keeps later calls from restarting it.
        if (ZoomSDK.lightingMode && !brightnessBoosted) {
            brightnessBoosted = true;
            brightnessRestoring = false;
            shortBrightnessAnimation = false;
            animateBrightness((float) 0.8, (float) 1.0, 0);
        }

        // Three cases: coming from the ready screen, coming from the retry screen, or neither, in
        // which case the recording fragment simply fades in.
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        final Handler handlerPreEnroll = new Handler();

        if (preEnrollFragment != null) { // need to remove pre-enroll
            // The recording fragment takes the container at once; the ready screen's background
            // fades after 800 ms and the fragment itself is removed with a fade-out 800 ms later,
            // unless the session is finishing by then.
            beginTransaction.replace(containerId, zoomFragment, "Zoom").commit();

            if (ZoomSDK.customization.showPreEnrollmentScreen) {
                preEnrollFragment.backgroundView.postDelayed(new FadeOutRunnable(preEnrollFragment.backgroundView), 800);
            }

            handlerPreEnroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isSessionFinishing())
                        return;

                    // commitAllowingStateLoss lets this delayed removal run even if the Activity
                    // state was already saved.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(0, R.anim.zoom_fade_out)
                            .remove(preEnrollFragment)
                            .commitAllowingStateLoss();
                    preEnrollFragment = null;
                }
            }, 800); // keep pre-enroll for 800ms and fade it out
        }
        else if (enrollFragment != null) { // need to remove enroll
            // Same 800 ms hand-over for the retry screen; this branch leaves enrollFragment set.
            beginTransaction.replace(containerId, zoomFragment, "Zoom").commit();
            if (enrollFragment != null && !this.isFinishing()) {
                if (ZoomSDK.customization.showPreEnrollmentScreen) {
                    enrollFragment.backgroundView.postDelayed(new FadeOutRunnable(enrollFragment.backgroundView), 800);
                }

                handlerPreEnroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enrollFragment != null && isSessionFinishing())
                            return;

                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(0, R.anim.zoom_fade_out)
                                .remove(enrollFragment)
                                .commitAllowingStateLoss();
                    }
                }, 800); // keep enroll for 800ms and fade it out
            }
        }
        else
            beginTransaction.setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, zoomFragment, "Zoom").commit();
    }

    /**
     * Cancels the session because the activity lost focus or was paused.
     */
    @Override
    final synchronized void onContextSwitch() {
        // The session manager is stopped before any result is posted.
        stopCameraAndStatusBar(false);
        // In the ID flow a context switch keeps the face result's status and reports
        // CONTEXT_SWITCH as the ID status.
        if (idScanMode) {
            postResult(sessionResult.getStatus(), ZoomIDScanStatus.CONTEXT_SWITCH);
            return;
        }
        // Once the camera has started, the fragment is told first and the result is posted on the
        // serial executor, so it runs after tasks queued there earlier, such as prepareSession
        // from onCreate.
        if (cancelPending) {
            if (zoomFragment != null) {
                zoomFragment.onContextSwitch();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    postResult(ZoomSessionStatus.CONTEXT_SWITCH, null);
                }
            };

            new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } else {
            postResult(ZoomSessionStatus.CONTEXT_SWITCH, null);
        }
    }

    /**
     * Cancels the session due to the user not granting us camera permissions.
     */
    @Override
    final void onCameraPermissionDenied() {
        // Calls finishSession directly, so while skipResultNotify is set this does nothing.
        finishSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
    }

    /**
     * Handles the end of a face session with its captured metrics.
     */
    @Override
    final synchronized void onSessionComplete(boolean sessionSucceeded, ZoomFaceBiometricMetrics faceBiometricMetrics) {
        // The metrics given here are what later results carry, whether the attempt succeeded or
        // not.
        biometricMetrics = faceBiometricMetrics;

        try {
            if (sessionSucceeded) {
                // A success trims the recorded attempts kept by LockoutTracker.
                LockoutTracker.trimAttempts(this);

                // Mark the session as ended to prevent additional events from firing.
                sessionEnded = true;
                // These flags block direct finishSession calls until FaceMapUploadTask delivers
                // the result; postResult still works because it clears skipResultNotify first.
                skipResultNotify = true;
                if (ZoomSessionActivity.sessionListener != null) {
                    // The results screen is added 400 ms later so it appears over the recording
                    // fragment while the upload task runs.
                    resultsFragment = ZoomResultFragment.newInstance(false);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                                    .add(containerId, resultsFragment, "Results")
                                    .commitAllowingStateLoss();
                        }
                    }, 400);
                }

                // Packaging runs on the thread pool; its onFinished hands the result to the
                // listener, or finishes the session when there is none.
                new FaceMapUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // Exit animations start before the failure result is posted; endSession then
                // finishes the Activity while they run. A locked-out device skips them.
                if (!LockoutTracker.isLockedOut(this)) {

                    // The exit animation is picked from the customization; each case hides
                    // borderCover, and the animations keep running while endSession finishes the
                    // Activity.
                    switch (ZoomSDK.customization.exitAnimationUnsuccessCustom) {
                        case RIPPLE_IN:
                            borderCover.setVisibility(View.INVISIBLE);

                            // animate the camera view to be the size of the border
                            try {
                                if (!CameraBase.isFullScreenPreview(this)) {
                                    // Without a full-screen preview the camera container is shrunk
                                    // to 90 percent of the preview size computed in onCreate.
                                    float viewWidth = previewWidth * 0.9f;
                                    float viewHeight = previewHeight * 0.9f;
                                    RelativeLayout.LayoutParams deviceSizeLayoutParam = new RelativeLayout.LayoutParams((int) viewWidth, (int) viewHeight);
                                    deviceSizeLayoutParam.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
                                    cameraContainer.setLayoutParams(deviceSizeLayoutParam);
                                }
                            } catch (Exception e) {
                                ErrorReporter.reportError(e);
                            }

                            // Over 800 ms the frame scales to 90 percent and fades out together,
                            // decelerating.
                            ObjectAnimator scaleXOuterContainerAnimation = ObjectAnimator.ofFloat(outerContainer, View.SCALE_X, outerContainer.getScaleX(), 0.9f);
                            ObjectAnimator scaleYOuterContainerAnimation = ObjectAnimator.ofFloat(outerContainer, View.SCALE_Y, outerContainer.getScaleY(), 0.9f);
                            ObjectAnimator fadeOuterContainerAnimation = ObjectAnimator.ofFloat(outerContainer, View.ALPHA, 1f, 0f);

                            AnimatorSet scaleResultsDown = new AnimatorSet();
                            scaleResultsDown.setDuration(800);
                            scaleResultsDown.setInterpolator(new DecelerateInterpolator());
                            scaleResultsDown.playTogether(scaleXOuterContainerAnimation, scaleYOuterContainerAnimation, fadeOuterContainerAnimation);
                            scaleResultsDown.start();

                            zoomFragment.hideUi(false);
                            break;

                        case RIPPLE_OUT:
                            borderCover.setVisibility(View.INVISIBLE);

                            // The background cover fades in over 600 ms; when it ends, a camera
                            // container without a full-screen preview gets zero-size layout
                            // parameters.
                            backgroundCover.animate()
                                    .alpha(1f)
                                    .setDuration(600)
                                    .setStartDelay(0)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            try {
                                                // Without a full-screen preview the camera container
                                                // gets zero-size layout params that keep its current
                                                // edges as margins.
                                                if (!CameraBase.isFullScreenPreview(ZoomSessionActivityImpl.this)) {
                                                    RelativeLayout.LayoutParams relativeContainerLayoutParams2 = new RelativeLayout.LayoutParams(0, 0);
                                                    relativeContainerLayoutParams2.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
                                                    cameraContainer.setLayoutParams(relativeContainerLayoutParams2);
                                                }
                                            } catch (Exception ex) {
                                                ErrorReporter.reportError(ex);
                                            }
                                        }
                                    });

                            zoomFragment.hideUi(false);
                            break;

                        case CIRCLE_FADE:
                            try {
                                // Only a full-screen preview gets the circle effect; otherwise
                                // nothing animates.
                                if (CameraBase.isFullScreenPreview(this)) {
                                    borderCover.setVisibility(View.INVISIBLE);
                                    RelativeLayout cameraCircle = findViewById(R.id.outerContainer);
                                    // Set the center point and final radius of the circle mask.
                                    int cx = cameraCircle.getMeasuredWidth() / 2;
                                    // The reveal shrinks from the full width to half of it around
                                    // the center: a 900-pixel-wide view goes from radius 900 to
                                    // 450 around (450, 450) in 600 ms.
                                    int cy = cameraCircle.getMeasuredHeight() / 2;
                                    int finalRadius = cameraCircle.getWidth();

                                    Animator anim = ViewAnimationUtils.createCircularReveal(cameraCircle, cx, cy, cameraCircle.getWidth(), finalRadius / 2);
                                    anim.setDuration(600);
                                    anim.start();

                                    // Scaling to 0.5 waits 500 ms and takes a second, while the
                                    // fade to transparent starts at once and lasts 600 ms.
                                    cameraCircle.animate().scaleX(0.5f).scaleY(0.5f).setDuration(1000).setStartDelay(500).start();
                                    cameraCircle.animate().alpha(0f).setDuration(600).setStartDelay(0).start();

                                    zoomFragment.hideUi(false);
                                }
                                break;
                            } catch (Exception e) {
                                ErrorReporter.reportError(e);
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Ends with SESSION_UNSUCCESSFUL whether or not an animation ran, including on a
                // locked-out device.
                endSession(ZoomSessionStatus.SESSION_UNSUCCESSFUL);
            }
        } catch (Throwable e) {
            // Any failure in this handling ends the session as UNKNOWN_INTERNAL_ERROR.
            ErrorReporter.reportError(e);
            endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR);
        }

        // Counted after the outcome is handled, for successful and failed attempts alike.
        attemptCount++;
    }

    /**
     * Cancels the session due to a detected in-session re-orientation to Landscape mode.
     */
    @Override
    final synchronized void onLandscapeDetected() {
        // Like a context switch: the ID flow keeps the face status and reports
        // LANDSCAPE_MODE_NOT_ALLOWED as the ID status.
        stopCameraAndStatusBar(false);
        if (idScanMode) {
            postResult(sessionResult.getStatus(), ZoomIDScanStatus.LANDSCAPE_MODE_NOT_ALLOWED);
            return;
        }
        postResult(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
    }

    private synchronized void endSession(ZoomSessionStatus zoomSessionStatus) {
        postResult(zoomSessionStatus, null);
    }

    /**
     * Ends the session, setting the proper State and session status on the final returned ZoomSessionResult, and cleaning up pending or open resources.
     */
    final synchronized void finishSession(ZoomSessionStatus status, ZoomIDScanStatus idStatus) {
        // Delivers results to the registered listeners and finishes the Activity. Example after a
        // face success with an ID listener and the user cancelling the ID capture:
        // faceMapResultSent is already true, so only the ID listener hears USER_CANCELED; then the
        // intent is built and the Activity finishes.
        if (skipResultNotify)
            return;

        // Each listener is called at most once per flag; the callback objects route the host's
        // answer back into this Activity.
        if (ZoomSessionActivity.sessionListener != null && !faceMapResultSent) {
            sessionResult = new ZoomSessionResult(status, biometricMetrics);
            faceMapResultSent = true;
            ZoomSessionActivity.sessionListener.processZoomSessionResultWhileZoomWaits(sessionResult, new FaceMapResultCallback());
        }

        // The ID result carries the given ID status, which may be null, with the chosen document
        // type and no metrics.
        if (ZoomSessionActivity.idScanListener != null && !idScanResultSent) {
            idScanResult = new ZoomIDScanResult(idStatus, idType, null);
            idScanResultSent = true;
            ZoomSessionActivity.idScanListener.processZoomIDScanResultWhileZoomWaits(idScanResult, new IdScanResultCallback());
        }

        // Marked even when finishing is skipped below, so isSessionFinishing is true from here on.
        sessionEnded = true;

        // Guards against finishing the activity twice.
        if (activityFinishing) {
            return;
        }

        Intent intent = new Intent();

        try {
            // The session manager is stopped on a helper thread, then this call blocks until the
            // recording fragment releases its result lock.
            stopCameraAndStatusBar(false);
            if (zoomFragment != null) {
                zoomFragment.waitForResultLock();
            }

            // Only the statuses below produce an UploadCache event: success, interruptions
            // (timeout, context switch, landscape, reverse portrait) and failures (user cancel,
            // unsuccessful, permission denied).
            SessionLogger.log(status, this);

            // Record the ZoomSessionResult of the session.
            switch (status) {
                // Only these statuses feed UploadCache. Every other status, including internal
                // errors and missing images, records no event.
                case SESSION_COMPLETED_SUCCESSFULLY:
                    UploadCache.send(this, ZoomEventType.SUCCESS);
                    break;

                case TIMEOUT:
                case CONTEXT_SWITCH:
                    UploadCache.send(this, ZoomEventType.INTERRUPTED);
                    break;

                case USER_CANCELLED:
                case SESSION_UNSUCCESSFUL:
                case CAMERA_PERMISSION_DENIED:
                    UploadCache.send(this, ZoomEventType.FAILED);
                    break;

                case LANDSCAPE_MODE_NOT_ALLOWED:
                case REVERSE_PORTRAIT_NOT_ALLOWED:
                    UploadCache.send(this, ZoomEventType.INTERRUPTED);
                    break;

                default:
                    break;
            }

            // Pass the results back to the calling Activity and include the result of the session.
            ZoomSessionResult result = new ZoomSessionResult(status, biometricMetrics);
            // The returned result carries the attempt count and the request id of the
            // SessionManager, under the extra key read by the caller.
            result.setCountOfZoomSessionsPerformed(attemptCount);
            String sessionId = SessionManager.requestId;
            result.setSessionId(sessionId);
            intent.putExtra("zoomsdk.signup.sessionResult", result);

            // With an ID listener the camera is released here and the ID result is added to the
            // intent.
            if (ZoomSessionActivity.idScanListener != null)
            {
                releaseCamera();
                intent.putExtra("zoomsdk.signup.idScanResult", idScanResult);
            }

            sessionResult = result;
        } catch (Throwable t) {
            // A failure while building the result is reported, but the listeners are still cleared
            // and the Activity still finishes.
            ErrorReporter.reportError(t);
        }

        // Destroy the listeners so that the same Activity can be restarted again from a fresh session reference.
        ZoomSessionActivity.sessionListener = null;
        // Both static listeners are cleared, so later finishSession calls skip the hand-over and
        // the Activity can be launched again with new listeners.
        ZoomSessionActivity.idScanListener = null;

        setResult(Activity.RESULT_OK, intent);
        finish();
        // Set after finish() so a second call returns before finishing again.
        activityFinishing = true;

        boolean isForeground = false;

        // The fade-out is used only for a full-screen preview and never when an ID status was
        // given.
        try {
            isForeground = CameraBase.isFullScreenPreview(this);
            if (idStatus != null) {
                isForeground = false;
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }

        if (status == ZoomSessionStatus.SESSION_UNSUCCESSFUL) {
            int unsuccessAnimation = ZoomSDK.customization.exitAnimationUnsuccessResourceID;
            // An animation id of -1 means none was configured: a full-screen preview then fades
            // out, otherwise no animation plays. Any other status gets no exit animation.
            if (ZoomSDK.customization.exitAnimationUnsuccessResourceID == -1)
                unsuccessAnimation = isForeground ? R.anim.zoom_fade_out : 0;

            overridePendingTransition(0, unsuccessAnimation);
        } else if (status == ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            int successAnimation = ZoomSDK.customization.exitAnimationSuccessResourceID;
            if (ZoomSDK.customization.exitAnimationSuccessResourceID == -1)
                successAnimation = isForeground ? R.anim.zoom_fade_out : 0;

            overridePendingTransition(0, successAnimation);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Cancels the session due to a timeout.
     */
    @Override
    final void onTimeout() {
        // Goes through postResult, so it delivers even while skipResultNotify is set.
        endSession(ZoomSessionStatus.TIMEOUT);
    }

    /**
     * Called once the camera has started.
     */
    @Override
    final void onCameraStarted() {
        // From here on, cancel paths notify zoomFragment and post their results through the serial
        // executor.
        cancelPending = true;

        // Device settings are applied once, and only on devices that need the torch check.
        if (DeviceMetrics.needsTorchCheck() && !torchChecked) {
            SdkSettings.applyDeviceSettings(this);
            torchChecked = true;
        }
    }

    /**
     * This method is triggered if there is an unrecoverable error while processing the session.  This ends the session immediately with an
     * unknown internal error.
     */
    @Override
    final void onInternalError() {
        // postResult clears skipResultNotify, so this ends the session even after a success.
        postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
    }

    /**
     * Cancels the session due to a fatal camera failure.
     */
    @Override
    final void onCameraFailure(String message) {
        // An empty or null message is not logged. In the ID flow the result keeps the face status
        // and reports CAMERA_ERROR by calling finishSession directly.
        if (message != null && !message.isEmpty()) {
            Log.e("ZoomSDK", message);
        }
        if (idScanMode){
            finishSession(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
        }
        else {
            postResult(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
        }
    }

    /**
     * Called to move on to recording the ZoOm session.
     */
    @Override
    final void onVersionWarningContinue() {
        // Recording starts at once; the warning fragment is removed by tag 500 ms later, if still
        // present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VersionWarningFragment fragment = (VersionWarningFragment) getFragmentManager().findFragmentByTag("VersionWarningZoom");
                if (fragment != null) {
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }, 500);

        showZoomFragment();
    }

    /**
     * Creates a fresh recording fragment and shows it.
     */
    @Override
    final void showReasonFragment() {
        // A fresh recording fragment for a new attempt, with a null reason argument like the one
        // from startCamera.
        ZoomFailureFragment reasonFragment = new ZoomFailureFragment();
        Bundle args = new Bundle();
        args.putString("reason", null);
        reasonFragment.setArguments(args);
        zoomFragment = reasonFragment;
        // Cleared until onCameraStarted fires again for this attempt.
        cancelPending = false;
        showZoomFragment();
    }

    /**
     * Called when the user explicitly requested that the session be cancelled.
     */
    @Override
    final synchronized void onCancelRequested(boolean timedOut) {
        // A timeout and a user cancel differ only in the status posted.
        if (timedOut) {
            postResult(ZoomSessionStatus.TIMEOUT, null);
        } else {
            postResult(ZoomSessionStatus.USER_CANCELLED, null);
        }
    }

    /**
     * Ends the session as successfully completed.
     */
    @Override
    public synchronized void onSessionSucceeded() {
        // The ID flow adds SUCCESS as the ID status. Both calls go to finishSession directly, so
        // while skipResultNotify is set nothing happens.
        if (idScanMode) {
            finishSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.SUCCESS);
            return;
        }
        finishSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
    }

    /**
     * Cancels the session when the hardware back button is pressed.
     */
    @Override
    public synchronized void onBackPressed() {
        // Guard against ending again.
        if (isSessionFinishing()) {
            return;
        }

        // super.onBackPressed is never called, so the back key ends the session through these
        // paths and never finishes the Activity directly.
        ZoomSessionStatus status = pendingStatus;

        // Without camera permission there is no session to cancel, so it ends as
        // CAMERA_PERMISSION_DENIED.
        if (needsCameraPermission()) {
            resetCameraState();
            finishSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
            return;
        }

        cancelSession(true);
    }

    /**
     * Cancels the session by the user.
     *
     * @param fromHardwareBack whether the method was invoked from a hardware back button (versus a UI "Cancel" button that is on-screen).
     */
    @Override
    final synchronized void cancelSession(boolean fromHardwareBack) {
        // Stops the session manager, then chooses the status. In the ID flow the status is the
        // face result's with USER_CANCELED; otherwise hardware back and the on-screen button give
        // different statuses.
        stopCameraAndStatusBar(false);
        if (super.handler != null) {
            super.handler.removeCallbacks(null);
        }
        if (idScanMode) {
            final ZoomIDScanStatus scanStatus = ZoomIDScanStatus.USER_CANCELED;
            // Once the camera has started, the fragment is told and the result is posted on the
            // serial executor, after earlier queued tasks.
            if (cancelPending) {
                if (zoomFragment != null) {
                    zoomFragment.onUserCancelled();
                }

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        postResult(sessionResult.getStatus(), scanStatus);
                    }
                };

                new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            }
            postResult(sessionResult.getStatus(), scanStatus);
            return;
        }

        // USER_CANCELLED_VIA_HARDWARE_BUTTON for the back key, USER_CANCELLED for the on-screen
        // button.
        final ZoomSessionStatus exitStatus = fromHardwareBack ? ZoomSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON : ZoomSessionStatus.USER_CANCELLED;

        if (cancelPending) {
            if (zoomFragment != null) {
                zoomFragment.onUserCancelled();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    postResult(exitStatus, null);
                }
            };

            new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            postResult(exitStatus, null);
        }
    }

    /**
     * Cancels from the ready screen's clickable subtext; same sequence as cancelSession in the
     * face flow, with its own status.
     */
    final void cancelFromReadyScreen() {
        stopCameraAndStatusBar(false);
        if (super.handler != null) {
            super.handler.removeCallbacks(null);
        }

        if (cancelPending) {
            if (zoomFragment != null) {
                zoomFragment.onUserCancelled();
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    postResult(ZoomSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT, null);
                }
            };

            new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } else {
            postResult(ZoomSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT, null);
        }
    }

    /**
     * Shows the version warning screen when needed, otherwise goes on to the recording screen.
     */
    @Override
    final void showVersionWarningOrStart() {
        // The warning appears only when enabled, in non-production mode, and for apps whose
        // package name does not contain the given string; otherwise recording starts directly.
        if (SdkSettings.isVersionWarningEnabled() && SdkSettings.isNonProductionMode(this) && !this.getPackageName().contains("com.example.loginapp")) {
            VersionWarningFragment fragment = new VersionWarningFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                    .replace(containerId, fragment, "VersionWarningZoom")
                    .commit();
        } else
            showZoomFragment();
    }

    /**
     * Resumes the session after the camera permission prompt has been answered.
     */
    @Override
    synchronized public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantCode) {
        // Only request code 0 is handled here; other codes only reach the superclass and
        // resetCameraState.
        super.onRequestPermissionsResult(requestCode, permissions, grantCode);
        resetCameraState();

        if (requestCode == 0) {
            try {
                Context context = this;
                // Capture that we've seen this screen before.
                SharedPreferences preferences = context.getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
                // The preference records that the permission screen has been shown, whatever the
                // answer.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("cameraPermissionsShown", true);
                editor.apply();

                // Exactly one result, and it must be a grant; an empty result array counts as a
                // denial.
                if (grantCode.length == 1 && grantCode[0] == PackageManager.PERMISSION_GRANTED) {
                    // Start the camera.
                    startCamera();

                    // After the camera starts, the preview restarts only when the ready screen is
                    // in use.
                    if (cameraManager != null && ZoomSDK.customization.showPreEnrollmentScreen) {
                        cameraManager.restartPreview();
                    }

                    // preEnrollFragment is the ready screen that showStartScreen added because
                    // permission was missing; it continues the flow from there.
                    preEnrollFragment.onPermissionGranted();

                } else {
                    postResult(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
                }
            } catch (Exception e) {
                // Any failure, including one from starting the camera, ends the session as
                // UNKNOWN_INTERNAL_ERROR.
                ErrorReporter.reportError(e);
                postResult(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            }
        }
    }

    /**
     * Creates the recording fragment and the camera together, so a started camera always has a
     * matching zoomFragment. A CameraException from CameraBase.create goes to the caller.
     */
    private synchronized void startCamera() throws CameraException {
        ZoomFailureFragment start = new ZoomFailureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("reason", null);
        start.setArguments(bundle);
        zoomFragment = start;
        // The camera is built in cameraContainer and linked to the current session manager.
        cameraManager = CameraBase.create(cameraContainer, this, false);
        this.cameraManager.setSessionManager(this.sessionManager);
    }

    /**
     * Resets the notification guards as needed and hands the result to finishSession.
     */
    private synchronized void postResult(ZoomSessionStatus cancelled, ZoomIDScanStatus id) {
        // Clears skipResultNotify first so finishSession cannot return early. When the session is
        // already finishing, the sent flag for the listener concerned is cleared, so that listener
        // receives this later status too.
        skipResultNotify = false;
        if (isSessionFinishing()) {
            if (id == null) {
                faceMapResultSent = false;
                finishSession(cancelled, null);
            }
            else {
                idScanResultSent = false;
                finishSession(cancelled,id);
            }
        }
        else {
            // In the face flow sessionEnded is set before delivering; in the ID flow it is left as
            // is and finishSession sets it.
            if (idScanMode) {
                finishSession(cancelled,id);
            }
            else {
                sessionEnded = true;
                skipResultNotify = false;
                finishSession(cancelled, id);
            }
        }
    }

    /**
     * Stops the session manager; releases it right away when {@code abortIfNil} is set, otherwise on a worker thread.
     */
    private void stopCameraAndStatusBar(boolean abortIfNil) {
        // The executor is shut down under the lock. With abortIfNil the manager is destroyed and
        // nulled at once; otherwise a helper thread does that later by calling back with true.
        boolean run = false;
        synchronized (this) {
            if (this.sessionManager != null) {
                this.sessionManager.shutdownExecutor();
                if (abortIfNil) {
                    SessionManager.destroy();
                    this.sessionManager = null;
                } else {
                    run = true;
                }
            }
        }
        if (run) {
            Thread thread = new Thread(new StopSessionRunnable(this));
            // Maximum priority lets the teardown finish quickly while the caller goes on to post
            // its result.
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Holds the Activity weakly, so the helper thread does not keep a destroyed Activity alive; if
     * it was collected, nothing happens.
     */
    static final class StopSessionRunnable implements Runnable {
        private WeakReference<ZoomSessionActivityImpl> ref;

        StopSessionRunnable(ZoomSessionActivityImpl aca) {
            this.ref = new WeakReference<>(aca);
        }

        @Override
        public final void run() {
            ZoomSessionActivityImpl aca = ref.get();
            if (aca != null) {
                aca.stopCameraAndStatusBar(true);
            }
        }
    }

    /*
        Face Map Result Callback
     */
    final class FaceMapResultCallback implements ZoomFaceMapResultCallback {
        /**
         * Progress arrives on the host's thread and is applied on the UI thread; it is dropped
         * when no results screen exists.
         */
        @Override
        public final void uploadProgress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (resultsFragment != null) {
                        resultsFragment.updateProgress(progress);
                    }
                }
            });
        }

        /**
         * After the results screen shows success, handleIdScanNextStep runs 2500 ms later with the
         * host's chosen next step.
         */
        @Override
        public final void succeed(final ZoomIDScanNextStep nextStep) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultsFragment != null) {
                        // The next step is scheduled below, so the results screen's callback does nothing.
                        resultsFragment.showResult(true, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleIdScanNextStep(nextStep);
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Without a next step the selection screen is used; with no ID listener
         * handleIdScanNextStep finishes the session instead.
         */
        @Override
        public final void succeed() {
            succeed(ZoomIDScanNextStep.SELECTION_SCREEN);
        }

        /**
         * The three flags are cleared so the next attempt can end and deliver its own result; the
         * current native session is aborted.
         */
        @Override
        public final void retry() {
            sessionEnded = false;
            skipResultNotify = false;
            faceMapResultSent = false;

            if (sessionManager != null) {
                sessionManager.abortSession(true);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultsFragment != null) {
                        // The next step is scheduled below, so the results screen's callback does nothing.
                        resultsFragment.showResult(false, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    // Allow the user to retry the session.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the Activity is finishing by the end of the 2500 ms, nothing more
                            // happens.
                            if (isFinishing()) {
                                return;
                            }
                            // After 2500 ms the results screen is removed, and the retry screen
                            // or a new session fragment starts the retry.
                            if (resultsFragment != null) {
                                getFragmentManager().beginTransaction()
                                        .remove(resultsFragment)
                                        .commitAllowingStateLoss();
                                resultsFragment = null;
                            }
                            // A lockout ends the session with LOCKED_OUT, and the setup below
                            // does not run.
                            if (LockoutTracker.isLockedOut(ZoomSessionActivityImpl.this)) {
                                endSession(ZoomSessionStatus.LOCKED_OUT);
                                return;
                            }
                            // With the retry or the ready screen enabled the lockout is cleared
                            // and a RetryScreenFragment is added with both flags false; otherwise
                            // a new session fragment starts at once.
                            if (ZoomSDK.customization.showRetryScreen || ZoomSDK.customization.showReadyScreen) {
                                // The retry screen path clears the lockout; the retry screen
                                // starts with both flags false.
                                LockoutTracker.clearLockout(ZoomSessionActivityImpl.this);
                                RetryScreenFragment retryScreen = new RetryScreenFragment();
                                Bundle arguments = new Bundle();
                                arguments.putBoolean("RetryWarningFlag", false);
                                arguments.putBoolean("zoomTimeout", false);
                                retryScreen.setArguments(arguments);
                                enrollFragment = retryScreen;
                                getFragmentManager().beginTransaction().add(containerId, enrollFragment, "RetryZoom").commit();
                            } else {
                                // Without a retry or ready screen a new recording fragment starts
                                // at once.
                                showReasonFragment();
                            }
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Called when the host gives up: finishSession with the stored face status;
         * faceMapResultSent is still true, so the listener is not called again and the Activity
         * finishes.
         */
        @Override
        public final void cancel() {
            finishSession(sessionResult.getStatus(), null);
        }
    }

    /*
        ID Result Callback
     */
    final class IdScanResultCallback implements ZoomIDScanResultCallback {

        /**
         * Same as the face callback: progress goes to the results screen on the UI thread, if one
         * is shown.
         */
        @Override
        public final void uploadProgress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (resultsFragment != null) {
                        resultsFragment.updateProgress(progress);
                    }
                }
            });
        }

        @Override
        public final void succeed() {
            // Success also counts toward retryCount; after showing success, the session finishes
            // 2500 ms later with SUCCESS as the ID status.
            retryCount++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultsFragment != null) {
                        // The next step is scheduled below, so the results screen's callback does nothing.
                        resultsFragment.showResult(true, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishSession(sessionResult.getStatus(), ZoomIDScanStatus.SUCCESS);
                        }
                    }, 2500);
                }
            });
        }

        @Override
        public final void retry(ZoomIDScanRetryMode retryMode) {
            retry(retryMode, null);
        }

        @Override
        public final void retry(final ZoomIDScanRetryMode retryMode, @Nullable final String message) {
            // Clearing idScanResultSent lets the next accepted capture, or any later end, reach
            // the ID listener again.
            retryCount++;
            idScanResultSent = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ZoomSessionActivityImpl.this.isFinishing()) {
                        return;
                    }
                    // The retry mode decides which side is retaken and which stored side
                    // IdScanUploadTask reuses.
                    idScanRetryMode = retryMode;
                    isRetry = true;
                    if (resultsFragment != null) {
                        // The next step is scheduled below, so the results screen's callback does nothing.
                        resultsFragment.showResultMessage(false, message, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    // After showing the retry status, take the user back to the capture screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Counted across succeed and retry calls: starting at 0, the fifth
                            // call ends the session with the status of the last ID result.
                            if (retryCount >= 5) {
                                finishSession(sessionResult.getStatus(), idScanResult.getZoomIDScanStatus());
                                return;
                            }
                            if (resultsFragment != null) {
                                getFragmentManager().beginTransaction()
                                        .remove(resultsFragment)
                                        .commitAllowingStateLoss();
                                resultsFragment = null;
                            }
                            // A passport is always captured front side; an ID card resumes on the
                            // back only when the retry mode is BACK, otherwise on the front.
                            idSide = idScanRetryMode == ZoomIDScanRetryMode.BACK && idType != ZoomIDType.PASSPORT ? IdSide.BACK : IdSide.FRONT;
                            // The capture screen is made usable again: layout opaque, buttons
                            // enabled, preview restarted, review hidden.
                            idScanLayout.setAlpha(1.0f);
                            flashButton.setEnabled(true);
                            idScanCancelButton.setEnabled(true);
                            takePictureButton.setEnabled(true);
                            if (cameraManager != null) {
                                cameraManager.restartPreview();
                            }
                            showIdScanReview(false);
                            updateIdTypeLayout(idType);
                            if (idSide == IdSide.BACK)
                                captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
                            // Each return to capture restarts the 60-second inactivity timer.
                            resetIdScanTimeout();
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Ends with the face status and the status of the last ID result built.
         */
        @Override
        public final void cancel() {
            finishSession(sessionResult.getStatus(), idScanResult.getZoomIDScanStatus());
        }
    }

    /**
     * Replaces the ID-flow inactivity timer: after 60 seconds without being reset, the session
     * ends with TIMED_OUT through finishSession.
     */
    final void resetIdScanTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSession(sessionResult.getStatus(),ZoomIDScanStatus.TIMED_OUT);
            }
        }, 60000);
    }

    private synchronized void handleIdScanNextStep(ZoomIDScanNextStep nextStep) {
        // Without an ID listener the session ends with the face status, and with SKIP it ends with
        // SKIPPED; otherwise the ID flow starts.
        if (ZoomSessionActivity.idScanListener == null) {
            finishSession(sessionResult.getStatus(), null);
            return;
        }

        if (nextStep == ZoomIDScanNextStep.SKIP) {
            postResult(sessionResult.getStatus(), ZoomIDScanStatus.SKIPPED);
            return;
        }

        // A copy of the face result with the current metrics, whose status the ID-flow exits
        // report.
        sessionResult = new ZoomSessionResult(sessionResult.getStatus(), biometricMetrics);

        //set id scan mode
        idScanMode = true;
        // Clearing sessionEnded makes isSessionFinishing false again, so the ID flow's delayed
        // work runs.
        sessionEnded = false;

        // The next step decides the document type; NOT_SELECTED leaves the choice to the selection
        // screen.
        if (nextStep == ZoomIDScanNextStep.SELECT_ID_CARD)
            idType = ZoomIDType.ID_CARD;

        else if (nextStep == ZoomIDScanNextStep.SELECT_PASSPORT)
            idType = ZoomIDType.PASSPORT;

        else idType = ZoomIDType.NOT_SELECTED;

        if (cameraManager == null) {
            ErrorReporter.reportError(new Throwable("ID Scan started when camera has been cleaned up"));
            postResult(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
        }
        else {

            // The face preview fades over 300 ms and its view is removed from its parent when the
            // fade ends.
            final View cameraView = cameraManager.getPreviewView();
            cameraContainer.animate().alpha(0).setDuration(300);
            cameraView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (cameraView.getParent() != null) {
                        ((ViewGroup) cameraView.getParent()).removeView(cameraView);
                    }
                }
            });

            // The face camera is released before a second camera is created in the ID container;
            // the true flag passed to create differs from the face camera's.
            releaseCamera();

            try {
                cameraManager = CameraBase.create(idScanCameraContainer, this, true);
                cameraManager.setSessionManager(sessionManager);
            } catch (CameraException e) {
                ErrorReporter.reportError(e);
                Log.e("ZoomSDK", "Camera exception: " + e.getMessage());
                postResult(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
            }
            idScanCameraContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Touches on the ID preview focus the camera only while capturing.
                    if (cameraManager != null && capturingIdScan)
                        cameraManager.focusOnTouch(motionEvent, idScanCameraContainer);
                    return true;
                }
            });

        }

        // initialize handler to finish session if screen isn't touched
        timeoutHandler = new Handler();
        // The inactivity timer starts here without resetIdScanTimeout, since no timer exists yet.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSession(sessionResult.getStatus(),ZoomIDScanStatus.TIMED_OUT);
            }
        }, 60000);

        // Go to the ID Scan screen.
        final boolean useSelectionScreen = (nextStep == ZoomIDScanNextStep.SELECTION_SCREEN);
        // The selection step shows the document-type screen; a preset type goes straight to the
        // capture screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupIdScanButtons();
                idScanLayout.setVisibility(View.VISIBLE);
                if (useSelectionScreen) {
                    idScanTypeLayout.setVisibility(View.VISIBLE);
                    idScanInterfaceLayout.setVisibility(View.GONE);
                } else {
                    updateIdTypeLayout(idType);
                }
            }
        });

        // hide the success screen of the face session
        if (this.resultsFragment != null) {
            // The face results screen is faded by ResultFadeRunnable on its Activity's UI thread,
            // and removed once hidden.
            final ZoomResultFragment fragment = this.resultsFragment;
            Runnable onHidden = new Runnable() {
                @Override
                public void run() {
                    getFragmentManager().beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                    resultsFragment = null;
                }
            };
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ResultFadeRunnable(fragment, fragment, onHidden));
            }
        }
    }

    private void updateIdTypeLayout(ZoomIDType type) {
        // ID cards get the front instructions; any other type gets the passport text.
        if (type == ZoomIDType.ID_CARD) {
            captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
        } else {
            captureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
        }
        idCaptureFrame.setIDType(idType);
        flashButton.setImageResource(ZoomStyleHelper.getInactiveTorchButtonImage());
        idScanTypeLayout.setVisibility(View.GONE);
        idScanInterfaceLayout.setVisibility(View.VISIBLE);
        captureInstructionsText.setVisibility(View.VISIBLE);
        // Capture is live from here, so preview frames start buffering.
        capturingIdScan = true;
        // size the UI for tablets
        float tabletScale = DeviceMetrics.getAspectRatio() / (16 / 9f);
        // The scale is screen width over 340 dp, times aspect over 16:9, times sizeRatio; 1 for a
        // 340 dp, 16:9 screen with ratio 1.
        float zoomGuideLogicalWidth = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340);
        float scale = zoomGuideLogicalWidth * tabletScale;
        float zoomGuideScale = scale * ZoomSDK.customization.frameCustomization.sizeRatio;

        RelativeLayout instructionsLayout = findViewById(R.id.idScanInstructionsContainer);
        RelativeLayout.LayoutParams instructionsParams = (RelativeLayout.LayoutParams) instructionsLayout.getLayoutParams();
        // The instructions sit above the capture frame and the focus message below it, each 20 dp
        // times the scale away from the frame.
        instructionsParams.topMargin = (int) (idCaptureFrame.getFrameRect().top - instructionsLayout.getHeight() - (DensityConverter.dpToPx(20) * zoomGuideScale));
        instructionsLayout.setLayoutParams(instructionsParams);

        RelativeLayout focusContainer = findViewById(R.id.focusMessageContainer);
        RelativeLayout.LayoutParams focusContainerParams = (RelativeLayout.LayoutParams) focusContainer.getLayoutParams();
        focusContainerParams.topMargin = (int) (idCaptureFrame.getFrameRect().bottom + (DensityConverter.dpToPx(20) * zoomGuideScale));
        focusContainer.setLayoutParams(focusContainerParams);

        RelativeLayout croppedFrame = findViewById(R.id.idScanCroppedFrame);
        // The cropped frame's height is its width divided by 1.59: 636 pixels wide gives 400 high.
        croppedFrame.getLayoutParams().height = (int) (croppedFrame.getWidth() / 1.59);
        croppedFrame.setLayoutParams(croppedFrame.getLayoutParams());
    }

    /**
     * Both type buttons are disabled right away, so only the first tap picks the type; the
     * photo-ID button gives ID_CARD and any other view PASSPORT.
     */
    public void onIDScanTypePressed(View view) {
        passportButton.setEnabled(false);
        photoIdButton.setEnabled(false);
        resetIdScanTimeout();
        int viewId = view.getId();
        if (viewId == R.id.photoIdButton) idType = ZoomIDType.ID_CARD;
        else idType = ZoomIDType.PASSPORT;

        updateIdTypeLayout(idType);
    }

    public void onTakeIDPicture(View view) {
        resetIdScanTimeout();
        // Buffering stops at the shutter, so the frames copied below are the ones from just before
        // the picture.
        capturingIdScan = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePictureButton.setEnabled(false);
                shutterEffectContainer.setAlpha(1.0f);
                shutterEffectContainer.animate().alpha(0.0f).setDuration(300).start();
            }
        });

        // Keep the latest buffered preview frames for the side being captured.
        if (idSide == IdSide.FRONT) {
            // Only the side being captured is reset: its images list is replaced and its frames
            // become a copy of the two-frame buffer.
            frontImages = new ArrayList<>();
            frontFrames.clear();
            frontFrames.addAll(previewFrames);
        } else {
            backImages = new ArrayList<>();
            backFrames.clear();
            backFrames.addAll(previewFrames);
        }

        // Receives the still picture, keeps its bytes for the current side, shows a decoded,
        // rotated copy for review, then enables the review buttons on the UI thread.
        class PictureCallbackTask implements Camera.PictureCallback, Runnable {
            private ZoomSessionActivityImpl activity;

            PictureCallbackTask(ZoomSessionActivityImpl activity) {
                this.activity = activity;
            }

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                activity.showIdScanReview(true);
                if (activity.idSide == IdSide.FRONT)
                    activity.frontImageData = data;
                else
                    activity.backImageData = data;
                // Decoding bounds first gives the picture size, from which a sample size is
                // computed against the preview size before the real decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inSampleSize = DensityConverter.calculateInSampleSize(options, CameraBase.getPreviewSize().width, CameraBase.getPreviewSize().height);
                options.inJustDecodeBounds = false;
                Bitmap finalImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                Matrix matrix = new Matrix();
                // The review image is rotated 90 degrees before being shown.
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(finalImage, 0, 0, finalImage.getWidth(), finalImage.getHeight(), matrix, true);
                activity.reviewImageView.setImageBitmap(rotatedBitmap);

                activity.runOnUiThread(this);
            }

            @Override
            public void run() {
                activity.acceptPictureButton.setEnabled(true);
                activity.retakePictureButton.setEnabled(true);
            }
        }

        PictureCallbackTask pictureCallback = new PictureCallbackTask(this);
        // The picture task captures the Activity itself, and cameraManager must not be null here.
        cameraManager.takePicture(pictureCallback);
    }

    final void showIdScanReview(final boolean visible) {
        // The review text depends on side and type: passport front, ID-card front or ID-card back.
        if (idSide == IdSide.FRONT) {
            if (idType == ZoomIDType.PASSPORT)
                reviewInstructionsText.setText(R.string.zoom_idscan_review_passport_instruction_message);
            else
                reviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_front_instruction_message);
        } else if (idSide == IdSide.BACK) {
            reviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_back_instruction_message);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int reviewVisibility = View.INVISIBLE;
                int captureVisibility = View.VISIBLE;
                // Review mode shows the review image and its buttons and fades the capture oval
                // out; capture mode shows capture controls and fades the oval back.
                if (visible) {
                    reviewVisibility = View.VISIBLE;
                    captureVisibility = View.INVISIBLE;
                    idCaptureFrame.postDelayed(new OvalFadeOutRunnable(idCaptureFrame), 0);
                } else {
                    idCaptureFrame.postDelayed(new OvalFadeToTargetRunnable(idCaptureFrame), 0);
                }
                reviewButtonsContainer.setVisibility(reviewVisibility);
                reviewImageView.setVisibility(reviewVisibility);
                reviewInstructionsText.setVisibility(reviewVisibility);
                takePictureButton.setVisibility(captureVisibility);
                captureInstructionsText.setVisibility(captureVisibility);
                tapToFocusText.setVisibility(captureVisibility);
            }
        });
    }

    public void onFlashButtonPressed(final View v) {
        // The button is disabled for a second, so fast taps cannot toggle the torch faster than
        // that.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);
        torchOn = !torchOn;
        if (torchOn) {
            // The lighting image is used when lighting mode is on and one is configured; otherwise
            // the normal active image.
            int image = ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.activeTorchButtonImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.activeTorchButtonImage : ZoomSDK.customization.screenCustomization.activeTorchButtonImage;
            flashButton.setImageResource(image);
        } else {
            flashButton.setImageResource(ZoomStyleHelper.getInactiveTorchButtonImage());
        }
        cameraManager.setFlashEnabled(torchOn);
    }

    public void onRetakePicture(View view) {
        // Returns to capture on the same side: buffering and preview restart, the timer resets and
        // the review buttons are disabled.
        capturingIdScan = true;
        cameraManager.restartPreview();
        resetIdScanTimeout();
        showIdScanReview(false);
        retakePictureButton.setEnabled(false);
        acceptPictureButton.setEnabled(false);
        takePictureButton.setEnabled(true);
        // Swap the text depending on the original ID scan text.
        if (idType == ZoomIDType.PASSPORT)
            captureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
        else {
            if (idSide == IdSide.FRONT)
                captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
            else if (idSide == IdSide.BACK)
                captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
        }
    }


    public void onAcceptPicture(View view) {
        // The review buttons are disabled at once, so a second tap cannot accept twice.
        acceptPictureButton.setEnabled(false);
        retakePictureButton.setEnabled(false);

        // If we're in Photo ID mode, and have only done the front, switch to the back capture mode.
        if (idSide == IdSide.FRONT && idType == ZoomIDType.ID_CARD && idScanRetryMode != ZoomIDScanRetryMode.FRONT) {
            // An ID card goes from front to back unless the retry asked only for the front;
            // passports and second sides go on to the upload.
            capturingIdScan = true;
            cameraManager.restartPreview();
            resetIdScanTimeout();
            captureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
            showIdScanReview(false);
            idSide = IdSide.BACK;
            takePictureButton.setEnabled(true);
            return;
        }

        // After the last side the torch is switched off, the controls are disabled and the timer
        // is cancelled, so no timeout fires during the upload.
        cameraManager.setFlashEnabled(false);
        flashButton.setImageResource(ZoomStyleHelper.getInactiveTorchButtonImage());
        flashButton.setEnabled(false);
        idScanCancelButton.setEnabled(false);

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        idScanLayout.animate().alpha(0.0f).setDuration(700).setStartDelay(0).setInterpolator(new LinearInterpolator()).start();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any old results screen is removed before the ID results screen is added in the same
        // transaction.
        if(resultsFragment != null) {
            ft.remove(resultsFragment).commitAllowingStateLoss();
            resultsFragment = null;
        }
        resultsFragment = ZoomResultFragment.newInstance(true);
        ft.setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(containerId, resultsFragment, "Results")
                .commit();
        // Send the ID scan result to the host application in the background.
        new IdScanUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds the ID scan metrics and payload in the background and hands the result to the ID scan listener.
     */
    @SuppressLint("StaticFieldLeak")
    final class IdScanUploadTask extends BackgroundTask {
        /**
         * Metrics sent to the ID listener; built in performWork, then placed in the result in
         * onFinished.
         */
        private ZoomIDScanMetrics metrics;
        /**
         * One id for the request and one per front image, shared with the payload and with
         * IdImageBundler.
         */
        private String requestUuid = UUID.randomUUID().toString();
        private ArrayList<String> imageUuids = new ArrayList<>();
        private ZoomSessionActivityImpl activity;

        IdScanUploadTask() {
            super(null);
            activity = ZoomSessionActivityImpl.this;
        }

        @Override
        final void performWork() {
            // Builds the side image lists, then encodes the payload from the front images. Each
            // side starts with its still photo and then its buffered frames, so a side holds at
            // most three images.
            metrics = new ZoomIDScanMetrics();
            metrics.setUuid(requestUuid);

            Bitmap bitmap = DensityConverter.normalizeBitmap(BitmapFactory.decodeByteArray(activity.frontImageData, 0, activity.frontImageData.length));
            activity.frontImages.add(SerializableBitmap.fromBitmap(bitmap));
            for (SessionManager.FrameData frame : activity.frontFrames) {
                bitmap = DensityConverter.normalizeBitmap(DensityConverter.encodeFrame(frame.data, frame.width, frame.height));
                activity.frontImages.add(SerializableBitmap.fromBitmap(bitmap));
            }
            // Back images are built only for ID cards.
            if (activity.idType == ZoomIDType.ID_CARD) {
                bitmap = DensityConverter.normalizeBitmap(BitmapFactory.decodeByteArray(activity.backImageData, 0, activity.backImageData.length));
                activity.backImages.add(SerializableBitmap.fromBitmap(bitmap));
                for (SessionManager.FrameData frame : activity.backFrames) {
                    bitmap = DensityConverter.normalizeBitmap(DensityConverter.encodeFrame(frame.data, frame.width, frame.height));
                    activity.backImages.add(SerializableBitmap.fromBitmap(bitmap));
                }
            }

            // If this is a retry, use the previously-saved Bitmaps of the side that is not retaken.
            if (activity.isRetry) {
                if (activity.idScanRetryMode == ZoomIDScanRetryMode.FRONT)
                    activity.backImages = activity.idScanResult.getIDScanMetrics().getBackImages();
                else if (activity.idScanRetryMode == ZoomIDScanRetryMode.BACK)
                    activity.frontImages = activity.idScanResult.getIDScanMetrics().getFrontImages();
            }

            // On a BACK retry the front list comes from the previous result, on a FRONT retry the
            // back list.
            metrics.setFrontImages(activity.frontImages);
            metrics.setBackImages(activity.backImages);
            // One random id per front image, in the same order as the list passed to buildPayload.
            for (int i = 0; i < activity.frontImages.size(); i++) {
                imageUuids.add(UUID.randomUUID().toString());
            }
            String sessionToken = SessionManager.sessionId;
            // The payload gets empty lists for the back side and uses SessionManager.sessionId as
            // the session token.
            byte[] encodedPayload = PayloadEncoder.encode(NativeBridge.buildPayload(activity.frontImages, imageUuids, new ArrayList<SerializableBitmap>(), new ArrayList<String>(), sessionToken, requestUuid));
            metrics.setPayload(encodedPayload);
        }

        @Override
        protected final void onFinished() {
            // The images are bundled only over Wi-Fi and when ResultCache is enabled.
            if (ZoomApiManager.isWifiConnected(activity) && ResultCache.isEnabled()) {
                new IdImageBundler(activity, activity.frontImageData, activity.backImageData, activity.frontFrames, activity.backFrames, activity.isRetry, activity.idScanRetryMode, activity.idType, requestUuid, imageUuids);
            }

            // The result always carries SUCCESS; the listener then answers through a new
            // IdScanResultCallback.
            activity.idScanResult = new ZoomIDScanResult(ZoomIDScanStatus.SUCCESS, activity.idType, metrics);
            activity.idScanResultSent = true;
            ZoomSessionActivity.idScanListener.processZoomIDScanResultWhileZoomWaits(activity.idScanResult, activity.new IdScanResultCallback());
        }

    }

    /**
     * Collects the session's FaceMap and frames in the background and passes the result to the session listener.
     */
    @SuppressLint("StaticFieldLeak")
    final class FaceMapUploadTask extends BackgroundTask {
        /**
         * Encoded session bytes; they stay null if encoding fails, and onFinished still copies
         * them into the metrics.
         */
        private byte[] sessionBytes;
        /**
         * Audit-trail data read from NativeBridge when frame capture is enabled; also stored on
         * the metrics by onFinished.
         */
        private byte[][] keyBlobs;
        private byte[][] byteArrays;
        private ArrayList<SerializableBitmap> bitmaps;
        private ZoomSessionActivityImpl activity;

        FaceMapUploadTask() {
            super(null);
            activity = ZoomSessionActivityImpl.this;
        }

        /**
         * Encodes the session, collects audit-trail frames and time-based images as configured,
         * then blocks until the recording fragment releases its locks.
         */
        @Override
        final void performWork() {
            try {
                sessionBytes = PayloadEncoder.encode(NativeBridge.p());
                activity.biometricMetrics.setFaceMap(sessionBytes);
            } catch (Exception e) {
                DensityConverter.logError(e.getMessage());
            }

            // Audit-trail frames are gathered only when frame capture is enabled, the camera
            // started for this attempt and metrics exist.
            if (DeviceMetrics.isFrameCaptureEnabled() && activity.cancelPending && activity.biometricMetrics != null) {
                keyBlobs = NativeBridge.getKeyBlobs();
                byteArrays = NativeBridge.getByteArrays();
                activity.biometricMetrics.setAuditTrailCompressed(keyBlobs);
                activity.biometricMetrics.setLowQualityAuditTrailCompressed(byteArrays);

                bitmaps = DensityConverter.toBiList(keyBlobs);

                // Generate and save a preview bitmap.
                if (byteArrays.length > 0) {
                    // The first low-quality frame becomes the preview bitmap; with no frames the
                    // previous bitmap stays.
                    Bitmap previewBitmap = BitmapFactory.decodeByteArray(byteArrays[0], 0, byteArrays[0].length);
                    activity.previewBitmap = previewBitmap;
                }
                activity.biometricMetrics.setAuditTrail(bitmaps);
                ArrayList frameMetadata = NativeBridge.getBiLists();
                activity.biometricMetrics.setAuditTrailHistory(frameMetadata);
            }

            // Time-based session images are added only when SdkInitializer enables them.
            if (SdkInitializer.timeBasedSessionImages && activity.biometricMetrics != null) {
                ArrayList biFrames = DensityConverter.toBiList(NativeBridge.getRawBlobs());
                activity.biometricMetrics.setTimeBasedSessionImages(biFrames);
            }

            // Both locks must be released before onFinished delivers, so the fragment has finished
            // with the session first.
            if (activity.zoomFragment != null) {
                activity.zoomFragment.waitForResultLock();
                activity.zoomFragment.waitForViewLock();
            }
        }

        @Override
        protected final void onFinished() {
            // Clearing skipResultNotify lets later finishSession calls, such as
            // FaceMapResultCallback.cancel, end the session.
            activity.skipResultNotify = false;

            ZoomFaceBiometricMetrics faceBiometricMetrics = activity.biometricMetrics;
            faceBiometricMetrics.setFaceMap(sessionBytes);
            faceBiometricMetrics.setAuditTrailCompressed(keyBlobs);
            faceBiometricMetrics.setLowQualityAuditTrailCompressed(byteArrays);
            faceBiometricMetrics.setAuditTrail(bitmaps);
            // The result always has SESSION_COMPLETED_SUCCESSFULLY, with the attempt count and
            // request id.
            ZoomSessionResult result = new ZoomSessionResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, faceBiometricMetrics);
            result.setCountOfZoomSessionsPerformed(activity.attemptCount);
            String sessionId = SessionManager.requestId;
            result.setSessionId(sessionId);

            // With a listener the result is handed over and the Activity waits for its callback;
            // without one the session finishes right away.
            if (ZoomSessionActivity.sessionListener != null) {
                activity.faceMapResultSent = true;
                activity.sessionResult = result;
                ZoomSessionActivity.sessionListener.processZoomSessionResultWhileZoomWaits(result, activity.new FaceMapResultCallback());
            } else
                activity.finishSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
        }
    }

    /**
     * Keeps every third frame while capturing and no more than two: for frames 1 to 9 it keeps 3,
     * 6 and 9 and ends holding 6 and 9. The counter resets after each kept frame.
     */
    final void bufferPreviewFrame(byte[] cdata, int width, int height) {
        if (!capturingIdScan) {
            return;
        }
        frameCounter++;
        if (frameCounter % 3 == 0) {
            previewFrames.add(new SessionManager.FrameData(cdata, width, height));
            frameCounter = 0;
        }

        // Make sure we have a maximum of 2 previewFrames in our ArrayList.
        if (previewFrames.size() > 2)
            previewFrames.remove(0);
    }

    /**
     * Applies theme from {@link ZoomCustomization#screenCustomization} to brand the ZoOm User Interface.
     */
    final void applyIdScanTheme() {
        // Apply fonts
        idScanSelectionHeader.setTypeface(ZoomSDK.customization.screenCustomization.headerFont);
        // Fonts come from the screen customization; letter spacing needs API 21.
        reviewInstructionsText.setTypeface(ZoomSDK.customization.screenCustomization.subtextFont);
        captureInstructionsText.setTypeface(ZoomSDK.customization.screenCustomization.subtextFont);
        tapToFocusText.setTypeface(ZoomSDK.customization.screenCustomization.captureScreenFocusMessageFont);
        if (Build.VERSION.SDK_INT >= 21) {
            idScanSelectionHeader.setLetterSpacing(ZoomSDK.customization.screenCustomization.headerTextSpacing);
            reviewInstructionsText.setLetterSpacing(ZoomSDK.customization.screenCustomization.subtextTextSpacing);
            captureInstructionsText.setLetterSpacing(ZoomSDK.customization.screenCustomization.subtextTextSpacing);
            tapToFocusText.setLetterSpacing(ZoomSDK.customization.screenCustomization.captureScreenFocusMessageTextSpacing);
        }
        idScanSelectionHeader.setText(R.string.zoom_idscan_type_selection_header);
        photoIdButton.setText(R.string.zoom_action_select_id_card);
        passportButton.setText(R.string.zoom_action_select_passport);

        // The selection branding image shows only when an id is set and enabled; otherwise its
        // layout weight becomes 0 so it takes no space.
        if (ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage != 0 && ZoomSDK.customization.screenCustomization.showSelectionScreenBrandingImage) {
            selectionBrandingImage.setImageDrawable(ContextCompat.getDrawable(this, ZoomStyleHelper.getSelectionBrandingImage()));
            selectionBrandingImage.setVisibility(View.VISIBLE);
        } else {
            selectionBrandingImage.setVisibility(View.GONE);
            LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)selectionBrandingImageLayout.getLayoutParams();
            l.weight = 0.0f;
            selectionBrandingImageLayout.setLayoutParams(l);
        }

        // Modify capture instruction text background.
        Drawable instructionsBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.zoom_idscan_capture_instructions_background);
        // Text backgrounds use the lighting customization while lighting mode is on; the stroke
        // width and corner radius are scaled by sizeRatio.
        ZoomStyleHelper.applyTextBackgroundColor(this, captureInstructionsText, instructionsBackgroundDrawable, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.captureScreenTextBackgroundColor);
        int captureTextBackgroundBorderColor = ZoomStyleHelper.resolveColor(this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.captureScreenTextBackgroundBorderColor);
        ZoomStyleHelper.applyTextBackgroundStroke(this, captureInstructionsText, instructionsBackgroundDrawable, captureTextBackgroundBorderColor, (int) (DensityConverter.dpToPx(ZoomStyleHelper.getCaptureTextBackgroundBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), (int) (DensityConverter.dpToPx(ZoomStyleHelper.getCaptureTextBackgroundCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio));
        captureInstructionsText.setBackground(instructionsBackgroundDrawable);

        // Modify review instruction text background.
        Drawable reviewInstructionsBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.zoom_idscan_review_instructions_background);
        ZoomStyleHelper.applyTextBackgroundColor(this, reviewInstructionsText, reviewInstructionsBackgroundDrawable, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.reviewScreenTextBackgroundColor);
        int reviewTextBackgroundBorderColor = ZoomStyleHelper.resolveColor(this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.reviewScreenTextBackgroundBorderColor);
        ZoomStyleHelper.applyTextBackgroundStroke(this, reviewInstructionsText, reviewInstructionsBackgroundDrawable, reviewTextBackgroundBorderColor, (int) (DensityConverter.dpToPx(ZoomStyleHelper.getReviewTextBackgroundBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), (int) (DensityConverter.dpToPx(ZoomStyleHelper.getReviewTextBackgroundCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio));
        reviewInstructionsText.setBackground(reviewInstructionsBackgroundDrawable);

        // Text colors come from the style helper; the tap-to-focus text is set here.
        ZoomStyleHelper.applyPrimaryTextColor(idScanSelectionHeader);
        ZoomStyleHelper.applyCaptureTextColor(captureInstructionsText);
        ZoomStyleHelper.applyReviewTextColor(reviewInstructionsText);
        ZoomStyleHelper.applyCaptureFocusTextColor(tapToFocusText);
        tapToFocusText.setText(R.string.zoom_idscan_capture_tap_to_focus_message);

        // Modify main scanning background.
        ZoomStyleHelper.applySelectionBackground(idScanTypeLayoutBackground);
        idScanCameraTransitionView.setBackgroundColor(ZoomStyleHelper.getCaptureScreenBackgroundColor(this));

        // Each button gets the shared button style; setupButtonTouch later swaps its background on
        // touch.
        styleButton(takePictureButton);
        styleButton(retakePictureButton);
        styleButton(acceptPictureButton);
        styleButton(passportButton);
        styleButton(photoIdButton);

        takePictureButton.setText(R.string.zoom_action_take_photo);
        retakePictureButton.setText(R.string.zoom_action_retake_photo);
        acceptPictureButton.setText(R.string.zoom_action_accept_photo);

        // The ID cancel button is wired only for built-in locations; a CUSTOM or DISABLED location
        // hides it in the switch below.
        if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED && ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.CUSTOM) {
            idScanCancelButton.setImageDrawable(ContextCompat.getDrawable(this, ZoomStyleHelper.getCustomImage()));
            // Same touch handling as the custom back button. On release inside, every capture
            // button is disabled and the session ends, keeping SESSION_COMPLETED_SUCCESSFULLY as
            // the face status with USER_CANCELED for the ID.
            idScanCancelButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        idScanCancelButton.setAlpha(0.4f);
                    } else if (event.getAction() != MotionEvent.ACTION_CANCEL &&
                            !(event.getX() < 0) && !(event.getX() > idScanCancelButton.getWidth() + idScanCancelButton.getLeft() + 10) &&
                            !(event.getY() < 0) && !(event.getY() > idScanCancelButton.getHeight() + idScanCancelButton.getTop() + 10)) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            idScanCancelButton.setAlpha(1f);
                            idScanCancelButton.setEnabled(false);
                            acceptPictureButton.setEnabled(false);
                            retakePictureButton.setEnabled(false);
                            takePictureButton.setEnabled(false);

                            finishSession(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.USER_CANCELED);
                        }
                    } else {
                        idScanCancelButton.setAlpha(1f);
                    }
                    return true;
                }
            });
        }

        switch (ZoomSDK.customization.cancelButtonCustomization.location) {
            // TOP_RIGHT moves the cancel button to the end edge; the flash button then takes the
            // start edge.
            case TOP_RIGHT: {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)idScanCancelButton.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                idScanCancelButton.setLayoutParams(layoutParams);
                break;
            }
            case CUSTOM: {
                this.idScanCancelButton.setVisibility(View.GONE);
                break;
            }
            case DISABLED: {
                this.idScanCancelButton.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        // Modify layout once UI is displayed
        idScanCancelButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every layout pass, but layoutApplied limits the sizing to the first one,
            // after the views have real widths.
            @Override
            public void onGlobalLayout() {
                if (!layoutApplied) {
                    layoutApplied = true;

                    float tabletScale = DeviceMetrics.getAspectRatio() / (16 / 9f);
                    float zoomGuideLogicalWidth = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340);
                    float scale = zoomGuideLogicalWidth * tabletScale;
                    float zoomGuideScale = scale * ZoomSDK.customization.frameCustomization.sizeRatio;

                    int iconSizeDP = 40;
                    int iconSizeTabletDP = 60;
                    int iconMarginDP = 20;
                    int iconPaddingDP = 10;
                    int buttonPaddingDP = 10;

                    // Sizes in dp times the scale: with scale 1 the icons are 40 dp, large buttons
                    // 60 dp high, margins 20 dp and padding 10 dp.
                    int iconSize = (int) (DensityConverter.dpToPx(iconSizeDP) * zoomGuideScale);
                    int tabletIconSize = (int) (DensityConverter.dpToPx(iconSizeTabletDP) * zoomGuideScale);
                    int iconMargin = (int) (DensityConverter.dpToPx(iconMarginDP) * zoomGuideScale);
                    int iconPadding = (int) (DensityConverter.dpToPx(iconPaddingDP) * zoomGuideScale);
                    int buttonPadding = (int) (DensityConverter.dpToPx(buttonPaddingDP) * zoomGuideScale);

                    // Text sizes use the same scale and are truncated to whole sp.
                    int buttonTextSize = (int) (ZoomSDK.customization.screenCustomization.buttonTextSize * zoomGuideScale);
                    int headerTextSize = (int) (ZoomSDK.customization.screenCustomization.headerTextSize * zoomGuideScale);
                    int subtextSize = (int) (ZoomSDK.customization.screenCustomization.subtextTextSize * zoomGuideScale);
                    int captureTextSize = (int) (ZoomSDK.customization.screenCustomization.captureScreenFocusMessageTextSize * zoomGuideScale);
                    int instructionsPadding = (int) (DensityConverter.dpToPx(10) * zoomGuideScale);


                    // Apply margins for selection screen.
                    ViewGroup.MarginLayoutParams selectionButtonMargins = (ViewGroup.MarginLayoutParams)idScanSelectionButtonLayout.getLayoutParams();
                    selectionButtonMargins.setMargins(iconMargin,0,iconMargin,iconMargin);
                    idScanSelectionButtonLayout.setLayoutParams(selectionButtonMargins);
                    idScanSelectionButtonLayout.requestLayout();

                    ViewGroup.MarginLayoutParams interfaceMargins = (ViewGroup.MarginLayoutParams)idScanInterfaceButtonLayout.getLayoutParams();
                    interfaceMargins.setMargins(iconMargin,0,iconMargin,iconMargin);
                    interfaceMargins.height = tabletIconSize;
                    idScanInterfaceButtonLayout.setLayoutParams(interfaceMargins);
                    idScanInterfaceButtonLayout.requestLayout();

                    passportButton.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), tabletIconSize));
                    passportButton.requestLayout();

                    LinearLayout.LayoutParams passportButtonSizing = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), tabletIconSize);
                    passportButtonSizing.setMargins(0,0,0,iconMargin);
                    photoIdButton.setLayoutParams(passportButtonSizing);
                    photoIdButton.requestLayout();
                    // Button width is the frame width times the relative width (1 when -1), kept
                    // between the button height and the frame width. Example: 1000 px at ratio 0.9
                    // with 60 px margins gives 900 - 120 = 780.
                    float zoomGuideFrameWidth = Resources.getSystem().getDisplayMetrics().widthPixels * ZoomSDK.customization.frameCustomization.sizeRatio - (iconMargin * 2);
                    float relativeWidth = ZoomSDK.customization.screenCustomization.buttonRelativeWidth == -1 ? 1 : ZoomSDK.customization.screenCustomization.buttonRelativeWidth;

                    float buttonWidth = Math.min(Math.max(tabletIconSize, zoomGuideFrameWidth * relativeWidth), zoomGuideFrameWidth);

                    //Resize selection buttons to fit screen.
                    idScanSelectionButtonLayout.getLayoutParams().width = (int) buttonWidth;
                    idScanSelectionButtonLayout.requestLayout();

                    // Apply width for capture button.
                    takePictureButton.getLayoutParams().width = (int) buttonWidth;
                    takePictureButton.requestLayout();

                    // Review buttons take half that width, capped so two fit in the frame with one
                    // margin between. Continuing: min(max(180, 390), 360) = 360; in a 1000-pixel
                    // layout the separator is (1000 - 720) / 3, about 93.
                    float smallBtnWidth = Math.min(Math.max(tabletIconSize, buttonWidth / 2), (zoomGuideFrameWidth - iconMargin) / 2);
                    float spacerMargin = (idScanLayout.getWidth() - (smallBtnWidth * 2)) / 3;

                    findViewById(R.id.reviewButtonSeparator).getLayoutParams().width = (int) spacerMargin;

                    // Apply widths for review buttons.
                    acceptPictureButton.getLayoutParams().width = (int) smallBtnWidth;
                    // Weights are set to 0 so the fixed widths decide the size.
                    retakePictureButton.getLayoutParams().width = (int) smallBtnWidth;
                    ((LinearLayout.LayoutParams) acceptPictureButton.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) retakePictureButton.getLayoutParams()).weight = 0;
                    acceptPictureButton.requestLayout();
                    retakePictureButton.requestLayout();

                    // Apply margins for cancel button.
                    RelativeLayout.LayoutParams idCancelParams = (RelativeLayout.LayoutParams)idScanCancelButton.getLayoutParams();
                    // The cancel and flash buttons share the icon size and spacing, but the flash
                    // button's padding uses the button padding value.
                    idCancelParams.setMargins(0, iconPadding, 0, iconPadding);
                    idCancelParams.setMarginStart(iconPadding);
                    idCancelParams.setMarginEnd(iconPadding);
                    idScanCancelButton.setLayoutParams(idCancelParams);
                    idScanCancelButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    idScanCancelButton.getLayoutParams().height = iconSize;
                    idScanCancelButton.getLayoutParams().width = iconSize;
                    idScanCancelButton.requestLayout();

                    // Apply margins for flash button.
                    RelativeLayout.LayoutParams flashMargins = (RelativeLayout.LayoutParams)flashButton.getLayoutParams();
                    flashMargins.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    flashMargins.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    flashMargins.setMargins(0, iconPadding, 0, iconPadding);
                    flashMargins.setMarginStart(iconPadding);
                    flashMargins.setMarginEnd(iconPadding);
                    flashButton.setLayoutParams(flashMargins);
                    flashButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    flashButton.getLayoutParams().height = iconSize;
                    flashButton.getLayoutParams().width = iconSize;
                    flashButton.requestLayout();
                    // The flash button is placed on the side opposite the cancel button.
                    if (ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                        // place the flash button on the side opposite the cancel button
                        ((RelativeLayout.LayoutParams) flashButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_START);
                    }
                    else {
                        ((RelativeLayout.LayoutParams) flashButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                    }

                    // apply styling to buttons
                    passportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    photoIdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    acceptPictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    retakePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    takePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
                    idScanSelectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize);
                    captureInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
                    reviewInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextSize);
                    captureInstructionsText.setPadding(instructionsPadding, instructionsPadding, instructionsPadding, instructionsPadding);
                    captureInstructionsText.setPadding(instructionsPadding, instructionsPadding, instructionsPadding, instructionsPadding);
                    tapToFocusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, captureTextSize);
                }
            }
        });
    }

    /**
     * Every ID-screen button reacts only through setupButtonTouch; findViewById with the button's
     * own id returns that button to its handler.
     */
    public void setupIdScanButtons() {
        setupButtonTouch(takePictureButton, new Runnable() {
            @Override
            public void run() {
                onTakeIDPicture(findViewById(takePictureButton.getId()));
            }
        });
        setupButtonTouch(retakePictureButton, new Runnable() {
            @Override
            public void run() {
                onRetakePicture(findViewById(retakePictureButton.getId()));
            }
        });
        setupButtonTouch(acceptPictureButton, new Runnable() {
            @Override
            public void run() {
                onAcceptPicture(findViewById(acceptPictureButton.getId()));
            }
        });
        setupButtonTouch(passportButton, new Runnable() {
            @Override
            public void run() {
                onIDScanTypePressed(findViewById(passportButton.getId()));
            }
        });
        setupButtonTouch(photoIdButton, new Runnable() {
            @Override
            public void run() {
                onIDScanTypePressed(findViewById(photoIdButton.getId()));
            }
        });
    }

    /**
     * Press styling and clicks: down highlights the button, a cancel or a move outside its bounds
     * restores normal styling without clicking, and up inside restores styling and then runs
     * onClick. Moves inside do nothing, and every event is consumed.
     */
    public void setupButtonTouch(final Button button, final Runnable onClick) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int textColor = ZoomStyleHelper.resolveColor(ZoomSessionActivityImpl.this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonTextHighlightColor);
                    ZoomStyleHelper.applyButtonBackground(button, R.drawable.zoom_button_highlight_background);
                    button.setTextColor(textColor);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                            (event.getX() < 0) || (event.getX() > button.getWidth()) ||
                            (event.getY() < 0) || (event.getY() > button.getHeight())) {
                    // The touch was cancelled or left the button: restore the normal styling.
                    int textColor = ZoomStyleHelper.resolveColor(ZoomSessionActivityImpl.this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonTextNormalColor);
                    ZoomStyleHelper.applyButtonBackground(button, R.drawable.zoom_button_background);
                    button.setTextColor(textColor);
                } else if (event.getAction() == MotionEvent.ACTION_UP) { // The finger was lifted on the button: restore styling and click.
                    // An up outside the bounds is already handled by the previous branch, so only
                    // a release on the button clicks.
                    int textColor = ZoomStyleHelper.resolveColor(ZoomSessionActivityImpl.this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonTextNormalColor);
                    ZoomStyleHelper.applyButtonBackground(button, R.drawable.zoom_button_background);
                    button.setTextColor(textColor);
                    onClick.run();
                }
                return true;
            }
        });
    }

    public void styleButton(Button button) {
        // ThemedButton instances get their extra setup before the common style.
        if (button instanceof ThemedButton) {
            ((ThemedButton) button).setupButtonForIdentityCheck();
        }
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.zoom_button_background);
        Drawable highlightDrawable = ContextCompat.getDrawable(this, R.drawable.zoom_button_highlight_background);
        button.setTextColor((ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonTextNormalColor);
        button.setTypeface(ZoomSDK.customization.screenCustomization.buttonFont);

        float buttonTextSize = ZoomSDK.customization.screenCustomization.buttonTextSize;
        float tabletScale = DeviceMetrics.getAspectRatio() / (16 / 9f);
        float zoomGuideLogicalWidth = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340);
        float guideScale = zoomGuideLogicalWidth * tabletScale;
        // Text size is the configured size times the screen scale times sizeRatio, like the sizing
        // in applyIdScanTheme.
        float textSizeScale = buttonTextSize * guideScale * ZoomSDK.customization.frameCustomization.sizeRatio;
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeScale);

        if (Build.VERSION.SDK_INT >= 21) {
            button.setLetterSpacing(ZoomSDK.customization.screenCustomization.buttonTextSpacing);
        }
        // Colors come from the lighting customization while lighting mode is on; both drawables
        // get colors and strokes with the same sizeRatio-scaled corner radii.
        int buttonBackgroundNormalColor = ZoomStyleHelper.resolveColor(this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonBackgroundNormalColor);
        int buttonBackgroundHighlightColor = ZoomStyleHelper.resolveColor(this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonBackgroundHighlightColor);
        int buttonBorderColor = ZoomStyleHelper.resolveColor(this, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.buttonBorderColor);
        ZoomStyleHelper.applyButtonColor(this, button, drawable, buttonBackgroundNormalColor);
        ZoomStyleHelper.applyButtonColor(this, button, highlightDrawable, buttonBackgroundHighlightColor);
        ZoomStyleHelper.applyButtonStroke(this, button, drawable, buttonBorderColor, Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio), DensityConverter.dpToPx(ZoomStyleHelper.getAltButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        ZoomStyleHelper.applyButtonStroke(this, button, highlightDrawable, buttonBorderColor, Math.round(DensityConverter.dpToPx(ZoomStyleHelper.getButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio), DensityConverter.dpToPx(ZoomStyleHelper.getAltButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        // Only the normal drawable becomes the background; the highlight drawable is only colored
        // and stroked here.
        button.setBackground(drawable);
    }
}
