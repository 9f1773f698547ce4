package com.jalvolia.zoom.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the example host app on Robolectric's Android (an ARM device, as the SDK needs). It plays the
 * system's part too: each SDK screen the host starts is created from the host's intent, and its result is handed
 * back to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /** An extra the host puts on a screen's intent to have the user leave that screen with the back key. */
    static final String CANCEL = "example.cancel";

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ShadowActivity shadowHost = Shadows.shadowOf(host);
        settle();

        ShadowActivity.IntentForResult started;
        while ((started = shadowHost.getNextStartedActivityForResult()) != null) {
            deliver(shadowHost, started);
        }
    }

    private static void deliver(ShadowActivity shadowHost, ShadowActivity.IntentForResult started) throws Exception {
        Intent intent = started.intent;
        String screen = intent.getComponent().getShortClassName().substring(1);
        int resultCode = Activity.RESULT_CANCELED;
        Intent data = null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            if (intent.getBooleanExtra(CANCEL, false) && !controller.get().isFinishing()) {
                controller.get().onBackPressed();
                settle();
            }
            ShadowActivity shadowScreen = Shadows.shadowOf(controller.get());
            resultCode = shadowScreen.getResultCode();
            data = shadowScreen.getResultIntent();
            if (!controller.get().isFinishing()) {
                HostActivity.print(screen, "still showing " + shadowScreen.getContentView());
            }
        } catch (Throwable t) {
            HostActivity.print(screen, "stopped: " + HostActivity.describe(t));
        }
        shadowHost.receiveResult(intent, resultCode, data);
        settle();
    }

    /** Lets the SDK's background tasks and the callbacks they post finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
