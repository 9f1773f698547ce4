/*
 * Works out sizes, border widths, corner radii, colors and image resource ids for the SDK's
 * screens, and applies colors to views, text and drawables. All settings are read from the static
 * customization objects on ZoomSDK. When lighting mode is on, most colors come from
 * lightingCustomization, nonzero lighting images override the primary ones, and several background
 * colors are replaced by white. Color settings go through classifyValue, so each one may hold
 * either a resource id or a raw ARGB int. Border and radius getters treat -1 as "use the built-in
 * default" and scale the dp value by a factor taken from screen width and aspect ratio.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Manages styles and styling of view elements.
 */
final class ZoomStyleHelper {
    /**
     * Builds the feedback frame size. With no size configured, the width is the screen width
     * converted by pxToDp minus 40 times the scale factor, and the height is 60. A configured
     * width is used as it is, but the height is multiplied by the scale factor in both cases.
     * Example: with pxToDp returning 360 and a factor of 1.2, the default width is round(360 − 48)
     * = 312 and the height is round(60 × 1.2) = 72.
     */
    @NonNull
    static ZoomSize getFrameSize() {
        int height = ZoomSDK.customization.feedbackCustomization.size == null ? 60 : ZoomSDK.customization.feedbackCustomization.size.height;
        int width = ZoomSDK.customization.feedbackCustomization.size == null
                ? Math.round(DensityConverter.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels) - 40.0F * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))))
                : ZoomSDK.customization.feedbackCustomization.size.width;

        // The scale factor is the screen width in pixels divided by dpToPx(340), times
        // DeviceMetrics.getAspectRatio() divided by 16/9. The border and radius getters below and
        // createBackgroundDrawable repeat this same expression, so a change to the scaling rule
        // has to be made in every copy.
        return new ZoomSize(width,
                Math.round(height * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Frame border width: -1 selects the default of 2, and the value is then scaled and rounded.
     * Math.max keeps any nonzero setting at least 1 after rounding, while 0 stays 0. Example: a
     * width of 1 with a factor of 0.4 gives round(0.4) = 0, and max(1, 0) returns 1. A negative
     * value other than -1 rounds to a negative number, so it also comes out as 1.
     */
    static int getBorderWidth() {
        int borderWidth = ZoomSDK.customization.frameCustomization.borderWidth == -1 ? 2 : ZoomSDK.customization.frameCustomization.borderWidth;
        return Math.max((borderWidth == 0 ? 0 : 1), Math.round(borderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Retry-screen image border width from guidanceCustomization, with a default of 1. It uses the
     * same scaling and the same minimum of 1 for nonzero values as getBorderWidth.
     */
    static int getRetryImageBorderWidth() {
        int retryScreenImageBorderWidth = ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderWidth == -1 ? 1 : ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderWidth;
        return Math.max((retryScreenImageBorderWidth == 0 ? 0 : 1), Math.round(retryScreenImageBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Guidance button border width, default 0. Since the default is 0, buttons get no border
     * unless one is configured; any nonzero value scales with a minimum of 1.
     */
    static int getButtonBorderWidth() {
        int buttonBorderWidth = ZoomSDK.customization.guidanceCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.customization.guidanceCustomization.buttonBorderWidth;
        return Math.max((buttonBorderWidth == 0 ? 0 : 1), Math.round(buttonBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Same rule as getButtonBorderWidth, but read from screenCustomization.buttonBorderWidth
     * rather than the guidance settings.
     */
    static int getAltButtonBorderWidth() {
        int buttonBorderWidth = ZoomSDK.customization.screenCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.buttonBorderWidth;
        return Math.max((buttonBorderWidth == 0 ? 0 : 1), Math.round(buttonBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Capture-screen text background border width, default 0. It is scaled and keeps a minimum of
     * 1 when nonzero.
     */
    static int getCaptureTextBackgroundBorderWidth() {
        int captureTextBackgroundBorderWidth = ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundBorderWidth;
        return Math.max((captureTextBackgroundBorderWidth == 0 ? 0 : 1), Math.round(captureTextBackgroundBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Review-screen text background border width. The local variable name is reused from the
     * capture getter, but the value read here is reviewScreenTextBackgroundBorderWidth.
     */
    static int getReviewTextBackgroundBorderWidth() {
        int captureTextBackgroundBorderWidth = ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundBorderWidth;
        return Math.max((captureTextBackgroundBorderWidth == 0 ? 0 : 1), Math.round(captureTextBackgroundBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Oval stroke width, default 6, scaled with a minimum of 1 when nonzero. Example: with a
     * factor of 1.5 the default gives round(9.0) = 9.
     */
    static int getStrokeWidth() {
        int strokeWidth = ZoomSDK.customization.ovalCustomization.strokeWidth == -1 ? 6 : ZoomSDK.customization.ovalCustomization.strokeWidth;
        return Math.max((strokeWidth == 0 ? 0 : 1), Math.round(strokeWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Oval progress stroke width, also default 6. It is kept separate from getStrokeWidth so the
     * progress ring and the outline can differ.
     */
    static int getProgressStrokeWidth() {
        int progressStrokeWidth = ZoomSDK.customization.ovalCustomization.progressStrokeWidth == -1 ? 6 : ZoomSDK.customization.ovalCustomization.progressStrokeWidth;
        return Math.max((progressStrokeWidth == 0 ? 0 : 1), Math.round(progressStrokeWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))));
    }

    /**
     * Corner radius getters have no Math.max floor, unlike the border getters, so a small factor
     * can round a radius down to 0. Example: 6 × 0.05 = 0.3 rounds to 0. The default here is 6.
     */
    static int getReadyTextBackgroundCornerRadius() {
        int readyTextBackgroundCornerRadius = ZoomSDK.customization.guidanceCustomization.readyScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.guidanceCustomization.readyScreenTextBackgroundCornerRadius;
        return Math.round(readyTextBackgroundCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    static int getRetryImageCornerRadius() {
        // On API levels below 21 the retry image gets no rounding, whatever is configured.
        // Otherwise the default is 10 and the value is scaled.
        if (Build.VERSION.SDK_INT < 21) return 0;
        int retryImageCornerRadius = ZoomSDK.customization.guidanceCustomization.retryScreenImageCornerRadius == -1 ? 10 : ZoomSDK.customization.guidanceCustomization.retryScreenImageCornerRadius;
        return Math.round(retryImageCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    /**
     * Capture-screen text background radius, default 6, scaled without a floor.
     */
    static int getCaptureTextBackgroundCornerRadius() {
        int captureTextBackgroundCornerRadius = ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.screenCustomization.captureScreenTextBackgroundCornerRadius;
        return Math.round(captureTextBackgroundCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    /**
     * Review-screen text background radius, default 6. The variable name is reused from the
     * capture getter, but the field read is the review one.
     */
    static int getReviewTextBackgroundCornerRadius() {
        int captureTextBackgroundCornerRadius = ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.screenCustomization.reviewScreenTextBackgroundCornerRadius;
        return Math.round(captureTextBackgroundCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    /**
     * Guidance button corner radius, default 8, scaled without a floor.
     */
    static int getButtonCornerRadius() {
        int buttonCornerRadius = ZoomSDK.customization.guidanceCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.customization.guidanceCustomization.buttonCornerRadius;
        return Math.round(buttonCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    /**
     * Same as getButtonCornerRadius but read from screenCustomization, with the same default of 8.
     */
    static int getAltButtonCornerRadius() {
        int buttonCornerRadius = ZoomSDK.customization.screenCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.customization.screenCustomization.buttonCornerRadius;
        return Math.round(buttonCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f))));
    }

    // A value that resolves as a resource id is a resource, anything else is taken as a raw color
    @NonNull
    private static ResourceKind classifyValue(@NonNull Context context, int value) {
        // getValue with resolveRefs set to true looks the int up as a resource and follows
        // references. An int that is not a resource id in this app makes it throw, and any
        // exception is caught and turned into COLOR. A raw color whose int value happens to equal
        // an existing resource id is therefore classified as RESOURCE.
        try {
            context.getResources().getValue(value, new TypedValue(), true);
            return ResourceKind.RESOURCE;
        } catch (Exception e) {
            return ResourceKind.COLOR;
        }
    }

    /**
     * Turns a customization value into an ARGB int. Resource ids are resolved through
     * ContextCompat.getColor, and raw colors come back unchanged. Every color getter in this class
     * that returns an int is built on this method.
     */
    static int resolveColor(@NonNull Context context, int value) {
        final ResourceKind resourceKind = classifyValue(context, value);
        switch (resourceKind) {
            case RESOURCE: {
                return ContextCompat.getColor(context, value);
            }
            default: {
                return value;
            }
        }
    }

    /**
     * In lighting mode a nonzero lighting image wins; 0 counts as "not set" and falls back to the
     * primary customization. The next four image getters use the same rule.
     */
    static int getInactiveTorchButtonImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.inactiveTorchButtonImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.inactiveTorchButtonImage : ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage;
    }

    static int getSelectionBrandingImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.selectionScreenBrandingImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.selectionScreenBrandingImage : ZoomSDK.customization.screenCustomization.selectionScreenBrandingImage;
    }

    static int getCustomImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.cancelButtonCustomization.customImage != 0 ? ZoomSDK.lightingCustomization.cancelButtonCustomization.customImage : ZoomSDK.customization.cancelButtonCustomization.customImage;
    }

    static int getCustomActivityIndicatorImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.customActivityIndicatorImage != 0 ? ZoomSDK.lightingCustomization.resultScreenCustomization.customActivityIndicatorImage : ZoomSDK.customization.resultScreenCustomization.customActivityIndicatorImage;
    }

    /**
     * For the slideshow an empty lighting array counts as "not set", in place of a 0 id.
     */
    static int[] getRetrySlideshowImages() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenSlideshowImages.length != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenSlideshowImages : ZoomSDK.customization.guidanceCustomization.retryScreenSlideshowImages;
    }

    /**
     * Chooses the ideal-pose image in priority order: images.idealZoomImage, then
     * retryScreenIdealZoomImage, then a drawable from the host app, then the built-in one. The
     * lighting override for each field is checked only when the matching primary field is nonzero.
     */
    static int getIdealZoomImage(Context context) {
        if (ZoomSDK.customization.guidanceCustomization.images.idealZoomImage != 0) {
            return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.images.idealZoomImage != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.images.idealZoomImage : ZoomSDK.customization.guidanceCustomization.images.idealZoomImage;
        } else if (ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage != 0) {
            return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenIdealZoomImage != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenIdealZoomImage : ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage;
        } else {
            int defaultImage = R.drawable.zoom_internal_ideal;
            // getIdentifier returns 0 when the host package has no drawable named zoom_ideal. A
            // host app can therefore replace the built-in image just by shipping a drawable with
            // that name.
            int customImage = context.getResources().getIdentifier("zoom_ideal", "drawable", context.getPackageName());
            return customImage != 0 ? customImage : defaultImage;
        }
    }

    static int getCameraPermissionsImage(Context context) {
        int image;
        // The assignments inside the condition short-circuit: if
        // images.cameraPermissionsScreenImage is nonzero, the second field is never read. If both
        // are 0, the image comes from a host drawable named zoom_camera, or else the built-in one.
        // This getter has no lighting-mode variant.
        if ((image = ZoomSDK.customization.guidanceCustomization.images.cameraPermissionsScreenImage) == 0
                && (image = ZoomSDK.customization.guidanceCustomization.cameraPermissionsScreenImage) == 0) {
            int defaultImage = R.drawable.zoom_internal_camera;
            int customImage = context.getResources().getIdentifier("zoom_camera", "drawable", context.getPackageName());
            image = customImage != 0 ? customImage : defaultImage;
        }
        return image;
    }

    static int getCaptureFrameStrokeColor(Context context) {
        // The whole customization object is switched by lighting mode, so the lighting value is
        // used even when it is 0. There is no fallback to the primary value here, unlike the image
        // getters.
        return resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.captureFrameStrokeColor);
    }

    static int getCaptureScreenBackgroundColor(Context context) {
        // Background colors are read from the primary customization only. lightingMode
        // overrides them with Color.WHITE.
        return resolveColor(context, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.captureScreenBackgroundColor);
    }

    static int getBorderColor(@NonNull Context context) {
        // Like getCaptureFrameStrokeColor: the frame border color comes from whichever
        // customization object is active, resolved through resolveColor.
        return resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).frameCustomization.borderColor);
    }

    /**
     * Sets the frame background on a view. A resource goes through setBackgroundResource, which
     * accepts either a color or a drawable resource. A raw color goes through setBackgroundColor.
     * In lighting mode the value is white.
     */
    static void applyBackground(@NonNull View view) {
        int backgroundColor = (ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.frameCustomization.backgroundColor);
        final ResourceKind resourceKind = classifyValue(view.getContext(), backgroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setBackgroundResource(backgroundColor);
                break;
            }
            case COLOR: {
                view.setBackgroundColor(backgroundColor);
                break;
            }
            default:
                break;
        }
    }

    static void applyForegroundTint(@NonNull Context context, @NonNull Drawable wrapDrawable) {
        // SRC_IN keeps the drawable's own alpha mask and replaces its color with the guidance
        // foreground color. Icons keep their shape but take on a single tint.
        wrapDrawable.setColorFilter(
                resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets the guidance foreground color on the text. The switch needs no default branch because
     * ResourceKind has only COLOR and RESOURCE.
     */
    static void applyTextForegroundColor(@NonNull TextView view) {
        Context context = view.getContext();
        int foregroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor;
        final ResourceKind resourceKind = classifyValue(context, foregroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(context, foregroundColor));
                break;
            }
            case COLOR: {
                view.setTextColor(foregroundColor);
                break;
            }
        }
    }

    /**
     * Ready-screen header color. A resolved value of 0, which is fully transparent black and also
     * the int an unset field holds, falls back to the guidance foreground color. Example: a header
     * color of 0 with a foreground of 0xFF000000 returns 0xFF000000.
     */
    @ColorInt
    static int getReadyHeaderTextColor(@NonNull Context context) {
        int color = resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.readyScreenHeaderTextColor : ZoomSDK.customization.guidanceCustomization.readyScreenHeaderTextColor);
        if (color == 0) {
            color = resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor);
        }
        return color;
    }

    /**
     * Same fallback as getReadyHeaderTextColor, applied to the ready-screen subtext color.
     */
    @ColorInt
    static int getReadySubtextColor(@NonNull Context context) {
        int color = resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.readyScreenSubtextTextColor : ZoomSDK.customization.guidanceCustomization.readyScreenSubtextTextColor);
        if (color == 0) {
            color = resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor);
        }
        return color;
    }

    /**
     * Same fallback to the foreground color, applied to the retry-screen header color.
     */
    @ColorInt
    static int getRetryHeaderTextColor(@NonNull Context context) {
        int color = resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenHeaderTextColor : ZoomSDK.customization.guidanceCustomization.retryScreenHeaderTextColor);
        if (color == 0) {
            color = resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor);
        }
        return color;
    }

    /**
     * Same fallback to the foreground color, applied to the retry-screen subtext color.
     */
    @ColorInt
    static int getRetrySubtextColor(@NonNull Context context) {
        int color = resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenSubtextTextColor : ZoomSDK.customization.guidanceCustomization.retryScreenSubtextTextColor);
        if (color == 0) {
            color = resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.foregroundColor);
        }
        return color;
    }

    /**
     * Branding background. A resource is resolved as a color through ContextCompat.getColor, not
     * applied as a drawable. This differs from applyBackgroundColors, which passes the resource to
     * setBackgroundResource.
     */
    static void applyScreenBackground(@NonNull View view) {
        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.brandingCustomization.backgroundColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), backgroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
                return;
            }
            case COLOR: {
                view.setBackgroundColor(backgroundColor);
                return;
            }
            default: {
                view.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
        }
    }

    /**
     * Guidance background. A resource id is applied with setBackgroundResource, so a drawable
     * resource such as a gradient works here. A raw color is applied with setBackgroundColor, and
     * its alpha is kept.
     */
    static void applyBackgroundColors(@NonNull View view) {
        int backgroundColors = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors;
        final ResourceKind resourceKind = classifyValue(view.getContext(), backgroundColors);
        switch (resourceKind) {
            case RESOURCE: {
                view.setBackgroundResource(backgroundColors);
                return;
            }
            case COLOR: {
                view.setBackgroundColor(backgroundColors);
                return;
            }
            default: {
                view.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
        }
    }

    /**
     * Oval stroke color. forceOpaqueStroke is always read from the primary customization, even in
     * lighting mode. When it is set, only the alpha byte is replaced with 255. Example: 0x80FF0000
     * becomes 0xFFFF0000.
     */
    static int getStrokeColor(@NonNull Context context) {
        int strokeColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).ovalCustomization.strokeColor;
        if (ZoomSDK.customization.forceOpaqueStroke) {
            int color = resolveColor(context, strokeColor);
            return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        } else {
            return resolveColor(context, strokeColor);
        }
    }

    static int getReadyOvalFillColor(@NonNull Context context) {
        return resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.readyScreenOvalFillColor);
    }

    /**
     * Frame background color, white in lighting mode, made fully opaque when forceOpaqueBackground
     * is set. makeOpaqueGradient and getColorAlpha call this on API levels below 24.
     */
    static int getOpaqueBackgroundColor(@NonNull Context context) {
        int backgroundColor = (ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.frameCustomization.backgroundColor);
        if (ZoomSDK.customization.forceOpaqueBackground) {
            int color = resolveColor(context, backgroundColor);
            return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        } else {
            return resolveColor(context, backgroundColor);
        }
    }

    /**
     * Retry-screen image border color, taken from the active customization object.
     */
    static int getRetryImageBorderColor(@NonNull Context context) {
        return resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.retryScreenImageBorderColor);
    }

    /**
     * Retry-screen oval stroke color, taken from the active customization object.
     */
    static int getRetryOvalStrokeColor(@NonNull Context context) {
        return resolveColor(context, (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.retryScreenOvalStrokeColor);
    }

    /**
     * Returns a fully opaque drawable for the guidance background. Resource drawables are loaded
     * and their alpha is forced to 255 by type. A resource with no drawable is used as a color.
     * Any other value becomes a plain GradientDrawable built from the value's RGB bits with alpha
     * 255.
     */
    @NonNull
    static Drawable getBackgroundDrawable(@NonNull Context context) {
        Drawable drawable;
        GradientDrawable drawableGradient;
        int backgroundColors = (ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors);
        final ResourceKind resourceKind = classifyValue(context, backgroundColors);
        switch (resourceKind) {
            case RESOURCE: {
                if (ContextCompat.getDrawable(context, backgroundColors) != null) {
                    // mutate() gives this drawable its own state, so the alpha changes below do
                    // not reach other drawables loaded from the same resource.
                    drawable = ContextCompat.getDrawable(context, backgroundColors).mutate();
                    if (drawable instanceof ShapeDrawable) {
                        ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                        shapeDrawable.getPaint().setAlpha(255);
                        return drawable;
                    } else if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        return makeOpaqueGradient(context, gradientDrawable);
                    } else if (drawable instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) drawable;
                        colorDrawable.setAlpha(255);
                        return drawable;
                    }
                    // Drawable types other than Shape, Gradient and Color drawables leave the
                    // switch here and reach the fallback at the end of the method.
                    break;
                } else {
                    // getDrawable returned null, so the resource is read as a color instead and
                    // wrapped in a new opaque GradientDrawable.
                    drawableGradient = new GradientDrawable();
                    final int color = ContextCompat.getColor(context, backgroundColors);
                    drawableGradient.setColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                    return drawableGradient;
                }
            }
            default:
                break;
        }
        // Reached for COLOR values and for unhandled drawable types. It keeps only the red, green
        // and blue channels of backgroundColors and sets alpha to 255.
        drawableGradient = new GradientDrawable();
        drawableGradient.setColor(Color.argb(255, Color.red(backgroundColors), Color.green(backgroundColors), Color.blue(backgroundColors)));
        return drawableGradient;
    }

    /**
     * Forces every color of a gradient to full alpha and returns the same instance it was given.
     * On API levels below 24 the gradient's own colors are not read; it is filled with the opaque
     * frame background color instead.
     */
    @NonNull
    private static GradientDrawable makeOpaqueGradient(@NonNull Context context, @NonNull GradientDrawable gradientDrawable) {
        // GradientDrawable.getColors is only available from API 24 (N), which is why this branch
        // is version-gated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] originals = gradientDrawable.getColors();
            if (originals != null) {
                for (int i = 0; i < originals.length; i++) {
                    final ResourceKind resourceKind = classifyValue(context, originals[i]);
                    switch (resourceKind) {
                        case RESOURCE: {
                            int color = ContextCompat.getColor(
                                    context,
                                    originals[i]
                            );
                            originals[i] = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
                        }
                        case COLOR: {
                            originals[i] = Color.argb(255, Color.red(originals[i]), Color.green(originals[i]), Color.blue(originals[i]));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // The edited array is written back with setColors. A gradient with no color array but
            // a solid ColorStateList has that list's default color made opaque instead.
            if (originals != null) {
                gradientDrawable.setColors(originals);
            } else if (gradientDrawable.getColor() != null) {
                int color = gradientDrawable.getColor().getDefaultColor();
                gradientDrawable.setColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
            }
        } else {
            // getOpaqueBackgroundColor may already be opaque, but alpha is forced to 255 again
            // here, so the result is opaque even when forceOpaqueBackground is off.
            int color = getOpaqueBackgroundColor(context);
            gradientDrawable.setColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        }
        return gradientDrawable;
    }

    /**
     * Returns the alpha (0–255) that a color or background resource would have, starting from 255
     * by default. Raw colors use their top byte. ShapeDrawable uses its paint alpha and
     * ColorDrawable uses getAlpha. A gradient uses the average alpha of its colors, and a resource
     * with no drawable uses the alpha of its resolved color.
     */
    static int getColorAlpha(@NonNull Context context, int value) {
        Drawable targetDrawable;
        int alpha = 255;
        final ResourceKind resourceKind = classifyValue(context, value);
        switch (resourceKind) {
            case RESOURCE: {
                targetDrawable = ContextCompat.getDrawable(context, value);
                if (targetDrawable != null) {
                    if (targetDrawable instanceof ShapeDrawable) {
                        ShapeDrawable shapeDrawable = (ShapeDrawable) targetDrawable;
                        alpha = shapeDrawable.getPaint().getAlpha();
                    } else if (targetDrawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) targetDrawable;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int[] originals = gradientDrawable.getColors();
                            if (originals != null) {
                                int averagedAlpha = 0;
                                for (int i = 0; i < originals.length; i++) {
                                    final ResourceKind colorKind = classifyValue(context, originals[i]);
                                    switch (colorKind) {
                                        case RESOURCE: {
                                            averagedAlpha += (ContextCompat.getColor(
                                                    context,
                                                    originals[i]
                                            ) >> 24) & 0xff;
                                        }
                                        case COLOR: {
                                            averagedAlpha += (originals[i] >> 24) & 0xff;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                                // Integer average of the alpha of each gradient color. Example:
                                // two COLOR entries 0xFF000000 and 0x80000000 give (255 + 128) / 2
                                // = 191. When getColors returns null, alpha stays at its starting
                                // value of 255.
                                alpha = averagedAlpha / originals.length;
                            }
                        } else {
                            int color = getOpaqueBackgroundColor(context);
                            alpha = (color >> 24) & 0xff;
                        }
                    } else if (targetDrawable instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) targetDrawable;
                        alpha = colorDrawable.getAlpha();
                    }
                } else {
                    int color = ContextCompat.getColor(
                            context,
                            value
                    );
                    // The shift and mask take the top byte of the ARGB int, which is the alpha.
                    // Example: 0x80FFFFFF gives 128.
                    alpha = (color >> 24) & 0xff;
                }
                break;
            }
            case COLOR: {
                // Same extraction for a raw color. An int that was classified as COLOR only
                // because its lookup failed is still read this way.
                alpha = (value >> 24) & 0xff;
                break;
            }
            default:
                break;
        }
        return alpha;
    }

    /**
     * Returns 255 whenever forceOpaqueBackground is set, matching the opaque drawables that
     * getBackgroundDrawable builds. Otherwise it reports the real alpha of the guidance background
     * setting, or of white in lighting mode.
     */
    static int getBackgroundAlpha(@NonNull Context context) {
        if (ZoomSDK.customization.forceOpaqueBackground) {
            return 255;
        } else {
            return getColorAlpha(context, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors);
        }
    }

    /**
     * Same rule as getBackgroundAlpha, but for the selection-screen background colors.
     */
    static int getSelectionBackgroundAlpha(@NonNull Context context) {
        if (ZoomSDK.customization.forceOpaqueBackground) {
            return 255;
        } else {
            return getColorAlpha(context, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.selectionScreenBackgroundColors);
        }
    }

    /**
     * Applies a background value to a view with full opacity. It follows the same type checks as
     * getBackgroundDrawable, but drawables of other types are still set unchanged instead of being
     * replaced.
     */
    private static void applyBackgroundValue(@NonNull View view, int value) {
        final ResourceKind resourceKind = classifyValue(view.getContext(), value);
        Drawable targetDrawable;
        switch (resourceKind) {
            case RESOURCE: {
                if (ContextCompat.getDrawable(view.getContext(), value) != null) {
                    // mutate() keeps the alpha changes on this instance only, so other users of
                    // the same resource are not affected.
                    targetDrawable = ContextCompat.getDrawable(view.getContext(), value).mutate();
                    if (targetDrawable instanceof ShapeDrawable) {
                        ShapeDrawable shapeDrawable = (ShapeDrawable) targetDrawable;
                        shapeDrawable.getPaint().setAlpha(255);
                    } else if (targetDrawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) targetDrawable;
                        // The returned gradient is the same instance as the one passed in, so the
                        // reassignment only makes it clear which object goes to setBackground.
                        targetDrawable = makeOpaqueGradient(view.getContext(), gradientDrawable);
                    } else if (targetDrawable instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) targetDrawable;
                        colorDrawable.setAlpha(255);
                    }
                    view.setBackground(targetDrawable);
                } else {
                    // The resource has no drawable, so it is resolved as a color and applied with
                    // its alpha forced to 255.
                    final int color = ContextCompat.getColor(view.getContext(), value);
                    view.setBackgroundColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
                }
                break;
            }
            case COLOR: {
                // A raw color always loses its alpha here. Example: 0x4000FF00 is applied as
                // 0xFF00FF00.
                view.setBackgroundColor(Color.argb(255, Color.red(value), Color.green(value), Color.blue(value)));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Result-screen background, always opaque because it goes through applyBackgroundValue. In
     * lighting mode it is white.
     */
    static void applyPrimaryBackgroundColors(@NonNull View view) {
        applyBackgroundValue(view, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.resultScreenCustomization.backgroundColors);
    }

    /**
     * Result-screen foreground color, from whichever customization object is active, applied as
     * the text color.
     */
    static void applyPrimaryTextColor(@NonNull TextView view) {
        int foregroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.foregroundColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), foregroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), foregroundColor));
                break;
            }
            case COLOR: {
                view.setTextColor(foregroundColor);
                break;
            }
        }
    }

    /**
     * The caller must pass a GradientDrawable. Any other type makes the cast throw
     * ClassCastException, in either branch.
     */
    static void applyProgressTrackColor(@NonNull ProgressBar progressBar, @NonNull Drawable drawable) {
        int uploadProgressTrackColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.uploadProgressTrackColor;
        final ResourceKind resourceKind = classifyValue(progressBar.getContext(), uploadProgressTrackColor);
        switch (resourceKind) {
            case RESOURCE: {
                ((GradientDrawable) drawable).setColor(ContextCompat.getColor(progressBar.getContext(), uploadProgressTrackColor));
                break;
            }
            case COLOR: {
                ((GradientDrawable) drawable).setColor(uploadProgressTrackColor);
                break;
            }
        }
    }

    /**
     * Both child drawables must be GradientDrawables. The first gets the full fill color and the
     * second the same color at half its alpha.
     */
    static void applyProgressFillColor(@NonNull ProgressBar progressBar, @NonNull Drawable firstDrawableChild, @NonNull Drawable secondDrawableChild) {
        int uploadProgressFillColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.uploadProgressFillColor;
        final ResourceKind resourceKind = classifyValue(progressBar.getContext(), uploadProgressFillColor);
        switch (resourceKind) {
            case RESOURCE: {
                ((GradientDrawable) firstDrawableChild).setColor(ContextCompat.getColor(progressBar.getContext(), uploadProgressFillColor));
                // Example: a fill of 0xFF00FF00 becomes alpha round(255 × 0.5) = 128, so
                // 0x8000FF00 goes to the second child.
                uploadProgressFillColor = withAlpha(ContextCompat.getColor(progressBar.getContext(), uploadProgressFillColor), 0.5f);
                ((GradientDrawable) secondDrawableChild).setColor(uploadProgressFillColor);
                break;
            }
            case COLOR: {
                ((GradientDrawable) firstDrawableChild).setColor(uploadProgressFillColor);
                uploadProgressFillColor = withAlpha(uploadProgressFillColor, 0.5f);
                ((GradientDrawable) secondDrawableChild).setColor(uploadProgressFillColor);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Colors the SpinKit sprite. progressView is used only for its Context when resolving a
     * resource color.
     */
    static void applyActivityIndicatorColor(@NonNull Sprite indicator, @NonNull SpinKitView progressView) {
        int activityIndicatorColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.activityIndicatorColor;
        final ResourceKind resourceKind = classifyValue(progressView.getContext(), activityIndicatorColor);
        switch (resourceKind) {
            case RESOURCE: {
                indicator.setColor(ContextCompat.getColor(progressView.getContext(), activityIndicatorColor));
                break;
            }
            case COLOR: {
                indicator.setColor(activityIndicatorColor);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Feedback text color, taken from the active customization object.
     */
    static void applyTextColor(@NonNull TextView view) {
        int textColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).feedbackCustomization.textColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), textColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), textColor));
                break;
            }
            case COLOR: {
                view.setTextColor(textColor);
                break;
            }
        }
    }

    /**
     * Selection-screen background, always forced opaque through applyBackgroundValue, and white in
     * lighting mode.
     */
    static void applySelectionBackground(@NonNull View view) {
        applyBackgroundValue(view, ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.selectionScreenBackgroundColors);
    }

    /**
     * Selection-screen foreground color applied as the text color; either kind of value is
     * resolved to an ARGB int first.
     */
    static void applySelectionTextColor(@NonNull TextView view) {
        int selectionForegroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.selectionScreenForegroundColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), selectionForegroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), selectionForegroundColor));
                break;
            }
            case COLOR: {
                view.setTextColor(selectionForegroundColor);
                break;
            }
        }
    }

    /**
     * Review-screen foreground color applied as the text color.
     */
    static void applyReviewTextColor(@NonNull TextView view) {
        int reviewForegroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.reviewScreenForegroundColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), reviewForegroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), reviewForegroundColor));
                break;
            }
            case COLOR: {
                view.setTextColor(reviewForegroundColor);
                break;
            }
        }
    }

    /**
     * Capture-screen foreground color applied as the text color.
     */
    static void applyCaptureTextColor(@NonNull TextView view) {
        int captureForegroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.captureScreenForegroundColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), captureForegroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), captureForegroundColor));
                break;
            }
            case COLOR: {
                view.setTextColor(captureForegroundColor);
                break;
            }
        }
    }

    /**
     * Color for the capture-screen focus message, taken from the active customization object.
     */
    static void applyCaptureFocusTextColor(@NonNull TextView view) {
        int captureScreenFocusMessageTextColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).screenCustomization.captureScreenFocusMessageTextColor;
        final ResourceKind resourceKind = classifyValue(view.getContext(), captureScreenFocusMessageTextColor);
        switch (resourceKind) {
            case RESOURCE: {
                view.setTextColor(ContextCompat.getColor(view.getContext(), captureScreenFocusMessageTextColor));
                break;
            }
            case COLOR: {
                view.setTextColor(captureScreenFocusMessageTextColor);
                break;
            }
        }
    }

    /**
     * The caller supplies the value. A resource is applied as a drawable and a raw color with
     * setBackgroundColor, keeping its alpha.
     */
    static void applyButtonBackground(@NonNull Button button, int buttonBackgroundColor) {
        final ResourceKind resourceKind = classifyValue(button.getContext(), buttonBackgroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                button.setBackground(ContextCompat.getDrawable(button.getContext(), buttonBackgroundColor));
                break;
            }
            case COLOR: {
                button.setBackgroundColor(buttonBackgroundColor);
                break;
            }
        }
    }

    /**
     * Colors the button's drawable in place. The value is classified with the button's Context but
     * resolved with the Context that is passed in. A null drawable, or one that is not a Shape,
     * Gradient or Color drawable, is left unchanged.
     */
    static void applyButtonColor(@NonNull Context context, @NonNull Button button, Drawable drawable, int buttonFillColor) {
        final ResourceKind resourceKind = classifyValue(button.getContext(), buttonFillColor);
        switch (resourceKind) {
            case RESOURCE: {
                if (drawable instanceof ShapeDrawable) {
                    ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                    shapeDrawable.getPaint().setColor(resolveColor(context, buttonFillColor));
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(resolveColor(context, buttonFillColor));
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(resolveColor(context, buttonFillColor));
                }
                break;
            }
            case COLOR: {
                if (drawable instanceof ShapeDrawable) {
                    ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                    shapeDrawable.getPaint().setColor(buttonFillColor);
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(buttonFillColor);
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(buttonFillColor);
                }
                break;
            }
        }
    }

    /**
     * Only a GradientDrawable gets the stroke and corner radius; other drawables are left
     * untouched. The radius is narrowed from double to float.
     */
    static void applyButtonStroke(@NonNull Context context, @NonNull Button button, Drawable drawable, int buttonStrokeColor, int buttonBorderWidth, double buttonCornerRadius) {
        final ResourceKind resourceKind = classifyValue(button.getContext(), buttonStrokeColor);
        switch (resourceKind) {
            case RESOURCE: {
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke(buttonBorderWidth, ContextCompat.getColor(context, buttonStrokeColor));
                    ((GradientDrawable) drawable).setCornerRadius((float) buttonCornerRadius);
                }
                break;
            }
            case COLOR: {
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke(buttonBorderWidth, buttonStrokeColor);
                    ((GradientDrawable) drawable).setCornerRadius((float) buttonCornerRadius);
                }
                break;
            }
        }
    }

    /**
     * Fills the text background drawable with the given value. The branches are the same as in
     * applyButtonColor, but resource colors are resolved directly with ContextCompat.getColor.
     */
    static void applyTextBackgroundColor(@NonNull Context context, @NonNull TextView view, Drawable drawable, int imageViewFillColor) {
        final ResourceKind resourceKind = classifyValue(view.getContext(), imageViewFillColor);
        switch (resourceKind) {
            case RESOURCE: {
                if (drawable instanceof ShapeDrawable) {
                    ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                    shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, imageViewFillColor));
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, imageViewFillColor));
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(ContextCompat.getColor(context, imageViewFillColor));
                }
                break;
            }
            case COLOR: {
                if (drawable instanceof ShapeDrawable) {
                    ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
                    shapeDrawable.getPaint().setColor(imageViewFillColor);
                } else if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(imageViewFillColor);
                } else if (drawable instanceof ColorDrawable) {
                    ((ColorDrawable) drawable).setColor(imageViewFillColor);
                }
                break;
            }
        }
    }

    /**
     * The value passed as textEdgeInsets is used as the stroke color. Only a GradientDrawable is
     * changed, and its stroke width and corner radius are set together.
     */
    static void applyTextBackgroundStroke(@NonNull Context context, @NonNull TextView view, Drawable drawable, int textEdgeInsets, int buttonBorderWidth, double cornerRadius) {
        final ResourceKind resourceKind = classifyValue(view.getContext(), textEdgeInsets);
        switch (resourceKind) {
            case RESOURCE: {
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke(buttonBorderWidth, ContextCompat.getColor(context, textEdgeInsets));
                    ((GradientDrawable) drawable).setCornerRadius((float) cornerRadius);
                }
                break;
            }
            case COLOR: {
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setStroke(buttonBorderWidth, textEdgeInsets);
                    ((GradientDrawable) drawable).setCornerRadius((float) cornerRadius);
                }
                break;
            }
        }
    }

    /**
     * Sets a solid color on the drawable only when it is a GradientDrawable. Other types, and
     * null, are ignored.
     */
    static void applyDrawableColor(@NonNull Context context, Drawable drawableSelected, int placeholderColor) {
        final ResourceKind resourceKind = classifyValue(context, placeholderColor);
        switch (resourceKind) {
            case RESOURCE: {
                if (drawableSelected instanceof GradientDrawable) {
                    ((GradientDrawable) drawableSelected).setColor(ContextCompat.getColor(context, placeholderColor));
                }
                break;
            }
            case COLOR: {
                if (drawableSelected instanceof GradientDrawable) {
                    ((GradientDrawable) drawableSelected).setColor(placeholderColor);
                }
                break;
            }
        }
    }

    /**
     * Builds the feedback background. A resource that loads as a GradientDrawable is used
     * directly; any other resource is resolved as a color on a fresh GradientDrawable. The corner
     * radius is then set on whichever drawable was chosen.
     */
    @Nullable
    static GradientDrawable createBackgroundDrawable(@NonNull Context context) {
        GradientDrawable drawableBackground = new GradientDrawable();
        int densityInDp;
        int backgroundColor = (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).feedbackCustomization.backgroundColors;
        final ResourceKind resourceKind = classifyValue(context, backgroundColor);
        switch (resourceKind) {
            case RESOURCE: {
                // getDrawable is called twice, once for the type check and once for the value that
                // is used.
                if (ContextCompat.getDrawable(context, backgroundColor) instanceof GradientDrawable) {
                    drawableBackground = (GradientDrawable) ContextCompat.getDrawable(context, backgroundColor);
                } else {
                    drawableBackground.setColor(ContextCompat.getColor(context, backgroundColor));
                }
                break;
            }
            case COLOR: {
                drawableBackground.setColor(backgroundColor);
                break;
            }
        }
        // The corner radius defaults to 3 when set to -1. It is scaled by the shared factor and
        // rounded, multiplied by frameCustomization.sizeRatio, truncated to int, and only then
        // converted with dpToPx. Example: 3 with a factor of 1 and a sizeRatio of 0.5 gives (int)
        // 1.5 = 1, so the radius is dpToPx(1).
        densityInDp = ZoomSDK.customization.feedbackCustomization.cornerRadius == -1 ? 3 : ZoomSDK.customization.feedbackCustomization.cornerRadius;
        int computedDensityInDp = (int) (Math.round(densityInDp * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / (16f / 9f)))) * ZoomSDK.customization.frameCustomization.sizeRatio);
        drawableBackground.setCornerRadius(DensityConverter.dpToPx(computedDensityInDp));
        return drawableBackground;
    }

    /**
     * @param color Any color in the form of Color.WHITE or 0xffff0000 for red.
     * @param factor A factor of 0 sets the color to transparent, while a factor of 1 is no change.
     * @return the original color with the alpha channel multiplied by the specified factor.
     * Examples:
     *     withAlpha(Color.RED, 0);    // transparent red
     *     withAlpha(Color.GREEN, 1);  // opaque green
     *     withAlpha(0xffff0000, 0.25f); // 75% transparent red
     *     withAlpha(Color.WHITE, 0.4f);// 60% transparent white
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float factor) {
        // Math.round of the scaled alpha keeps the result between 0 and 255 for factors from 0 to
        // 1. Example: 255 × 0.25 = 63.75 rounds to 64.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The two results classifyValue can return. Every switch in this class branches on them, and
     * COLOR also covers values whose resource lookup failed.
     */
    enum ResourceKind {COLOR, RESOURCE}
}
