package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

class ThemedButton extends androidx.appcompat.widget.AppCompatButton {

    private Drawable normalBackground;
    private Drawable disabledBackground;
    private int textColor;
    private int backgroundColor;
    private int borderColor;
    private int borderWidth;
    private int cornerRadius;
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

    /**
     * Calls setEnabled() with the current state so the identity check colors are applied
     * immediately.
     */
    public void setupButtonForIdentityCheck() {
        identityCheckMode = true;
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Setup appropriate backgrounds or color filters from ZoomSDK
        Context context = getContext();
        // Both drawables are fetched again on every call, so each restyle starts from the resource
        // rather than from a previously tinted background.
        normalBackground = androidx.core.content.ContextCompat.getDrawable(context,
                R.drawable.zoom_button_background);
        disabledBackground = androidx.core.content.ContextCompat.getDrawable(context,
                R.drawable.zoom_button_disabled_background);
        Drawable theme = enabled ? normalBackground : disabledBackground;
        // Colors come from alternateCustomization when it is active and from customization
        // otherwise. Only the text and background colors depend on the enabled state.
        if (identityCheckMode) {
            // button appearance for identity check
            int text = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.idCheckCustomization.buttonTextNormalColor : ZoomSDK.customization.idCheckCustomization.buttonTextNormalColor;
            int textDisabled = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.idCheckCustomization.buttonTextDisabledColor : ZoomSDK.customization.idCheckCustomization.buttonTextDisabledColor;
            textColor = enabled ? CustomizationUtils.resolveColor(context, text) : CustomizationUtils.resolveColor(context, textDisabled);
            // configurable button appearance (background, border and corner roundness)
            int bg = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.idCheckCustomization.buttonBackgroundNormalColor :
                    ZoomSDK.customization.idCheckCustomization.buttonBackgroundNormalColor;
            int bgDisabled = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.idCheckCustomization.buttonBackgroundDisabledColor :
                    ZoomSDK.customization.idCheckCustomization.buttonBackgroundDisabledColor;
            backgroundColor = enabled ? CustomizationUtils.resolveColor(context, bg) : CustomizationUtils.resolveColor(context, bgDisabled);
            int border = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.idCheckCustomization.buttonBorderColor :
                    ZoomSDK.customization.idCheckCustomization.buttonBorderColor;
            // The border color is the same whether the button is enabled or disabled.
            borderColor = CustomizationUtils.resolveColor(context, border);
            borderWidth = CustomizationUtils.getIdCheckButtonBorderWidth();
            cornerRadius = CustomizationUtils.getIdCheckButtonCornerRadius();
        } else {
            // general button appearance
            int text = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.screenCustomization.buttonTextNormalColor : ZoomSDK.customization.screenCustomization.buttonTextNormalColor;
            int textDisabled = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.screenCustomization.buttonTextDisabledColor : ZoomSDK.customization.screenCustomization.buttonTextDisabledColor;
            textColor = enabled ? CustomizationUtils.resolveColor(context, text) : CustomizationUtils.resolveColor(context, textDisabled);
            // configurable button appearance (background, border and corner roundness)
            int bg = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.screenCustomization.buttonBackgroundNormalColor :
                    ZoomSDK.customization.screenCustomization.buttonBackgroundNormalColor;
            int bgDisabled = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.screenCustomization.buttonBackgroundDisabledColor :
                    ZoomSDK.customization.screenCustomization.buttonBackgroundDisabledColor;
            backgroundColor = enabled ? CustomizationUtils.resolveColor(context, bg) : CustomizationUtils.resolveColor(context, bgDisabled);
            int border = ZoomSDK.isAlternateCustomizationActive() ? ZoomSDK.alternateCustomization.screenCustomization.buttonBorderColor :
                    ZoomSDK.customization.screenCustomization.buttonBorderColor;
            borderColor = CustomizationUtils.resolveColor(context, border);
            borderWidth = CustomizationUtils.getButtonBorderWidth();
            cornerRadius = CustomizationUtils.getButtonCornerRadius();
        }
        // This and the applies below use only values computed in this call, so calling
        // setEnabled() again fully restyles the button.
        setTextColor(textColor);
        // Apply color overlay on the existing background
        CustomizationUtils.applyBackgroundColor(context, this, theme, backgroundColor);
        // Apply border color, width and corner radius
        CustomizationUtils.applyBorder(context, this, theme, borderColor,
                Math.round(DisplayUtils.dpToPx(borderWidth) * ZoomSDK.customization.sizeCustomization.sizeRatio),
                DisplayUtils.dpToPx(cornerRadius) * ZoomSDK.customization.sizeCustomization.sizeRatio);
        setBackground(theme);
        // Called last, so the enabled state changes only after the matching style is in place.
        super.setEnabled(enabled);
    }
}
