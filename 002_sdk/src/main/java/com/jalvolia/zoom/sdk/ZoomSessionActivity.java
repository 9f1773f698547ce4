package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * An extension of {@link ZoomSessionActivityImpl}, with entrypoints to create a ZoomSession in
 * well-named static convenience methods.
 */
public final class ZoomSessionActivity extends ZoomSessionActivityImpl {

    /**
     * Held statically rather than in the Intent. Every launch overwrites both fields, including
     * with null.
     */
    static ZoomFaceMapProcessor sessionListener;
    static ZoomIDScanProcessor idScanListener;

    /**
     * Create a ZoomSession and launch it.
     *
     * @param context      The calling activity.
     * @param processor   The {@link ZoomFaceMapProcessor} used by the session.
     */
    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor processor) {
        // An empty token, unlike null, is still added to the Intent as an extra.
        createAndLaunchZoomSession(context, processor, null, "");
    }

    /**
     * Create a ZoomSession with the given server session token and launch it.
     *
     * @param context      The calling activity.
     * @param processor   The {@link ZoomFaceMapProcessor} used by the session.
     * @param sessionToken The server session token passed to the session.
     */
    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor processor, String sessionToken) {
        createAndLaunchZoomSession(context, processor, null, sessionToken);
    }

    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor processor, ZoomIDScanProcessor idProcessor) {
        createAndLaunchZoomSession(context, processor, idProcessor, "");
    }

    public static void createAndLaunchZoomSession(Context context, ZoomFaceMapProcessor processor, ZoomIDScanProcessor idProcessor, String sessionToken) {
        // context must be an Activity, or the cast below throws ClassCastException. The result
        // returns to its onActivityResult with request code 1002.
        Intent intent = new Intent(context, ZoomSessionActivity.class);
        // A null token adds no extra at all.
        if (sessionToken != null) {
            intent.putExtra("zoom.serverSessionToken", sessionToken);
        }
        sessionListener = processor;
        idScanListener = idProcessor;
        ((Activity) context).startActivityForResult(intent, 1002);
    }


    /**
     * Convenience to get an instance of ZoomSessionResult from an {@link Intent} during {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param successIntent The Intent that is passed during {@link Activity#onActivityResult(int, int, Intent)}
     */
    public static ZoomSessionResult getZoomSessionResultFromActivityResult(@NonNull Intent successIntent) {
        // Returns null if the Intent carries no session result.
        return successIntent.getParcelableExtra("zoomsdk.signup.sessionResult");
    }

    /**
     * Returns null if the Intent carries no ID scan result.
     */
    public static ZoomIDScanResult getZoomIDScanResultFromActivityResult(@NonNull Intent successIntent) {
        return successIntent.getParcelableExtra("zoomsdk.signup.idScanResult");
    }
}
