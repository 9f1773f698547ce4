/*
 * Turns the SDK's global customization objects into concrete pixel sizes, colors, image ids and
 * drawables, and applies them to Android views. Most getters read ZoomSDK.customization, but when
 * ZoomSDK.isLightingMode() is true they take the matching field of ZoomSDK.lightingCustomization
 * instead. Background getters test ZoomSDK.lightingMode and use white in its place. A color field
 * may hold either a raw ARGB int or a resource id, so resolveValueKind classifies the value first
 * and each get or apply method branches on that result. Sizes are multiplied by one shared screen
 * scale factor, with -1 meaning the built-in default. All methods are static and read shared
 * global state, so their results change whenever the customization objects or lighting flags
 * change.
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
 * This class is responsible for applying the user defined ZoomCustomization to the style of the layout.
 */
final class ViewStyler {
    /**
     * Classification of an int color setting. COLOR means the int is itself an ARGB value;
     * RESOURCE means the app's Resources can resolve it as an id. Only resolveValueKind produces
     * these values.
     */
    enum ValueKind {
        COLOR,
        RESOURCE;
    }

    /**
     * Plain size pair filled by the two-argument constructor. Every method in this class is
     * static, so none of them reads or writes these fields.
     */
    public int width, height;

    ViewStyler() {    }

    ViewStyler(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * Builds the feedback bar size from feedbackCustomization.size. When size is null, height
     * defaults to 60 and width is the screen width in dp minus 40 times the scale factor. For
     * example, with a 360 dp wide screen and a scale of 1, width = round(360 - 40) = 320. A custom
     * size supplies its width unchanged, but its height is still scaled below.
     */
    static @NonNull ZoomSize getZoomSize() {
        int height = ZoomSDK.customization.feedbackCustomization.size == null ? 60 : ZoomSDK.customization.feedbackCustomization.size.height;
        int width = ZoomSDK.customization.feedbackCustomization.size == null ?
            Math.round(
                DensityConverter.pxToDp(Resources.getSystem().getDisplayMetrics().widthPixels) -
                    40 *
                        (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) *
                            (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))
            ) :
            ZoomSDK.customization.feedbackCustomization.size.width;

        // The height is always multiplied by the scale factor, whether it came from the default or
        // from a custom size. The factor is the display width in pixels divided by dpToPx(340),
        // times the aspect ratio divided by 1.7777777777777777f. When the width equals dpToPx(340)
        // and the aspect ratio equals that constant, the factor is 1 and the default 60 stays 60.
        int scaledHeight = Math.round(height * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));

