package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.widget.Button;
import android.widget.ToggleButton;

final class ButtonStyler {
    private ButtonStyler() {
    }

    // The host app's label; AppInfo keeps it as instanceId and the analytics send it as zoomAppName.
    static String getInstanceId(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    // A PIN pad key: its text takes the main foreground colour.
    static void applyStyle(Context context, Button button) {
        ThemeApplier.applyMainTextColor(button);
    }

    // A PIN digit marker: its background is tinted with the main foreground colour.
    static void applyToggleStyle(Context context, ToggleButton toggle) {
        ThemeApplier.tintDrawable(context, toggle.getBackground());
    }
}
