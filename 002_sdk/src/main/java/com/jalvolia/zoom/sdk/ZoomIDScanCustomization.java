/*
 * Public, mutable style values for the ID scan screens. They cover selection, review and capture
 * screen colors, the capture frame stroke and focus message, header, subtext and button fonts and
 * sizes, button colors for the normal, highlight and disabled states, and torch and branding
 * images. Every value has a default set where it is declared, and callers change it by assigning
 * the public field.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.DrawableRes;

public final class ZoomIDScanCustomization {
    public int selectionScreenBackgroundColors = Color.WHITE;
    public int selectionScreenForegroundColor = Color.parseColor("#417FB2");
    public int reviewScreenBackgroundColors = Color.WHITE;
    public int reviewScreenForegroundColor = Color.WHITE;
    public int reviewScreenTextBackgroundColor = Color.parseColor("#417FB2");
    public int reviewScreenTextBackgroundBorderColor = Color.TRANSPARENT;
    public int reviewScreenTextBackgroundBorderWidth = 0;
    public int reviewScreenTextBackgroundCornerRadius = -1;
    public int captureScreenBackgroundColor = Color.WHITE;
    public int captureScreenForegroundColor = Color.WHITE;
    public int captureScreenTextBackgroundColor = Color.parseColor("#417FB2");
    public int captureScreenTextBackgroundBorderColor = Color.TRANSPARENT;
    public int captureScreenTextBackgroundBorderWidth = 0;
    public int captureScreenTextBackgroundCornerRadius = -1;
    /**
     * The #AARRGGBB form sets alpha 0x66 on black, which is 102 of 255 or about 40 percent
     * opacity.
     */
    public int captureScreenFocusMessageTextColor = Color.parseColor("#66000000");
    public int captureFrameStrokeColor = Color.parseColor("#417FB2");
    public float captureScreenFocusMessageTextSpacing = .0f;
    public int captureScreenFocusMessageTextSize = 10;


    public int buttonTextNormalColor = Color.WHITE;
    public int buttonTextHighlightColor = Color.WHITE;
    public int buttonTextDisabledColor = Color.WHITE;
    public int buttonBackgroundNormalColor = Color.parseColor("#417FB2");
    /**
     * Each channel is below the normal color's (0x39 vs 0x41, 0x6E vs 0x7F, 0x99 vs 0xB2), so the
     * highlight state is darker.
     */
    public int buttonBackgroundHighlightColor = Color.parseColor("#396E99");
    /**
     * The normal background color at alpha 0x66, about 40 percent opacity.
     */
    public int buttonBackgroundDisabledColor = Color.parseColor("#66417FB2");
    public int buttonBorderColor = Color.TRANSPARENT;
    /**
     * 0 is not a valid Android resource ID, so both torch images start without a real drawable.
     */
    @DrawableRes public int activeTorchButtonImage = 0;
    @DrawableRes public int inactiveTorchButtonImage = 0;

    @DrawableRes public int selectionScreenBrandingImage = 0;
    public boolean showSelectionScreenBrandingImage = true;

    public int captureFrameCornerRadius = -1;
    public int captureFrameStrokeWidth = -1;
    public Typeface captureScreenFocusMessageFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
    /**
     * Same API 21 check as buttonFont: sans-serif-medium on newer versions and bold sans-serif
     * before that.
     */
    public Typeface headerFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);
    public float headerTextSpacing = 0.05F;
    public int headerTextSize = 24;
    public Typeface subtextFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public float subtextTextSpacing = .0f;
    public int subtextTextSize = 14;
    public Typeface buttonFont = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.create("sans-serif", Typeface.BOLD);

    public float buttonTextSpacing = 0.05F;
    public int buttonTextSize = 20;
    public int buttonCornerRadius = -1;
    public int buttonBorderWidth = -1;
    public float buttonRelativeWidth = -1;
}
