/*
 * Button whose text color, background, border and corner radius come from the SDK customization
 * and are worked out again on every setEnabled call. Each call reloads both background drawables
 * and picks the enabled or disabled one. It then reads from the screen customization set in
 * identity check mode and from the guidance set otherwise, and uses lightingCustomization instead
 * of customization whenever lighting mode is on. setupButtonForIdentityCheck switches the mode and
 * restyles the button at once by calling setEnabled with the current state.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

class ThemedButton extends androidx.appcompat.widget.AppCompatButton {

    /**
     * These fields are written and read only inside setEnabled, and each call overwrites them.
     */
    private Drawable normalBackground;
    private Drawable disabledBackground;
    private int textColor;
    private int backgroundColor;
    private int borderColor;
    private int borderWidth;
    private int cornerRadius;
    /**
     * Selects the screen customization set instead of the guidance set; it starts false, and
     * setupButtonForIdentityCheck is the only method here that sets it.
     */
    private boolean identityCheckMode = false;


    public ThemedButton(Context context) {
        super(context);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupButtonForIdentityCheck() {
        identityCheckMode = true;
        // Calling setEnabled again with the unchanged state is what makes the new mode show at
        // once.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Setup appropriate backgrounds or color filters from ZoomSDK
        Context context = getContext();
        // Both drawables are loaded again on every call, though only the one picked below is
        // styled and set.
        normalBackground = androidx.core.content.ContextCompat.getDrawable(context,
                R.drawable.zoom_button_background);
        disabledBackground = androidx.core.content.ContextCompat.getDrawable(context,
                R.drawable.zoom_button_disabled_background);
        Drawable theme = enabled ? normalBackground : disabledBackground;
        // Colors come from lightingCustomization when it is active and from customization
        // otherwise. Only the text and background colors depend on the enabled state.
        if (identityCheckMode) {
            // button appearance for identity check
            int text = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextNormalColor : ZoomSDK.customization.screenCustomization.buttonTextNormalColor;
            int textDisabled = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonTextDisabledColor : ZoomSDK.customization.screenCustomization.buttonTextDisabledColor;
            // For example, with lighting mode off and enabled false, the text color is
            // customization.screenCustomization.buttonTextDisabledColor after resolveColor.
            textColor = enabled ? ZoomStyleHelper.resolveColor(context, text) : ZoomStyleHelper.resolveColor(context, textDisabled);
            // configurable button appearance (background, border and corner roundness)
            int bg = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBackgroundNormalColor :
                    ZoomSDK.customization.screenCustomization.buttonBackgroundNormalColor;
            int bgDisabled = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBackgroundDisabledColor :
                    ZoomSDK.customization.screenCustomization.buttonBackgroundDisabledColor;
            backgroundColor = enabled ? ZoomStyleHelper.resolveColor(context, bg) : ZoomStyleHelper.resolveColor(context, bgDisabled);
            int border = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.screenCustomization.buttonBorderColor :
                    ZoomSDK.customization.screenCustomization.buttonBorderColor;
            // Border color, width and radius depend only on the mode and lighting, not on the
            // enabled state.
            borderColor = ZoomStyleHelper.resolveColor(context, border);
            // In identity check mode the width and radius come from the alternate button settings.
            borderWidth = ZoomStyleHelper.getAltButtonBorderWidth();
            cornerRadius = ZoomStyleHelper.getAltButtonCornerRadius();
        } else {
            // general button appearance
            int text = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor : ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor;
            int textDisabled = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextDisabledColor : ZoomSDK.customization.guidanceCustomization.buttonTextDisabledColor;
            textColor = enabled ? ZoomStyleHelper.resolveColor(context, text) : ZoomStyleHelper.resolveColor(context, textDisabled);
            // configurable button appearance (background, border and corner roundness)
            int bg = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundNormalColor :
                    ZoomSDK.customization.guidanceCustomization.buttonBackgroundNormalColor;
            int bgDisabled = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBackgroundDisabledColor :
                    ZoomSDK.customization.guidanceCustomization.buttonBackgroundDisabledColor;
            backgroundColor = enabled ? ZoomStyleHelper.resolveColor(context, bg) : ZoomStyleHelper.resolveColor(context, bgDisabled);
            int border = ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.guidanceCustomization.buttonBorderColor :
                    ZoomSDK.customization.guidanceCustomization.buttonBorderColor;
            borderColor = ZoomStyleHelper.resolveColor(context, border);
            borderWidth = ZoomStyleHelper.getButtonBorderWidth();
            cornerRadius = ZoomStyleHelper.getButtonCornerRadius();
        }
        // Text color is set first, then the background color and the stroke are painted onto the
        // chosen drawable. Stroke width is the configured dp converted to pixels, scaled by
        // sizeRatio and rounded: if dpToPx gives 4 and sizeRatio is 1.5, the width is 6. The
        // radius is scaled the same way but is not rounded. sizeRatio always comes from
        // customization, even in lighting mode.
        setTextColor(textColor);
        // Apply color overlay on the existing background
        ZoomStyleHelper.applyButtonColor(context, this, theme, backgroundColor);
        // Apply border color, width and corner radius
        ZoomStyleHelper.applyButtonStroke(context, this, theme, borderColor,
                Math.round(DensityConverter.dpToPx(borderWidth) * ZoomSDK.customization.frameCustomization.sizeRatio),
                DensityConverter.dpToPx(cornerRadius) * ZoomSDK.customization.frameCustomization.sizeRatio);
        // The drawable becomes the background only after it has been styled, so the view shows the
        // final colors and border.
        setBackground(theme);
        // The superclass call comes last and makes the actual enabled change, which this override
        // only adds styling to.
        super.setEnabled(enabled);
    }
}
