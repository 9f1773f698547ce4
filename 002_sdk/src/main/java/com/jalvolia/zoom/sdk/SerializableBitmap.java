/*
 * Keeps a bitmap's raw pixel bytes together with its width and height so the image can pass
 * through Java serialization, and rebuilds a Bitmap from them on demand. fromBitmap copies the
 * pixels into a byte array, and toBitmap reads them back into a new bitmap.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * SerializableBitmap holds a copy of a bitmap's pixel data and dimensions in serializable form
 */

final class SerializableBitmap implements Serializable {

    private byte[] pixels;
    private final int width;
    private final int height;

    static native void a();
    static {
        a();
    }

    private SerializableBitmap(@NonNull byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    @NonNull
    static SerializableBitmap fromBitmap(@NonNull final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // The buffer holds rowBytes times height bytes, for example a 100x50 ARGB_8888 bitmap
        // gives 400 * 50 = 20000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        return new SerializableBitmap(pixels, width, height);
    }

    final Bitmap toBitmap() {
        // The stored bytes are read as ARGB_8888, four bytes per pixel, so they match only a
        // source bitmap of that config.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    /**
     * Returns the held array itself, so changes made to it show up in later toBitmap calls.
     */
    final byte[] getBytes() {
        return pixels;
    }
}
