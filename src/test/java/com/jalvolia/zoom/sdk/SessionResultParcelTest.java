package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The metrics a result carries reach the host intact through the result intent's parcel. */
@RunWith(RobolectricTestRunner.class)
public class SessionResultParcelTest {
    @Test
    public void faceMetricsSurviveTheResultParcel() {
        ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();
        metrics.setFaceMap(new byte[] {1, 2, 3});
        metrics.setLivenessResult(ZoomLivenessResult.ALIVE);
        metrics.setExternalImageSetVerificationResult(ZoomExternalImageSetVerificationResult.LOW_CONFIDENCE_MATCH);
        metrics.setFaceBiometric(null, "sealed");
        metrics.setZoomRetryReason(ZoomRetryReason.BAD_LIGHTING);
        Intent intent = new Intent().putExtra("metrics", metrics);

        ZoomFaceBiometricMetrics read = throughParcel(intent, "metrics");

        assertArrayEquals(new byte[] {1, 2, 3}, read.getFaceMap());
        assertEquals(ZoomLivenessResult.ALIVE, read.getLiveness());
        assertEquals(ZoomExternalImageSetVerificationResult.LOW_CONFIDENCE_MATCH, read.getExternalImageSetVerificationResult());
        assertEquals("sealed", read.getFaceBiometric());
        assertEquals(ZoomRetryReason.BAD_LIGHTING, read.getZoomRetryReason());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void idScanImagesAndPayloadReachTheHostThroughKeysNotByValue() {
        ArrayList<SerializableBitmap> front = new ArrayList<>();
        front.add(SerializableBitmap.fromBitmap(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)));
        front.add(SerializableBitmap.fromBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        ArrayList<SerializableBitmap> back = new ArrayList<>();
        back.add(SerializableBitmap.fromBitmap(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888)));
        ZoomIDScanMetrics metrics = new ZoomIDScanMetrics();
        metrics.setFrontImages(front);
        metrics.setBackImages(back);
        metrics.setPayload(new byte[] {4, 5, 6});
        Intent intent = new Intent().putExtra("idScan",
                new ZoomIDScanResult(ZoomIDScanStatus.SUCCESS, ZoomIDType.ID_CARD, metrics));

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        ZoomIDScanMetrics read = ((ZoomIDScanResult) throughParcel(intent, "idScan")).getIDScanMetrics();

        // Three photos by value would be megabytes, over what an activity result may carry.
        assertTrue("parcel of " + size + " bytes", size < 4096);
        assertEquals(2, read.getFrontImageBitmaps().size());
        assertEquals(1200, read.getFrontImageBitmaps().get(0).getWidth());
        assertEquals(480, read.getFrontImageBitmaps().get(1).getHeight());
        assertEquals(1, read.getBackImageBitmaps().size());
        assertArrayEquals(new byte[] {4, 5, 6}, read.getPayload());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAuditImageThatIsAlsoATimeBasedImageCrossesTheParcelInBothLists() {
        SerializableBitmap frame = SerializableBitmap.fromBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ArrayList<SerializableBitmap> auditTrail = new ArrayList<>();
        auditTrail.add(frame);
        ArrayList<SerializableBitmap> timeBased = new ArrayList<>();
        timeBased.add(frame);
        ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();
        metrics.setAuditTrail(auditTrail);
        metrics.setTimeBasedSessionImages(timeBased);

        ZoomFaceBiometricMetrics read = throughParcel(new Intent().putExtra("metrics", metrics), "metrics");

        assertEquals(1, read.getAuditTrail().size());
        assertEquals(1, read.getTimeBasedSessionImages().size());
    }

    private static <T extends Parcelable> T throughParcel(Intent intent, String key) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(SessionResultParcelTest.class.getClassLoader());
        T read = received.getParcelableExtra(key);
        parcel.recycle();
        return read;
    }
}
