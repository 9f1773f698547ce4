/*
 * Public, mutable style values for a frame: border, size ratio, margin, corner radius, background
 * and elevation.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Color;

public final class ZoomFrameCustomization {
    public int borderColor = Color.parseColor("#417FB2");

    public float sizeRatio = -1;
    public int borderWidth = -1;
    public int topMargin = -1;
    public int cornerRadius = -1;
    public int backgroundColor = Color.WHITE;
    public int elevation = 0;
}
