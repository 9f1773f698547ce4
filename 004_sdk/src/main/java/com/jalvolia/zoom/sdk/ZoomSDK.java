/*
 * Holds the SDK's process-wide settings in static fields and exposes them through static setters,
 * queries and a startup call. Package classes read these fields during sessions. initialize
 * records the token and strategy and sets up lockout tracking and app info. On ARM devices it then
 * starts payload loading, the config fetch and the verification SDK's setup; on other devices it
 * reports failure to the callback. Enrollment queries and deletions go through BiometricStore,
 * turning its exceptions into enum values. The nested enums return readable labels from toString.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Cannot be instantiated and keeps all its state in static fields, so every caller in the process
 * shares one configuration and later setter calls overwrite earlier ones.
 */
public final class ZoomSDK {
    // enrollment result
    public static final int REQUEST_CODE_ENROLLMENT = 1000;
    public static final String EXTRA_ENROLL_RESULTS = "zoomsdk.signup.enrollResult";

    // enrollment parameters
    public static final String EXTRA_ENROLLMENT_USER_ID = "enrollmentUserId";
    /**
     * Extra keys are matched by their exact string values, so changing a value breaks any code
     * that reads or writes the extra under the old key.
     */
    public static final String EXTRA_ENROLLMENT_SECRET = "enrollmentSecretForUserId";
    public static final String EXTRA_RETRIEVE_ZOOM_BIOMETRIC = "retrieveZoomBiometric";

    // authentication result
    public static final int REQUEST_CODE_AUTHENTICATION = 1001;
    public static final String EXTRA_AUTH_RESULTS = "zoomsdk.signup.authResult";

    // authentication parameters
    public static final String EXTRA_AUTHENTICATION_USER_ID = "authenticationUserId";
    public static final String EXTRA_USER_ENCRYPTION_SECRET = "applicationPerUserEncryptionSecret";

    // verification result
    public static final int REQUEST_CODE_VERIFICATION = 1002;
    public static final String EXTRA_VERIFY_RESULTS = "zoomsdk.signup.verifyResult";

    static String appName;
    /**
     * Overwritten on every initialize call, so a second call replaces the token from the first.
     */
    static String appToken;
    static int configVersion;

    /**
     * Set only through the deprecated setter; isAuditTrailActive treats either this flag or a
     * non-DISABLED auditTrailType as switching the audit trail on.
     */
    static boolean auditTrailEnabled = false;
    static AuditTrailType auditTrailType = AuditTrailType.DISABLED;
    static ZoomHybridBiometricStorageMode hybridStorageMode = ZoomHybridBiometricStorageMode.STANDARD;
    /**
     * Gates isAuditTrailActive: while this is false, both audit settings are ignored.
     */
    static boolean initialized = false;
    /**
     * Stored by initialize; its description text is what initialize logs.
     */
    static ZoomStrategy authStrategy;
    /**
     * Starts with defaults; setCustomization replaces it only for non-null input.
     */
    static ZoomCustomization customization = new ZoomCustomization();
    // The customization the session screens use while lighting mode is on (the session sets lightingMode when the
    // light is too low); nothing public sets it, so it keeps its defaults.
    static ZoomCustomization lightingCustomization = new ZoomCustomization();
    static boolean lightingMode;
    static boolean strictMode = true;
    /**
     * Defaults to 10.
     */
    static int retryLimit = 10;
    /**
     * isAuthStateDefault compares this against AppInfo.LicenseMode.DEFAULT, which is also its
     * starting value.
     */
    static int authState = AppInfo.LicenseMode.DEFAULT;
    static boolean sessionActive = false;
    static boolean sessionStarted = false;
    static double scoreThreshold = 0.0;
    /**
     * Starts at -1 until setFailuresBeforeAuthLockout stores a value; the setter accepts any int.
     */
    static int failuresBeforeAuthLockout = -1;
    static int authLockoutTimeSeconds = 0;
    static ZoomLowLightTolerance lowLightTolerance = ZoomLowLightTolerance.HIGH;
    // the SDK only runs on ARM devices
    private static final boolean armCpu = Build.CPU_ABI.toLowerCase().startsWith("arm") || Build.CPU_ABI2.toLowerCase().startsWith("arm");
    /**
     * Defaults to 30 seconds; setActiveTimeoutInSeconds stores any int unchecked.
     */
    static int activeTimeoutSeconds = 30;
    /**
     * Null means no verification image was supplied; otherwise it holds pixels of the first image
     * only.
     */
    static SerializableBitmap verificationImages = null;
    static String encryptionKey = null;

