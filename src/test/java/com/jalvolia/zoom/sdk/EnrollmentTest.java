package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Enrollment and authentication behind the hidden lines: the glasses screen, the capture engine's answers to a frame,
 * and the audit trail once initialization has succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("PhoenixAndroid");
    }

    @Test
    public void glassesScreenReadsTheArgumentZoomFragmentWrites() throws Exception {
        MidEnrollmentFragment fragment = new MidEnrollmentFragment();
        Bundle args = new Bundle();
        args.putInt("midEnrollmentType", EnrollmentType.GLASSES - 1);
        fragment.setArguments(args);

        fragment.onCreate(null);

        Field midType = MidEnrollmentFragment.class.getDeclaredField("midType");
        midType.setAccessible(true);
        assertEquals(EnrollmentType.GLASSES, midType.getInt(fragment));
    }

    @Test
    public void darkFrameOfAnEnrollmentAsksForEvenLighting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomCameraController controller = new ZoomCameraController(activity);
        final List<Object> feedback = new ArrayList<>();
        controller.addListener(new ZoomCameraController.Listener() {
            public void onFailure() { feedback.add("failure"); }
            public void onSuccess(byte[] auditImage) { feedback.add("success"); }
            public void onGlassesDetected() { feedback.add("glasses"); }
            public void onFeedback(SessionStatus status, CameraMode mode) { feedback.addAll(Arrays.asList(status, mode)); }
            public void onTimeout() { feedback.add("timeout"); }
        });
        try {
            controller.beginSession(ZoomSessionType.ENROLL);
        } catch (ExceptionInInitializerError | NoClassDefFoundError stopsInAppInfo) {
            // The session has started in the engine; the network check after it reads AppInfo's hidden strings.
        }

        controller.processFrame(new byte[8 * 8 * 3 / 2], 8, 8, 0, true);
        for (int wait = 0; wait < 100 && feedback.isEmpty(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(SessionStatus.ZOOM_CLOSE, CameraMode.USE_EVEN_LIGHTING), feedback);
        assertTrue(ZoomNativeBridge.k(0).contains("frames=1 meanLuma=0 darkFrames=1"));
    }

    @Test
    public void auditTrailReachesTheEngineOnlyAfterInitialization() {
        ZoomSDK.auditTrailEnabled = true;
        ZoomSDK.auditTrailType = AuditTrailType.DISABLED;

        ZoomSDK.initialized = false;
        new ZoomAuthCallback(null).run();
        assertTrue(ZoomNativeBridge.k(0).contains("auditTrail=0"));

        ZoomSDK.initialized = true;
        new ZoomAuthCallback(null).run();
        assertTrue(ZoomNativeBridge.k(0).contains("auditTrail=1"));
    }

    @Test
    public void lockoutCountdownEndsAfterTheUserLeavesAndComesBack() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        View backgroundColor = new View(host.get());
        backgroundColor.setId(R.id.backgroundColor);
        host.get().addContentView(backgroundColor, new ViewGroup.LayoutParams(1, 1));
        LockoutFragment lockout = LockoutFragment.newInstance(ZoomSessionType.ENROLL, System.currentTimeMillis() + 5000, false);
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, lockout).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(View.VISIBLE, lockout.actionButton.getVisibility());
        assertTrue(lockout.actionButton.isEnabled());
    }

    @Test
    public void pinDigitAfterTheUserLeavesAndComesBackReachesTheListener() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PinPadFragment2 pinPad = PinPadFragment2.newInstance("PIN", true);
        final List<String> calls = new ArrayList<>();
        pinPad.setListener(new PinPadFragment2.PinPadListener() {
            public void onPinStarted() { calls.add("started"); }
            public void onPinEntered(String pin) { calls.add(pin); }
        });
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, pinPad).commitNow();

        host.pause().resume();
        pinPad.getView().findViewById(R.id.buttonOne).performClick();

        assertEquals(Arrays.asList("started"), calls);
    }
}
