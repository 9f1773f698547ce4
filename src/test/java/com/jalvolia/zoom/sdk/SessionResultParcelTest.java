package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The face metrics a result carries reach the host intact through the result intent's parcel. */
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

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(ZoomFaceBiometricMetrics.class.getClassLoader());
        ZoomFaceBiometricMetrics read = received.getParcelableExtra("metrics");
        parcel.recycle();

        assertArrayEquals(new byte[] {1, 2, 3}, read.getFaceMap());
        assertEquals(ZoomLivenessResult.ALIVE, read.getLiveness());
        assertEquals(ZoomExternalImageSetVerificationResult.LOW_CONFIDENCE_MATCH, read.getExternalImageSetVerificationResult());
        assertEquals("sealed", read.getFaceBiometric());
        assertEquals(ZoomRetryReason.BAD_LIGHTING, read.getZoomRetryReason());
    }
}
