/*
 * Holds a bitmap's raw pixel bytes together with its width and height in a Serializable form, and
 * rebuilds an ARGB_8888 Bitmap from them. fromBitmap copies rowBytes times height bytes out of the
 * source, and toBitmap reads them back unchanged. A round trip therefore keeps the image only when
 * the source also uses 4 bytes per pixel with no row padding.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.nio.ByteBuffer;

final class SerializableBitmap implements Serializable {
    static {
        a();
    }

    private byte[] pixels;
    private final int width;
    private final int height;

    private SerializableBitmap(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    @NonNull
    static SerializableBitmap fromBitmap(@NonNull Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        return new SerializableBitmap(pixels, bitmapWidth, bitmapHeight);
    }

    final Bitmap toBitmap() {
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
     * Returns the stored array itself, so changes made by the caller alter this object's pixels.
     */
    final byte[] getBytes() {
        return pixels;
    }

    static native void a();
}