        return new ZoomSize(width, scaledHeight);
    }

    /**
     * Frame border width in pixels: -1 selects the default of 2, then the value is scaled. The
     * floor below stops a nonzero width from rounding away. For example, a width of 1 with a scale
     * of 0.4 gives round(0.4) = 0, and max(1, 0) returns 1.
     */
    static int getBorderWidth() {
        int borderWidth = ZoomSDK.customization.frameCustomization.borderWidth == -1 ? 2 : ZoomSDK.customization.frameCustomization.borderWidth;
        // A configured 0 keeps floor 0 so borders can be switched off. Any other value gets floor
        // 1, so it still draws at least one pixel after scaling.
        int finalBorderWidth = borderWidth == 0 ? 0 : 1;
        return Math.max(finalBorderWidth, Math.round(borderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Retry-screen image border: same floor-and-scale rule as getBorderWidth, with a default of 1
     * when the setting is -1.
     */
    static int getRetryImageBorderWidth() {
        int retryScreenImageBorderWidth = ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderWidth == -1 ? 1 : ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderWidth;
        int finalRetryScreenImageBorderWidth = retryScreenImageBorderWidth == 0 ? 0 : 1;
        return Math.max(finalRetryScreenImageBorderWidth, Math.round(retryScreenImageBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Guidance button border: the default for -1 is 0, so with no setting the result is 0 and no
     * border is drawn. Nonzero values are scaled with a 1-pixel floor.
     */
    static int getButtonBorderWidth() {
        int buttonBorderWidth = ZoomSDK.customization.guidanceCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.customization.guidanceCustomization.buttonBorderWidth;
        int finalButtonBorderWidth = buttonBorderWidth == 0 ? 0 : 1;
        return Math.max(finalButtonBorderWidth, Math.round(buttonBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Same rule as getButtonBorderWidth, but reads the button border width from
     * screenCustomization rather than guidanceCustomization.
     */
    static int getSecondaryButtonBorderWidth() {
        int secondaryButtonBorderWidth = ZoomSDK.customization.screenCustomization.buttonBorderWidth == -1 ? 0 : ZoomSDK.customization.screenCustomization.buttonBorderWidth;
        int finalSecondaryButtonBorderWidth = secondaryButtonBorderWidth == 0 ? 0 : 1;
        return Math.max(finalSecondaryButtonBorderWidth, Math.round(secondaryButtonBorderWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Oval stroke width: default 6 for -1, scaled with a 1-pixel floor for nonzero values.
     */
    static int getStrokeWidth() {
        int strokeWidth = ZoomSDK.customization.ovalCustomization.strokeWidth == -1 ? 6 : ZoomSDK.customization.ovalCustomization.strokeWidth;
        int finalStrokeWidth = strokeWidth == 0 ? 0 : 1;
        return Math.max(finalStrokeWidth, Math.round(strokeWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Progress stroke width around the oval: default 6 for -1, scaled with the same floor rule as
     * the plain stroke.
     */
    static int getProgressStrokeWidth() {
        int progressStrokeWidth = ZoomSDK.customization.ovalCustomization.progressStrokeWidth == -1 ? 6 : ZoomSDK.customization.ovalCustomization.progressStrokeWidth;
        int finalProgressStrokeWidth = progressStrokeWidth == 0 ? 0 : 1;
        return Math.max(finalProgressStrokeWidth, Math.round(progressStrokeWidth * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f))));
    }

    /**
     * Corner radii have no 1-pixel floor, so a small radius can round to 0 after scaling. The
     * default is 6 when the setting is -1.
     */
    static int getReadyTextCornerRadius() {
        int readyScreenTextBackgroundCornerRadius = ZoomSDK.customization.guidanceCustomization.readyScreenTextBackgroundCornerRadius == -1 ? 6 : ZoomSDK.customization.guidanceCustomization.readyScreenTextBackgroundCornerRadius;
        return Math.round(readyScreenTextBackgroundCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));
    }

    /**
     * Returns 0 below Lollipop, whatever is configured. Otherwise the default is 10 for -1, and
     * the result is scaled like the other sizes.
     */
    static int getRetryImageCornerRadius() {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) { return 0; }
        int retryScreenImageCornerRadius = ZoomSDK.customization.guidanceCustomization.retryScreenImageCornerRadius == -1 ? 10 : ZoomSDK.customization.guidanceCustomization.retryScreenImageCornerRadius;
        return Math.round(retryScreenImageCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));
    }

    /**
     * Guidance button radius: default 8 for -1, multiplied by the shared scale factor and rounded.
     */
    static int getButtonCornerRadius() {
        int buttonCornerRadius = ZoomSDK.customization.guidanceCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.customization.guidanceCustomization.buttonCornerRadius;
        return Math.round(buttonCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));
    }

    /**
     * Same as getButtonCornerRadius, but reads screenCustomization's buttonCornerRadius.
     */
    static int getSecondaryButtonCornerRadius() {
        int buttonCornerRadius = ZoomSDK.customization.screenCustomization.buttonCornerRadius == -1 ? 8 : ZoomSDK.customization.screenCustomization.buttonCornerRadius;
        return Math.round(buttonCornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));
    }


    /**
     * Decides whether an int is a resource id by asking Resources to resolve it. getValue with
     * resolveRefs true either fills typedValue or throws, and any exception is read as a raw
     * color. The lookup therefore runs on every call that classifies a value.
     */
    private static @NonNull ValueKind resolveValueKind(@NonNull Context context, int value) {
        ValueKind valueKind;
        TypedValue typedValue = new TypedValue();
        try {
            context.getResources().getValue(value, typedValue, true);
            valueKind = ValueKind.RESOURCE;
        }
        catch(Exception e) {
            // Resources.NotFoundException and any other failure end here, so an ARGB int that is
            // not a known id is treated as a color literal.
            valueKind = ValueKind.COLOR;
        }
        return valueKind;
    }

    /**
     * Converts a color setting to a usable ARGB int. A raw color passes through unchanged, and a
     * resource id is looked up with ContextCompat.getColor. For example, a literal 0xFF00FF00 is
     * returned as is, while a color resource id returns the color it names.
     */
    static int resolveColor(@NonNull Context context, int value) {
        int color;
        switch(resolveValueKind(context, value)) {
            case COLOR:
                color = value;
                break;
            case RESOURCE:
                color = ContextCompat.getColor(context, value);
                break;
            default:
                color = value;
        }
        return color;
    }


    /**
     * Image ids use 0 for "not set". In lighting mode the lighting image wins only when it is
     * nonzero; otherwise the normal customization value is returned, which may itself be 0.
     */
    static int getInactiveTorchImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.screenCustomization.inactiveTorchButtonImage != 0 ? ZoomSDK.lightingCustomization.screenCustomization.inactiveTorchButtonImage :  ZoomSDK.customization.screenCustomization.inactiveTorchButtonImage;
    }

    /**
     * Same lighting-first, nonzero-wins rule as getInactiveTorchImage, applied to the cancel
     * button's custom image.
     */
    static int getCustomImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.cancelButtonCustomization.customImage != 0 ? ZoomSDK.lightingCustomization.cancelButtonCustomization.customImage : ZoomSDK.customization.cancelButtonCustomization.customImage;
    }

    /**
     * Same lighting-first rule for the result screen's custom activity indicator image.
     */
    static int getCustomActivityIndicatorImage() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.customActivityIndicatorImage != 0 ? ZoomSDK.lightingCustomization.resultScreenCustomization.customActivityIndicatorImage : ZoomSDK.customization.resultScreenCustomization.customActivityIndicatorImage;
    }

    /**
     * For arrays, "not set" means length 0. A non-empty lighting array replaces the normal one
     * only in lighting mode. A null lighting array would throw here.
     */
    static int[] getRetrySlideshowImages() {
        return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenSlideshowImages.length != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenSlideshowImages : ZoomSDK.customization.guidanceCustomization.retryScreenSlideshowImages;
    }

    /**
     * Resolves the ideal image in three tiers: images.idealZoomImage, then the older
     * retryScreenIdealZoomImage field, then a drawable. Each tier is entered only when the normal
     * customization field is nonzero. The lighting override is consulted only inside that tier.
     */
    static int getIdealZoomImage(Context context) {
        if(ZoomSDK.customization.guidanceCustomization.images.idealZoomImage != 0) {
            return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.images.idealZoomImage != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.images.idealZoomImage : ZoomSDK.customization.guidanceCustomization.images.idealZoomImage;
        }
        else if(ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage != 0) {
            return ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenIdealZoomImage != 0 ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenIdealZoomImage : ZoomSDK.customization.guidanceCustomization.retryScreenIdealZoomImage;
        }
        else {
            // Final fallback: the SDK's own drawable, unless the host app ships a drawable named
            // zoom_ideal.
            int idealZoomImage = R.drawable.zoom_internal_ideal;
            // getIdentifier searches the app's package by name and returns 0 when no such drawable
            // exists, which leaves the built-in drawable in place.
            int idealZoomImageIdentifier = context.getResources().getIdentifier("zoom_ideal", "drawable", context.getPackageName());
            if(idealZoomImageIdentifier != 0) {
                idealZoomImage = idealZoomImageIdentifier;
            }

            return idealZoomImage;
        }
    }

    /**
     * Same tiered lookup as getIdealZoomImage: images field, then the older
     * cameraPermissionsScreenImage field, then the zoom_camera override or the built-in drawable.
     * No lighting-mode override is read here.
     */
    static int getCameraPermissionsImage(Context context) {
        int cameraPermissionsImage = ZoomSDK.customization.guidanceCustomization.images.cameraPermissionsScreenImage;
        if(cameraPermissionsImage == 0) {
            cameraPermissionsImage = ZoomSDK.customization.guidanceCustomization.cameraPermissionsScreenImage;

            if(cameraPermissionsImage == 0) {
                cameraPermissionsImage = R.drawable.zoom_internal_camera;
                int cameraPermissionsImageIdentifier = context.getResources().getIdentifier("zoom_camera", "drawable", context.getPackageName());
                if(cameraPermissionsImageIdentifier != 0) {
                    cameraPermissionsImage = cameraPermissionsImageIdentifier;
                }
            }
        }

        return cameraPermissionsImage;
    }

    /**
     * The lighting or normal capture frame stroke color, passed through resolveColor so both
     * literals and resource ids work.
     */
    static int getCaptureFrameStrokeColor(Context context) {
        return resolveColor(context,ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.captureFrameStrokeColor : ZoomSDK.customization.screenCustomization.captureFrameStrokeColor);
    }

    static int getCaptureScreenBackgroundColor(Context context) {
        // lightingMode overrides every configured background color. Background getters
        // never read the alternate customization.
        return resolveColor(context,ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.captureScreenBackgroundColor);
    }

    /**
     * Frame border color, taken from lightingCustomization in lighting mode and resolved to ARGB.
     */
    static int getBorderColor(@NonNull Context context) {
        return resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.frameCustomization.borderColor : ZoomSDK.customization.frameCustomization.borderColor);
    }

    /**
     * Sets the frame background. A resource value goes through setBackgroundResource, so it may
     * name a drawable as well as a color. In lighting mode Color.WHITE is classified and, unless
     * it matches an id, is set as a plain color.
     */
    static void setViewBackground(@NonNull View view) {
        Context context = view.getContext();
        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.frameCustomization.backgroundColor;
        switch(resolveValueKind(context, backgroundColor)) {
            case COLOR:
                view.setBackgroundColor(backgroundColor);
                break;
            case RESOURCE:
                view.setBackgroundResource(backgroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * Guidance foreground color as a resolved ARGB int, reading the same fields as
     * applyForegroundColorFilter and applyTextForegroundColor.
     */
    static @ColorInt int getForegroundColor(@NonNull Context context) {
        return resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.foregroundColor : ZoomSDK.customization.guidanceCustomization.foregroundColor);
    }

    /**
     * SRC_IN keeps the drawable's own alpha shape and replaces its pixels with the foreground
     * color, so icons are tinted without losing transparency.
     */
    static void applyForegroundColorFilter(@NonNull Context context, @NonNull Drawable drawable) {
        drawable.setColorFilter(resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.foregroundColor : ZoomSDK.customization.guidanceCustomization.foregroundColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same foreground field as getForegroundColor, but applied as a TextView text color. A
     * resource id is read as a color resource.
     */
    static void applyTextForegroundColor(@NonNull TextView view) {
        Context context = view.getContext();
        int foregroundColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.foregroundColor : ZoomSDK.customization.guidanceCustomization.foregroundColor;
        switch(resolveValueKind(context, foregroundColor)) {
            case COLOR:
                view.setTextColor(foregroundColor);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(context, foregroundColor));
                break;
            default:
                break;
        }
    }

    /**
     * Branding background. Unlike setViewBackground, a resource here must be a color resource,
     * because it goes through ContextCompat.getColor rather than setBackgroundResource.
     */
    static void applyBackgroundColor(@NonNull View view) {
        Context context = view.getContext();
        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.brandingCustomization.backgroundColor;
        switch(resolveValueKind(context, backgroundColor)) {
            case COLOR:
                view.setBackgroundColor(backgroundColor);
                break;
            case RESOURCE:
                view.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
                break;
            default:
                view.setBackgroundColor(0);
                break;
        }
    }

    /**
     * Guidance background colors applied as-is. Alpha is kept, and a resource may be any drawable,
     * since setBackgroundResource is used.
     */
    static void applyBackgroundColors(@NonNull View view) {
        Context context = view.getContext();
        int backgroundColors = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors;
        switch(resolveValueKind(context, backgroundColors)) {
            case COLOR:
                view.setBackgroundColor(backgroundColors);
                break;
            case RESOURCE:
                view.setBackgroundResource(backgroundColors);
                break;
            default:
                view.setBackgroundColor(0);
                break;
        }
    }

    /**
     * forceOpaqueStroke is always read from ZoomSDK.customization, even in lighting mode. When it
     * is set, alpha is replaced with 255. For example, 0x80FF0000 becomes 0xFFFF0000; otherwise
     * the resolved color keeps its alpha.
     */
    static int getStrokeColorOpaque(@NonNull Context context) {
        int strokeColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.ovalCustomization.strokeColor : ZoomSDK.customization.ovalCustomization.strokeColor;
        if(ZoomSDK.customization.forceOpaqueStroke) {
            strokeColor = resolveColor(context, strokeColor);
            return Color.argb(255, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
        }

        return resolveColor(context, strokeColor);
    }

    /**
     * Ready-screen oval fill color from lighting or normal guidance customization, resolved to
     * ARGB.
     */
    static int getReadyOvalFillColor(@NonNull Context context) {
        return resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.readyScreenOvalFillColor : ZoomSDK.customization.guidanceCustomization.readyScreenOvalFillColor);
    }

    /**
     * Frame background color resolved to ARGB. When forceOpaqueBackground is set, it is returned
     * with alpha 255. The opaque-gradient code uses this value as its fallback color below API 24.
     */
    static int getBackgroundColorOpaque(@NonNull Context context) {
        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.frameCustomization.backgroundColor;
        if(ZoomSDK.customization.forceOpaqueBackground) {
            backgroundColor = resolveColor(context, backgroundColor);
            return Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        }

        return resolveColor(context, backgroundColor);
    }

    /**
     * Retry-screen image border color, resolved through resolveColor.
     */
    static int getRetryImageBorderColor(@NonNull Context context) {
        return resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenImageBorderColor : ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderColor);
    }

    /**
     * Retry-screen oval stroke color, resolved through resolveColor.
     */
    static int getRetryOvalStrokeColor(@NonNull Context context) {
        return resolveColor(context, ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.retryScreenOvalStrokeColor : ZoomSDK.customization.guidanceCustomization.retryScreenOvalStrokeColor);
    }

    /**
     * Builds a fully opaque drawable for the guidance background from a color literal, a drawable
     * resource or a color resource. Alpha is forced to 255 in every branch. The alpha the user
     * configured can still be read separately through getBackgroundAlpha.
     */
    static @NonNull Drawable createBackgroundDrawable(@NonNull Context context) {
        Drawable drawable;
        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors;
        switch(resolveValueKind(context, backgroundColor)) {
            case COLOR:
                drawable = new GradientDrawable();
                // Color literal case: only the RGB bytes are kept. For example, 0x40123456 becomes
                // 0xFF123456.
                backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                ((GradientDrawable)drawable).setColor(backgroundColor);
                break;

            case RESOURCE:
                // A resource id may name either a drawable or a plain color. The drawable lookup
                // is tried first, and null sends the value to the color path below.
                if(ContextCompat.getDrawable(context, backgroundColor) != null) {
                    // mutate() gives this drawable its own state. The alpha and color changes
                    // below then do not leak into other drawables loaded from the same resource.
                    drawable = ContextCompat.getDrawable(context, backgroundColor).mutate();
                    if(drawable instanceof ShapeDrawable) {
                        ((ShapeDrawable) drawable).getPaint().setAlpha(255);
                    }
                    else if(drawable instanceof GradientDrawable) {
                        drawable = makeGradientOpaque(context, (GradientDrawable) drawable);
                    }
                    else if (drawable instanceof ColorDrawable) {
                        ((ColorDrawable) drawable).setAlpha(255);
                    }
                    else {
                        // Other drawable types are replaced by a plain opaque gradient built from the raw value
                        drawable = new GradientDrawable();
                        ((GradientDrawable)drawable).setColor(Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
                    }
                }
                else {
                    // No drawable was found, so the id is read as a color resource and painted
                    // opaque on a new GradientDrawable.
                    drawable = new GradientDrawable();
                    backgroundColor = ContextCompat.getColor(context, backgroundColor);
                    backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                    ((GradientDrawable)drawable).setColor(backgroundColor);
                }

                break;

            // Keeps the switch exhaustive. resolveValueKind returns only COLOR or RESOURCE, so
            // this path builds the same opaque gradient as the color case.
            default:
                drawable = new GradientDrawable();
                int fallbackBackgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                ((GradientDrawable)drawable).setColor(fallbackBackgroundColor);
                break;
        }

        return drawable;
    }

    /**
     * Forces every color in a GradientDrawable to alpha 255 and returns the same instance. On API
     * 24 and above, the gradient's own stops or solid color are made opaque. Older versions cannot
     * read them, so the whole drawable is repainted with the opaque frame background color.
     */
    private static @NonNull GradientDrawable makeGradientOpaque(@NonNull Context context, @NonNull GradientDrawable drawable) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // getColors returns null for a solid-color gradient, so that case is handled by the
            // getColor branch further down.
            int[] colors = drawable.getColors();
            if(colors != null) {
                for (int i = 0; i < colors.length; i++) {
                    // A stop is first classified in case it is a resource id. The RESOURCE case
                    // has no break, so it falls into COLOR, which sets alpha 255 again and leaves
                    // the result unchanged.
                    switch(resolveValueKind(context, colors[i])) {
                        case RESOURCE:
                            colors[i] = ContextCompat.getColor(context, colors[i]);
                            colors[i] = Color.argb(255, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                        case COLOR:
                            colors[i] = Color.argb(255, Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
                        default:
                            break;
                    }
                }
            }
            // The stops must be written back with setColors for the opaque values to take effect.
            if(colors != null) {
                drawable.setColors(colors);
            }
            else if(drawable.getColor() != null) {
                int solidColor = drawable.getColor().getDefaultColor();
                drawable.setColor(Color.argb(255, Color.red(solidColor), Color.green(solidColor), Color.blue(solidColor)));
            }
        }
        else {
            // Below API 24 a gradient loses its stops here and becomes a solid fill of the frame
            // background's RGB.
            drawable.setColor(Color.argb(255, Color.red(getBackgroundColorOpaque(context)), Color.green(getBackgroundColorOpaque(context)), Color.blue(getBackgroundColorOpaque(context))));
        }

        return drawable;
    }

    /**
     * Reads the alpha, 0 to 255, of a background setting without changing anything. A color
     * literal gives its top byte; a resource gives the alpha of the drawable or color it names.
     */
    static int resolveAlpha(@NonNull Context context, int backgroundColor) {
        int alpha;
        Drawable drawable;

        switch(resolveValueKind(context, backgroundColor)) {
            case COLOR:
                // Top byte of the ARGB int. For example, 0x80FFFFFF gives 0x80 = 128.
                alpha = 0xFF & (backgroundColor >> 24);
                break;
            case RESOURCE:
                // 255 is kept for drawable types not handled below, and also when a gradient has
                // no readable stops.
                alpha = 255;
                drawable = ContextCompat.getDrawable(context, backgroundColor);
                if(drawable != null) {
                    if (drawable instanceof ShapeDrawable) {
                        alpha = ((ShapeDrawable) drawable).getPaint().getAlpha();
                    }
                    else if (drawable instanceof GradientDrawable) {
                        // Averages the alpha of the gradient stops. For example, two color stops
                        // with alphas 255 and 128 give (255 + 128) / 2 = 191 by integer division.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            int[] colors = ((GradientDrawable) drawable).getColors();
                            int count = 0;
                            if (colors != null) {
                                // As in makeGradientOpaque, the RESOURCE case falls through into
                                // COLOR, so that stop adds both the resolved color's alpha and the
                                // top byte of its id to count.
                                for (int i = 0; i < colors.length; i++) {
                                    switch(resolveValueKind(context, colors[i])) {
                                        case RESOURCE:
                                            count += 0xFF & (ContextCompat.getColor(context, colors[i]) >> 24);
                                        case COLOR:
                                            count += 0xFF & (colors[i] >> 24);
                                        default:
                                            break;
                                    }
                                }
                                alpha = count / colors.length;
                            }
                        }
                        else {
                            // Before API 24 the gradient stops cannot be read. The alpha is taken
                            // from the frame background color as returned by
                            // getBackgroundColorOpaque, which is 255 whenever forceOpaqueBackground is
                            // set.
                            alpha = 0xFF & (getBackgroundColorOpaque(context) >> 24);
                        }
                    } else if (drawable instanceof ColorDrawable) {
                        // ColorDrawable reports its own alpha, which already includes the color's
                        // alpha byte.
                        alpha = ((ColorDrawable) drawable).getAlpha();
                    }
                }
                else {
                    // No drawable exists for the id, so it is read as a color resource and its top
                    // byte is taken.
                    alpha = 0xFF & (ContextCompat.getColor(context,backgroundColor) >> 24);
                }
                break;

            default:
                alpha = 255;
                break;
        }

        return alpha;
    }

    static int getBackgroundAlpha(@NonNull Context context) {
        // When forceOpaqueBackground is set, the configured color's alpha is ignored and 255 is
        // returned.
        if(ZoomSDK.customization.forceOpaqueBackground) { return 255; }

        int backgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.guidanceCustomization.backgroundColors;
        return resolveAlpha(context, backgroundColor);
    }

    /**
     * Mirrors getBackgroundAlpha for the selection screen. The forced-opaque flag comes from the
     * normal customization even in lighting mode.
     */
    static int getSelectionBackgroundAlpha(@NonNull Context context) {
        if(ZoomSDK.customization.forceOpaqueBackground) { return 255; }
        int selectionBackgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.selectionScreenBackgroundColors;
        return resolveAlpha(context, selectionBackgroundColor);
    }

    /**
     * Sets an opaque view background from a color literal, a drawable resource or a color
     * resource. It shares the opaque rules of createBackgroundDrawable, but a drawable of an
     * unhandled type is set as it is.
     */
    private static void applyBackground(@NonNull View view, int backgroundColor) {
        Drawable drawable;

        switch(resolveValueKind(view.getContext(), backgroundColor)) {
            case COLOR:
                // Alpha is dropped here. Callers needing the configured transparency read it
                // separately, for example with getSelectionBackgroundAlpha.
                backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                view.setBackgroundColor(backgroundColor);
                break;

            case RESOURCE:
                if(ContextCompat.getDrawable(view.getContext(), backgroundColor) != null) {
                    // mutate() stops the alpha changes below from altering other drawables loaded
                    // from the same resource.
                    drawable = ContextCompat.getDrawable(view.getContext(), backgroundColor).mutate();
                    if(drawable instanceof ShapeDrawable) {
                        ((ShapeDrawable) drawable).getPaint().setAlpha(255);
                    }
                    else if(drawable instanceof GradientDrawable) {
                        drawable = makeGradientOpaque(view.getContext(), (GradientDrawable) drawable);
                    }
                    else if (drawable instanceof ColorDrawable) {
                        ((ColorDrawable) drawable).setAlpha(255);
                    }

                    // Drawable types other than the three handled above are set unchanged, so any
                    // transparency they carry is kept.
                    view.setBackground(drawable);
                }
                else {
                    // No drawable was found for the id, so it is read as a color resource and
                    // painted opaque.
                    backgroundColor = ContextCompat.getColor(view.getContext(), backgroundColor);
                    backgroundColor = Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                    view.setBackgroundColor(backgroundColor);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Result-screen background, or white when ZoomSDK.lightingMode is set, painted opaque through
     * applyBackground.
     */
    static void applyIndicatorBackground(@NonNull View view) {
        int indicatorBackgroundColor = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.resultScreenCustomization.backgroundColors;
        applyBackground(view, indicatorBackgroundColor);
    }

    /**
     * Result-screen foreground color applied as text color. A resource id is read as a color
     * resource.
     */
    static void applySecondaryTextColor(@NonNull TextView view) {
        Context context = view.getContext();
        int secondaryTextColor= ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.foregroundColor : ZoomSDK.customization.resultScreenCustomization.foregroundColor;
        switch(resolveValueKind(context, secondaryTextColor)) {
            case COLOR:
                view.setTextColor(secondaryTextColor);
                break;
            case RESOURCE:
                view.setTextColor(ContextCompat.getColor(view.getContext(), secondaryTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * drawable is cast to GradientDrawable, so callers must pass one or a ClassCastException is
     * thrown. The track color is set in place on that drawable.
     */
    static void applyProgressTrackColor(@NonNull ProgressBar progressBar, @NonNull Drawable drawable) {
        Context context = progressBar.getContext();
        int progressTrackColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.uploadProgressTrackColor : ZoomSDK.customization.resultScreenCustomization.uploadProgressTrackColor;
        switch(resolveValueKind(context, progressTrackColor)) {
            case COLOR:
                ((GradientDrawable)drawable).setColor(progressTrackColor);
                break;
            case RESOURCE:
                ((GradientDrawable)drawable).setColor(ContextCompat.getColor(progressBar.getContext(), progressTrackColor));
                break;
            default:
                break;
        }
    }

    /**
     * Colors two GradientDrawables from one fill setting. drawable gets the full color and
     * drawable1 the same color at half alpha. For example, alpha 255 becomes round(127.5) = 128.
     */
    static void applyProgressFillColor(@NonNull ProgressBar progressBar, @NonNull Drawable drawable, @NonNull Drawable drawable1) {
        Context context = progressBar.getContext();
        int activityIndicatorColor;

        switch(resolveValueKind(context, activityIndicatorColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.uploadProgressFillColor : ZoomSDK.customization.resultScreenCustomization.uploadProgressFillColor)) {
            case COLOR:
                ((GradientDrawable)drawable).setColor(activityIndicatorColor);
                // The halved color is computed from the literal's own alpha, so a fill that is
                // already half transparent ends at about a quarter.
                int lightIndicatorColor = withAlpha(activityIndicatorColor, 0.5f);
                ((GradientDrawable)drawable1).setColor(lightIndicatorColor);
                break;
            case RESOURCE:
                ((GradientDrawable)drawable).setColor(ContextCompat.getColor(progressBar.getContext(), activityIndicatorColor));
                lightIndicatorColor = withAlpha(ContextCompat.getColor(progressBar.getContext(), activityIndicatorColor), 0.5f);
                ((GradientDrawable)drawable1).setColor(lightIndicatorColor);
                break;
            default:
                break;
        }
    }

    /**
     * The indicator color is set on the Sprite. indicatorView is used only for its Context.
     */
    static void applyActivityIndicatorColor(@NonNull Sprite activityIndicator, @NonNull SpinKitView indicatorView) {
        Context context = indicatorView.getContext();
        int activityIndicatorColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.activityIndicatorColor : ZoomSDK.customization.resultScreenCustomization.activityIndicatorColor;
        switch(resolveValueKind(context, activityIndicatorColor)) {
            case COLOR:
                activityIndicator.setColor(activityIndicatorColor);
                break;
            case RESOURCE:
                activityIndicator.setColor(ContextCompat.getColor(indicatorView.getContext(), activityIndicatorColor));
                break;
            default:
                break;
        }
    }

    /**
     * Feedback bar text color from lighting or normal feedbackCustomization. A resource id is read
     * as a color resource.
     */
    static void applyTextColor(@NonNull TextView textView) {
        Context context = textView.getContext();
        int textColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.feedbackCustomization.textColor : ZoomSDK.customization.feedbackCustomization.textColor;
        switch(resolveValueKind(context, textColor)) {
            case COLOR:
                textView.setTextColor(textColor);
                break;
            case RESOURCE:
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColor));
                break;
            default:
                break;
        }
    }

    /**
     * Selection screen background, or white when ZoomSDK.lightingMode is set, made opaque by
     * applyBackground.
     */
    static void applySelectionBackground(@NonNull View view) {
        int selectionBackgroundColors = ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.screenCustomization.selectionScreenBackgroundColors;
        applyBackground(view, selectionBackgroundColors);
    }

    /**
     * Selection screen foreground color applied to a TextView.
     */
    static void applySelectionTextColor(@NonNull TextView textView) {
        Context context = textView.getContext();
        int selectionTextColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.selectionScreenForegroundColor : ZoomSDK.customization.screenCustomization.selectionScreenForegroundColor;
        switch(resolveValueKind(context, selectionTextColor)) {
            case COLOR:
                textView.setTextColor(selectionTextColor);
                break;
            case RESOURCE:
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), selectionTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * Review screen foreground color applied to a TextView.
     */
    static void applyReviewTextColor(@NonNull TextView textView) {
        Context context = textView.getContext();
        int reviewTextColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.reviewScreenForegroundColor : ZoomSDK.customization.screenCustomization.reviewScreenForegroundColor;
        switch(resolveValueKind(context, reviewTextColor)) {
            case COLOR:
                textView.setTextColor(reviewTextColor);
                break;
            case RESOURCE:
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), reviewTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * Capture screen foreground color applied to a TextView.
     */
    static void applyCaptureTextColor(@NonNull TextView textView) {
        Context context = textView.getContext();
        int captureTextColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.captureScreenForegroundColor : ZoomSDK.customization.screenCustomization.captureScreenForegroundColor;
        switch(resolveValueKind(context, captureTextColor)) {
            case COLOR:
                textView.setTextColor(captureTextColor);
                break;
            case RESOURCE:
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), captureTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * Text color for the capture screen's focus message, resolved the same way as the other text
     * colors.
     */
    static void applyCaptureFocusTextColor(@NonNull TextView textView) {
        Context context = textView.getContext();
        int captureFocusTextColor = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.captureScreenFocusMessageTextColor : ZoomSDK.customization.screenCustomization.captureScreenFocusMessageTextColor;
        switch(resolveValueKind(context, captureFocusTextColor)) {
            case COLOR:
                textView.setTextColor(captureFocusTextColor);
                break;
            case RESOURCE:
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), captureFocusTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * The caller passes the value to apply. A resource id is set as a drawable through
     * ContextCompat.getDrawable without mutate(), and a literal replaces the background with a
     * plain color.
     */
    static void applyButtonBackground(@NonNull Button button, int buttonBackgroundColor) {
        Context context = button.getContext();
        switch(resolveValueKind(context, buttonBackgroundColor)) {
            case COLOR:
                button.setBackgroundColor(buttonBackgroundColor);
                break;
            case RESOURCE:
                // The drawable is set without mutate(), so it shares its state with other
                // drawables loaded from the same resource.
                button.setBackground(ContextCompat.getDrawable(button.getContext(), buttonBackgroundColor));
                break;
            default:
                break;
        }

    }

    /**
     * Recolors an existing background drawable in place rather than replacing it. Only
     * ShapeDrawable, GradientDrawable and ColorDrawable are changed, and other types or null are
     * left alone. The value is classified with the button's Context but resolved with the context
     * argument.
     */
    static void applyButtonFillColor(@NonNull Context context, @NonNull Button button, Drawable getBackground, int backgroundColor) {
        Context buttonContext = button.getContext();
        switch(resolveValueKind(buttonContext, backgroundColor)) {
            case RESOURCE:
                if(getBackground instanceof ShapeDrawable) {
                    ((ShapeDrawable) getBackground).getPaint().setColor(resolveColor(context, backgroundColor));
                }
                else if(getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setColor(resolveColor(context, backgroundColor));
                }
                else if (getBackground instanceof ColorDrawable) {
                    ((ColorDrawable) getBackground).setColor(resolveColor(context, backgroundColor));
                }
                break;
            case COLOR:
                if(getBackground instanceof ShapeDrawable) {
                    ((ShapeDrawable) getBackground).getPaint().setColor(backgroundColor);
                }
                else if(getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setColor(backgroundColor);
                }
                else if (getBackground instanceof ColorDrawable) {
                    ((ColorDrawable) getBackground).setColor(backgroundColor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a stroke and rounded corners to the background, but only when it is a GradientDrawable.
     * For any other type, neither the stroke nor the corner radius is applied. cornerRadius is
     * narrowed from double to float.
     */
    static void applyButtonStroke(@NonNull Context context, @NonNull Button button, Drawable getBackground, int getStrokeColor, int strokeWidth, double cornerRadius) {
        Context buttonContext = button.getContext();
        switch(resolveValueKind(buttonContext, getStrokeColor)) {
            case COLOR:
                if (getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setStroke(strokeWidth, getStrokeColor);
                    ((GradientDrawable) getBackground).setCornerRadius((float)cornerRadius);
                }
                break;

            case RESOURCE:
                if(getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setStroke(strokeWidth, ContextCompat.getColor(context, getStrokeColor));
                    ((GradientDrawable) getBackground).setCornerRadius((float)cornerRadius);
                }
                break;
            default:
                break;
        }
    }

    /**
     * TextView version of applyButtonFillColor. A resource value is read directly with
     * ContextCompat.getColor on the context argument.
     */
    static void applyTextFillColor(@NonNull Context context, @NonNull TextView textView, Drawable getBackground, int backgroundColor) {
        Context textViewContext = textView.getContext();
        switch(resolveValueKind(textViewContext, backgroundColor)) {
            case RESOURCE:
                if(getBackground instanceof ShapeDrawable) {
                    ((ShapeDrawable) getBackground).getPaint().setColor(ContextCompat.getColor(context, backgroundColor));
                }
                else if(getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setColor(ContextCompat.getColor(context, backgroundColor));
                }
                else if (getBackground instanceof ColorDrawable) {
                    ((ColorDrawable) getBackground).setColor(ContextCompat.getColor(context, backgroundColor));
                }
                break;

            case COLOR:
                if(getBackground instanceof ShapeDrawable) {
                    ((ShapeDrawable) getBackground).getPaint().setColor(backgroundColor);
                }
                else if(getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setColor(backgroundColor);
                }
                else if (getBackground instanceof ColorDrawable) {
                    ((ColorDrawable) getBackground).setColor(backgroundColor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * TextView version of applyButtonStroke. The stroke and radius are applied only to a
     * GradientDrawable background.
     */
    static void applyTextStroke(@NonNull Context context, @NonNull TextView textView, Drawable getBackground, int getStrokeColor, int strokeWidth, double cornerRadius) {
        Context textViewContext = textView.getContext();
        switch (resolveValueKind(textViewContext, getStrokeColor)) {
            case COLOR:
                if (getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setStroke(strokeWidth, getStrokeColor);
                    ((GradientDrawable) getBackground).setCornerRadius((float) cornerRadius);
                }
                break;
            case RESOURCE:
                if (getBackground instanceof GradientDrawable) {
                    ((GradientDrawable) getBackground).setStroke(strokeWidth, ContextCompat.getColor(context, getStrokeColor));
                    ((GradientDrawable) getBackground).setCornerRadius((float) cornerRadius);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets a GradientDrawable's solid color from a literal or a color resource. Any other
     * drawable, or null, is left unchanged.
     */
    static void applyGradientColor(@NonNull Context context, Drawable drawable, int backgroundColor) {
        switch(resolveValueKind(context, backgroundColor)) {
            case COLOR:
                if(drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(backgroundColor);
                }
                break;
            case RESOURCE:
                if(drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context, backgroundColor));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the feedback bar background with scaled rounded corners. A drawable resource is used
     * only when it is a GradientDrawable; any other resource is read as a color.
     */
    static @Nullable GradientDrawable createDefaultBackground(@NonNull Context context) {
        GradientDrawable drawable = new GradientDrawable();
        int backgroundColors = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.feedbackCustomization.backgroundColors : ZoomSDK.customization.feedbackCustomization.backgroundColors;
        switch(resolveValueKind(context, backgroundColors)) {
            case COLOR:
                drawable.setColor(backgroundColors);
                break;
            case RESOURCE:
                // getDrawable runs twice here. The instance returned on the second call is the one
                // kept, and it is used without mutate().
                if(ContextCompat.getDrawable(context, backgroundColors) instanceof GradientDrawable) {
                    drawable = (GradientDrawable)ContextCompat.getDrawable(context, backgroundColors);
                }
                else {
                    drawable.setColor(ContextCompat.getColor(context, backgroundColors));
                }
                break;
            default:
                break;
        }

        // Corner radius: default 3 for -1, then scaled like the other sizes. It is multiplied by
        // frameCustomization.sizeRatio and truncated to int before dpToPx.
        int cornerRadius = ZoomSDK.customization.feedbackCustomization.cornerRadius == -1 ? 3 : ZoomSDK.customization.feedbackCustomization.cornerRadius;
        cornerRadius = Math.round(cornerRadius * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * (DeviceMetrics.getAspectRatio() / 1.7777777777777777f)));

        // For example, a scaled radius of 3 with sizeRatio 1.5 gives (int) 4.5 = 4, which is then
        // converted by dpToPx.
        drawable.setCornerRadius(DensityConverter.dpToPx((int)(cornerRadius * ZoomSDK.customization.frameCustomization.sizeRatio)));
        return drawable;
    }

    /**
     * Scales only the alpha byte and keeps RGB. For example, alpha 200 with multiplier 0.5 gives
     * round(100.0) = 100.
     */
    static public int withAlpha(@ColorInt int color, float alphaMultiplier) {
        int alpha = Color.alpha(color);
        int newAlpha = Math.round(alpha * alphaMultiplier);
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
