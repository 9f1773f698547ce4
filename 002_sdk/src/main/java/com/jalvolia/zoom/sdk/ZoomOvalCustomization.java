/*
 * Holds public, mutable colors and sizes for the face oval outline and its progress ring.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Color;

public final class ZoomOvalCustomization {
    public int strokeColor = Color.parseColor("#417FB2");
    public int strokeWidth = -1;

    /**
     * In #AARRGGBB form, B3 gives alpha 179 of 255, about 70% opaque, over strokeColor's RGB.
     */
    public int progressColor1 = Color.parseColor("#B3417FB2");
    public int progressColor2 = Color.parseColor("#B3417FB2");
    public int progressStrokeWidth = -1;
    public int progressRadialOffset = -1;
    /**
     * -1 leaves the oval where the session places it.
     */
    public int topMargin = -1;
}
