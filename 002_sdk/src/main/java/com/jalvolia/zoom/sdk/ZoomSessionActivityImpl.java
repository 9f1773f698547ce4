/*
 * Runs one face-capture session screen and, when an ID scan processor is registered, a follow-on
 * ID document capture in the same activity. onCreate resolves the customization images and checks
 * SDK status. It then sizes the oval frame, starts the camera if permission is already granted and
 * shows the pre-enroll, version-warning or session fragment. A face result goes from
 * onSessionResult through SessionUploadTask to the registered faceMapProcessor, whose Code
 * callback can succeed, retry or cancel. startIdScan moves the camera into the ID container for
 * select, capture, review and accept steps, and IdScanUploadTask hands the images to
 * idScanProcessor. Every exit path goes through endSession or finishWithStatus, where the
 * sessionEnded, sessionFinished, sessionResultSent, idScanResultSent and activityFinished flags
 * control which result is reported, and whether the activity finishes, at most once.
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
 * Abstract session activity that BaseSessionActivity callbacks drive. Most lifecycle and
 * state-changing methods are synchronized on the activity, so the camera, the UI thread and the
 * executor tasks that call back into it cannot interleave their flag updates.
 */
abstract class ZoomSessionActivityImpl extends BaseSessionActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Records which processing stage has begun. onDestroy picks one of two calls on p from this
     * value and then resets it to NOT_STARTED, so a destroyed activity never leaves it set.
     */
    protected enum PhoenixProcessingState {
        NOT_STARTED,
        PRE_SESSION_STARTED,
        ZOOM_SESSION_STARTED
    }

    /**
     * Side of the document being captured. It starts at FRONT, and onAcceptPicture moves it to
     * BACK only for an ID card when the retry mode is not FRONT.
     */
    enum IdScanSide {
        FRONT,
        BACK
    }

    /**
     * Holds the 60-second ID scan timeout. resetIdScanTimeout and the final accept step clear its
     * whole queue, so no other messages should be posted to it.
     */
    private Handler handler;
    private volatile PreEnrollFragment preEnrollFragment;
    volatile ZoomFailureFragment sessionFragment;
    volatile FeedbackFragment secondaryFragment;
    volatile ResultFragment resultsFragment;
    /**
     * When non-null, the custom cancel button finishes with this status instead of running the
     * normal cancel flow. onBackPressed copies it into a local but does not use it.
     */
    private volatile ZoomSessionStatus pendingStatus = null;
    private volatile ZoomSessionStatus sessionStatus = ZoomSessionStatus.SESSION_UNSUCCESSFUL;
    private volatile ZoomFaceBiometricMetrics faceMetrics;
    /**
     * Set once an end has been requested, by endSession, finishWithStatus or a successful
     * onSessionResult. Code.retry and startIdScan clear it so that the next phase can run and end
     * again.
     */
    private boolean sessionEnded = false;
    /**
     * Guard at the top of finishWithStatus. A successful onSessionResult sets it so that stray
     * exits are ignored while the upload runs. endSession, Code.retry and SessionUploadTask clear
     * it again so that later explicit ends go through.
     */
    private boolean sessionFinished = false;
    /**
     * Set in onCameraReady and cleared in onShowFailure. When true, cancel and context-switch
     * requests first tell the fragment and then end the session on the serial executor instead of
     * ending it inline.
     */
    boolean cameraReady = false;
    private boolean versionWarningShown = false;
    /**
     * Makes the setResult, finish and transition block in finishWithStatus run once, even though
     * finishWithStatus can be called many times.
     */
    private boolean activityFinished = false;
    /**
     * Ensures faceMapProcessor is handed each result only once. endSession and Code.retry re-arm
     * it when a new status must be delivered.
     */
    private boolean sessionResultSent = false;
    /**
     * Same one-shot rule as sessionResultSent, but for idScanProcessor. endSession and
     * IdScanCallback.retry re-arm it.
     */
    private boolean idScanResultSent = false;
    boolean cameraAvailable = false;
    String serverSessionToken = "";
    /**
     * Preview size in pixels. It is computed only when sizeRatio is below 1, and the RIPPLE_IN
     * exit animation reuses it to shrink the camera container.
     */
    private float previewWidth;
    private float previewHeight;
    BaseCamera cameraController;
    int containerId;
    ImageView customBackButton;
    RelativeLayout subZoomFrame;
    /**
     * Incremented at the end of every onSessionResult call, success, failure or thrown error, and
     * reported as the count of sessions performed.
     */
    private int sessionAttempts = 0;
    /**
     * Incremented on every ID scan succeed or retry callback from the processor.
     */
    int idScanAttempts = 0;
    RelativeLayout outerContainer;
    RelativeLayout cameraContainer;
    RelativeLayout signupContainer;
    RelativeLayout borderCover;
    RelativeLayout idScanLayout;
    RelativeLayout idScanTypeLayout;
    RelativeLayout idScanCameraLayout;
    RelativeLayout idScanCameraTransitionView;
    RelativeLayout shutterEffectContainer;
    RelativeLayout idScanCameraContainer;
    RelativeLayout idScanInterfaceLayout;
    RelativeLayout idScanInterfaceButtonLayout;
    private RelativeLayout idScanTypeLayoutBackground;
    CaptureFrameView idCaptureFrameView;
    /**
     * Chosen in onIDScanTypePressed. It decides whether a back side is captured and uploaded: only
     * ID_CARD gets one.
     */
    ZoomIDType idType = ZoomIDType.NOT_SELECTED;
    ImageView reviewImageView;
    Button takePictureButton;
    Button retakePictureButton;
    Button acceptPictureButton;
    ImageView idScanCancelButton;
    Button passportButton;
    Button photoIdButton;
    LinearLayout idScanSelectionButtonLayout;
    private LinearLayout idScanSelectionBrandingImageLayout;
    private ImageView idScanSelectionBrandingImage;
    LinearLayout reviewButtonsContainer;
    /**
     * Side that the next picture belongs to. PictureCallback uses it to store the JPEG in
     * frontImageBytes or backImageBytes.
     */
    IdScanSide idSide = IdScanSide.FRONT;
    /**
     * Rebuilt as empty lists on each capture of their side. IdScanUploadTask then fills them,
     * starting with the full photo followed by the sampled preview frames.
     */
    ArrayList<SerializableBitmap> frontImages = new ArrayList<>();
    ArrayList<SerializableBitmap> backImages = new ArrayList<>();
    ImageView flashButton;
    /**
     * Current torch state, flipped by onFlashButtonPressed and forced off in onDestroy when an ID
     * scan processor exists.
     */
    private boolean torchOn = false;
    /**
     * One-shot guard for the global layout listener in applyIdScanTheme, because that listener
     * fires on every layout pass.
     */
    boolean layoutApplied = false;
    /**
     * Set by startIdScan. Once true, context switch, landscape, camera error, cancel and success
     * report an ID scan status next to the face session status.
     */
    private boolean idScanMode = false;
    ImageView brandingLogoBottom;
    TextView idScanSelectionHeader;
    View overlayBackgroundView;
    View zoomFrameShadowView;
    TextView idScanReviewInstructionsText;
    TextView idScanCaptureInstructionsText;
    TextView tapToFocusMessageText;
    /**
     * True while the lighting ping-pong runs, which is the 0.8 to 1.0 brightness cycle started in
     * showZoomScreen. The end listener in animateBrightness only chains another leg while this is
     * set.
     */
    boolean brightnessAnimating = false;
    /**
     * Makes the special 0.5 to 0.8 restart in the ZOOM_CLOSE phase happen only once per fade
     * cycle. cancelBrightnessFade clears it.
     */
    private boolean brightnessRestored = false;
    /**
     * The single live brightness animation. Each new animateBrightness call cancels the previous
     * one first, so two animators never write the window brightness at once.
     */
    private ValueAnimator brightnessAnimator;
    private LinearLayout brandingLogoContainer;
    /**
     * Snapshots of captureBuffer taken when the shutter is pressed. They are decoded into extra
     * images for each side during upload.
     */
    private ArrayList<ZoomSessionHandler.FrameData> frontCaptures = new ArrayList<>();
    private ArrayList<ZoomSessionHandler.FrameData> backCaptures = new ArrayList<>();
    /**
     * Raw JPEG bytes from PictureCallback. IdScanUploadTask decodes them, so they must be set
     * before accept triggers the upload; for an ID card this includes backImageBytes.
     */
    private byte[] frontImageBytes;
    private byte[] backImageBytes;

    /**
     * Last ID scan result sent to idScanProcessor. Retry uploads read the previous metrics from it
     * to reuse the images of the side that is not retaken.
     */
    ZoomIDScanResult idScanResult;
    ZoomSessionResult sessionResult;
    /**
     * Set together with retryPending on an ID scan retry. With FRONT, the accept of the front
     * skips the back capture, and the upload reuses the old back images.
     */
    ZoomIDScanRetryMode retryMode;
    boolean retryPending = false;

    /**
     * Passed as the completion callback of the START analytics event. It does nothing unless
     * DeviceInfo says a network check is required; an unreachable network then ends the session
     * with NON_PRODUCTION_MODE_NETWORK_REQUIRED.
     */
    private Runnable networkCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!DeviceInfo.requiresNetworkCheck(ZoomSessionActivityImpl.this)) {
                return;
            }

            if (!ScreenUtils.isNetworkReachable(getApplicationContext())) {
                finishWithStatus(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
            } else {
                ScreenUtils.reportNetwork();
            }
        }
    };

    /**
     * Bitmap decoded from the first secondary blob in SessionUploadTask when tracking is enabled
     * and that array is non-empty.
     */
    Bitmap faceImage;

    /**
     * Rolling window of sampled preview frames, capped at two by addPreviewFrame. It is copied
     * into the front or back captures when a picture is taken.
     */
    private ArrayList<ZoomSessionHandler.FrameData> captureBuffer = new ArrayList<>();
    /**
     * Counts preview frames since the last sample so that only every third frame is kept.
     */
    private int frameCounter = 0;
    /**
     * Gates addPreviewFrame. It is true while the capture view is live and false from the shutter
     * press until retake or the next side.
     */
    boolean capturing = false;

    /**
     * Window brightness read when the pre-enroll screen opens in low-light mode. onDestroy fades
     * back to it if the brightness has changed.
     */
    private float initialBrightness = 0;
    /**
     * Marks the current brightness animation as a one-shot ramp. Its end listener clears this flag
     * and the fade flag and chains nothing.
     */
    private boolean brightnessHold = false;
    /**
     * Set only by onDestroy's fade-back. It shortens the fade to 750ms and, like brightnessHold,
     * stops chaining at the end.
     */
    private boolean brightnessFadeInProgress = false;

    /**
     * Current processing stage, consumed and reset by onDestroy.
     */
    PhoenixProcessingState processingState = PhoenixProcessingState.NOT_STARTED;

    /**
     * Any code path that schedules delayed work checks this, so that work does not run after an
     * end was requested or after the system began finishing the activity.
     */
    final synchronized boolean isSessionEnded() {
        return sessionEnded || isFinishing();
    }

    /**
     * Builds the whole screen in a fixed order. First come the window flags and theme, then view
     * lookups and the custom cancel button, then image resolution and SDK status checks, which may
     * end early. After those come frame sizing, analytics and preloading, the camera when
     * permission is already granted, and finally the first fragment. Any error thrown inside the
     * try block ends the session with a status instead of crashing.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a faceMapProcessor no result can be delivered, so the activity cancels before it
        // inflates any layout.
        if (ZoomSessionActivity.faceMapProcessor == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // On API 21 and later, the window draws its own status bar background instead of a
        // translucent overlay.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // FLAG_SECURE blocks screenshots and screen recording of the camera preview. It is skipped
        // for debuggable apps or when the launching intent sets the disable extra.
        if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) && !getIntent().getBooleanExtra("ZoomSDK.disableSecureWindow", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (ZoomCustomization.activityThemeId != 0) {
            setTheme(ZoomCustomization.activityThemeId);
        }

        // The token defaults to an empty string so that later readers never see null.
        this.serverSessionToken = getIntent().getStringExtra("zoom.serverSessionToken");
        if (this.serverSessionToken == null) {
            this.serverSessionToken = "";
        }

        setContentView(R.layout.zoom_enroll_activity);
        // Every fragment transaction in this class replaces or adds into signupContainer through
        // this id.
        containerId = R.id.signupContainer;

        faceMetrics = new ZoomFaceBiometricMetrics();

        zoomFrameShadowView = findViewById(R.id.zoomFrameShadowView);

        outerContainer = (RelativeLayout) findViewById(R.id.outerContainer);
        cameraContainer = (RelativeLayout) findViewById(R.id.cameraContainer);
        signupContainer = (RelativeLayout) findViewById(R.id.signupContainer);
        borderCover = (RelativeLayout) findViewById(R.id.borderCover);
        subZoomFrame = (RelativeLayout) findViewById(R.id.subZoomFrame);
        brandingLogoContainer = (LinearLayout) findViewById(R.id.brandingLogoContainer);
        findViewById(R.id.zoomSessionLayout);
        idScanTypeLayout = (RelativeLayout) findViewById(R.id.idScanTypeLayout);
        idScanCameraLayout = (RelativeLayout) findViewById(R.id.idScanCameraLayout);
        idCaptureFrameView = (CaptureFrameView) findViewById(R.id.idCaptureFrameView);
        idScanReviewInstructionsText = (TextView) findViewById(R.id.idScanReviewInstructionsText);
        idScanCaptureInstructionsText = (TextView) findViewById(R.id.idScanCaptureInstructionsText);
        tapToFocusMessageText = (TextView) findViewById(R.id.tapToFocusMessageText);
        reviewImageView = (ImageView) findViewById(R.id.reviewImageView);
        takePictureButton = (Button) findViewById(R.id.takePictureButton);
        retakePictureButton = (Button) findViewById(R.id.retakePictureButton);
        acceptPictureButton = (Button) findViewById(R.id.acceptPictureButton);
        shutterEffectContainer = (RelativeLayout) findViewById(R.id.shutterEffectContainer);
        reviewButtonsContainer = (LinearLayout) findViewById(R.id.reviewButtonsContainer);
        flashButton = (ImageView) findViewById(R.id.flashButton);
        idScanLayout = (RelativeLayout) findViewById(R.id.idScanLayout);
        idScanCameraContainer = (RelativeLayout) findViewById(R.id.idScanCameraContainer);
        idScanInterfaceLayout = (RelativeLayout) findViewById(R.id.idScanInterfaceLayout);
        idScanCancelButton = (ImageView) findViewById(R.id.idScanCancelButton);
        passportButton = (Button) findViewById(R.id.passportButton);
        photoIdButton = (Button) findViewById(R.id.photoIdButton);
        idScanSelectionHeader = (TextView) findViewById(R.id.idScanSelectionHeader);
        idScanSelectionBrandingImage = (ImageView) findViewById(R.id.idScanSelectionBrandingImage);
        idScanSelectionButtonLayout = (LinearLayout) findViewById(R.id.idScanSelectionButtonLayout);
        idScanInterfaceButtonLayout = (RelativeLayout) findViewById(R.id.idScanInterfaceButtonLayout);
        idScanTypeLayoutBackground = (RelativeLayout) findViewById(R.id.idScanTypeLayoutBackground);
        idScanSelectionBrandingImageLayout = (LinearLayout) findViewById(R.id.idScanSelectionBrandingImageLayout);
        idScanCameraTransitionView = (RelativeLayout) findViewById(R.id.idScanCameraTransitionView);

        // The custom cancel button is set up only for the CUSTOM location with a non-null
        // customLocation. It starts fully transparent.
        if (ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.CUSTOM) {
            if (ZoomSDK.customization.cancelButtonCustomization.customLocation != null) {
                customBackButton = (ImageView) findViewById(R.id.customLocationBackButton);
                customBackButton.setAlpha(0);
                customBackButton.setVisibility(View.VISIBLE);

                // set location
                RelativeLayout.LayoutParams button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The customLocation rectangle is read as left and top margins plus width and
                // height, not as edges. For example, (16, 40, 44, 44) places a 44 by 44 dp button
                // 16 dp from the left and 40 dp from the top.
                button.leftMargin = (int) DimensionUtils.dp(ZoomSDK.customization.cancelButtonCustomization.customLocation.left);
                button.topMargin = (int) DimensionUtils.dp(ZoomSDK.customization.cancelButtonCustomization.customLocation.top);
                button.width = (int) DimensionUtils.dp(ZoomSDK.customization.cancelButtonCustomization.customLocation.right);
                button.height = (int) DimensionUtils.dp(ZoomSDK.customization.cancelButtonCustomization.customLocation.bottom);
                customBackButton.setLayoutParams(button);

                if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
                    customBackButton.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ViewStyler.getCustomImage()));
                }

                // Emulates a pressed state by hand. ACTION_DOWN dims the button to 0.4. A cancel,
                // or a pointer past the button's size plus its offset plus 10px, restores it
                // without acting. ACTION_UP inside the button restores it, disables it so a second
                // tap cannot end the session twice, and then picks the exit.
                customBackButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            customBackButton.setAlpha(0.4f);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getX() < 0 || motionEvent.getX() > customBackButton.getWidth() + customBackButton.getLeft() + 10 || motionEvent.getY() < 0 || motionEvent.getY() > customBackButton.getHeight() + customBackButton.getTop() + 10) {
                            customBackButton.setAlpha(1f);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            customBackButton.setAlpha(1f);
                            customBackButton.setEnabled(false);

                            // The exit order is: a pending status wins, then the
                            // permission-blocked case finishes as CAMERA_PERMISSION_DENIED, and
                            // otherwise a normal on-screen cancel runs.
                            if (pendingStatus != null) {
                                finishWithStatus(pendingStatus, null);
                            } else if (needsCameraPermission()) {
                                requestCameraPermission();
                                // end the session with an appropriate status
                                finishWithStatus(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
                            } else {
                                onCancelRequested(false);
                            }
                        }
                        return true;
                    }
                });
            }
        }

        // Everything from here on is inside one try block. CameraException maps to
        // CAMERA_INITIALIZATION_ISSUE, and ZoomException or any other Throwable maps to
        // UNKNOWN_INTERNAL_ERROR, each reported through ErrorReporter.
        try {
            // The guidance fonts are copied into the shared Typefaces statics that the fragments
            // read.
            Typefaces.typefaceRegular = ZoomSDK.customization.guidanceCustomization.subtextFont;
            Typefaces.typefaceLight = ZoomSDK.customization.guidanceCustomization.buttonFont;
            Typefaces.typefaceBold = ZoomSDK.customization.guidanceCustomization.headerFont;

            // Screen metrics are initialized before any ScreenUtils.getAspectRatio call below.
            ScreenUtils.initializeScreen(this);
            backgroundCover = (RelativeLayout) findViewById(R.id.backgroundCover);
            backgroundCover.setAlpha(0);

            // A background color of 0 is treated as unset and falls back to the dark outline
            // shadow color resource.
            if (ZoomSDK.customization.frameCustomization.backgroundColor == 0) {
                backgroundCover.setBackgroundColor(getResources().getColor(R.color.zoom_outline_shadow_dark));
            } else {
                backgroundCover.setBackgroundColor(ZoomSDK.customization.frameCustomization.backgroundColor);
            }

            backgroundColorView = findViewById(R.id.backgroundColor);
            ViewStyler.setViewBackground(findViewById(R.id.backgroundColor));

            introLogo = (ImageView) findViewById(R.id.zoomIntroLogo);
            ViewStyler.applyForegroundColorFilter(this, introLogo.getDrawable());

            // initialize session id
            ZoomSessionHandler.renewSessionId();

            uiHandler = new Handler();

            // Set when any required drawable resolves to resource id 0. The checks below decide
            // which images are required for this configuration.
            boolean missingImages = false;

            // handle guidance image customization
            int retryScreenIdealImage = ViewStyler.getIdealZoomImage(this);
            int cameraPermissionsScreenImage = ViewStyler.getCameraPermissionsImage(this);
            // Branding image resolution: a customized id wins. Otherwise the internal default is
            // used, unless the host app ships a drawable named zoom_your_app_logo, because
            // getIdentifier returns 0 when no such resource exists.
            int brandingImage = 0;
            if (ZoomSDK.customization.brandingCustomization.brandingImage != 0) {
                // use customized setting
                brandingImage = ZoomSDK.customization.brandingCustomization.brandingImage;
            } else {
                // set default
                brandingImage = R.drawable.zoom_internal_your_app_logo;
                int brandingImageFallback = getResources().getIdentifier("zoom_your_app_logo", "drawable", getPackageName());
                if (brandingImageFallback != 0) brandingImage = brandingImageFallback;
            }

            // The cancel image uses the same precedence as the branding image: customization, then
            // a host drawable named zoom_cancel, then the internal default.
            int customCancelImage = 0;
            if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
                // use customized setting
                customCancelImage = ZoomSDK.customization.cancelButtonCustomization.customImage;
            } else {
                // set default
                customCancelImage = R.drawable.zoom_internal_cancel;
                int customCancelImageFallback = getResources().getIdentifier("zoom_cancel", "drawable", getPackageName());
                if (customCancelImageFallback != 0) customCancelImage = customCancelImageFallback;
            }


            // The cancel image is required only when the cancel button is not DISABLED.
            if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED) {
                if (customCancelImage == 0) {
                    missingImages = true;
                }
            }

            // faceMapProcessor was checked non-null at the top of onCreate, so the permissions
            // screen image and the branding image are always required here.
            if (ZoomSessionActivity.faceMapProcessor != null) {
                if (cameraPermissionsScreenImage == 0 || brandingImage == 0) {
                    missingImages = true;
                }
            }

            // The ideal-position guidance image is required only when requireIdGuidance is on.
            if (ZoomSDK.customization.requireIdGuidance) {
                if (retryScreenIdealImage == 0) {
                    missingImages = true;
                }
            }

            // Ends before the resolved ids are written back, so the global customization is left
            // untouched when an image is unresolved.
            if (missingImages) {
                endSession(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                return;
            }

            // save resolved image settings
            ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage = retryScreenIdealImage;
            // The resolved ids are stored back into the global ZoomSDK.customization, so any later
            // reader gets a concrete resource id instead of 0.
            ZoomSDK.customization.guidanceCustomization.cameraPermissionsScreenImage = cameraPermissionsScreenImage;
            ZoomSDK.customization.brandingCustomization.brandingImage = brandingImage;
            ZoomSDK.customization.cancelButtonCustomization.customImage = customCancelImage;

            // handle extra customization for ID Scan
            if (ZoomSessionActivity.idScanProcessor != null) {
                // ID scan resources are resolved only when an ID scan processor is registered. For
                // each one a customized id wins, then a host-app drawable, then the internal one.
                // The selection branding image may stay 0, and applyIdScanTheme then collapses its
                // slot.
                int idScanBrandingImage = 0;
                if (ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage != 0) {
                    // use custom setting
                    idScanBrandingImage = ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage;
                } else {
                    // set default
                    if (getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", getPackageName()) != 0) {
                        idScanBrandingImage = getResources().getIdentifier("zoom_branding_logo_id_check", "drawable", getPackageName());
                    } else {
                        idScanBrandingImage = getResources().getIdentifier("zoom_internal_branding_logo_id_check", "drawable", getPackageName());
                    }
                }

                // load icon images
                int activeTorchImage = 0;
                // Torch icons must both resolve; otherwise the session ends with
                // MISSING_GUIDANCE_IMAGES before the ID scan settings are saved.
                if (ZoomSDK.customization.screenCustomization.activeTorchButtonImage != 0) {
                    // use custom setting
                    activeTorchImage = ZoomSDK.customization.screenCustomization.activeTorchButtonImage;
                } else {
                    // set default
                    if (getResources().getIdentifier("zoom_active_torch", "drawable", getPackageName()) != 0) {
                        activeTorchImage = getResources().getIdentifier("zoom_active_torch", "drawable", getPackageName());
                    } else {
                        activeTorchImage = getResources().getIdentifier("zoom_internal_active_torch", "drawable", getPackageName());
                    }
                }

                int inactiveTorchImage = 0;
                if (ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage != 0) {
                    // use custom setting
                    inactiveTorchImage = ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage;
                } else {
                    // set default
                    if (getResources().getIdentifier("zoom_inactive_torch", "drawable", getPackageName()) != 0) {
                        inactiveTorchImage = getResources().getIdentifier("zoom_inactive_torch", "drawable", getPackageName());
                    } else {
                        inactiveTorchImage = getResources().getIdentifier("zoom_internal_inactive_torch", "drawable", getPackageName());
                    }
                }

                // save settings
                if (activeTorchImage == 0 || inactiveTorchImage == 0) {
                    endSession(ZoomSessionStatus.MISSING_GUIDANCE_IMAGES, null);
                    return;
                }
                ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage = idScanBrandingImage;
                ZoomSDK.customization.screenCustomization.activeTorchButtonImage = activeTorchImage;
                ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage = inactiveTorchImage;
            }

            // ensure that Zoom was initialized
            ZoomSDKStatus status = ZoomSDK.getStatus(this);
            // Every status other than INITIALIZED maps to a session status and returns before any
            // session UI is built. Unlisted statuses are logged by name and reported as
            // UNKNOWN_INTERNAL_ERROR.
            if (status != ZoomSDKStatus.INITIALIZED) {
                switch(status) {
                    case INVALID_DEVICE_LICENSE_KEY_IDENTIFIER:
                        endSession(ZoomSessionStatus.NON_PRODUCTION_MODE_LICENSE_INVALID, null);
                        return;
                    case NETWORK_ISSUES:
                        endSession(ZoomSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED, null);
                        return;
                    case GRACE_PERIOD_EXCEEDED:
                        endSession(ZoomSessionStatus.GRACE_PERIOD_EXCEEDED, null);
                        return;
                    case DEVICE_LOCKED_OUT:
                        endSession(ZoomSessionStatus.LOCKED_OUT, null);
                        return;
                    case ENCRYPTION_KEY_INVALID:
                        endSession(ZoomSessionStatus.ENCRYPTION_KEY_INVALID, null);
                        return;
                    case DEVICE_IN_LANDSCAPE_MODE:
                        endSession(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
                        return;
                    case DEVICE_IN_REVERSE_PORTRAIT_MODE:
                        endSession(ZoomSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED, null);
                        return;
                    default:
                        Log.i("ZoomSDK", "Couldn't start session with status: " + status.name());
                        endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                        return;
                }
            } else {
                // Normal path: the frame starts hidden at alpha 0, and the bottom branding logo is
                // shown when an image is set and showBrandingImage is on.
                this.brandingLogoBottom = (ImageView) findViewById(R.id.brandingLogoBottom);
                subZoomFrame.setAlpha(0f);

                // setup branding logo
                if (ZoomSDK.customization.brandingCustomization.brandingImage != 0 && ZoomSDK.customization.brandingCustomization.showBrandingImage) {
                    brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(this, ZoomSDK.customization.brandingCustomization.brandingImage));
                    brandingLogoBottom.setVisibility(View.VISIBLE);

                    // On large and extra-large screen layouts, the logo is capped at 50dp tall,
                    // pinned to the top with a 20dp margin, and the container weight sum is set to
                    // 1.
                    int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    // large
                    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        brandingLogoContainer.setWeightSum(1f);

                        // set max height of 50dp
                        brandingLogoBottom.setMaxHeight((int) DimensionUtils.dp(50));
                        LinearLayout.LayoutParams brandingLogoParams = (LinearLayout.LayoutParams) brandingLogoBottom.getLayoutParams();
                        brandingLogoParams.topMargin = (int) DimensionUtils.dp(20);
                        brandingLogoParams.gravity = Gravity.TOP;
                        brandingLogoBottom.setLayoutParams(brandingLogoParams);

                        // trigger a layout refresh on the parent layouts
                        brandingLogoBottom.requestLayout();
                        brandingLogoContainer.requestLayout();
                    }
                }

            }

            // The overlay starts transparent. runLightingMode later animates its color to white.
            overlayBackgroundView = findViewById(R.id.overlayBackgroundView);
            overlayBackgroundView.setAlpha(0f);

            ViewStyler.applyBackgroundColor(overlayBackgroundView);

            // The session handler is fetched before the camera is initialized, because startCamera
            // attaches the new camera controller to it.
            sessionHandler = ZoomSessionHandler.getInstance(this);
            BaseCamera.initializeCamera((Context) this);

            // handle default frame size and margin if needed
            ZoomCustomization customization = ZoomSDK.customization;
            // A sizeRatio of -1 means size automatically. The ratio starts at 0.88 of the screen
            // width, or 0.94 when the aspect ratio is below 1.4, and is capped at 340dp. It then
            // shrinks if the frame height would not fit. Example: 1080x1920px, density 3, aspect
            // 1.78, status bar 72px, nav bar 126px. The width is 950.4px and the height at that
            // ratio is 1691.7px. The available height is 1920-90-10-126-72=1622, so the ratio
            // becomes 1622/(1.78*1080), about 0.844.
            if (Float.compare(customization.frameCustomization.sizeRatio, -1.0f) == 0) {
                // scale based on screen size and aspect ratio using pre-set guidelines
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                float screenWidth = metrics.widthPixels;
                float screenHeight = metrics.heightPixels;

                float ratio = 0.88f;
                if (ScreenUtils.getAspectRatio() < 1.4) {
                    ratio = 0.94f;
                }
                float maxWidth = screenWidth * ratio;
                float maxMaxWidth = 340.0f * metrics.density;
                if (maxWidth > maxMaxWidth) {
                    ratio = maxMaxWidth / screenWidth;
                    maxWidth = maxMaxWidth;
                }

                int statusBarOffset = 0;
                int statusBarResourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarResourceId > 0) {
                    statusBarOffset = Resources.getSystem().getDimensionPixelSize(statusBarResourceId);
                }
                int buttonOffset = 0;
                int buttonResourceId = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                if (buttonResourceId > 0) {
                    buttonOffset = Resources.getSystem().getDimensionPixelSize(buttonResourceId);
                }

                float maxHeightAtRatio = ScreenUtils.getAspectRatio() * maxWidth;
                // Reserves three 10dp gaps, an extra 10px, and the navigation and status bar
                // heights from the full screen height.
                float availableHeight = screenHeight - 10.0f * metrics.density * 3.0f - 10.0f - buttonOffset - statusBarOffset;

                // additionally scale if it is too big for the screen
                if (maxHeightAtRatio > availableHeight) {
                    ratio = availableHeight / (ScreenUtils.getAspectRatio() * screenWidth);
                }

                customization.frameCustomization.sizeRatio = ratio;
            }

            // default top margin
            if (customization.frameCustomization.topMargin == -1) {
                // A top margin of -1 means unset and defaults to 10.
                customization.frameCustomization.topMargin = 10;
            }

            if (customization.ovalCustomization.topMargin == -1) {
                customization.ovalCustomization.topMargin = -1;
            }

            // default progress radial offset
            if (customization.ovalCustomization.progressRadialOffset == -1) {
                // The default progress ring offset is the sum of the frame stroke width and the
                // progress stroke width, so the ring clears the border.
                customization.ovalCustomization.progressRadialOffset = ViewStyler.getStrokeWidth() + ViewStyler.getProgressStrokeWidth();
            }

            // apply changed customization that has been processed
            ZoomSDK.customization = customization;

            if (ZoomSessionActivity.idScanProcessor != null) {
                applyIdScanTheme();
            }

            // Sends the START analytics event, with networkCheckTask running once it completes.
            UploadCache.sendWithCallback(this, AnalyticsEvent.START, networkCheckTask);

            // The preload runs on AsyncTask's serial executor. The deferred context-switch and
            // cancel tasks use the same executor, so they run only after the preload finishes.
            ResourcePreloadTask preloadTask = new ResourcePreloadTask();
            new RunnableTask(preloadTask).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            // The border stroke in pixels scales with sizeRatio, so a smaller frame also gets a
            // thinner border.
            final int strokeWidth = (int) (DimensionUtils.dp(ViewStyler.getBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio);
            final int topMargin = ZoomSDK.customization.frameCustomization.topMargin;

            // scale down container when necessary
            if (ZoomSDK.customization.frameCustomization.sizeRatio < 1) {
                // Containers are resized only when sizeRatio is below 1. The preview height is the
                // screen width times the camera aspect ratio, and both sides are scaled by
                // sizeRatio. Example: width 1080, aspect 1.333 and ratio 0.8 give a preview of 864
                // by about 1151px, centered with 108px on each side.
                float aspect = BaseCamera.getCameraAspectRatio(this);
                final int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                int height = (int) ((double) Resources.getSystem().getDisplayMetrics().widthPixels * aspect);
                float sizeRatio = ZoomSDK.customization.frameCustomization.sizeRatio;
                previewWidth = sizeRatio * width;
                previewHeight = sizeRatio * height;

                // makes sure that the container stays centered during layout
                RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams((int) previewWidth, (int) previewHeight);
                // The preview sits half a stroke below topMargin. The border cover is one stroke
                // larger in both dimensions and starts at topMargin, so the border straddles the
                // preview edge. With a 6px stroke it is 870px wide with 105px side margins.
                showParams.setMargins((int) (width - previewWidth) / 2, topMargin + (strokeWidth / 2), (int) (width - previewWidth) / 2, 0);
                outerContainer.setLayoutParams(showParams);
                zoomFrameShadowView.setLayoutParams(showParams);

                RelativeLayout.LayoutParams borderCoverParams = new RelativeLayout.LayoutParams((int) previewWidth + strokeWidth, (int) previewHeight + strokeWidth);
                borderCoverParams.setMargins((int) (width - (previewWidth + strokeWidth)) / 2, topMargin, (int) (width - (previewWidth + strokeWidth)) / 2, 0);
                borderCover.setLayoutParams(borderCoverParams);

                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams((int) previewWidth, (int) previewHeight);
                containerParams.setMargins(0, 0, 0, 0);
                cameraContainer.setLayoutParams(containerParams);

                idScanCameraContainer.setLayoutParams(containerParams);

                RelativeLayout.LayoutParams containerSignupParams = new RelativeLayout.LayoutParams((int) previewWidth, (int) previewHeight);
                containerSignupParams.setMargins(0, 0, 0, 0);
                signupContainer.setLayoutParams(containerSignupParams);

                GradientDrawable borderCoverDrawable = new GradientDrawable();

                // apply corner radius, scaled by screen width and device aspect ratio
                int cornerRadius = ZoomSDK.customization.frameCustomization.cornerRadius == -1 ? 20 : ZoomSDK.customization.frameCustomization.cornerRadius;
                // A corner radius of -1 defaults to 20. The radius is scaled by the screen width
                // relative to 340dp and by the aspect ratio relative to 16:9, then by sizeRatio.
                float adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
                float borderRadius = DimensionUtils.dp(Math.round(cornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio))) * sizeRatio;

                try {
                    // Corners are squared when the device has no supported camera or when an ID
                    // scan follows. If the support check throws, the error is reported and the
                    // computed radius is kept.
                    if (!BaseCamera.isCameraSupported(ZoomSessionActivityImpl.this) || ZoomSessionActivity.idScanProcessor != null) {
                        borderRadius = 0f;
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                borderCoverDrawable.setCornerRadius(borderRadius);

                // The same drawable serves as the background of both the outer container and the
                // border cover. runLightingMode later recolors its stroke in place through the
                // outer container's background.
                borderCoverDrawable.setStroke(strokeWidth, ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.customization.frameCustomization.borderColor));
                outerContainer.setBackground(borderCoverDrawable);
                borderCover.setBackground(borderCoverDrawable);

                // On API 21 and later, the outer container clips its children to the rounded
                // background. The shadow view copies the shape, is filled with the guidance
                // background color (white in lighting mode), gets the customized elevation, and is
                // not clipped so the shadow can draw outside.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    outerContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    outerContainer.setClipToOutline(true);

                    final GradientDrawable shadowBackground = new GradientDrawable();
                    shadowBackground.setCornerRadius(borderRadius);
                    shadowBackground.setStroke(0, 0);
                    shadowBackground.setColor(ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors));

                    zoomFrameShadowView.setBackground(shadowBackground);
                    zoomFrameShadowView.setElevation(DimensionUtils.dp(ZoomSDK.customization.frameCustomization.elevation));
                    zoomFrameShadowView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    zoomFrameShadowView.setClipToOutline(false);
                    zoomFrameShadowView.requestLayout();
                }
            }

            // With permission already granted the camera starts now. Otherwise
            // onRequestPermissionsResult starts it after the user grants it.
            if (getCameraPermissionState() == ZoomPermissionState.GRANTED) {
                // ensure that the camera is started
                startCamera();
            }

            // Picks and commits the first fragment. It needs cameraController whenever permission
            // is granted, which is why the camera is started first.
            showEnrollScreen();

            // A failed support check here is only printed, and cameraAvailable stays false.
            try {
                cameraAvailable = BaseCamera.isCameraSupported(this);
            } catch (CameraException ce) {
                ce.printStackTrace();
            }
        } catch (CameraException ce) {
            // Reached for camera errors raised anywhere in the try block, including startCamera.
            ErrorReporter.report(ce);
            Log.e("ZoomSDK", "Camera error: " + ce.getMessage());
            endSession(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
        } catch (ZoomException ze) {
            ErrorReporter.report(ze);
            Log.e("ZoomSDK", "Unknown error: " + ze.getMessage());
            endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        } catch (Throwable t) {
            ErrorReporter.report(t);
            endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
        }
    }

    /**
     * Losing window focus counts as leaving the session. Outside ID scan it is ignored while
     * camera permission is still needed, because the system permission dialog takes focus, and
     * while the activity is finishing.
     */
    @Override
    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (idScanMode) {
                onContextSwitch();
            } else if (!needsCameraPermission() && !isFinishing()) {
                onContextSwitch();
            }
        }
    }

    /**
     * When the activity is finishing, the camera release is posted at the front of the UI queue so
     * it runs before other pending UI work. Otherwise pausing ends the session as a context
     * switch, unless the app is waiting on the permission prompt.
     */
    @Override
    protected synchronized void onPause() {
        super.onPause();

        // always release the camera if the activity is finishing
        if (isFinishing()) {
            uiHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    stopCamera();
                }
            });
            return;
        }

        if (!needsCameraPermission()) {
            // end session
            onContextSwitch();
        }
    }

    /**
     * Stopping always does a forced release, which also destroys the shared session handler, and
     * then frees the camera controller.
     */
    @Override
    protected synchronized void onStop() {
        super.onStop();

        releaseCamera(true);
        stopCamera();
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
    }

    /**
     * Tears down session-wide state in order. It clears the global lighting flag so the next
     * session starts in the normal theme, hands the processing stage to p and resets it, turns off
     * the ID scan torch, drops every queued uiHandler callback, and restores brightness if it
     * changed.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();

        ZoomSDK.lightingMode = false;

        if (processingState == PhoenixProcessingState.PRE_SESSION_STARTED) {
            p.a(true);
        } else if (processingState == PhoenixProcessingState.ZOOM_SESSION_STARTED) {
            p.e(true);
        }
        processingState = PhoenixProcessingState.NOT_STARTED;

        if (ZoomSessionActivity.idScanProcessor != null) {
            if (cameraController != null) {
                cameraController.setTorch(false);
            }
            torchOn = false;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        // The fade back to the initial brightness takes 750ms because brightnessFadeInProgress is
        // set first. The animator is cancelled after 800ms, once that fade should have ended, and
        // also stops the end listener from chaining.
        if (brightnessAnimator != null && ZoomSDK.customization.enableLowLightMode) {
            if (getScreenBrightness() != initialBrightness) {
                // fade brightness back if lighting mode was interrupted by the activity ending
                brightnessFadeInProgress = true;
                animateBrightness(getScreenBrightness(), initialBrightness, 0);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (brightnessAnimator == null) {
                            return;
                        }

                        brightnessAnimator.cancel();
                        brightnessAnimator.removeAllUpdateListeners();
                    }
                }, 800);
            }
        }

        // The camera controller is released last, and the sessionFragment reference is dropped so
        // it is not held past destruction.
        stopCamera();
        sessionFragment = null;
    }

    /**
     * Safe to call more than once in sequence because the controller is nulled after release.
     * onPause, onStop, onDestroy, finishWithStatus and startIdScan all rely on that.
     */
    private synchronized void stopCamera() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    /**
     * Switches the session into the bright lighting theme. It returns unless low-light mode is
     * enabled or lighting mode is already on, then sets the global flag, calls into p, and runs
     * the visual transition on the UI thread.
     */
    public void runLightingMode() {
        if (!ZoomSDK.customization.enableLowLightMode && !ZoomSDK.lightingMode) {
            return;
        }

        ZoomSDK.lightingMode = true;
        p.p("fnkey_ZOOMSDK_LIGHTINGMODE", 0);

        p.i();

        // Runs the whole theme change in one pass on the UI thread. It starts the brightness ramp,
        // swaps the branding logo, animates the overlay to white and the frame border to the
        // lighting border color over 1 second each, and restyles the fragment buttons and the ID
        // scan screens.
        class ThemeTransitionTask implements Runnable, ValueAnimator.AnimatorUpdateListener {
            @Override
            public void run() {
                // start the screen flash as part of the animation
                startBrightnessFade();

                if (ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.brandingCustomization.brandingImage != 0) {
                    // change logo branding if set
                    brandingLogoBottom.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomSDK.lightingCustomization.brandingCustomization.brandingImage));
                }

                Integer colorFrom = ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.customization.brandingCustomization.backgroundColor);
                Integer colorTo = Color.WHITE;

                ValueAnimator colorAnimationForeground = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimationForeground.setDuration(1000);

                colorAnimationForeground.addUpdateListener(this);
                colorAnimationForeground.start();

                // Expects outerContainer's background to be the GradientDrawable that onCreate
                // installs when sizeRatio is below 1.
                final GradientDrawable backgroundDrawable = (GradientDrawable) outerContainer.getBackground();

                Integer colorFromBorder = ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.customization.frameCustomization.borderColor);
                Integer colorToBorder = ViewStyler.getBorderColor(ZoomSessionActivityImpl.this);

                ValueAnimator colorAnimationBackground = ValueAnimator.ofObject(new ArgbEvaluator(), colorFromBorder, colorToBorder);
                colorAnimationBackground.setDuration(1000);

                colorAnimationBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The stroke width is recomputed on every frame from the current
                        // customization, so it matches the width onCreate used.
                        int strokeWidth = (int) (DimensionUtils.dp(ViewStyler.getBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio);
                        backgroundDrawable.setStroke(strokeWidth, (int) animator.getAnimatedValue());

                        outerContainer.setBackground(backgroundDrawable);
                        borderCover.setBackground(backgroundDrawable);

                        outerContainer.invalidate();
                        borderCover.invalidate();
                    }
                });

                colorAnimationBackground.start();

                // The fragments restyle their buttons now that ZoomSDK.isLightingMode() reports
                // lighting colors.
                if (preEnrollFragment != null) {
                    preEnrollFragment.applyButtonStyle();
                }
                if (secondaryFragment != null) {
                    secondaryFragment.applyButtonStyle();
                }
                if (ZoomSessionActivity.idScanProcessor != null) {
                    applyIdScanTheme();
                }
            }

            /**
             * Update listener for the foreground animation: writes each interpolated ARGB value to
             * the overlay background.
             */
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                overlayBackgroundView.setBackgroundColor((int) animator.getAnimatedValue());
                overlayBackgroundView.invalidate();
            }
        }

        runOnUiThread(new ThemeTransitionTask());
    }

    /**
     * Start the simulated brightness screen-flash.
     */
    final void startBrightnessFade() {
        // Setting brightnessHold makes this a single ramp to 0.8 that the end listener does not
        // chain. Clearing brightnessAnimating stops any ping-pong that was running.
        brightnessAnimating = false;
        brightnessHold = true;
        animateBrightness(getScreenBrightness(), 0.8f, 0);
    }

    /**
     * Cancel the brightness fade.
     */
    final void cancelBrightnessFade() {
        // brightnessAnimating is cleared before cancel because Android's cancel also calls
        // onAnimationEnd, which would otherwise schedule the next leg.
        brightnessAnimating = false;
        brightnessRestored = false;
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Animates the window brightness from one value to another over 1500ms, or 750ms during the
     * exit fade, after an optional delay. Its end listener decides what follows: a one-shot ramp
     * stops. A running cycle reverses after 1000ms, so 0.8 to 1.0 is followed by 1.0 to 0.8 and
     * then again 0.8 to 1.0. In the ZOOM_CLOSE phase, a leg that ends at 0.8 restarts once from
     * 0.5 to 0.8.
     */
    private void animateBrightness(final float from, final float to, int startDelay) {
        // 1500ms normally, 750ms when fading back on exit
        int duration = brightnessFadeInProgress ? 750 : 1500;

        // end any pending animation
        if (brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }

        // The previous animator was cancelled above, which runs its end listener before this new
        // one replaces it.
        brightnessAnimator = ValueAnimator.ofFloat(from, to);
        brightnessAnimator.setDuration(duration);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame overrides screenBrightness for this window only. The value 0 to 1
                // replaces the system level while the window is shown.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = (float) animation.getAnimatedValue();
                getWindow().setAttributes(layoutParams);
            }
        });
        brightnessAnimator.setInterpolator(new LinearInterpolator());
        brightnessAnimator.setStartDelay(startDelay);
        brightnessAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // a one-shot fade ends here
                if (brightnessHold || brightnessFadeInProgress) {
                    // Both flags are cleared together, so any one-shot ramp ends the chain
                    // whichever flag requested it.
                    brightnessHold = false;
                    brightnessFadeInProgress = false;
                    return;
                }

                // The comparison to 0.8f is exact because `to` holds the same literal passed by
                // the callers.
                if (brightnessAnimating && p.getCurrentPhase() == SessionPhase.ZOOM_CLOSE && !brightnessRestored && to == 0.8f) {
                    brightnessRestored = true;

                    animateBrightness(0.5f, 0.8f, 1000);
                } else if (brightnessAnimating) {
                    animateBrightness(to, from, 1000);
                }
            }
        });
        brightnessAnimator.start();
    }

    /**
     * called to cache brightness for rollback later
     * @return float
     */
    private float getScreenBrightness() {
        // A negative window value means the window does not override brightness, so the system
        // setting is read instead.
        float curBrightnessVal = getWindow().getAttributes().screenBrightness;
        // In automatic mode, the auto-brightness adjustment setting is tried first, falling back
        // to the 0 to 255 brightness level. Manual mode scales that level, so 128 reads as about
        // 0.502.
        if (curBrightnessVal < 0f) {
            try {
                if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    // automatic mode
                    try {
                        curBrightnessVal = android.provider.Settings.System.getFloat(getContentResolver(), "screen_auto_brightness_adj");
                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        curBrightnessVal = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                    }
                } else {
                    // manual mode
                    curBrightnessVal = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                }
            } catch (android.provider.Settings.SettingNotFoundException e) {
                // If no brightness setting can be read, the mid value 0.5 is used.
                curBrightnessVal = 0.5f;
            }
        }
        return curBrightnessVal;
    }

    /**
     * Chooses the first screen. The pre-enroll fragment is shown when customization asks for it or
     * when camera permission is not granted; otherwise it is the version warning or the session
     * itself. The oval views are hidden, and DelayedSessionTask runs 400ms later on the main
     * looper.
     */
    private synchronized void showEnrollScreen() {
        ZoomPermissionState z = getCameraPermissionState();
        if (ZoomSDK.customization.showPreEnrollmentScreen || z != ZoomPermissionState.GRANTED) {
            p.d();

            if (ZoomSDK.customization.enableLowLightMode) {
                // cache initial brightness state
                initialBrightness = getScreenBrightness();
                // In low-light mode the starting brightness is cached for onDestroy. A screen
                // brighter than the threshold is dimmed to 0.6 with a one-shot ramp.
                if (initialBrightness > 0.70000005f) {
                    brightnessHold = true;
                    animateBrightness(initialBrightness, 0.6f, 0);
                }
            }

            // With permission granted, capture starts behind the pre-enroll screen so the preview
            // is already running when the session begins.
            if (z == ZoomPermissionState.GRANTED) {
                if (cameraController == null) {
                    ErrorReporter.report(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
                    endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
                    return;
                }

                cameraController.startCapture();
            }

            PreEnrollFragment preEnroll = new PreEnrollFragment();
            Bundle args = new Bundle();
            // The fragment receives the permission state as its enum ordinal, so the order of
            // ZoomPermissionState constants matters to it.
            args.putInt("PERMISSIONS_STATUS", z.ordinal());
            preEnroll.setArguments(args);

            preEnrollFragment = preEnroll;
            getFragmentManager().beginTransaction().replace(containerId, preEnrollFragment, "PRE_ENROLL").commit();
        } else {
            // Shows the version warning only when version checks are enabled, a network check is
            // required, and the package name does not contain the listed string.
            // onRetryVersionCheck repeats the same test.
            if (DeviceInfo.isVersionCheckEnabled() && DeviceInfo.requiresNetworkCheck(this)
                    && !getPackageName().contains("com.jalvolia.zoomlogin")) {
                VersionWarningFragment warningFragment = new VersionWarningFragment();
                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, warningFragment, "VersionWarningZoom").commit();
            } else {
                showZoomScreen();
            }
        }

        // hide elements associated with the zoom oval until the delayed task shows them
        this.cameraContainer.setVisibility(View.GONE);
        // These alpha values of 0 are restored by the delayed task, not here.
        this.cameraContainer.setAlpha(0f);
        zoomFrameShadowView.setAlpha(0f);
        overlayBackgroundView.setAlpha(0f);
        this.signupContainer.setAlpha(0f);
        this.outerContainer.setAlpha(0f);
        this.borderCover.setAlpha(0f);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedSessionTask(this, handler), 400);
    }

    /**
     * Swaps the session fragment in. It does nothing after an end, and ends with an internal error
     * if there is no camera controller. sessionFragment must already be set by startCamera or
     * onShowFailure. The transition depends on which screen is showing: pre-enroll, a secondary
     * fragment, or none.
     */
    final synchronized void showZoomScreen() {

        if (isSessionEnded()) {
            return;
        }
        // reset the oval
        if (sessionHandler != null && ZoomSDK.customization.showPreEnrollmentScreen)
            sessionHandler.reset();

        // Both the permission path and onShowFailure reach here, and capture cannot start without
        // a controller.
        if (cameraController == null) {
            ErrorReporter.report(new Throwable("Zoom started when camera has been cleaned up or never initialized"));
            endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            return;
        }
        cameraController.startCapture();

        // start lighting if it is active
        if (ZoomSDK.lightingMode && !brightnessAnimating) {
            // Lighting mode starts the endless 0.8 to 1.0 brightness cycle, once, by setting
            // brightnessAnimating and clearing the one-shot flags.
            brightnessAnimating = true;
            brightnessHold = false;
            brightnessFadeInProgress = false;
            animateBrightness(0.8f, 1.0f, 0);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Handler handler = new Handler();

        // From pre-enroll, the session fragment replaces it right away. The pre-enroll background
        // fades out after 800ms when that screen was customized in, and the pre-enroll fragment is
        // removed after 800ms and its reference cleared.
        if (preEnrollFragment != null) {
            // perform the transition between preEnroll and the main session fragment
            transaction.replace(containerId, this.sessionFragment, "Zoom").commit();

            if (ZoomSDK.customization.showPreEnrollmentScreen)
                preEnrollFragment.backgroundView.postDelayed(new ReadyScreenOvalView.FadeOutAnimation(preEnrollFragment.backgroundView), 800);

            // remove the preEnroll after the fade has ended
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSessionEnded()) {
                        return;
                    }
                    // commitAllowingStateLoss is used because this runs 800ms later, possibly
                    // after the activity state has been saved.
                    getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.zoom_fade_out).remove(preEnrollFragment).commitAllowingStateLoss();
                    preEnrollFragment = null;
                }
            }, 800);
        } else if (secondaryFragment != null) {
            // From a secondary fragment such as a retry screen, the same replace-then-remove
            // sequence runs, but the secondaryFragment reference is kept.
            transaction.replace(containerId, this.sessionFragment, "Zoom").commit();
            if (this.secondaryFragment != null && !isFinishing()) {
                if (ZoomSDK.customization.showPreEnrollmentScreen)
                    secondaryFragment.backgroundView.postDelayed(new ReadyScreenOvalView.FadeOutAnimation(secondaryFragment.backgroundView), 800);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (secondaryFragment != null && isSessionEnded()) {
                            return;
                        }

                        getFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.zoom_fade_out).remove(secondaryFragment).commitAllowingStateLoss();
                    }
                }, 800);
            }
        } else {
            // With nothing on screen, the session fragment simply fades in.
            transaction.setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, this.sessionFragment, "Zoom").commit();
        }
    }

    /**
     * Ends the session because the user left it. The camera is released first without force, so
     * the handler stops now and a background thread finishes the release.
     */
    @Override
    final synchronized void onContextSwitch() {

        releaseCamera(false);
        // In ID scan mode, sessionResult was reassigned in startIdScan, so its status is available
        // and is reported with CONTEXT_SWITCH.
        if (idScanMode) {
            endSession(sessionResult.getStatus(), ZoomIDScanStatus.CONTEXT_SWITCH);
            return;
        }
        // Once the camera is ready, the fragment is paused first and the end is queued on the
        // serial executor behind the preload. Before that, the session ends inline.
        if (cameraReady) {
            if (sessionFragment != null) {
                sessionFragment.pauseSession();
            }

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    endSession(ZoomSessionStatus.CONTEXT_SWITCH, null);
                }
            };

            new RunnableTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        else {
            endSession(ZoomSessionStatus.CONTEXT_SWITCH, null);
        }
    }

    @Override
    final void onCameraPermissionDenied() {
        finishWithStatus(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
    }

    /**
     * Receives the outcome of one face session. Success marks the session ended and finished, so
     * stray exits are ignored during the upload, then starts the upload and, if there is a
     * processor, the results screen. Failure plays the customized exit animation unless the device
     * is locked out, then ends as SESSION_UNSUCCESSFUL. Thrown errors end as
     * UNKNOWN_INTERNAL_ERROR.
     */
    @Override
    final synchronized void onSessionResult(boolean isSuccess, ZoomFaceBiometricMetrics faceMetrics) {

        this.faceMetrics = faceMetrics;

        try {
            if (isSuccess) {
                LockoutStore.trim(this);
                sessionEnded = true;
                sessionFinished = true;
                // The results fragment is created now, and SessionStartTask shows it 400ms later.
                if (ZoomSessionActivity.faceMapProcessor != null) {
                    resultsFragment = ResultFragment.newInstance(false);
                    new Handler().postDelayed(new SessionStartTask(this, sessionFragment), 400);
                }

                // The upload runs on the thread pool executor, so it is not queued behind the
                // serial tasks.
                SessionUploadTask task = new SessionUploadTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (!LockoutStore.isLockedOut(this)) {
                    // exit animation customization
                    switch(ZoomSDK.customization.exitAnimationUnsuccessCustom) {
                        // RIPPLE_IN shrinks the outer container to 0.9 scale while fading it out
                        // over 800ms. Without a supported camera, the camera container's layout
                        // size is also set to 90% of the preview size.
                        case RIPPLE_IN:
                            borderCover.setVisibility(View.INVISIBLE);

                            try {
                                if (!BaseCamera.isCameraSupported(this)) {
                                    // change size of cameraContainer to scaleX(0.9) scaleY(0.9) of original for animation
                                    float decreaseScale = 0.9f;
                                    float width = previewWidth * decreaseScale;
                                    float height = previewHeight * decreaseScale;
                                    RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams((int) width, (int) height);
                                    showParams.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
                                    cameraContainer.setLayoutParams(showParams);
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }

                            ObjectAnimator animatorX = ObjectAnimator.ofFloat(outerContainer, View.SCALE_X, new float[]{outerContainer.getScaleX(), 0.9f});
                            ObjectAnimator animatorY = ObjectAnimator.ofFloat(outerContainer, View.SCALE_Y, new float[]{outerContainer.getScaleY(), 0.9f});
                            ObjectAnimator fader = ObjectAnimator.ofFloat(outerContainer, View.ALPHA, 1, 0);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(800);
                            animatorSet.setInterpolator(new DecelerateInterpolator());
                            animatorSet.playTogether(animatorX, animatorY, fader);
                            animatorSet.start();

                            sessionFragment.setSessionActive(false);

                            break;
                        // RIPPLE_OUT fades the background cover in over 600ms.
                        // ExitAnimationListener receives this activity twice, once as each
                        // parameter it needs.
                        case RIPPLE_OUT:
                            borderCover.setVisibility(View.INVISIBLE);

                            backgroundCover.animate().alpha(1.0f).setDuration(600).setStartDelay(0).setInterpolator(new DecelerateInterpolator()).setListener(new ExitAnimationListener(this, this));

                            sessionFragment.setSessionActive(false);
                            break;
                        // CIRCLE_FADE runs only with a supported camera. It plays a circular
                        // reveal from the full width radius down to half, centered on the
                        // container, fades it over 600ms and scales it to half after 500ms.
                        case CIRCLE_FADE:
                            try {
                                if (BaseCamera.isCameraSupported(this)) {
                                    borderCover.setVisibility(View.INVISIBLE);

                                    RelativeLayout target = (RelativeLayout) findViewById(R.id.outerContainer);

                                    int cx = target.getMeasuredWidth() / 2;
                                    int cy = target.getMeasuredHeight() / 2;
                                    int initialRadius = target.getWidth();

                                    Animator anim = ViewAnimationUtils.createCircularReveal(target, cx, cy, initialRadius, initialRadius / 2);
                                    anim.setDuration(600);
                                    anim.start();

                                    target.animate().scaleX(0.5f).scaleY(0.5f).setDuration(1000).setStartDelay(500).start();
                                    target.animate().alpha(0).setDuration(600).setStartDelay(0).start();
                                    sessionFragment.setSessionActive(false);
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                            break;
                        default:
                            break;
                    }
                }
                endSessionWithStatus(ZoomSessionStatus.SESSION_UNSUCCESSFUL);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t);
            endSessionWithStatus(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR);
        }

        // Counted for every call, including failures and caught errors.
        sessionAttempts++;
    }

    /**
     * Same flow as onContextSwitch, but with the landscape status and always ending inline.
     */
    @Override
    final synchronized void onLandscapeMode() {
        releaseCamera(false);
        if (idScanMode) {
            endSession(sessionResult.getStatus(), ZoomIDScanStatus.LANDSCAPE_MODE_NOT_ALLOWED);
            return;
        }
        endSession(ZoomSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED, null);
    }

    private synchronized void endSessionWithStatus(ZoomSessionStatus reason) {
        endSession(reason, null);
    }

    /**
     * The one place where results leave the activity. It does nothing while sessionFinished is
     * set. It hands the face result and then the ID scan result to their processors, each once per
     * sent flag; the ID scan result here carries no metrics. It then marks the session ended. On
     * the first call only, it builds the result Intent, clears the static processors, finishes,
     * and picks the exit transition.
     */
    final synchronized void finishWithStatus(ZoomSessionStatus sessionStatus, ZoomIDScanStatus idScanStatus) {
        if (sessionFinished) return;

        // The processor receives its result before the activity finishes. Setting the sent flag
        // first keeps a re-entrant call from delivering the same result twice.
        if (ZoomSessionActivity.faceMapProcessor != null && !sessionResultSent) {
            sessionResult = new ZoomSessionResult(sessionStatus, faceMetrics);
            sessionResultSent = true;
            ZoomSessionActivity.faceMapProcessor.processZoomSessionResultWhileZoomWaits(sessionResult, new Code());
        }

        if (ZoomSessionActivity.idScanProcessor != null && !idScanResultSent) {
            idScanResult = new ZoomIDScanResult(idScanStatus, idType, null);
            idScanResultSent = true;
            ZoomSessionActivity.idScanProcessor.processZoomIDScanResultWhileZoomWaits(idScanResult, new IdScanCallback());
        }

        sessionEnded = true;

        // This block runs once. Later calls can still deliver re-armed processor results above,
        // but by then the processors are null after this block.
        if (!activityFinished) {
            Intent data = new Intent();

            try {
                // The camera and session are stopped before the status is recorded, so no more
                // frames reach a finished session.
                releaseCamera(false);
                if (sessionFragment != null) {
                    sessionFragment.stopSession();
                }

                SessionStatusTracker.record(sessionStatus, this);

                // Send analytics
                switch(sessionStatus) {
                    // Analytics mapping: success maps to SUCCESS. Timeout, context switch,
                    // landscape and reverse portrait map to INTERRUPTED. User cancel, unsuccessful
                    // and permission denied map to FAILURE. Every other status, including a
                    // hardware-button cancel, sends nothing.
                    case SESSION_COMPLETED_SUCCESSFULLY:
                        UploadCache.send(this, AnalyticsEvent.SUCCESS);
                        break;
                    case TIMEOUT:
                        UploadCache.send(this, AnalyticsEvent.INTERRUPTED);
                        break;
                    case CONTEXT_SWITCH:
                        UploadCache.send(this, AnalyticsEvent.INTERRUPTED);
                        break;
                    case USER_CANCELLED:
                        UploadCache.send(this, AnalyticsEvent.FAILURE);
                        break;
                    case SESSION_UNSUCCESSFUL:
                        UploadCache.send(this, AnalyticsEvent.FAILURE);
                        break;
                    case CAMERA_PERMISSION_DENIED:
                        UploadCache.send(this, AnalyticsEvent.FAILURE);
                        break;
                    case LANDSCAPE_MODE_NOT_ALLOWED:
                        UploadCache.send(this, AnalyticsEvent.INTERRUPTED);
                        break;
                    case REVERSE_PORTRAIT_NOT_ALLOWED:
                        UploadCache.send(this, AnalyticsEvent.INTERRUPTED);
                        break;
                    default:
                        break;
                }

                // The Intent carries its own result with the attempt count and session id. It then
                // replaces sessionResult, so later readers see the final status.
                ZoomSessionResult result = new ZoomSessionResult(sessionStatus, this.faceMetrics);
                result.setCountOfZoomSessionsPerformed(sessionAttempts);
                result.setSessionId(ZoomSessionHandler.sessionId);
                data.putExtra("zoomsdk.signup.sessionResult", result);

                // With an ID scan, the camera is freed here and the last ID scan result is
                // attached as well.
                if (ZoomSessionActivity.idScanProcessor != null) {
                    stopCamera();
                    data.putExtra("zoomsdk.signup.idScanResult", idScanResult);
                }
                sessionResult = result;
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }

            // clear UX callbacks in order to avoid a duplicate result after Activity is processed for a result
            ZoomSessionActivity.faceMapProcessor = null;
            // The processors are static. Clearing them keeps a later finishWithStatus or callback
            // from delivering a duplicate result after the calling activity has processed this
            // one.
            ZoomSessionActivity.idScanProcessor = null;

            setResult(RESULT_OK, data);
            finish();
            // Set after finish() so the block above never runs again for this instance.
            activityFinished = true;

            // default exit success/failure animations
            if (sessionStatus == ZoomSessionStatus.SESSION_UNSUCCESSFUL) {
                // use customization or default fade exit when the camera is supported; otherwise no animation

                int defaultUnsuccessfulAnimation = ZoomSDK.customization.exitAnimationUnsuccessResourceID;

                // An animation id of -1 means default: fade out when a camera is supported,
                // otherwise no exit animation. A support check that throws also falls back to
                // none.
                if (ZoomSDK.customization.exitAnimationUnsuccessResourceID == -1) {
                    try {
                        if (BaseCamera.isCameraSupported(this)) {
                            defaultUnsuccessfulAnimation = R.anim.zoom_fade_out;
                        } else {
                            defaultUnsuccessfulAnimation = 0;
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        defaultUnsuccessfulAnimation = 0;
                    }
                }

                overridePendingTransition(0, defaultUnsuccessfulAnimation);
            } else if (sessionStatus == ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
                // use customization or default fade exit when the camera is supported; otherwise no animation

                int defaultSuccessfulAnimation = ZoomSDK.customization.exitAnimationSuccessResourceID;

                if (ZoomSDK.customization.exitAnimationSuccessResourceID == -1) {
                    try {
                        if (BaseCamera.isCameraSupported(this)) {
                            defaultSuccessfulAnimation = R.anim.zoom_fade_out;
                        } else {
                            defaultSuccessfulAnimation = 0;
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        defaultSuccessfulAnimation = 0;
                    }
                }

                overridePendingTransition(0, defaultSuccessfulAnimation);
            } else {
                // Statuses other than unsuccessful or completed leave with no transition
                // animation.
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * Callback handed to faceMapProcessor with each face result. Progress and success are routed
     * to the UI thread. retry re-opens the session, and cancel finishes with the last reported
     * status.
     */
    final class Code implements ZoomFaceMapResultCallback {

        /**
         * May be called from any thread, so the update is posted to the UI thread. It is ignored
         * when no results fragment exists.
         */
        @Override
        public final void uploadProgress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultsFragment != null) {
                        resultsFragment.updateProgress(progress);
                    }
                }
            });
        }

        @Override
        public final void succeed() {
            runOnUiThread(new FaceMapSucceedTask(this));
        }

        /**
         * Clears the ended, finished and sent flags so that the retried session can end and report
         * again. Pending uploads are released before FaceMapRetryTask runs on the UI thread.
         */
        @Override
        public final void retry() {
            sessionEnded = false;
            sessionFinished = false;
            sessionResultSent = false;

            if (sessionHandler != null) {
                sessionHandler.releaseSessionUploads(true);
            }

            runOnUiThread(new FaceMapRetryTask(this));
        }

        /**
         * sessionResult was set when the result was sent, so its status is the one reported on
         * cancel.
         */
        @Override
        public final void cancel() {
            finishWithStatus(sessionResult.getStatus(), null);
        }
    }

    @Override
    final void onTimeout() {
        endSessionWithStatus(ZoomSessionStatus.TIMEOUT);
    }

    /**
     * Marks the camera ready, so cancel and context switch now defer their end. The version
     * warning is marked as shown once per activity.
     */
    @Override
    final void onCameraReady() {
        cameraReady = true;

        if (ScreenUtils.isVersionWarningEnabled() && !versionWarningShown) {
            DeviceInfo.markVersionWarningShown(this);
            versionWarningShown = true;
        }
    }

    @Override
    final void onInternalError() {
        endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
    }

    /**
     * Logs any non-empty message. In ID scan mode it finishes directly with CAMERA_ERROR,
     * bypassing endSession, which would re-arm flags.
     */
    @Override
    final void onCameraError(String message) {
        if (message != null && !message.isEmpty()) {
            Log.e("ZoomSDK", message);
        }

        if (idScanMode) {
            finishWithStatus(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
            return;
        }
        endSession(ZoomSessionStatus.CAMERA_INITIALIZATION_ISSUE, null);
    }

    /**
     * Shows the session immediately and removes the warning fragment by tag 500ms later, if it is
     * still attached, so the two screens overlap during the swap.
     */
    @Override
    final void onVersionWarningDismissed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // ensure that the version warning has been removed
                VersionWarningFragment warningFragment = (VersionWarningFragment) getFragmentManager().findFragmentByTag("VersionWarningZoom");
                if (warningFragment != null) {
                    getFragmentManager().beginTransaction().remove(warningFragment).commit();
                }
            }
        }, 500);

        showZoomScreen();
    }

    /**
     * Installs a fresh failure-capable session fragment and marks the camera not ready, so cancels
     * end inline until onCameraReady fires again, then shows the session screen.
     */
    @Override
    final void onShowFailure() {
        ZoomFailureFragment fragment = new ZoomFailureFragment();
        Bundle cameraFailureParams = new Bundle();
        cameraFailureParams.putString("reason", null);
        fragment.setArguments(cameraFailureParams);

        this.sessionFragment = fragment;
        this.cameraReady = false;
        showZoomScreen();
    }

    /**
     * A cancel requested by the system is reported as TIMEOUT; a user cancel is reported as
     * USER_CANCELLED.
     */
    @Override
    final synchronized void onCancel(boolean systemRequested) {
        if (systemRequested) {
            endSession(ZoomSessionStatus.TIMEOUT, null);
        } else {
            endSession(ZoomSessionStatus.USER_CANCELLED, null);
        }
    }

    /**
     * Central entry for ending. It clears sessionFinished first, so an explicit end is never
     * blocked by the upload guard. If the session is already ended, it re-arms the matching sent
     * flag so this new status is delivered too. Example: a context switch during a successful
     * upload clears the flags, and faceMapProcessor receives CONTEXT_SWITCH.
     */
    private synchronized void endSession(ZoomSessionStatus sessionStatus, ZoomIDScanStatus idScanStatus) {
        this.sessionFinished = false;

        // With no ID scan status only the face flag is re-armed; otherwise only the ID scan flag
        // is.
        if (isSessionEnded()) {
            if (idScanStatus == null) {
                sessionResultSent = false;
                finishWithStatus(sessionStatus, null);
                return;
            }
            idScanResultSent = false;
            finishWithStatus(sessionStatus, idScanStatus);
            return;
        }

        // for idScan mode, end with specified status
        if (idScanMode) {
            // ID scan mode finishes without marking sessionEnded here, because finishWithStatus
            // sets it anyway.
            finishWithStatus(sessionStatus, idScanStatus);
            return;
        }

        sessionEnded = true;
        this.sessionFinished = false;

        finishWithStatus(sessionStatus, idScanStatus);
    }

    /**
     * A successful ID scan also reports the face session as completed successfully, so both
     * results arrive with their success status.
     */
    @Override
    public synchronized void onSuccess() {
        if (idScanMode) {
            finishWithStatus(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.SUCCESS);
            return;
        }
        finishWithStatus(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
    }

    /**
     * Ignored once an end was requested. A back press while permission is blocked is treated as
     * leaving the settings prompt and finishes as CAMERA_PERMISSION_DENIED; otherwise it counts as
     * a hardware-button cancel.
     */
    public synchronized void onBackPressed() {
        if (isSessionEnded()) return;

        ZoomSessionStatus failedStatus = pendingStatus;

        // if the device is permission-blocked, assume that a backPress is related to the settings screen
        if (needsCameraPermission()) {

            // reset the permission state
            requestCameraPermission();

            // end the session with an appropriate status
            finishWithStatus(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
        } else {
            onCancelRequested(true);
        }
    }

    /**
     * Cancels on request, with the camera released first without force. Once the camera is ready,
     * the fragment is cancelled and the end is queued on the serial executor; otherwise the
     * session ends inline. In ID scan mode the current face status is reported with USER_CANCELED.
     * Otherwise the status tells a hardware-button cancel from an on-screen cancel.
     */
    @Override
    final synchronized void onCancelRequested(boolean fromHardwareButton) {

        releaseCamera(false);

        if (uiHandler != null) {
            uiHandler.removeCallbacks(null);
        }

        if (idScanMode) {
            final ZoomIDScanStatus idScanStatus = ZoomIDScanStatus.USER_CANCELED;
            if (cameraReady) {
                if (sessionFragment != null) {
                    sessionFragment.cancelSession();
                }
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        endSession(sessionResult.getStatus(), idScanStatus);
                    }
                };
                new RunnableTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                return;
            } else {
                endSession(sessionResult.getStatus(), idScanStatus);
                return;
            }
        }

        final ZoomSessionStatus cancelStatus = fromHardwareButton ? ZoomSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON : ZoomSessionStatus.USER_CANCELLED;
        if (cameraReady) {
            if (sessionFragment != null) {
                sessionFragment.cancelSession();
            }
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    endSession(cancelStatus, null);
                }
            };
            new RunnableTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            endSession(cancelStatus, null);
        }
    }

    /**
     * Repeats the version-check decision from showEnrollScreen: show the warning again, or go
     * straight to the session.
     */
    @Override
    final void onRetryVersionCheck() {
        if (DeviceInfo.isVersionCheckEnabled() && DeviceInfo.requiresNetworkCheck(this)
                && !getPackageName().contains("com.jalvolia.zoomlogin")) {
            VersionWarningFragment warningFragment = new VersionWarningFragment();
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, warningFragment, "VersionWarningZoom").commit();
        } else {
            showZoomScreen();
        }
    }

    /**
     * Handles only request code 0. It records in the zoom.sdk.settings preferences that the
     * permission prompt was shown. A single granted result starts the camera and notifies the
     * pre-enroll fragment; anything else ends as CAMERA_PERMISSION_DENIED. Exceptions, including a
     * CameraException from startCamera, end as UNKNOWN_INTERNAL_ERROR.
     */
    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        requestCameraPermission();
        if (requestCode == 0) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE).edit();
                editor.putBoolean("cameraPermissionsShown", true);
                editor.apply();

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startCamera();
                    // Capture starts now only when pre-enrollment is shown; otherwise
                    // showZoomScreen starts it.
                    if (cameraController != null && ZoomSDK.customization.showPreEnrollmentScreen) {
                        cameraController.startCapture();
                    }
                    preEnrollFragment.onPermissionGranted();
                } else {
                    endSession(ZoomSessionStatus.CAMERA_PERMISSION_DENIED, null);
                }
            } catch(Exception e) {
                ErrorReporter.report(e);

                endSession(ZoomSessionStatus.UNKNOWN_INTERNAL_ERROR, null);
            }
        }
    }

    /**
     * Each call creates a new ZoomFailureFragment with a null reason as the session fragment, then
     * a face-mode camera (last argument false) in cameraContainer, attached to the session
     * handler. CameraException propagates to the caller.
     */
    private synchronized void startCamera() throws CameraException {
        ZoomFailureFragment fragment = new ZoomFailureFragment();
        Bundle cameraFailureParams = new Bundle();
        cameraFailureParams.putString("reason", null);
        fragment.setArguments(cameraFailureParams);
        sessionFragment = fragment;

        cameraController = BaseCamera.createCamera(cameraContainer, this, false);
        cameraController.attach(sessionHandler);
    }

    /**
     * Lets the background release thread finish the forced release without keeping a destroyed
     * activity alive. If the activity has been collected, the run does nothing.
     */
    static final class WeakActivityRunnable implements Runnable {
        private WeakReference<ZoomSessionActivityImpl> activityRef;

        WeakActivityRunnable(ZoomSessionActivityImpl activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void run() {
            ZoomSessionActivityImpl activity = activityRef.get();
            if (activity != null) {
                activity.releaseCamera(true);
            }
        }
    }

    /**
     * Non-forced: stops the session handler now and starts a max-priority thread that does the
     * forced release. Forced: stops and destroys the shared handler and clears the field, so a
     * later forced call finds nothing left to do. With no handler, neither path does anything.
     */
    private void releaseCamera(boolean force) {
        boolean needsPermissions = false;

        synchronized (this) {
            if (sessionHandler != null) {
                sessionHandler.stop();
                if (force) {
                    ZoomSessionHandler.destroy();
                    sessionHandler = null;
                } else {
                    needsPermissions = true;
                }
            }
        }

        // The thread is started outside the synchronized block. Its forced release needs the same
        // lock, so it must not be started while holding it.
        if (needsPermissions) {
            // finish the release on a separate thread
            Thread t = new Thread(new WeakActivityRunnable(this));
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }

    /**
     * Switches from the face session to ID capture. Without an ID scan processor it just finishes
     * with the current status. It resets sessionResult to keep only status and metrics, enters ID
     * scan mode and re-opens the session. It moves the camera into the ID container, installs
     * tap-to-focus and the 60-second timeout, cross-fades the layouts, and wires the buttons only
     * after the selection background has faded in.
     */
    final synchronized void startIdScan() {
        if (ZoomSessionActivity.idScanProcessor == null) {
            finishWithStatus(sessionResult.getStatus(), null);
            return;
        }

        // reset sessionResult so that it drops any data attached to it
        sessionResult = new ZoomSessionResult(sessionResult.getStatus(), this.faceMetrics);

        // sessionEnded is cleared so that the isSessionEnded guards in delayed tasks let the ID
        // scan run.
        idScanMode = true;
        sessionEnded = false;
        if (this.cameraController == null) {
            ErrorReporter.report(new Throwable("ID Scan started when camera has been cleaned up"));
            endSession(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
            return;
        }
        // The old preview view is captured before stopCamera so it can still be faded out below.
        final View previewView = cameraController.getPreviewView();

        // stop the camera synchronously so the preview can be attached to a new container
        stopCamera();

        try {
            // The new controller is created with the last argument true for the ID container, and
            // is attached to the same session handler.
            this.cameraController = BaseCamera.createCamera(idScanCameraContainer, this, true);
            cameraController.attach(sessionHandler);
        } catch (CameraException ce) {
            ErrorReporter.report(ce);
            Log.e("ZoomSDK", "Camera exception: " + ce.getMessage());
            endSession(sessionResult.getStatus(), ZoomIDScanStatus.CAMERA_ERROR);
        }

        // tap on the camera container to focus the camera
        idScanCameraContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;
                // Only touch-down events focus. Touches within the torch button height plus
                // topMargin plus 50px from the top are left alone, and focus failures are ignored.
                // Every event is consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ignore touches at the top of the screen where the torch is located
                    if (event.getY() > flashButton.getHeight() + ZoomSDK.customization.frameCustomization.topMargin + 50) {
                        try {
                            cameraController.focusAt(event, idScanCameraContainer);
                        } catch (Exception e) {
                            // ignore focus failures
                        }
                    }
                }
                handled = true;

                return handled;
            }
        });

        // add a timeout that is active during the entire ID Scan session
        handler = new Handler();
        // The whole ID scan must finish within 60 seconds. Each user step restarts this through
        // resetIdScanTimeout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithStatus(sessionResult.getStatus(), ZoomIDScanStatus.TIMED_OUT);
            }
        }, 60000);

        // Starts in capture view rather than review view before the layouts become visible.
        setReviewMode(false);

        // hide the face camera
        this.cameraContainer.animate().alpha(0).setDuration(200);
        previewView.animate().alpha(0).setDuration(200).setListener(new FadeOutListener(previewView));

        idScanCameraLayout.setVisibility(View.VISIBLE);
        idScanTypeLayout.setVisibility(View.VISIBLE);
        idScanLayout.setVisibility(View.VISIBLE);
        // The ID layout fades in after 600ms over 600ms, and the selection background follows at
        // 1200ms.
        idScanLayout.animate().alpha(1).setDuration(600).setStartDelay(600).setInterpolator(new DecelerateInterpolator());
        // The styler returns alpha on a 0 to 255 scale, so 204 becomes 0.8.
        float selectionBackgroundAlpha = ViewStyler.getSelectionBackgroundAlpha(this) / 255.0f;
        idScanTypeLayoutBackground.animate().alpha(selectionBackgroundAlpha).setDuration(600).setStartDelay(1200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // wire the buttons once the animation has completed
                super.onAnimationEnd(animation);
                wireIdScanButtons();
            }
        });

        // DelayedIdScanTask runs 2 seconds later with the current results fragment.
        new Handler()
                .postDelayed(new DelayedIdScanTask(this, resultsFragment), 2000);
    }

    /**
     * Clears everything queued on the ID scan handler and posts a fresh 60-second timeout, so each
     * user step gets a full minute.
     */
    final void resetIdScanTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithStatus(sessionResult.getStatus(), ZoomIDScanStatus.TIMED_OUT);
            }
        }, 60000);
    }

    /**
     * Handles the document type choice. Both buttons are disabled at once so a double tap cannot
     * pick twice. It sets the type and instructions, switches to the capture interface, starts
     * frame sampling, and positions the instruction and focus texts around the capture frame.
     */
    public void onIDScanTypePressed(View view) {
        this.passportButton.setEnabled(false);
        this.photoIdButton.setEnabled(false);

        resetIdScanTimeout();

        // Any view other than the photo ID button is treated as the passport choice.
        if (view.getId() == R.id.photoIdButton) {
            idType = ZoomIDType.ID_CARD;
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
        } else {
            idType = ZoomIDType.PASSPORT;
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
        }

        idCaptureFrameView.setIDType(idType);

        flashButton.setImageResource(ViewStyler.getInactiveTorchImage());

        idScanTypeLayout.setVisibility(View.GONE);
        idScanInterfaceLayout.setVisibility(View.VISIBLE);
        idScanCaptureInstructionsText.setVisibility(View.VISIBLE);

        capturing = true;

        // adjust position of capture instructions
        float adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        // Size multiplier: the screen width relative to 340dp times the aspect ratio relative to
        // 16:9. For example, 1080px at density 3 with a 16:9 screen gives 1080/1020, about 1.06.
        float sizeMultiple = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio;
        float sizeRatio = ZoomSDK.customization.frameCustomization.sizeRatio;

        RelativeLayout instructionContainer = (RelativeLayout) findViewById(R.id.idScanInstructionsContainer);
        RelativeLayout.LayoutParams instructionParams = (RelativeLayout.LayoutParams) instructionContainer.getLayoutParams();
        // The instructions sit 20dp, scaled, above the top of the frame rectangle. This uses the
        // container's measured height, so the layout must already have run.
        instructionParams.topMargin = (int) (idCaptureFrameView.getFrameRect().top - instructionContainer.getHeight() - DimensionUtils.dp(20) * sizeMultiple * sizeRatio);
        instructionContainer.setLayoutParams(instructionParams);

        // adjust position of tap to focus message
        RelativeLayout focusMessageContainer = (RelativeLayout) findViewById(R.id.focusMessageContainer);
        RelativeLayout.LayoutParams focusMessageParams = (RelativeLayout.LayoutParams) focusMessageContainer.getLayoutParams();
        focusMessageParams.topMargin = (int) (idCaptureFrameView.getFrameRect().bottom + DimensionUtils.dp(20) * sizeMultiple * sizeRatio);
        focusMessageContainer.setLayoutParams(focusMessageParams);

        // size the cropped frame to the ID card aspect ratio
        RelativeLayout idScanCroppedFrame = (RelativeLayout) findViewById(R.id.idScanCroppedFrame);
        RelativeLayout.LayoutParams idScanCroppedFrameParams = (RelativeLayout.LayoutParams) idScanCroppedFrame.getLayoutParams();
        // The cropped frame height is its width divided by 1.59, so 954px wide gives 600px tall.
        idScanCroppedFrameParams.height = (int) (idScanCroppedFrame.getWidth() / 1.59);
        idScanCroppedFrame.setLayoutParams(idScanCroppedFrameParams);
    }

    /**
     * Takes the document photo for the current side. It stops frame sampling, snapshots the up to
     * two buffered frames for that side, and resets that side's image list. The shutter effect is
     * posted to the UI thread, and the still picture is requested from the camera.
     */
    public void onTakeIDPicture(View view) {
        // reset the timeout
        resetIdScanTimeout();

        this.capturing = false;

        runOnUiThread(new ShutterEffectTask(this));

        if (idSide == IdScanSide.FRONT) {
            frontImages = new ArrayList<>();
            this.frontCaptures.clear();
            this.frontCaptures.addAll(captureBuffer);
        } else {
            backImages = new ArrayList<>();
            this.backCaptures.clear();
            this.backCaptures.addAll(captureBuffer);
        }

        // Receives the JPEG. It stores the bytes for the current side, shows a downsampled copy
        // rotated 90 degrees in the review image, and then enables the accept and retake buttons
        // on the UI thread.
        final class PictureCallback implements android.hardware.Camera.PictureCallback, Runnable {
            private ZoomSessionActivityImpl activity;

            PictureCallback(ZoomSessionActivityImpl activity) {
                this.activity = activity;
            }

            @Override
            public final void onPictureTaken(byte[] jpeg, Camera camera) {
                activity.setReviewMode(true);
                if (activity.idSide == IdScanSide.FRONT) {
                    activity.frontImageBytes = jpeg;
                } else {
                    activity.backImageBytes = jpeg;
                }

                // The first decode only reads dimensions, because inJustDecodeBounds skips pixel
                // allocation. The sample size is then chosen against the preview size before the
                // real decode.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
                options.inSampleSize = DimensionUtils.calculateSampleSize(options, BaseCamera.getPreviewSize().width, BaseCamera.getPreviewSize().height);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);

                // rotate image 90 degrees
                Matrix matrix = new Matrix();
                // The rotated copy is only for display. The upload decodes the unrotated JPEG
                // bytes again.
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                activity.reviewImageView.setImageBitmap(rotatedBitmap);

                activity.runOnUiThread(this);
            }
            @Override
            public void run() {
                activity.acceptPictureButton.setEnabled(true);
                activity.retakePictureButton.setEnabled(true);
            }
        }

        final PictureCallback callback = new PictureCallback(this);

        cameraController.takePicture(callback);
    }

    /**
     * Sets the instruction text for the current side and type, then switches visibility on the UI
     * thread. Review mode shows the photo, the review buttons and the review text and fades the
     * capture frame out; capture mode does the reverse.
     */
    final void setReviewMode(final boolean reviewMode) {
        if (idSide == IdScanSide.FRONT) {
            if (idType == ZoomIDType.PASSPORT) {
                idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_passport_instruction_message);
            } else {
                idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_front_instruction_message);
            }
        } else if (idSide == IdScanSide.BACK){
            idScanReviewInstructionsText.setText(R.string.zoom_idscan_review_id_card_back_instruction_message);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int captureVisibility;
                int reviewVisibility;
                if (reviewMode) {
                    captureVisibility = View.INVISIBLE;
                    reviewVisibility = View.VISIBLE;
                    idCaptureFrameView.postDelayed(new CaptureFrameView.FadeOutAnimator(idCaptureFrameView), 0);
                } else {
                    captureVisibility = View.VISIBLE;
                    reviewVisibility = View.INVISIBLE;
                    idCaptureFrameView.postDelayed(new CaptureFrameView.FadeInAnimator(idCaptureFrameView), 0);
                }

                reviewButtonsContainer.setVisibility(reviewVisibility);
                reviewImageView.setVisibility(reviewVisibility);
                idScanReviewInstructionsText.setVisibility(reviewVisibility);

                takePictureButton.setVisibility(captureVisibility);
                idScanCaptureInstructionsText.setVisibility(captureVisibility);
                tapToFocusMessageText.setVisibility(captureVisibility);
            }
        });
    }

    /**
     * Disables the button for 1 second so rapid taps cannot toggle the torch repeatedly. It flips
     * the torch and its icon, using the lighting-mode active icon when one is set.
     */
    public void onFlashButtonPressed(View view) {
        // disable the button to prevent rapid flashing
        view.setEnabled(false);
        view.postDelayed(new FlashDelayTask(view), 1000);

        torchOn = !torchOn;
        if (torchOn) {
            flashButton.setImageResource(ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.activeTorchButtonImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.activeTorchButtonImage : ZoomSDK.customization.screenCustomization.activeTorchButtonImage);
        } else {
            flashButton.setImageResource(ViewStyler.getInactiveTorchImage());
        }
        this.cameraController.setTorch(torchOn);
    }

    /**
     * Returns to the capture view for the same side. It resumes sampling and capture, restarts the
     * timeout, and restores the capture instructions. Passport is checked first because passports
     * have no back side.
     */
    public void onRetakePicture(View view) {
        this.capturing = true;
        cameraController.startCapture();

        // reset the timeout
        resetIdScanTimeout();

        // manually set reviewMode to false
        setReviewMode(false);

        retakePictureButton.setEnabled(false);
        acceptPictureButton.setEnabled(false);
        takePictureButton.setEnabled(true);

        if (idType == ZoomIDType.PASSPORT) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
        } else if (idSide == IdScanSide.FRONT) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
        } else if (idSide == IdScanSide.BACK) {
            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
        }
    }

    /**
     * Accepting the front of an ID card, when the retry mode is not FRONT, moves on to the back
     * side. Every other accept ends capturing. Example: a passport needs one accept, a normal ID
     * card needs two, and a FRONT retry needs one because the old back images are reused.
     */
    public void onAcceptPicture(View view) {
        this.acceptPictureButton.setEnabled(false);
        this.retakePictureButton.setEnabled(false);

        if (idSide == IdScanSide.FRONT && idType == ZoomIDType.ID_CARD && retryMode != ZoomIDScanRetryMode.FRONT) {
            this.capturing = true;
            cameraController.startCapture();

            // reset the timeout
            resetIdScanTimeout();

            idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);

            setReviewMode(false);

            idSide = IdScanSide.BACK;

            takePictureButton.setEnabled(true);
        } else {
            // Final accept: the torch is turned off, all controls are locked, and the timeout is
            // dropped so it cannot fire during the upload.
            cameraController.setTorch(false);

            // ensure torch icon matches the inactive state during transition
            flashButton.setImageResource(ViewStyler.getInactiveTorchImage());

            flashButton.setEnabled(false);
            idScanCancelButton.setEnabled(false);

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // The results fragment is added over the ID layout, which fades out over 700ms, and
            // the upload runs on the thread pool executor.
            resultsFragment = ResultFragment.newInstance(true);
            getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0)
                .add(containerId, resultsFragment, "Results")
                .commit();

            idScanLayout.animate().alpha(0).setDuration(700).setStartDelay(0).setInterpolator(new LinearInterpolator()).start();

            IdScanUploadTask task = new IdScanUploadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called with each preview frame. It ignores frames unless capturing, keeps every third one,
     * and holds at most two. Example: frames 1 to 9 sample 3, 6 and 9, and the buffer ends as [6,
     * 9].
     */
    final void addPreviewFrame(byte[] imageData, int imageOffset, int imageLength) {
        if (!capturing) {
            return;
        }

        // only sample every third frame
        frameCounter++;
        // The counter resets when a frame is sampled, so the pattern restarts cleanly.
        if (frameCounter % 3 == 0) {
            captureBuffer.add(new ZoomSessionHandler.FrameData(imageData, imageOffset, imageLength));
            frameCounter = 0;
        }

        // keep at most two frames
        if (captureBuffer.size() > 2) {
            captureBuffer.remove(0);
        }
    }

    /**
     * Callback handed to idScanProcessor with each ID scan result. succeed and retry count an
     * attempt and hand off to UI-thread tasks. cancel finishes with both the face and ID statuses.
     */
    final class IdScanCallback implements ZoomIDScanResultCallback {

        @Override
        public final void uploadProgress(final float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resultsFragment != null) {
                        resultsFragment.updateProgress(progress);
                    }
                }
            });
        }

        @Override
        public final void succeed() {
            idScanAttempts++;
            runOnUiThread(new IdScanSucceedTask(this));
        }

        @Override
        public final void retry(ZoomIDScanRetryMode retryMode) {
            retry(retryMode, null);
        }

        /**
         * Re-arms idScanResultSent so that the next upload, or a final status, can be delivered.
         * IdScanRetryTask applies the retry mode and the optional message on the UI thread.
         */
        @Override
        public final void retry(ZoomIDScanRetryMode retryMode, @Nullable String message) {
            idScanAttempts++;
            idScanResultSent = false;
            runOnUiThread(new IdScanRetryTask(this, message, retryMode));
        }

        /**
         * idScanResult was set when the result was sent, so its ID status is the one reported.
         */
        @Override
        public final void cancel() {
            finishWithStatus(sessionResult.getStatus(), idScanResult.getZoomIDScanStatus());
        }
    }

    /**
     * Builds and delivers the ID scan metrics. doWork decodes the photos and sampled frames for
     * each side, reuses the untouched side on a retry, assigns a random session id, and encodes a
     * payload from the front images. onMainThread then sends a SUCCESS result to idScanProcessor.
     */
    @SuppressLint("StaticFieldLeak")
    final class IdScanUploadTask extends SafeAsyncTask {
        private ZoomIDScanMetrics idScanMetrics;
        private ZoomSessionActivityImpl activity;

        IdScanUploadTask() {
            super(null);
            this.activity = ZoomSessionActivityImpl.this;
        }

        @Override
        final void doWork() {
            // Each side's list starts with the full JPEG decoded at native size, followed by the
            // sampled preview frames. This needs frontImageBytes, and for ID cards backImageBytes,
            // to be set.
            frontImages.add(DimensionUtils.toSerializable(BitmapFactory.decodeByteArray(frontImageBytes, 0, frontImageBytes.length)));
            for (ZoomSessionHandler.FrameData frame : frontCaptures) {
                Bitmap rawImage = DimensionUtils.decodeFrame(frame.data, frame.offset, frame.length);
                frontImages.add(DimensionUtils.toSerializable(rawImage));
            }

            if (idType == ZoomIDType.ID_CARD) {
                backImages.add(DimensionUtils.toSerializable(BitmapFactory.decodeByteArray(backImageBytes, 0, backImageBytes.length)));
                for (ZoomSessionHandler.FrameData frame : backCaptures) {
                    Bitmap rawImage = DimensionUtils.decodeFrame(frame.data, frame.offset, frame.length);
                    backImages.add(DimensionUtils.toSerializable(rawImage));
                }
            }

            // On a FRONT retry the previous back images replace the new back list. On a BACK retry
            // the previous front images replace the new front list.
            if (retryPending) {
                // reuse the images of the side that is not retried
                if (retryMode == ZoomIDScanRetryMode.FRONT) {
                    backImages = idScanResult.getIDScanMetrics().getBackImages();
                } else if (retryMode == ZoomIDScanRetryMode.BACK) {
                    frontImages = idScanResult.getIDScanMetrics().getFrontImages();
                }
            }

            idScanMetrics = new ZoomIDScanMetrics();
            idScanMetrics.setFrontImages(frontImages);
            idScanMetrics.setBackImages(backImages);

            // A new random UUID per upload, independent of the face session id.
            String sessionId = UUID.randomUUID().toString();
            idScanMetrics.setSessionId(sessionId);

            String deviceId = SessionStatusTracker.getDeviceToken();
            // The payload gets the front images and an empty second list, plus the device token
            // and this session id.
            byte[] encryptedBlob = PayloadEncoder.encode(p.buildPayload(frontImages, new ArrayList<SerializableBitmap>(), deviceId, sessionId));
            idScanMetrics.setEncryptedMetrics(encryptedBlob);
        }

        @Override
        protected final void onMainThread() {
            idScanResult = new ZoomIDScanResult(ZoomIDScanStatus.SUCCESS, idType, idScanMetrics);
            idScanResultSent = true;
            // The sent flag is set before handing over, and a new IdScanCallback is given to the
            // processor.
            ZoomSessionActivity.idScanProcessor.processZoomIDScanResultWhileZoomWaits(idScanResult, activity.new IdScanCallback());
        }
    }

    /**
     * Builds and delivers the face result after a successful session. doWork encodes the face map
     * and, when enabled, attaches audit-trail and time-based images, then tells the fragment that
     * processing has started. onMainThread reopens finishWithStatus and sends a completed result
     * to the processor, or finishes directly if there is none.
     */
    @SuppressLint("StaticFieldLeak")
    final class SessionUploadTask extends SafeAsyncTask {
        private byte[] encryptedMetrics;
        private byte[][] faceImages;
        private byte[][] idImages;
        private ArrayList<SerializableBitmap> idScanImages;

        private ZoomSessionActivityImpl activity;

        SessionUploadTask() {
            super(null);
            this.activity = ZoomSessionActivityImpl.this;
        }

        @Override
        final void doWork() {
            try {
                // An encoding failure is only logged, so the result is still delivered, with
                // whatever face map value was set.
                encryptedMetrics = PayloadEncoder.encode(p.t());
                activity.faceMetrics.setFaceMap(this.encryptedMetrics);
            } catch (Exception e) {
                DimensionUtils.logError(e.getMessage());
            }

            // Audit-trail images are collected only when tracking is enabled, the camera became
            // ready, and metrics exist.
            if (ScreenUtils.isTrackingEnabled() && activity.cameraReady && activity.faceMetrics != null) {
                faceImages = p.getNativeBlobs();
                idImages = p.getSecondaryBlobs();
                activity.faceMetrics.setAuditTrailCompressed(faceImages);
                activity.faceMetrics.setLowQualityAuditTrailCompressed(idImages);
                idScanImages = DimensionUtils.toSerializableList(faceImages);
                // faceImage comes from the first secondary blob, and only when there is at least
                // one.
                if (idImages.length > 0) {
                    activity.faceImage = BitmapFactory.decodeByteArray(idImages[0], 0, idImages[0].length);
                }

                activity.faceMetrics.setAuditTrail(idScanImages);
                ArrayList blobGroups = p.getBlobGroups();
                activity.faceMetrics.setAuditTrailHistory(blobGroups);
            }

            // Time-based session images are attached only when metrics collection is enabled.
            if (ScreenUtils.metricsEnabled && activity.faceMetrics != null) {
                ArrayList tertiaryMetrics = DimensionUtils.toSerializableList(p.getTertiaryBlobs());
                activity.faceMetrics.setTimeBasedSessionImages(tertiaryMetrics);
            }

            if (activity.sessionFragment != null) {
                activity.sessionFragment.stopSession();
                activity.sessionFragment.notifyProcessing();
            }
        }

        /**
         * Clears sessionFinished, which a successful onSessionResult had set, so that later exits
         * through finishWithStatus are processed again. It then copies the four fields captured in
         * doWork into the current metrics.
         */
        @Override
        protected final void onMainThread() {
            activity.sessionFinished = false;

            ZoomFaceBiometricMetrics faceMetrics = activity.faceMetrics;

            faceMetrics.setFaceMap(this.encryptedMetrics);
            faceMetrics.setAuditTrailCompressed(this.faceImages);
            faceMetrics.setLowQualityAuditTrailCompressed(this.idImages);
            faceMetrics.setAuditTrail(this.idScanImages);

            ZoomSessionResult result = new ZoomSessionResult(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, faceMetrics);
            result.setCountOfZoomSessionsPerformed(activity.sessionAttempts);
            result.setSessionId(ZoomSessionHandler.sessionId);

            // report back to the delegate
            if (ZoomSessionActivity.faceMapProcessor != null) {
                // The sent flag and sessionResult are set before the processor call, so
                // Code.cancel reads this result's status.
                activity.sessionResultSent = true;
                activity.sessionResult = result;
                ZoomSessionActivity.faceMapProcessor.processZoomSessionResultWhileZoomWaits(result, activity.new Code());
            } else {
                // Without a processor there is nobody to wait for, so the activity finishes as
                // completed.
                activity.finishWithStatus(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, null);
            }
        }
    }

    /**
     * Styles every ID scan screen from the customization, preferring lighting-mode values where
     * they apply. It sets fonts, text and the branding image, instruction backgrounds, button
     * styling, and the cancel button and its position. It also registers a layout listener that
     * sizes everything once the views are measured.
     */
    public void applyIdScanTheme() {
        idScanSelectionHeader.setTypeface(ZoomSDK.customization.screenCustomization.headerFont);
        idScanReviewInstructionsText.setTypeface(ZoomSDK.customization.screenCustomization.subtextFont);
        idScanCaptureInstructionsText.setTypeface(ZoomSDK.customization.screenCustomization.subtextFont);
        tapToFocusMessageText.setTypeface(ZoomSDK.customization.screenCustomization.captureScreenFocusMessageFont);

        // Letter spacing needs API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            idScanSelectionHeader.setLetterSpacing(ZoomSDK.customization.screenCustomization.headerTextSpacing);
            idScanReviewInstructionsText.setLetterSpacing(ZoomSDK.customization.screenCustomization.subtextTextSpacing);
            idScanCaptureInstructionsText.setLetterSpacing(ZoomSDK.customization.screenCustomization.subtextTextSpacing);
            tapToFocusMessageText.setLetterSpacing(ZoomSDK.customization.screenCustomization.captureScreenFocusMessageTextSpacing);
        }

        idScanSelectionHeader.setText(R.string.zoom_idscan_type_selection_header);

        photoIdButton.setText(R.string.zoom_action_select_id_card);
        passportButton.setText(R.string.zoom_action_select_passport);

        // setup branding logo section for id scan
        if (ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage != 0 && ZoomSDK.customization.screenCustomization.showSelectionScreenBrandingImage) {
            // Shows the selection branding image, preferring the lighting image when lighting mode
            // is on and one is set.
            idScanSelectionBrandingImage.setImageDrawable(ContextCompat.getDrawable(ZoomSessionActivityImpl.this, ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.selectionScreenBrandingImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.selectionScreenBrandingImage : ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage));
            idScanSelectionBrandingImage.setVisibility(View.VISIBLE);
        } else {
            // With no branding image its slot weight is set to 0, so the layout gives that space
            // to the rest of the screen.
            idScanSelectionBrandingImage.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) idScanSelectionBrandingImageLayout.getLayoutParams();
            params.weight = 0f;
            idScanSelectionBrandingImageLayout.setLayoutParams(params);
        }

        Drawable captureBackground = ContextCompat.getDrawable(this, R.drawable.zoom_idscan_capture_instructions_background);
        ViewStyler.applyTextFillColor(this, idScanCaptureInstructionsText, captureBackground, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.captureScreenTextBackgroundColor : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundColor);
        int borderColor = ViewStyler.resolveColor(this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.captureScreenTextBackgroundBorderColor : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundBorderColor);
        // A border width of -1 means 0. Any nonzero width is at least 1dp after scaling.
        int borderWidth = ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundBorderWidth;
        int minBorderWidth = borderWidth == 0 ? 0 : 1;
        float adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        // Stroke scaling example: width 2 at 1080px, density 3 and 16:9. round(2*1.06)=2 gives
        // 6px, and a sizeRatio of 0.85 makes it 5px.
        int borderStrokeWidth = (int) (DimensionUtils.dp(Math.max(minBorderWidth, Math.round(borderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio)))) * ZoomSDK.customization.frameCustomization.sizeRatio);
        // A corner radius of -1 defaults to 6 and is scaled the same way as the stroke.
        int borderRadius = ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundCornerRadius;
        adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        ViewStyler.applyTextStroke(this, idScanCaptureInstructionsText, captureBackground, borderColor, borderStrokeWidth, (int) (DimensionUtils.dp(Math.round(borderRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio))) * ZoomSDK.customization.frameCustomization.sizeRatio));
        idScanCaptureInstructionsText.setBackground(captureBackground);

        // The review instruction background repeats the capture steps using the review
        // customization fields.
        Drawable reviewBackground = ContextCompat.getDrawable(this, R.drawable.zoom_idscan_review_instructions_background);
        ViewStyler.applyTextFillColor(this, idScanReviewInstructionsText, reviewBackground, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.reviewScreenTextBackgroundColor : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundColor);
        borderColor = ViewStyler.resolveColor(this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.reviewScreenTextBackgroundBorderColor : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundBorderColor);
        borderWidth = ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundBorderWidth;
        minBorderWidth = borderWidth == 0 ? 0 : 1;
        adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        borderStrokeWidth = (int) (DimensionUtils.dp(Math.max(minBorderWidth, Math.round(borderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio)))) * ZoomSDK.customization.frameCustomization.sizeRatio);
        borderRadius = ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundCornerRadius;
        adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        ViewStyler.applyTextStroke(this, idScanReviewInstructionsText, reviewBackground, borderColor, borderStrokeWidth, (int) (DimensionUtils.dp(Math.round(borderRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio))) * ZoomSDK.customization.frameCustomization.sizeRatio));
        idScanReviewInstructionsText.setBackground(reviewBackground);

        // apply custom styling
        ViewStyler.applyBackgroundColor_text(idScanSelectionHeader);
        ViewStyler.applyCaptureTextColor(idScanCaptureInstructionsText);
        ViewStyler.applyReviewTextColor(idScanReviewInstructionsText);
        ViewStyler.applyCaptureFocusTextColor(tapToFocusMessageText);
        tapToFocusMessageText.setText(R.string.zoom_idscan_capture_tap_to_focus_message);

        ViewStyler.applySelectionBackground(idScanTypeLayoutBackground);

        // set background for the camera transition view
        idScanCameraTransitionView.setBackgroundColor(ViewStyler.getCaptureScreenBackgroundColor(this));

        // apply secondary branding to id scan interface buttons
        styleButton(takePictureButton);
        styleButton(retakePictureButton);
        styleButton(acceptPictureButton);
        styleButton(passportButton);
        styleButton(photoIdButton);

        takePictureButton.setText(R.string.zoom_action_take_photo);
        retakePictureButton.setText(R.string.zoom_action_retake_photo);
        acceptPictureButton.setText(R.string.zoom_action_accept_photo);

        // Enable cancel button if needed
        if (ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.DISABLED && ZoomSDK.customization.cancelButtonCustomization.location != ZoomCancelButtonCustomization.ButtonLocation.CUSTOM) {
            // Only the built-in positions get the ID scan cancel button. CUSTOM and DISABLED hide
            // it in the switch below.
            idScanCancelButton.setImageDrawable(ContextCompat.getDrawable(this, ViewStyler.getCustomImage()));
            // Same press emulation as the custom back button, with a 10px slack. Release inside
            // locks all four controls and finishes with the face session marked completed and the
            // ID scan USER_CANCELED.
            idScanCancelButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        idScanCancelButton.setAlpha(0.4f);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getX() < 0 || motionEvent.getX() > idScanCancelButton.getWidth() + idScanCancelButton.getLeft() + 10 || motionEvent.getY() < 0 || motionEvent.getY() > idScanCancelButton.getHeight() + idScanCancelButton.getTop() + 10) {
                        idScanCancelButton.setAlpha(1f);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        idScanCancelButton.setAlpha(1f);
                        idScanCancelButton.setEnabled(false);
                        acceptPictureButton.setEnabled(false);
                        retakePictureButton.setEnabled(false);
                        takePictureButton.setEnabled(false);
                        finishWithStatus(ZoomSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, ZoomIDScanStatus.USER_CANCELED);
                    }
                    return true;
                }
            });
        }

        // TOP_RIGHT moves the button to the parent's end edge. CUSTOM and DISABLED hide it. Other
        // locations keep the layout default.
        switch (ZoomSDK.customization.cancelButtonCustomization.location) {
            case TOP_RIGHT:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) idScanCancelButton.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                idScanCancelButton.setLayoutParams(params);
                break;
            case CUSTOM:
                idScanCancelButton.setVisibility(View.GONE);
                break;
            case DISABLED:
                idScanCancelButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // This listener fires after every layout pass but applies its sizes only on the first. All
        // sizes scale by the screen multiplier and sizeRatio, so they match the frame.
        idScanCancelButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutApplied) {

                    // apply the scaled layout only once
                    layoutApplied = true;

                    float adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
                    float sizeMultiple = Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio;

                    float customRatio = ZoomSDK.customization.frameCustomization.sizeRatio;

                    int idScanCancelButtonSize = (int) (DimensionUtils.dp(40) * sizeMultiple * customRatio);
                    int idScanButtonHeight = (int) (DimensionUtils.dp(60) * sizeMultiple * customRatio);
                    int idScanButtonMargin = (int) (DimensionUtils.dp(20) * sizeMultiple * customRatio);
                    int idScanTopMargin = (int) (DimensionUtils.dp(10) * sizeMultiple * customRatio);
                    int idScanFlashMargin = (int) (DimensionUtils.dp(10) * sizeMultiple * customRatio);
                    DimensionUtils.dp(30);

                    int buttonFontSize = (int) (ZoomSDK.customization.screenCustomization.buttonTextSize * sizeMultiple * customRatio);
                    int headerFontSize = (int) (ZoomSDK.customization.screenCustomization.headerTextSize * sizeMultiple * customRatio);
                    int subtextFontSize = (int) (ZoomSDK.customization.screenCustomization.subtextTextSize * sizeMultiple * customRatio);
                    int tapFocusFontSize = (int) (ZoomSDK.customization.screenCustomization.captureScreenFocusMessageTextSize * sizeMultiple * customRatio);
                    int idScanTextContainerPadding = (int) (DimensionUtils.dp(10) * sizeMultiple * customRatio);

                    RelativeLayout.LayoutParams baseButtonLayoutParams = (RelativeLayout.LayoutParams) idScanSelectionButtonLayout.getLayoutParams();
                    baseButtonLayoutParams.setMargins(idScanButtonMargin, 0, idScanButtonMargin, idScanButtonMargin);
                    idScanSelectionButtonLayout.setLayoutParams(baseButtonLayoutParams);
                    idScanSelectionButtonLayout.requestLayout();

                    RelativeLayout.LayoutParams baseIdInterfaceButtonLayoutParams = (RelativeLayout.LayoutParams) idScanInterfaceButtonLayout.getLayoutParams();
                    baseIdInterfaceButtonLayoutParams.setMargins(idScanButtonMargin, 0, idScanButtonMargin, idScanButtonMargin);
                    baseIdInterfaceButtonLayoutParams.height = idScanButtonHeight;
                    idScanInterfaceButtonLayout.setLayoutParams(baseIdInterfaceButtonLayoutParams);
                    idScanInterfaceButtonLayout.requestLayout();

                    LinearLayout.LayoutParams idPassportParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, idScanButtonHeight);
                    passportButton.setLayoutParams(idPassportParams);
                    passportButton.requestLayout();

                    LinearLayout.LayoutParams idPhotoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, idScanButtonHeight);
                    idPhotoParams.setMargins(0, 0, 0, idScanButtonMargin);
                    photoIdButton.setLayoutParams(idPhotoParams);
                    photoIdButton.requestLayout();

                    // Button width: start from the frame width minus both margins, apply
                    // buttonRelativeWidth (-1 means full width), then clamp between the button
                    // height and that width. Example: 900px available and 0.8 relative gives
                    // 720px.
                    float mappedWidth = Resources.getSystem().getDisplayMetrics().widthPixels * ZoomSDK.customization.frameCustomization.sizeRatio - idScanButtonMargin * 2;
                    float maxWidth = mappedWidth * (ZoomSDK.customization.screenCustomization.buttonRelativeWidth == -1.0f ? 1f : ZoomSDK.customization.screenCustomization.buttonRelativeWidth);
                    maxWidth = Math.min(Math.max(idScanButtonHeight, maxWidth), mappedWidth);
                    idScanSelectionButtonLayout.getLayoutParams().width = (int) maxWidth;
                    idScanSelectionButtonLayout.requestLayout();

                    takePictureButton.getLayoutParams().width = (int) maxWidth;
                    takePictureButton.requestLayout();

                    // Each review button is half the main width, at least the button height and at
                    // most half of the available width minus one margin. With 720px and a 60px
                    // margin: min(360, 420) = 360.
                    float maxReviewWidth = Math.max(idScanButtonHeight, maxWidth / 2);
                    maxReviewWidth = Math.min(maxReviewWidth, (mappedWidth - idScanButtonMargin)/2);

                    // The separator takes a third of the space left after the two review buttons.
                    // Their weights are set to 0 so these fixed widths hold.
                    float separatorWidth = (idScanLayout.getWidth() - maxReviewWidth * 2) / 3;
                    findViewById(R.id.reviewButtonSeparator).getLayoutParams().width = (int) separatorWidth;

                    acceptPictureButton.getLayoutParams().width = (int) maxReviewWidth;
                    retakePictureButton.getLayoutParams().width = (int) maxReviewWidth;

                    ((LinearLayout.LayoutParams) acceptPictureButton.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) retakePictureButton.getLayoutParams()).weight = 0;

                    acceptPictureButton.requestLayout();
                    retakePictureButton.requestLayout();

                    RelativeLayout.LayoutParams idScanCancelButtonParams = (RelativeLayout.LayoutParams) idScanCancelButton.getLayoutParams();
                    idScanCancelButtonParams.setMargins(0, idScanTopMargin, 0, idScanTopMargin);
                    idScanCancelButtonParams.setMarginStart(idScanTopMargin);
                    idScanCancelButtonParams.setMarginEnd(idScanTopMargin);
                    idScanCancelButton.setLayoutParams(idScanCancelButtonParams);
                    idScanCancelButton.setPadding(idScanTopMargin, idScanTopMargin, idScanTopMargin, idScanTopMargin);
                    idScanCancelButton.getLayoutParams().height = idScanCancelButtonSize;
                    idScanCancelButton.getLayoutParams().width = idScanCancelButtonSize;
                    idScanCancelButton.requestLayout();

                    RelativeLayout.LayoutParams flashButtonParams = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
                    flashButtonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    flashButtonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    flashButtonParams.setMargins(0, idScanTopMargin, 0, idScanTopMargin);
                    flashButtonParams.setMarginStart(idScanTopMargin);
                    flashButtonParams.setMarginEnd(idScanTopMargin);
                    flashButton.setLayoutParams(flashButtonParams);
                    flashButton.setPadding(idScanFlashMargin, idScanFlashMargin, idScanFlashMargin, idScanFlashMargin);
                    flashButton.getLayoutParams().height = idScanCancelButtonSize;
                    flashButton.getLayoutParams().width = idScanCancelButtonSize;
                    flashButton.requestLayout();

                    // The torch sits on the side opposite the cancel button.
                    if (ZoomSDK.customization.cancelButtonCustomization.location == ZoomCancelButtonCustomization.ButtonLocation.TOP_RIGHT) {
                        ((RelativeLayout.LayoutParams) flashButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_START);
                    } else {
                        ((RelativeLayout.LayoutParams) flashButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                    }

                    // Text sizes are scaled customization values, applied in sp.
                    passportButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                    photoIdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                    acceptPictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                    retakePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                    takePictureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);
                    idScanSelectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontSize);
                    idScanCaptureInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextFontSize);
                    idScanReviewInstructionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtextFontSize);
                    idScanCaptureInstructionsText.setPadding(idScanTextContainerPadding, idScanTextContainerPadding, idScanTextContainerPadding, idScanTextContainerPadding);
                    idScanReviewInstructionsText.setPadding(idScanTextContainerPadding, idScanTextContainerPadding, idScanTextContainerPadding, idScanTextContainerPadding);
                    tapToFocusMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tapFocusFontSize);
                }
            }
        });
    }

    /**
     * Connects the five ID scan buttons to their handlers through setButtonAction. It is called
     * only after the selection background fade-in ends.
     */
    public void wireIdScanButtons() {
        setButtonAction(takePictureButton, new Runnable() { @Override public void run() {
            // take photo
            onTakeIDPicture(findViewById(takePictureButton.getId()));
        }});

        setButtonAction(retakePictureButton, new Runnable() { @Override public void run() {
            // retake photo
            onRetakePicture(findViewById(retakePictureButton.getId()));
        }});

        setButtonAction(acceptPictureButton, new Runnable() { @Override public void run() {
            // accept photo
            onAcceptPicture(findViewById(acceptPictureButton.getId()));
        }});

        setButtonAction(passportButton, new Runnable() { @Override public void run() {
            // passport
            onIDScanTypePressed(findViewById(passportButton.getId()));
        }});
        setButtonAction(photoIdButton, new Runnable() { @Override public void run() {
            // photo ID
            onIDScanTypePressed(findViewById(photoIdButton.getId()));
        }});
    }

    /**
     * Handles touches by hand instead of with a click listener. Down shows the highlight
     * background and text color. Cancel or leaving the exact bounds restores the normal look
     * without acting. Up inside restores it and runs the action. Every event is consumed.
     */
    public void setButtonAction(final Button button, final Runnable action) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int fontColor = ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextHighlightColor : ZoomSDK.customization.screenCustomization.buttonTextHighlightColor);
                    ViewStyler.applyButtonBackground(button, R.drawable.zoom_button_highlight_background);
                    ((TextView) button).setTextColor(fontColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getX() < 0 || motionEvent.getX() > button.getWidth() || motionEvent.getY() < 0 || motionEvent.getY() > button.getHeight()) {
                    int fontColor = ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextNormalColor : ZoomSDK.customization.screenCustomization.buttonTextNormalColor);
                    ViewStyler.applyButtonBackground(button, R.drawable.zoom_button_background);
                    ((TextView) button).setTextColor(fontColor);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int fontColor = ViewStyler.resolveColor(ZoomSessionActivityImpl.this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextNormalColor : ZoomSDK.customization.screenCustomization.buttonTextNormalColor);
                    ViewStyler.applyButtonBackground(button, R.drawable.zoom_button_background);
                    ((TextView) button).setTextColor(fontColor);
                    action.run();
                }
                // Consuming every event means no click listener on these buttons fires.
                return true;
            }
        });
    }

    /**
     * Styles one ID scan button. A ThemedButton first gets its identity-check setup. Then the text
     * color, font, scaled size and letter spacing are set, and the fill colors, strokes and corner
     * radius are applied to both the normal and highlight drawables.
     */
    public void styleButton(Button button) {
        if (button instanceof ThemedButton) {
            ThemedButton themedButton = (ThemedButton) button;
            themedButton.setupButtonForIdentityCheck();
        }

        Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.zoom_button_background);
        Drawable highlightDrawable = ContextCompat.getDrawable(this, R.drawable.zoom_button_highlight_background);

        ((TextView) button).setTextColor(ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextNormalColor : ZoomSDK.customization.screenCustomization.buttonTextNormalColor);
        ((TextView) button).setTypeface(ZoomSDK.customization.screenCustomization.buttonFont);

        float textSize = ZoomSDK.customization.screenCustomization.buttonTextSize;
        // The text size uses the same width and aspect multiplier as the layout listener, times
        // sizeRatio.
        float adjustedRatio = ScreenUtils.getAspectRatio() / 1.7777778f;
        ((TextView) button).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * (Resources.getSystem().getDisplayMetrics().widthPixels / DimensionUtils.dp(340) * adjustedRatio) * ZoomSDK.customization.frameCustomization.sizeRatio);
        if (Build.VERSION.SDK_INT >= 21) {
            button.setLetterSpacing(ZoomSDK.customization.screenCustomization.buttonTextSpacing);
        }
        int fillColor = ViewStyler.resolveColor(this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBackgroundNormalColor : ZoomSDK.customization.screenCustomization.buttonBackgroundNormalColor);
        int highlightColor = ViewStyler.resolveColor(this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBackgroundHighlightColor : ZoomSDK.customization.screenCustomization.buttonBackgroundHighlightColor);

        int borderColor = ViewStyler.resolveColor(this, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBorderColor : ZoomSDK.customization.screenCustomization.buttonBorderColor);

        // apply styles
        ViewStyler.applyButtonFillColor(this, button, buttonDrawable, fillColor);
        // The highlight drawable is styled too, but only the normal drawable is installed below.
        // setButtonAction switches backgrounds by resource id on touch.
        ViewStyler.applyButtonFillColor(this, button, highlightDrawable, highlightColor);
        ViewStyler.applyButtonStroke(this, button, buttonDrawable, borderColor, Math.round(DimensionUtils.dp(ViewStyler.getSecondaryButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), DimensionUtils.dp(ViewStyler.getSecondaryButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);
        ViewStyler.applyButtonStroke(this, button, highlightDrawable, borderColor, Math.round(DimensionUtils.dp(ViewStyler.getSecondaryButtonBorderWidth()) * ZoomSDK.customization.frameCustomization.sizeRatio), DimensionUtils.dp(ViewStyler.getSecondaryButtonCornerRadius()) * ZoomSDK.customization.frameCustomization.sizeRatio);

        button.setBackground(buttonDrawable);
    }
}
