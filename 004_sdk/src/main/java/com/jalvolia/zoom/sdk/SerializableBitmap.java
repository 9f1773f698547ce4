/*
 * Holds a bitmap's raw pixel bytes with its width and height in Serializable form. fromBitmap
 * copies pixels out of a Bitmap, and toBitmap rebuilds an RGB_565 Bitmap from the stored bytes.
 * The constructor, getPixels and getBytes all share the same array reference rather than copying
 * it.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.nio.ByteBuffer;

final class SerializableBitmap implements Serializable {
    // region members
    final int width;
    final int height;
    private byte[] pixels;
    // endregion



    SerializableBitmap ( final byte[] pixels, final int width, final int height ) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }



    final Bitmap toBitmap(){

        // RGB_565 uses two bytes per pixel, so the stored array must hold at least width*height*2
        // bytes in that layout; a shorter buffer makes copyPixelsFromBuffer throw.
        final Bitmap bitmap = Bitmap.createBitmap ( this.width, this.height, Bitmap.Config.RGB_565 );
        final ByteBuffer byteBuffer = ByteBuffer.wrap(this.pixels);

        bitmap.copyPixelsFromBuffer ( byteBuffer );

        return bitmap;
    }

    final byte[] getPixels() {

        return this.pixels;
    }

    @NonNull
    static SerializableBitmap fromBitmap(@NonNull Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The buffer is sized as row bytes times height, so row padding is included and
        // copyPixelsToBuffer fills it. For example, an unpadded 100x50 RGB_565 bitmap gives 200 x
        // 50 = 10,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        return new SerializableBitmap(pixels, bitmapWidth, bitmapHeight);
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    final byte[] getBytes() {
        return pixels;
    }

    static native void a();
}
