package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The audit-trail frames that the engine hands over as RGB 565 bytes become the bitmaps a host reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuditTrailImageTest {
    @Test
    public void rgb565FrameBecomesBitmapOfItsSizeAndColours() {
        int width = 4;
        int height = 2;
        byte[] pixels = new byte[width * height * 2];
        // first pixel pure red (0xF800, little endian), the rest black
        pixels[0] = 0x00;
        pixels[1] = (byte) 0xF8;
        ArrayList<SerializableBitmap> frames = new ArrayList<>();
        frames.add(new SerializableBitmap(pixels, width, height));
        ZoomFaceBiometricMetrics metrics = new ZoomFaceBiometricMetrics();
        metrics.setAuditTrail(frames);

        Bitmap bitmap = metrics.getAuditTrail().get(0);

        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.BLACK, bitmap.getPixel(1, 0));
    }
}
