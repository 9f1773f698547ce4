package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-install session flags in the "zoom.sdk.settings" preferences.
 */
final class PreferenceStore {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
    }

    static void recordSuccessfulSession(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putInt("successfulSessions", preferences.getInt("successfulSessions", 0) + 1).apply();
    }

    static boolean isExitAnimationDisabled(Context context) {
        return preferences(context).getBoolean("exitAnimationDisabled", false);
    }

    /**
     * Set while a session with a detected face is giving feedback; cleared when it succeeds.
     */
    static void markFeedbackShown(Context context) {
        preferences(context).edit().putBoolean("feedbackShown", true).apply();
    }

    static void clearFeedbackShown(Context context) {
        preferences(context).edit().remove("feedbackShown").apply();
    }

    /**
     * Clears the per-session flags when a session ends without success.
     */
    static void clearState(Context context) {
        preferences(context).edit().remove("feedbackShown").apply();
    }
}
