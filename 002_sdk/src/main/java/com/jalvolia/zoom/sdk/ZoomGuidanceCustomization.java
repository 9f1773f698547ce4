package com.jalvolia.zoom.sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.DrawableRes;

/**
 * Mutable settings for the guidance screens (ready, retry and camera permission screens) and their buttons. Fields
 * are public and this class does no range checks. A width, radius or relative width of -1 selects the SDK's own
 * value, and a ready or retry screen text color of 0 falls back to foregroundColor.
 */
public final class ZoomGuidanceCustomization {
    public int backgroundColors = Color.WHITE;
    public int foregroundColor = Color.parseColor("#417FB2");

    public int readyScreenHeaderTextColor = 0;
    public int readyScreenSubtextTextColor = 0;
    public int readyScreenOvalFillColor = Color.TRANSPARENT;
    public int readyScreenTextBackgroundCornerRadius = -1;

    public int retryScreenHeaderTextColor = 0;
    public int retryScreenSubtextTextColor = 0;
    public int retryScreenImageBorderColor = Color.parseColor("#417FB2");
    public int retryScreenImageBorderWidth = -1;
    public int retryScreenImageCornerRadius = -1;
    public int retryScreenOvalStrokeColor = Color.WHITE;
    @DrawableRes public int retryScreenIdealZoomImage = 0;
    @DrawableRes public int[] retryScreenSlideshowImages = new int[0];
    public int retryScreenSlideshowInterval = 1500;
    public boolean enableRetryScreenSlideshowShuffle = false;

    @DrawableRes public int cameraPermissionsScreenImage = 0;
    @SuppressWarnings("deprecation")
    public ZoomGuidanceImagesCustomization images = new ZoomGuidanceImagesCustomization();

    public int buttonTextNormalColor = Color.WHITE;
    public int buttonTextHighlightColor = Color.WHITE;
    public int buttonTextDisabledColor = Color.WHITE;
    public int buttonBackgroundNormalColor = Color.parseColor("#417FB2");
    public int buttonBackgroundHighlightColor = Color.parseColor("#396E99");
    public int buttonBackgroundDisabledColor = Color.parseColor("#66417FB2");
    public int buttonBorderColor = Color.TRANSPARENT;
    public int buttonBorderWidth = -1;
    public int buttonCornerRadius = -1;
    public float buttonRelativeWidth = -1;

    public Typeface headerFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);
    public float headerTextSpacing = 0.05F;
    public int headerTextSize = 24;
    public Typeface subtextFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public float subtextTextSpacing = .0f;
    public int subtextTextSize = 14;
    public Typeface buttonFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);
    public float buttonTextSpacing = 0.05F;
    public int buttonTextSize = 20;
}
