package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

/**
 * Settings the server configuration applies, kept in the "zoom.sdk.settings" preferences, and the
 * per-install keys derived for device ids and cached results.
 */
final class SdkSettings {
    private static final String PREFERENCES = "zoom.sdk.settings";

    private static boolean nonProductionMode = false;
    private static boolean enabled = false;
    /**
     * Whether session events are sent (UploadCache); the answer's reporting flag, on until a
     * configuration answer turns it off.
     */
    private static boolean uploadEnabled = true;
    /**
     * Whether the outdated-version warning is shown in non-production mode. No configuration
     * answer carries it, so it stays off.
     */
    private static boolean versionWarningEnabled = false;
    private static boolean highQuality = false;
    private static int sessionKey = 0;
    private static boolean deviceSettingsStored = false;

    /**
     * Applies a configuration answer. nonProductionMode comes from the answer's mode.
     */
    static void update(Context context, boolean nonProductionMode, ZoomApiManager.SettingsData settings) {
        SdkSettings.nonProductionMode = nonProductionMode;
        SdkSettings.enabled = settings.enabled != null && settings.enabled;
        SdkSettings.uploadEnabled = settings.reporting == null || settings.reporting;
        SdkSettings.sessionKey = settings.limit == null ? 0 : settings.limit;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("nonProductionMode", SdkSettings.nonProductionMode)
                .putBoolean("enabled", SdkSettings.enabled)
                .apply();
    }

    /**
     * The same for ZoomApiClient's answer, whose updated flag is SettingsData's enabled.
     */
    static void update(Context context, boolean nonProductionMode, ZoomApiClient.Settings settings) {
        SdkSettings.nonProductionMode = nonProductionMode;
        SdkSettings.enabled = settings.updated != null && settings.updated;
        SdkSettings.uploadEnabled = settings.enabled == null || settings.enabled;
        SdkSettings.sessionKey = settings.maxRetries == null ? 0 : settings.maxRetries;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("nonProductionMode", SdkSettings.nonProductionMode)
                .putBoolean("enabled", SdkSettings.enabled)
                .apply();
    }

    static boolean isNonProductionMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("nonProductionMode", nonProductionMode);
    }

    static boolean isEnabled() {
        return enabled;
    }

    static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("enabled", enabled);
    }

    static boolean isVersionWarningEnabled() {
        return versionWarningEnabled;
    }

    /**
     * The index of the native session log read for the session report: the answer's ds, which
     * the other generations pass to the same call.
     */
    static int getSessionKey() {
        return sessionKey;
    }

    static int getTimeoutMs() {
        return ZoomSDK.activeTimeoutSeconds * 1000;
    }

    static boolean getQuality() {
        return highQuality;
    }

    static Double getScale() {
        return (double) Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Key material for the device id, made once per install.
     */
    static byte[] getDeviceKey(Context context) {
        return getKey(context, "deviceKey");
    }

    /**
     * Key material for the cached-result file keys, made once per install.
     */
    static byte[] getCacheKey(Context context) {
        return getKey(context, "cacheKey");
    }

    /**
     * Stores the largest camera preview size, once per install.
     */
    static void applyDeviceSettings(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("previewSize", CameraBase.previewSizeText)
                .apply();
        deviceSettingsStored = true;
    }

    static boolean hasDeviceSettings() {
        return deviceSettingsStored;
    }

    private static synchronized byte[] getKey(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(name, null);
        if (stored == null) {
            byte[] key = new byte[32];
            new java.security.SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            preferences.edit().putString(name, stored).apply();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }
}
