package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The verification SDK: its entries on the facade, its status gate and its engine. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("PhoenixAndroid");
    }

    private static void idleUntil(List<?> received) throws InterruptedException {
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SessionProcessor processorReporting(Activity activity, final List<Object> received) {
        SessionProcessor processor = new SessionProcessor(activity);
        processor.addListener(new SessionProcessor.Listener() {
            public void onResult(ResultState result, FeedbackType feedback) { received.addAll(Arrays.asList(result, feedback)); }
            public void onComplete(boolean auditOnly) { received.add("complete"); }
            public void onAuditImage(byte[] lastImage) { received.add("success"); }
            public void onTimeout() { received.add("timeout"); }
        });
        return processor;
    }

    @Test
    public void licenceKeyInitializeOnDeviceWithoutFrontCameraReportsFailure() throws Exception {
        AtomicReference<Boolean> completed = new AtomicReference<>();

        ZoomSDK.initializeWithLicenseKey(RuntimeEnvironment.getApplication(), "api-key", "dev-key",
                new ZoomSDK.InitializeCallback() {
                    @Override
                    public void onCompletion(boolean successful) {
                        completed.set(successful);
                    }
                });
        for (int i = 0; i < 50 && completed.get() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Boolean.FALSE, completed.get());
    }

    @Test
    public void processingSuccessWithoutFailuresReachesTheSuccessListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> received = new ArrayList<>();
        SessionProcessor processor = processorReporting(activity, received);
        ReflectionHelpers.setField(processor, "processingResult", ResultState.PROCESSING_COMPLETE_SUCCESS);

        Method dispatch = SessionProcessor.class.getDeclaredMethod("dispatchResult");
        dispatch.setAccessible(true);
        dispatch.invoke(processor);
        idleUntil(received);

        assertEquals(Arrays.asList("success"), received);
    }

    @Test
    public void darkFramesOfAVerificationAskForEvenLighting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> received = new ArrayList<>();
        SessionProcessor processor = processorReporting(activity, received);
        try {
            processor.startSession();
        } catch (RuntimeException | LinkageError stopsOnAHiddenString) {
            // The engine session has started; what follows it may read hidden strings.
        }

        // The first three frames of a session are skipped; the fourth reaches the engine.
        for (int frame = 0; frame < 4; frame++) {
            for (int wait = 0; wait < 200 && !processor.isAcceptingFrames(); wait++) {
                Thread.sleep(5);
            }
            processor.processFrame(new byte[8 * 8 * 3 / 2], 8, 8, 0, true);
        }
        idleUntil(received);

        assertEquals(Arrays.asList(ResultState.ZOOM_CLOSE, FeedbackType.USE_EVEN_LIGHTING), received);
        assertTrue(o.k(0), o.k(0).contains("frames=1 meanLuma=0 darkFrames=1"));
    }

    @Test
    @Config(qualifiers = "land")
    public void statusGateAnswersFromTheVerificationsOwnState() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ReflectionHelpers.setStaticField(SdkInitializer.class, "deviceSupported", true);

        ZoomVerificationActivity activity = Robolectric.buildActivity(ZoomVerificationActivity.class).setup().get();

        // The gate handed the landscape status to the background finish (whose result then stops on a hidden
        // string in SecureStore), instead of the error screen or the session.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "resultSent"));
        assertEquals(null, ReflectionHelpers.getField(activity, "pendingStatus"));
    }
}
