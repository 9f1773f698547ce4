/*
 * Wraps a pixel buffer and its dimensions in a SerializableBitmap for callers in native code.
 */
package com.jalvolia.zoom.sdk;

class JNI {
    // Invoked from native code
    static Object a(byte[] buffer, int width, int height) {
        SerializableBitmap bmp = new SerializableBitmap(buffer, width, height);
        return bmp;
    }
}
