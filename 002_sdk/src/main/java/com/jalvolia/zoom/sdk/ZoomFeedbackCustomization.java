/*
 * Holds public, mutable style values for a feedback element (colors, font, text spacing and size,
 * elevation, width, margin, size and pulsating text), with each default set where the field is
 * declared.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.Nullable;

public final class ZoomFeedbackCustomization {

    public int backgroundColors = Color.parseColor("#417FB2");
    /**
     * Package-private and null until setSize runs, so outside code goes through setSize and
     * getSize.
     */
    @Nullable ZoomSize size = null;
    public int cornerRadius = -1;

    public int elevation = 10;
    public int textColor = Color.WHITE;
    public float textSpacing = 0.05F;
    /**
     * API 21 and up get sans-serif-medium at normal weight, while older versions fall back to bold
     * sans-serif.
     */
    public Typeface textFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);
    public int textSize = 18;
    public float relativeWidth = -1;
    public boolean enablePulsatingText = true;
    public int topMargin = -1;

    public void setSize(ZoomSize newFeedbackSizeMode) {
        size = newFeedbackSizeMode;
    }

    @Nullable
    public ZoomSize getSize() {
        return size;
    }
}
