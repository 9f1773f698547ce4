package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Internal class: Holds raw RGB 565 pixel data and converts it to a Bitmap
 */
final class RawBitmapHolder implements Serializable {
    private byte[] pixelData;
    private int width;
    private int height;

    RawBitmapHolder(byte[] pixelData, int width, int height) {
        this.pixelData = pixelData;
        this.width = width;
        this.height = height;
    }

    /**
     * RGB_565 uses 2 bytes per pixel, so pixelData needs width*height*2 bytes, e.g. 614400 for
     * 640x480. Fewer bytes make the copy throw.
     */
    final Bitmap toBitmap() {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.copyPixelsFromBuffer(ByteBuffer.wrap(pixelData));
        return result;
    }
}
