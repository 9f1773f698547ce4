package com.jalvolia.zoom.sdk;

class JNI {

  static Object a(byte[] src, int width, int height) {
    return new FrameBuffer(src, width, height);
  }
}
