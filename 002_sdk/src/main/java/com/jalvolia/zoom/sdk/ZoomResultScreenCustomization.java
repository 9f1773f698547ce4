package com.jalvolia.zoom.sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.DrawableRes;

/**
 * Mutable settings for the result screen: its background, message, result animation and upload progress. Fields
 * are public and this class does no range checks. An image of 0 keeps the SDK's own drawable.
 */
public final class ZoomResultScreenCustomization {
    public int backgroundColors = Color.WHITE;
    public int foregroundColor = Color.parseColor("#417FB2");

    public Typeface messageFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);
    public float messageTextSpacing = 0.05F;
    public int messageTextSize = 18;

    public int resultAnimationBackgroundColor = Color.parseColor("#417FB2");
    public int resultAnimationForegroundColor = Color.WHITE;
    @DrawableRes public int resultAnimationSuccessBackgroundImage = 0;
    @DrawableRes public int resultAnimationUnsuccessBackgroundImage = 0;

    public int activityIndicatorColor = Color.parseColor("#417FB2");
    @DrawableRes public int customActivityIndicatorImage = 0;
    public int customActivityIndicatorRotationInterval = 1000;

    public boolean showUploadProgressBar = true;
    public int uploadProgressFillColor = Color.parseColor("#417FB2");
    public int uploadProgressTrackColor = Color.parseColor("#66417FB2");
}
