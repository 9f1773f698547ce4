/*
 * Holds the overlay background color, an optional branding drawable, and whether that image shows.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Color;

import androidx.annotation.DrawableRes;

public final class ZoomOverlayCustomization {
    public int backgroundColor = Color.WHITE;


    @DrawableRes
    public int brandingImage = 0;


    public boolean showBrandingImage = true;
}
