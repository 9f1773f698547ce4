package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The liveness session's launcher and the outcomes that end it before the status gate. */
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
}
