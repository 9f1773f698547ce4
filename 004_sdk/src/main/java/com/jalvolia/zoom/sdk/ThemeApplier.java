/*
 * Applies colors, backgrounds and the logo from ZoomSDK.customization, or from values the caller
 * passes in, to Android views. For most int settings, 0 means use a built-in default, a value the
 * resources can resolve is a resource id, and anything else is a literal ARGB color.
 * resolveValueType makes that split, and each method then calls setBackgroundColor,
 * setBackgroundResource, setTextColor or a SRC_IN color filter. The methods read the customization
 * fields on each call, so calling them again after the customization changes restyles a view.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class ThemeApplier {
    // A value that resolves through the resources is a resource id, anything else is a raw color.
    private static ValueType resolveValueType(Context context, int resourceOrColor) {
        TypedValue scratch = new TypedValue();
        try {
            context.getResources().getValue(resourceOrColor, scratch, true);
            return ValueType.RESOURCE;
        } catch (Exception ex) {
            return ValueType.COLOR;
        }
    }

    static void applyMainBackground(View view) {
        int raw = ZoomSDK.customization.mainBackgroundColor;
        // For 0 the default is the gradient drawable, not a color.
        if (raw == 0) {
            view.setBackgroundResource(R.drawable.zoom_gradient);
            return;
        }
        switch (resolveValueType(view.getContext(), raw)) {
            case COLOR:
                view.setBackgroundColor(raw);
                break;
            case RESOURCE:
                // setBackgroundResource accepts either a drawable or a color resource, so either
                // kind of id works here.
                view.setBackgroundResource(raw);
                break;
        }
    }

    static void tintDrawable(Context context, Drawable drawable) {
        int raw = ZoomSDK.customization.mainForegroundColor;
        int resolvedColor = 0;
        if (raw == 0) {
            resolvedColor = ContextCompat.getColor(context, R.color.zoom_default_foreground);
        } else {
            switch (resolveValueType(context, raw)) {
                case COLOR:
                    resolvedColor = raw;
                    break;
                case RESOURCE:
                    // Here a RESOURCE value must name a color resource, because
                    // ContextCompat.getColor throws for a drawable id.
                    resolvedColor = ContextCompat.getColor(context, raw);
                    break;
            }
        }
        // SRC_IN paints resolvedColor only where the drawable is opaque, which keeps its shape;
        // the drawable passed in is changed in place.
        drawable.setColorFilter(resolvedColor, PorterDuff.Mode.SRC_IN);
    }

    static void applyMainTextColor(TextView tv) {
        Context context = tv.getContext();
        int raw = ZoomSDK.customization.mainForegroundColor;
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.zoom_default_foreground));
            return;
        }
        switch (resolveValueType(context, raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(context, raw));
                break;
        }
    }

    /**
     * Returns the view's background after it is applied, so callers can adjust that drawable
     * further; for 0 it is the gradient.
     */
    static Drawable applyBackground(View view, int raw) {
        if (raw == 0) {
            view.setBackgroundResource(R.drawable.zoom_gradient);
            return view.getBackground();
        }
        switch (resolveValueType(view.getContext(), raw)) {
            case COLOR:
                view.setBackgroundColor(raw);
                return view.getBackground();
            case RESOURCE:
                view.setBackgroundResource(raw);
                return view.getBackground();
        }
        view.setBackgroundColor(0);
        return view.getBackground();
    }

    /**
     * The color comes from the caller rather than from customization, and 0 selects the results
     * default.
     */
    static void applyResultsTextColor(TextView tv, int raw) {
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.zoom_default_foreground_results));
            return;
        }
        switch (resolveValueType(tv.getContext(), raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), raw));
                break;
        }
    }

    static void applyResultsImageTint(ImageView iv, int raw) {
        if (raw == 0) {
            iv.setColorFilter(ContextCompat.getColor(iv.getContext(), R.color.zoom_default_foreground_results), PorterDuff.Mode.SRC_IN);
            return;
        }
        switch (resolveValueType(iv.getContext(), raw)) {
            case COLOR:
                iv.setColorFilter(raw, PorterDuff.Mode.SRC_IN);
                break;
            case RESOURCE:
                iv.setColorFilter(ContextCompat.getColor(iv.getContext(), raw), PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    static void applyProgressTextColor(TextView tv) {
        int raw = ZoomSDK.customization.progressForegroundColor;
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.zoom_default_foreground_progress));
            return;
        }
        switch (resolveValueType(tv.getContext(), raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), raw));
                break;
        }
    }

    static void applyButtonNormalBackground(Button button) {
        int raw = ZoomSDK.customization.buttonBackgroundNormalColor;
        // For 0 the button keeps whatever background it already has, such as one set by its
        // layout, instead of getting a default.
        if (raw == 0) {
            return;
        }
        switch (resolveValueType(button.getContext(), raw)) {
            case COLOR:
                button.setBackgroundColor(raw);
                break;
            case RESOURCE:
                button.setBackgroundResource(raw);
                break;
        }
    }

    /**
     * Both button methods set the same background property, so whichever runs last decides what
     * the button shows.
     */
    static void applyButtonHighlightBackground(Button button) {
        int raw = ZoomSDK.customization.buttonBackgroundHighlightColor;
        if (raw == 0) {
            return;
        }
        switch (resolveValueType(button.getContext(), raw)) {
            case COLOR:
                button.setBackgroundColor(raw);
                break;
            case RESOURCE:
                button.setBackgroundResource(raw);
                break;
        }
    }

    /**
     * Same as applyBackground, except that it returns nothing.
     */
    static void setBackgroundFromValue(View view, int raw) {
        if (raw == 0) {
            view.setBackgroundResource(R.drawable.zoom_gradient);
            return;
        }
        switch (resolveValueType(view.getContext(), raw)) {
            case COLOR:
                view.setBackgroundColor(raw);
                break;
            case RESOURCE:
                view.setBackgroundResource(raw);
                break;
        }
    }

    static void applyTabSelectedBackground(View view) {
        int raw = ZoomSDK.customization.tabSelectedBackgroundColor;
        if (raw == 0) {
            // The default for 0 is set as a color value, while a RESOURCE value goes through
            // setBackgroundResource, so a drawable resource is allowed there.
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.zoom_default_tab_selected_background));
            return;
        }
        switch (resolveValueType(view.getContext(), raw)) {
            case COLOR:
                view.setBackgroundColor(raw);
                break;
            case RESOURCE:
                view.setBackgroundResource(raw);
                break;
        }
    }

    /**
     * raw comes from the caller; 0 selects the unselected-tab foreground color.
     */
    static void applyTabUnselectedTextColor(TextView tv, int raw) {
        Context context = tv.getContext();
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.zoom_default_tab_unselected_foreground));
            return;
        }
        switch (resolveValueType(context, raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(context, raw));
                break;
        }
    }

    static void applyTabSelectedTextColor(TextView tv) {
        int raw = ZoomSDK.customization.tabSelectedForegroundColor;
        Context context = tv.getContext();
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.zoom_default_tab_selected_foreground));
            return;
        }
        switch (resolveValueType(context, raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(context, raw));
                break;
        }
    }

    static void applyTabSuccessBackground(View view) {
        int raw = ZoomSDK.customization.tabSuccessBackgroundColor;
        Context context = view.getContext();
        if (raw == 0) {
            // Mirrors applyTabSelectedBackground: a color for the default, and
            // setBackgroundResource for a resource id.
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.zoom_default_tab_success_background));
            return;
        }
        switch (resolveValueType(context, raw)) {
            case COLOR:
                view.setBackgroundColor(raw);
                break;
            case RESOURCE:
                view.setBackgroundResource(raw);
                break;
        }
    }

    static void applyTabSuccessTextColor(TextView tv) {
        int raw = ZoomSDK.customization.tabSuccessForeground;
        Context context = tv.getContext();
        if (raw == 0) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.zoom_default_tab_success_foreground));
            return;
        }
        switch (resolveValueType(context, raw)) {
            case COLOR:
                tv.setTextColor(raw);
                break;
            case RESOURCE:
                tv.setTextColor(ContextCompat.getColor(context, raw));
                break;
        }
    }

    static void applyBrandingLogo(ImageView iv) {
        int raw = ZoomSDK.customization.brandingLogo;
        Context context = iv.getContext();
        if (raw == 0) {
            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.zoom_logo));
            return;
        }
        // There is no resolveValueType check here: any nonzero value is taken as a drawable id,
        // and a literal color or unknown id makes getDrawable throw Resources.NotFoundException.
        iv.setImageDrawable(ContextCompat.getDrawable(context, raw));
    }

    /**
     * Result of resolveValueType; each switch over it handles both constants.
     */
    enum ValueType {
        RESOURCE,
        COLOR
    }
}
