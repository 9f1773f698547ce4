package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/** The verification SDK's entries on the facade. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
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
}
