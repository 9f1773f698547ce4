package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * Screen shape and the capture settings the session hands to the native engine.
 */
final class DeviceMetrics {
    /**
     * Scales the hang watchdog: its threshold is timeMultiplier * 1500 ms.
     */
    static long timeMultiplier = 1;
    /**
     * The SDK version string sent in request headers and the client info.
     */
    static String userStringVersion = "8.9.0";
    static boolean previewMode = false;
    static boolean orientation = false;
    /**
     * Whether the compressed audit-trail frames are collected into the face metrics.
     */
    private static boolean frameCaptureEnabled = true;
    /**
     * Screen height over width in portrait; 16:9 until initialize has run.
     */
    private static float aspectRatio = 16f / 9f;
    /**
     * Set once the network was found reachable in non-production mode.
     */
    private static long networkCheckedAt = 0;

    static void initialize(Context context) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (shortSide > 0) {
            aspectRatio = (float) longSide / shortSide;
        }
    }

    static float getAspectRatio() {
        return aspectRatio;
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    static void update() {
        networkCheckedAt = System.currentTimeMillis();
    }

    static boolean isFrameCaptureEnabled() {
        return frameCaptureEnabled;
    }

    /**
     * True until the device settings have been stored once.
     */
    static boolean needsTorchCheck() {
        return !SdkSettings.hasDeviceSettings();
    }
}
