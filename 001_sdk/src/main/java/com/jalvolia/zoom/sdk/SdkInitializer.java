/*
 * Keeps the SDK's process-wide start-up state in static fields and runs two start-up paths. The
 * token path asks ZoomClient for a session and lets InitResultCallback or LicenseRefreshCallback
 * set initState. The license-key path checks the key locally through LicenseValidator. Both paths
 * do their slow work on AsyncTask.THREAD_POOL_EXECUTOR and report through InitCallbackTask.
 * getSdkStatus later reads deviceSupported, the screen orientation, initState and LockoutTracker
 * to produce a single ZoomSDKStatus.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.ZoomSDK.ZoomSDKStatus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Surface;

final class SdkInitializer {

    /**
     * Plain int codes stored in initState and switched on in getSdkStatus.
     */
    static final class InitState {
        public static final int UNINITIALIZED = 1;
        public static final int INITIALIZED = 2;
        public static final int INVALID = 3;
        public static final int EXPIRED = 4;
        public static final int NETWORK_ERROR = 5;
        public static final int OFFLINE = 6;
    }

    /**
     * Computed once when the class loads, from the primary and secondary ABI; later code only ever
     * clears it, so once false it stays false for the life of the process.
     */
    private static boolean deviceSupported = Build.CPU_ABI.toLowerCase().startsWith("arm") || Build.CPU_ABI2.toLowerCase().startsWith("arm");
    private static boolean keyBasedLicense = false;  // Whether the SDK was initialized with a license key rather than a token.
    static String apiKey;
    static String licenseKey;
    /**
     * Written by the init paths, InitResultCallback, LicenseRefreshCallback and setOfflineState;
     * read by getSdkStatus, isOfflineState and refreshLicense.
     */
    static int initState = InitState.UNINITIALIZED;
    static boolean timeBasedSessionImages = false;
    static int pendingState;
    static int sessionTimeout = 60;

    
    /**
     * Token start-up. If already INITIALIZED, it reports true at once. If OFFLINE, it reuses
     * stored data or asks the server again. In any other state it stores the token, registers it
     * with ZoomClient and starts the full background start-up.
     */
    static void initialize(@NonNull final Context context, @NonNull String token, @Nullable final ZoomSDK.InitializeCallback callback) {
        // If the device is missing a Front Camera, setting this to false will display the "Device not supported" message instead of the Camera error message.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || android.os.Build.MODEL.equals("Lenovo YT3-850F")) {
            // Has Front Camera.  Leave the deviceSupported flag as is.
        } else {
            // Does not have Front Camera.  Set the deviceSupported flag to false.
            deviceSupported = false;
        }

        if (initState == InitState.INITIALIZED) {
            if (callback != null) {
                AsyncTask.execute(new InitCallbackTask(callback, true));
            }
        }
        else if (initState == InitState.OFFLINE) {
            // With stored data the caller gets true at once, while a refresh runs in the
            // background and may move the state to INITIALIZED.
            if (SecureStore.hasData(context)) {
                if (initState == InitState.OFFLINE) {
                    ZoomClient.fetchSession(context, new LicenseRefreshCallback());
                }
                if (callback != null) {
                    AsyncTask.execute(new InitCallbackTask(callback, true));
                }
            }
            else {
                // No stored data, so the result waits for the server; a failed or missing reply
                // falls back to a fresh SecureStore check, and this callback never changes
                // initState.
                ZoomClient.fetchSession(context, new ZoomClient.Callback() {
                    @Override
                    public final void onResult(ZoomClient.Result result) {
                        if (result == null || !result.success) {
                            if (callback != null) {
                                AsyncTask.execute(new InitCallbackTask(callback, SdkInitializer.hasOfflineSessions(context)));
                            }
                        }
                        else {
                            if (callback != null) {
                                AsyncTask.execute(new InitCallbackTask(callback, true));
                            }
                        }
                    }
                });
            }
        }
        else {
            // Clearing keyBasedLicense makes isLicenseValid return true, and makes getSdkStatus
            // map INVALID to INVALID_TOKEN rather than LICENSE_EXPIRED_OR_INVALID.
            licenseKey = token;
            keyBasedLicense = false;

            ZoomClient.init2(context, token);

            Analytics.startEvent("Initialize Started");

            if (deviceSupported) {
                // Runs on the thread pool so the calling thread does not wait; LockoutTracker and
                // StringDecoder are set up before the session fetch, whose InitResultCallback sets
                // initState.
                Runnable task = new Runnable() {
                    @Override
                    public final void run() {
                        LockoutTracker.initialize(context);

                        StringDecoder.loadPayload(context);

                        ZoomClient.fetchSession(context, new InitResultCallback(context, callback));
                    }
                };
                new RunnableTask(task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                // On an unsupported device it reports false without contacting the server, and
                // initState keeps its old value.
                if (callback != null) {
                    AsyncTask.execute(new InitCallbackTask(callback, false));
                }
            }
            // Sent right after the task is queued, not when the task finishes.
            Analytics.sendEvent("Initialize Ended", null);
        }
    }

    /**
     * License-key start-up, checked locally by LicenseValidator instead of by a session fetch.
     * Unlike initialize it has no OFFLINE branch, so every state other than INITIALIZED starts a
     * new check.
     */
    static void initializeWithLicenseKey(@NonNull final Context context, @NonNull final String apiKey, @NonNull final String devKey, @Nullable final ZoomSDK.InitializeCallback callback) {
        // If the device is missing a Front Camera, setting this to false will display the "Device not supported" message instead of the Camera error message.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || android.os.Build.MODEL.equals("Lenovo YT3-850F")) {
            // Has Front Camera.  Leave the deviceSupported flag as is.
        } else {
            // Does not have Front Camera.  Set the deviceSupported flag to false.
            deviceSupported = false;
        }

        if (initState == InitState.INITIALIZED) {
            if (callback != null) {
                AsyncTask.execute(new InitCallbackTask(callback, true));
            }
            return;
        }
        // Setting keyBasedLicense makes isLicenseValid return false, and makes getSdkStatus map
        // INVALID to LICENSE_EXPIRED_OR_INVALID.
        licenseKey = devKey;
        keyBasedLicense = true;

        if (deviceSupported) {

            Runnable task = new Runnable() {
                @Override
                public final void run() {
                    LockoutTracker.initialize(context);

                    StringDecoder.loadPayload(context);

                    LicenseValidator.ValidationResult result = LicenseValidator.validate(context, apiKey, devKey);
                    if (result == LicenseValidator.ValidationResult.SUCCESS) {
                        initState = InitState.INITIALIZED;
                        // On success a fixed SessionInfo is saved through SecureStore: score
                        // display off, auto mode off, tracking on, grace period 100.
                        ZoomClient.SessionInfo sessionInfo = new ZoomClient.SessionInfo();
                        sessionInfo.scoreDisplay = Boolean.FALSE;
                        sessionInfo.autoMode = Boolean.FALSE;
                        sessionInfo.allowTracking = Boolean.TRUE;
                        sessionInfo.gracePeriod = 100;
                        SecureStore.save(context, false, sessionInfo);

                        if (callback != null) {
                            AsyncTask.execute(new InitCallbackTask(callback, true));
                        }
                    }
                    else {
                        // Every result other than SUCCESS ends as INVALID.
                        initState = InitState.INVALID;
                        if (callback != null) {
                            AsyncTask.execute(new InitCallbackTask(callback, false));
                        }
                    }
                }
            };
            new RunnableTask(task).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // licenseKey and keyBasedLicense have already been updated, even though no check runs.
            if (callback != null) {
                AsyncTask.execute(new InitCallbackTask(callback, false));
            }
        }
    }

    /**
     * Acts only in OFFLINE, where a successful fetch moves initState to INITIALIZED; in any other
     * state the call does nothing.
     */
    static void refreshLicense(@NonNull final Context context) {
        if (initState == InitState.OFFLINE) {
            ZoomClient.fetchSession(context, new LicenseRefreshCallback());
        }
    }

    /**
     * Depends only on which start-up path ran last, not on initState: the token path gives true
     * and the license-key path gives false.
     */
    static boolean isLicenseValid() {
        if (!keyBasedLicense) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: device support, landscape
     * configuration, reverse-portrait rotation, then initState. The context must be an Activity,
     * because it is cast to read the display rotation.
     */
    static ZoomSDKStatus getSdkStatus(@NonNull Context context) {
        if (!deviceSupported) {
            return ZoomSDKStatus.DEVICE_NOT_SUPPORTED;
        }

        Configuration configuration = context.getResources().getConfiguration();
        boolean configurationLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (configurationLandscape) {
            return ZoomSDKStatus.DEVICE_IN_LANDSCAPE_MODE;
        }

        int orientation;
        // The rotation is mapped to an orientation only to detect ROTATION_180; ROTATION_90, for
        // example, maps to LANDSCAPE, which returns nothing here and falls through to the
        // initState switch.
        switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return ZoomSDKStatus.DEVICE_IN_REVERSE_PORTRAIT_MODE;
        }
        switch (initState) {
            case InitState.UNINITIALIZED: {
                return ZoomSDKStatus.NEVER_INITIALIZED;
            }
            case InitState.INITIALIZED: {
                if (LockoutTracker.isLockedOut(context)) {
                    return ZoomSDKStatus.DEVICE_LOCKED_OUT;
                }
                return ZoomSDKStatus.INITIALIZED;
            }
            case InitState.INVALID: {
                if (keyBasedLicense) {
                    return ZoomSDKStatus.LICENSE_EXPIRED_OR_INVALID;
                }
                return ZoomSDKStatus.INVALID_TOKEN;
            }
            case InitState.EXPIRED: {
                return ZoomSDKStatus.VERSION_DEPRECATED;
            }
            case InitState.NETWORK_ERROR: {
                return ZoomSDKStatus.NETWORK_ISSUES;
            }
            // OFFLINE counts as INITIALIZED only while SecureStore still holds data; once that
            // data is gone the status is OFFLINE_SESSIONS_EXCEEDED.
            case InitState.OFFLINE: {
                if (SecureStore.hasData(context)) {
                    if (LockoutTracker.isLockedOut(context)) {
                        return ZoomSDKStatus.DEVICE_LOCKED_OUT;
                    }
                    return ZoomSDKStatus.INITIALIZED;
                }
                return ZoomSDKStatus.OFFLINE_SESSIONS_EXCEEDED;
            }
        }
        // Reached only when initState holds a code outside the InitState values.
        return ZoomSDKStatus.NEVER_INITIALIZED;
    }

    @Nullable
    static Long getRemainingOfflineSessions(@NonNull Context context) {
        long lockoutEndTime = LockoutTracker.getLockoutEnd(context);
        if (lockoutEndTime != 0) {
            return lockoutEndTime;
        }
        else {
            return null;
        }
    }

    static boolean isDeviceLocked(@NonNull Context context) {
        return LockoutTracker.isLockedOut(context);
    }

    /**
     * Also true in ZoomSDK's offline mode (ZoomSDK.initialize could not reach the server and
     * went on with the stored configuration).
     */
    static boolean isOfflineState() {
        return initState == InitState.OFFLINE || ZoomSDK.isInitializedState();
    }

    /**
     * After this, initialize takes its OFFLINE branch and refreshLicense starts a server fetch.
     */
    static void setOfflineState() {
        initState = InitState.OFFLINE;
    }

    /**
     * The context must be an Activity. Camera info is read on the serial executor, which runs one
     * task at a time, and o.startCodeTask is called only on supported devices.
     */
    static void preload(@NonNull final Context context) {
        Analytics.sendEvent("Preload Started", null);

        final Activity activity = (Activity) context;

        // fetch camera info in background
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                CameraPreview.initCameraInfo(activity);
            }
        };
        new RunnableTask(task).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        if (deviceSupported) {
            o.startCodeTask(context);
        }

        Analytics.sendEvent("Preload Ended", null);
    }

    /**
     * On API 23 and later, any state other than granted, whether denied or never asked, maps to
     * NOT_YET_REQUESTED; earlier versions grant permissions at install time, so they always report
     * GRANTED.
     */
    static ZoomSDK.CameraPermissionStatus getCameraPermissionStatus(Context context) {
        Analytics.sendEvent("getCameraPermissionStatus", null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For Android 6.0 (Marshmallow) and up
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return ZoomSDK.CameraPermissionStatus.NOT_YET_REQUESTED;
            } else {
                return ZoomSDK.CameraPermissionStatus.GRANTED;
            }
        } else {
            // For Android 5.x (Lollipop) and below
            return ZoomSDK.CameraPermissionStatus.GRANTED;
        }
    }

    static boolean isAuditTrailEnabled() {
        // The server's audit-trail flag: stored by SecureStore on this class's initialize path,
        // and kept on ZoomSDK on ZoomSDK.initialize's path.
        boolean active = SecureStore.isActive() || ZoomSDK.auditTrailEnabled;
        // Enabled only when a type other than DISABLED is set (ZoomSDK.setAuditTrailType) and
        // the server flag is on.
        if (ZoomSDK.auditTrailType == AuditTrailType.DISABLED || active == false) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Stored on ZoomSDK, where isAuditTrailEnabled reads it.
     */
    static void setAuditTrailType(AuditTrailType auditTrailType) {
        Analytics.sendEvent("setAuditTrailType", null);
        ZoomSDK.auditTrailType = auditTrailType;
    }

    static void setTimeBasedSessionImagesEnabled(boolean timeBasedSessionImages) {
        Analytics.sendEvent("setTimeBasedSessionImagesEnabled", null);
        SdkInitializer.timeBasedSessionImages = timeBasedSessionImages;
    }

    /**
     * The same SecureStore.hasData check used by the OFFLINE branches of initialize and
     * getSdkStatus.
     */
    static boolean hasOfflineSessions(@NonNull Context context) {
        return SecureStore.hasData(context);
    }

    static boolean isLandscape(Configuration config) {
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Width over height of CameraPreview's camera info, so 1280 x 720 gives about 1.78; it returns
     * 0.0 while no info is loaded, which callers must treat as unknown.
     */
    static float getPreviewAspectRatio() {
        CacheManager cameraInfo = CameraPreview.getCameraInfo();
        if (cameraInfo == null) { // camera not initialized
            return 0.0f;
        }
        return cameraInfo.width / (float)cameraInfo.height;
    }

    static void setSessionTimeout(int timeout) {
        sessionTimeout = timeout;
    }
}
