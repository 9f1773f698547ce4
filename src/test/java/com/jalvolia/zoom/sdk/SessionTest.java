package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.LinkedList;

/** The liveness session: its launcher, and the steps behind the status gate that the session rests on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void sessionWithoutProcessorEndsCancelledWithoutResult() {
        ZoomSessionActivity.sessionListener = null;

        ZoomSessionActivity activity = Robolectric.buildActivity(ZoomSessionActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertNull(Shadows.shadowOf(activity).getResultIntent());
    }

    @Test
    public void cameraIsNotOpenedBeforeThePermissionIsGranted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // onCreate calls this before the ready screen asks for the permission.
        CameraBase.initCameraDisplay(activity);

        assertNull(CameraBase.getPreviewSize());
    }

    @Test
    public void nonProductionSessionGoesOnWithoutTheVersionWarning() {
        SdkSettings.update(RuntimeEnvironment.getApplication(), true, new ZoomApiManager.SettingsData());
        ZoomSessionActivity activity = Robolectric.buildActivity(ZoomSessionActivity.class).setup().get();

        activity.showVersionWarningOrStart();
        activity.getFragmentManager().executePendingTransactions();

        assertNull(activity.getFragmentManager().findFragmentByTag("VersionWarningZoom"));
    }

    @Test
    public void configurationAnswerPicksTheSessionLogTheReportReads() {
        ZoomApiManager.SettingsData settings = new Gson().fromJson("{\"ds\":3}", ZoomApiManager.SettingsData.class);

        SdkSettings.update(RuntimeEnvironment.getApplication(), false, settings);

        assertEquals(3, SdkSettings.getSessionKey());
    }

    @Test
    public void hostRetriesDoNotLockTheUserOut() {
        ReflectionHelpers.setStaticField(LockoutTracker.class, "attemptTimes", new LinkedList<Long>());
        ReflectionHelpers.setStaticField(LockoutTracker.class, "initialized", true);
        ZoomSDK.customization.showRetryScreen = true;
        ZoomSessionActivity activity = Robolectric.buildActivity(ZoomSessionActivity.class).get();
        try {
            ZoomFaceMapResultCallback callback = activity.new FaceMapResultCallback();
            for (int retry = 0; retry < 6; retry++) {
                callback.retry();
                try {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
                } catch (RuntimeException retryScreenNeedsACreatedActivity) {
                    // The lockout step runs before the retry screen is added.
                }
            }

            assertFalse(LockoutTracker.isLockedOut(activity));
        } finally {
            ReflectionHelpers.setStaticField(LockoutTracker.class, "initialized", false);
        }
    }
}
