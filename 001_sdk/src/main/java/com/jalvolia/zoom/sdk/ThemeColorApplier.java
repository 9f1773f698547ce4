/*
 * Applies the colors in ZoomSDK.customization to backgrounds, icons, text and buttons. Each
 * customization int is either zero, which means use the SDK default (or leave a button alone), or
 * a value that resolveValueType classifies by trying to load it as a resource. The apply methods
 * then use a COLOR result as a resource id and a RESOURCE result as a literal packed color.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class ThemeColorApplier {
    /**
     * Plain int labels; resolveValueType only ever returns one of these two.
     */
    final static class ColorSource {
        public final static int RESOURCE = 1;
        public final static int COLOR = 2;

        private final static int[] VALUES = {RESOURCE, COLOR};
    }

    /**
     * Resources.getValue throws when the int names no resource, so an id such as a color resource
     * yields COLOR and any int that isn't a valid id yields RESOURCE. Nothing is cached, so each
     * call checks again.
     */
    private static int resolveValueType(Context context, int colorSource) {
        TypedValue typedValue = new TypedValue();
        try {
            // Succeeds only when the value is a resource id.
            context.getResources().getValue(colorSource, typedValue, true);
            return ColorSource.COLOR;
        } catch (Exception e) {
            return ColorSource.RESOURCE;
        }
    }

    static void applyBackground(View view) {
        int colorSource = ZoomSDK.customization.mainBackgroundColor;
        // Zero selects the bundled gradient drawable; otherwise a resource id is set as a
        // background resource and a raw color is painted as a solid color.
        if (colorSource == 0) {
            view.setBackgroundResource(R.drawable.zoom_gradient);
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            int valueType = resolveValueType(view.getContext(), colorSource);
            if (valueType == ColorSource.COLOR) {
                view.setBackgroundResource(colorSource);
            } else if (valueType == ColorSource.RESOURCE) {
                view.setBackgroundColor(colorSource);
            }
        }
    }

    static void applyIconTint(Context context, Drawable icon) {
        int colorSource = ZoomSDK.customization.mainForegroundColor;
        int colorToUse;
        // With mainForegroundColor 0 the tint is zoom_default_foreground; a color resource id is
        // resolved through ContextCompat.getColor, and a raw int is used as the color itself.
        if (colorSource == 0) {
            colorToUse = ContextCompat.getColor(context, R.color.zoom_default_foreground);
        } else {
            int valueType = resolveValueType(context, colorSource);
            if (valueType == ColorSource.COLOR) {
                colorToUse = ContextCompat.getColor(context, colorSource);
            } else if (valueType == ColorSource.RESOURCE) {
                colorToUse = colorSource;
            } else {
                colorToUse = 0;
            }
        }
        // SRC_IN keeps the drawable's alpha and replaces the color of its pixels, so the icon
        // shows as a single-color shape in colorToUse.
        icon.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Uses the same zero-default and resource-versus-raw split as applyIconTint. A raw color of 0
     * (fully transparent) can't be chosen, because 0 means default.
     */
    static void applyTextColor(TextView textView) {
        Context context = textView.getContext();
        int colorSource = ZoomSDK.customization.mainForegroundColor;
        if (colorSource == 0) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.zoom_default_foreground));
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            int valueType = resolveValueType(context, colorSource);
            if (valueType == ColorSource.COLOR) {
                textView.setTextColor(ContextCompat.getColor(context, colorSource));
            } else if (valueType == ColorSource.RESOURCE) {
                textView.setTextColor(colorSource);
            }
        }
    }

    /**
     * Reads progressForegroundColor and falls back to zoom_default_foreground_progress.
     */
    static void applyProgressTextColor(TextView textView) {
        int colorSource = ZoomSDK.customization.progressForegroundColor;
        if (colorSource == 0) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.zoom_default_foreground_progress));
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            int valueType = resolveValueType(textView.getContext(), colorSource);
            if (valueType == ColorSource.COLOR) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorSource));
            } else if (valueType == ColorSource.RESOURCE) {
                textView.setTextColor(colorSource);
            }
        }
    }

    static void applyButtonNormalBackground(Button button) {
        int colorSource = ZoomSDK.customization.buttonBackgroundNormalColor;
        // Zero leaves the button's existing background as it is instead of substituting a default.
        if (colorSource == 0) {
            return;
        }

        int valueType = resolveValueType(button.getContext(), colorSource);
        if (valueType == ColorSource.COLOR) {
            button.setBackgroundResource(colorSource);
        } else if (valueType == ColorSource.RESOURCE) {
            button.setBackgroundColor(colorSource);
        }
    }

    /**
     * Mirrors applyButtonNormalBackground for buttonBackgroundHighlightColor, so if both run on
     * one button, the one that ran last wins.
     */
    static void applyButtonHighlightBackground(Button button) {
        int colorSource = ZoomSDK.customization.buttonBackgroundHighlightColor;
        if (colorSource == 0) {
            return;
        }

        int valueType = resolveValueType(button.getContext(), colorSource);
        if (valueType == ColorSource.COLOR) {
            button.setBackgroundResource(colorSource);
        } else if (valueType == ColorSource.RESOURCE) {
            button.setBackgroundColor(colorSource);
        }
    }
}