    private ZoomSDK() { }

    static boolean isLightingMode() {
        return lightingMode;
    }

    /**
     * Needs both conditions: for example, auditTrailType set to a non-DISABLED value while
     * initialized is false still gives false.
     */
    static boolean isAuditTrailActive() {
        return (auditTrailEnabled || auditTrailType != AuditTrailType.DISABLED) && initialized;
    }

    /**
     * The strategy must be non-null, because its toString is logged before the CPU check and a
     * null would throw there. Each call overwrites the stored token and strategy.
     */
    public static void initialize(Context context, String appToken, ZoomStrategy strategy, @Nullable final InitializeCallback completion) {
        ZoomSDK.appToken = appToken;

        ZoomSDK.authStrategy = strategy;

        // These run before the CPU check, so they run on unsupported devices too.
        LockoutTracker.initialize(context);
        AppInfo.setup(context, appToken);

        AnalyticsLogger.startTimedEvent("Initialize Started");

        AnalyticsLogger.sendEvent("setAuthStrategy", strategy.toString());

        if (armCpu) {
            StringDecoder.loadPayload(context);
            AppInfo.initialize(context, completion);
            // The session generation's config and licence fetch.
            ZoomApiManager.getInstance(context).fetchConfig(context, null);
            // The verification's client and session fetch; the host's callback is answered above.
            SdkInitializer.initialize(context, appToken, null);
        } else {
            if (completion != null) {
                // AsyncTask.execute runs the callback on a background thread rather than the
                // caller's, so a callback that updates UI must switch threads itself.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        completion.onCompletion(false);
                    }
                });
            }
        }

        AnalyticsLogger.sendEvent("Initialize Ended", null);
    }

    /**
     * A null argument is ignored and the previous customization stays in effect.
     */
    public static void setCustomization(ZoomCustomization customization) {
        if (customization != null) {
            ZoomSDK.customization = customization;
        }
    }

    /**
     * The CPU check comes first, then the AppInfo mode is matched. For example, mode OFFLINE_READY
     * with SecureSettings.canProceed false gives OFFLINE_SESSIONS_EXCEEDED, and any mode not
     * matched below gives NEVER_INITIALIZED.
     */
    public static ZoomSDKStatus getStatus(Context context) {
        if (!armCpu) {
            return ZoomSDKStatus.DEVICE_NOT_SUPPORTED;
        }

        int mode = AppInfo.getMode();

        if (mode == AppInfo.InitState.UNAUTHORIZED) {
            return ZoomSDKStatus.INVALID_TOKEN;
        }

        if (mode == AppInfo.InitState.OFFLINE_CHECK) {
            return ZoomSDKStatus.NETWORK_ISSUES;
        }

        if (mode == AppInfo.InitState.OFFLINE_READY) {
            // OFFLINE_READY counts as initialized only while SecureSettings still allows another
            // offline session.
            if (SecureSettings.canProceed(context)) {
                return ZoomSDKStatus.INITIALIZED;
            } else {
                return ZoomSDKStatus.OFFLINE_SESSIONS_EXCEEDED;
            }
        }

        if (mode == AppInfo.InitState.INITIALIZED) {
            return ZoomSDKStatus.INITIALIZED;
        }

        if (mode == AppInfo.InitState.REJECTED) {
            return ZoomSDKStatus.VERSION_DEPRECATED;
        }

        return ZoomSDKStatus.NEVER_INITIALIZED;
    }

    /**
     * Same check that getStatus applies in its OFFLINE_READY branch.
     */
    static boolean isOfflineSessionValid(Context context) {
        return SecureSettings.canProceed(context);
    }

    static boolean isAuthStateDefault() {
        return authState == AppInfo.LicenseMode.DEFAULT;
    }

    /**
     * True only for OFFLINE_READY; the INITIALIZED mode gives false here.
     */
    static boolean isInitializedState() {
        return AppInfo.getMode() == AppInfo.InitState.OFFLINE_READY;
    }

    /**
     * On ARM it starts the asset copy, which runs asynchronously; on other devices only the two
     * events are logged.
     */
    public static void preload(Context context) {
        AnalyticsLogger.sendEvent("Preload Started", null);

        if (armCpu) {
            ZoomNativeBridge.copyAssetsAsync(context);
        }

        AnalyticsLogger.sendEvent("Preload Ended", null);
    }

    /**
     * USER_INVALIDATED also yields false here, because only USER_ENROLLED counts.
     */
    public static boolean isUserEnrolled(Context context, String userId) {
        return (getUserEnrollmentStatus(context, userId) == UserEnrollmentStatus.USER_ENROLLED);
    }

    /**
     * A successful load of the stored enrollment is itself the test. The two specific store
     * exceptions map to their own values, and any other exception, such as a read failure, is
     * reported as USER_NOT_ENROLLED.
     */
    public static UserEnrollmentStatus getUserEnrollmentStatus(Context context, String userId) {
        try {
            BiometricStore.loadEnrollment(context, userId);
            return UserEnrollmentStatus.USER_ENROLLED;
        } catch (BiometricStore.UserNotEnrolledException e) {
            return UserEnrollmentStatus.USER_NOT_ENROLLED;
        } catch (BiometricStore.UserInvalidatedException e) {
            return UserEnrollmentStatus.USER_INVALIDATED;
        } catch (Exception e) {
            return UserEnrollmentStatus.USER_NOT_ENROLLED;
        }
    }

    /**
     * Any failure, including an invalidated user, is reported as NOT_ENROLLED.
     */
    public static ZoomEffectiveStrategy enrolledAuthenticators(Context context, String userId) {
        try {
            return BiometricStore.loadEnrollment(context, userId).getEffectiveStrategy();
        } catch (Exception e) {
            return ZoomEffectiveStrategy.NOT_ENROLLED;
        }
    }

    /**
     * checkSelfPermission returns 0 for PERMISSION_GRANTED, so any other result is reported as
     * NOT_YET_REQUESTED. Below API 23, permissions are granted at install time, so GRANTED is
     * returned without a check.
     */
    public static CameraPermissionStatus getCameraPermissionStatus(Context context) {
        AnalyticsLogger.sendEvent("getCameraPermissionStatus", null);

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                return CameraPermissionStatus.NOT_YET_REQUESTED;
            }
            return CameraPermissionStatus.GRANTED;
        }
        return CameraPermissionStatus.GRANTED;
    }

    /**
     * The checks run in order: permission first (DENIED), then hardware presence (NONE), then
     * enrolled fingerprints (CONFIGURED or NOT_CONFIGURED). FingerprintManager exists only from
     * API 23, so older devices get NONE.
     */
    public static FingerprintStatus getFingerprintStatus(Context context) {
        AnalyticsLogger.sendEvent("getFingerprintStatus", null);

        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            if (ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") == 0) {
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        return FingerprintStatus.CONFIGURED;
                    }
                    return FingerprintStatus.NOT_CONFIGURED;
                }
                return FingerprintStatus.NONE;
            }
            return FingerprintStatus.DENIED;
        }
        return FingerprintStatus.NONE;
    }

    /**
     * Always NOT_AVAILABLE, the same result as getAvailableEncryption.
     */
    public static ZoomAvailableEncryption isTEEEnabled() {
        return ZoomAvailableEncryption.NOT_AVAILABLE;
    }

    /**
     * Exceptions are printed and swallowed, so the caller gets no signal of failure;
     * getUserEnrollmentStatus can confirm the result afterwards.
     */
    public static void deleteUser(Context context, String userId) {
        try {
            BiometricStore.deleteEnrollment(context, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllEnrollments(Context context) {
        AnalyticsLogger.sendEvent("deleteAllEnrollments", null);

        try {
            BiometricStore.deleteAllEnrollments(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAuditTrailActive ORs this flag with auditTrailType, so turning it off does not disable an
     * audit trail type that was set separately.
     */
    @Deprecated
    public static void setAuditTrailEnabled(boolean enabled) {
        AnalyticsLogger.sendEvent("setAuditTrailEnabled", null);

        auditTrailEnabled = enabled;
    }

    /**
     * A null type is stored as given and counts as active in isAuditTrailActive, since null is not
     * equal to DISABLED.
     */
    public static void setAuditTrailType(AuditTrailType type) {
        AnalyticsLogger.sendEvent("setAuditTrailType", null);

        auditTrailType = type;
    }

    public static void setZoomHybridBiometricStorageMode(ZoomHybridBiometricStorageMode zoomHybridBiometricStorageMode) {
        AnalyticsLogger.sendEvent("setZoomHybridBiometricStorageMode", null);

        hybridStorageMode = zoomHybridBiometricStorageMode;
    }

    /**
     * The logged value is the label with the number appended; for example, 5 gives
     * "failres_before_auth_lockout5".
     */
    public static void setFailuresBeforeAuthLockout(int numberOfFailures) {
        StringBuilder builder = new StringBuilder();
        builder.append("failres_before_auth_lockout");
        builder.append(Integer.toString(numberOfFailures));
        AnalyticsLogger.sendEvent("setFailuresBeforeAuthLockout", builder.toString());

        failuresBeforeAuthLockout = numberOfFailures;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public static void setAuthLockoutTimeInSeconds(int seconds) {
        StringBuilder builder = new StringBuilder();
        builder.append("lockout_time_in_seconds");
        builder.append(Integer.toString(seconds));
        AnalyticsLogger.sendEvent("setAuthLockoutTimeInSeconds", builder.toString());

        authLockoutTimeSeconds = seconds;
    }

    /**
     * Hard-coded string; it does not come from build metadata.
     */
    public static String version() {
        return "6.2.3";
    }

    public static ZoomAvailableEncryption getAvailableEncryption() {
        return ZoomAvailableEncryption.NOT_AVAILABLE;
    }

    /**
     * Like the other nested enums, toString returns the readable label instead of the constant
     * name.
     */
    public static enum UserEnrollmentStatus {
        USER_ENROLLED("User Enrolled"),
        USER_NOT_ENROLLED("User Not Enrolled"),
        USER_INVALIDATED("User Invalidated");

        private final String label;

        private UserEnrollmentStatus(String s) {
            label = s;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * getStatus returns only some of these values; the message text is what toString gives.
     */
    public static enum ZoomSDKStatus {
        NEVER_INITIALIZED("Initialize was never attempted."),
        INITIALIZED("Initialized successfully."),
        NETWORK_ISSUES("Initialize failed due to network issues."),
        INVALID_TOKEN("Validation of your App Token did not succeed."),
        DEVICE_INSECURE("ZoOm requires your device to be secure. Please set a PIN code in your Android security settings."),
        VERSION_DEPRECATED("Current version of SDK is deprecated."),
        OFFLINE_SESSIONS_EXCEEDED("The App Token has not been validated recently."),
        DEVICE_NOT_SUPPORTED("The device is incompatible with the SDK."),
        DEVICE_LOCKED_OUT("The device is locked out after too many failed sessions."),
        DEVICE_IN_LANDSCAPE_MODE("The device is in landscape mode."),
        DEVICE_IN_REVERSE_PORTRAIT_MODE("The device is in reverse portrait mode."),
        LICENSE_EXPIRED_OR_INVALID("The license key has expired or is not valid."),
        ENCRYPTION_KEY_INVALID("The encryption key is not valid.");

        private final String message;

        private ZoomSDKStatus(String s) {
            message = s;
        }

        @Override
        public final String toString() {
            return message;
        }
    }

    public static enum FingerprintStatus {
        NONE("Device Not Capable"),
        CONFIGURED("Configured"),
        NOT_CONFIGURED("Not Configured"),
        DENIED("Permission Denied");

        private final String label;

        private FingerprintStatus(String s) {
            label = s;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    public static enum CameraPermissionStatus {
        GRANTED("Authorized"),
        NOT_YET_REQUESTED("Not Yet Requested"),
        DENIED("Denied");

        private final String label;

        private CameraPermissionStatus(String s) {
            label = s;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    public static enum ZoomAvailableEncryption {
        TEE("Enabled"),
        NOT_AVAILABLE("Disabled");

        private final String label;

        private ZoomAvailableEncryption(String s) {
            label = s;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    /**
     * Passes the key straight to StringDecoder.parsePayload; the encryptionKey field is not
     * assigned here.
     */
    public static void setHybridEncryptionKey(String key) {
        StringDecoder.parsePayload(key);
    }

    /**
     * A null argument throws at getValue during logging, before the assignment, so null is never
     * stored.
     */
    public static void setLowLightTolerance(ZoomLowLightTolerance lowLightTolerance) {
        StringBuilder builder = new StringBuilder();
        builder.append("level");
        builder.append(Integer.toString(lowLightTolerance.getValue()));
        AnalyticsLogger.sendEvent("setLowLightTolerance", builder.toString());

        ZoomSDK.lowLightTolerance = lowLightTolerance;
    }

    public static void setActiveTimeoutInSeconds(int seconds) {
        StringBuilder builder = new StringBuilder();
        builder.append("active_timeout_in_seconds");
        builder.append(Integer.toString(seconds));
        AnalyticsLogger.sendEvent("setActiveTimeoutInSeconds", builder.toString());

        activeTimeoutSeconds = seconds;
    }

    /**
     * A null list throws at size(). Only the first bitmap is used, copied as mutable ARGB_8888 so
     * each pixel takes 4 bytes. For example, 100x50 gives rowBytes 400 and a 20000-byte buffer,
     * matching what copyPixelsToBuffer writes. An empty list clears any earlier image.
     */
    public static void setVerificationImages(ArrayList<Bitmap> verificationImagesList) {
        AnalyticsLogger.sendEvent("setVerificationImages", null);

        if (verificationImagesList.size() > 0) {
            Bitmap bitmap = verificationImagesList.get(0).copy(Bitmap.Config.ARGB_8888, true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(buffer);

            verificationImages = new SerializableBitmap(buffer.array(), width, height);
        } else {
            verificationImages = null;
        }
    }

    // The verification SDK's settings and queries (SdkInitializer), one entry each.
    public static void initializeWithLicenseKey(Context context, String apiKey, String devKey, @Nullable InitializeCallback callback) { SdkInitializer.initializeWithLicenseKey(context, apiKey, devKey, callback); }

    public static void setTimeBasedSessionImagesEnabled(boolean timeBasedSessionImages) { SdkInitializer.setTimeBasedSessionImagesEnabled(timeBasedSessionImages); }

    /**
     * Forwards to SdkInitializer; the value is not stored in activeTimeoutSeconds.
     */
    public static void setSessionTimeout(int timeout) { SdkInitializer.setSessionTimeout(timeout); }

    /**
     * May return null, as marked, so callers must check before unboxing to long.
     */
    @Nullable
    public static Long getRemainingOfflineSessions(Context context) { return SdkInitializer.getRemainingOfflineSessions(context); }

    public static boolean isDeviceLocked(Context context) { return SdkInitializer.isDeviceLocked(context); }

    public static boolean hasOfflineSessions(Context context) { return SdkInitializer.hasOfflineSessions(context); }

    /**
     * Receives false when the CPU is not ARM; otherwise initialize passes it to
     * AppInfo.initialize.
     */
    public static abstract class InitializeCallback {
        public abstract void onCompletion(boolean successful);
    }
}
