package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Callback;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The facade's jobs as far as they run here. Most of its calls first send an analytics event whose strings are
 * hidden (AnalyticsLogger), so the settings and the verification images are given as the setters store them, and
 * the tests follow them from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomSDKTest {
    @BeforeClass
    public static void loadEngine() {
        // The 004 bridge loads the engine under a hidden name; the other parts load it as PhoenixAndroid.
        System.loadLibrary("PhoenixAndroid");
    }

    @Test
    public void settingsArePushedToEngineAsSessionStarts() {
        ZoomSDK.auditTrailType = AuditTrailType.HEIGHT_640;
        ZoomSDK.hybridStorageMode = ZoomHybridBiometricStorageMode.ENHANCED;
        ZoomSDK.lowLightTolerance = ZoomLowLightTolerance.HIGH;
        ZoomSDK.activeTimeoutSeconds = 45;

        new ZoomAuthCallback(null).run();

        String log = ZoomNativeBridge.k(0);
        assertTrue(log, log.contains("auditTrail=1 auditTrailHeight=640"));
        assertTrue(log, log.contains("enhancedStorage=1"));
        assertTrue(log, log.contains("lowLight=" + ZoomLowLightTolerance.HIGH.getValue()));
        assertTrue(log, log.contains("activeTimeout=45"));
    }

    @Test
    public void verificationImageIsHandedToEngineAtSessionStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomSDK.verificationImages = new SerializableBitmap(new byte[4 * 3 * 4], 4, 3);

        try {
            new ZoomCameraController(activity).beginSession(ZoomSessionType.ENROLL);
        } catch (ExceptionInInitializerError | NoClassDefFoundError stopsInAppInfo) {
            // After the engine call the session start reads AppInfo, whose static block decodes hidden strings.
        }

        String log = ZoomNativeBridge.k(0);
        assertTrue(log, log.contains("type=" + ZoomSessionType.ENROLL.ordinal() + " verification=4x3"));
    }

    @Test
    public void serverAnswersToUploadsAreClosed() throws IOException {
        AtomicInteger closed = new AtomicInteger();
        Callback[] uploads = {
                new EventUploadTask("", "event", 0L, "", ""),
                new AnalyticsEvent(),
                new SessionResponseHandler(new ZoomApiManager.ResultCallback() {})};

        for (Callback upload : uploads) {
            upload.onResponse(null, answer(500, closed));
        }

        // An answer left open keeps its pooled connection from going back to the client.
        assertEquals(uploads.length, closed.get());
    }

    private static Response answer(int code, AtomicInteger closed) {
        Buffer content = new Buffer().writeUtf8("{}");
        ResponseBody body = ResponseBody.create(null, content.size(), Okio.buffer(new ForwardingSource(content) {
            @Override
            public void close() throws IOException {
                closed.incrementAndGet();
                super.close();
            }
        }));
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("answer").body(body).build();
    }
}
