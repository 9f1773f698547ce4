package com.jalvolia.zoom.sdk;

import android.graphics.Rect;

/**
 * Where the cancel button stands and what it shows. With ButtonLocation.CUSTOM, customLocation gives the button's left
 * and top margins and its width (right) and height (bottom), in dp. customImage is a drawable resource id; 0 keeps the
 * default image.
 */
public final class ZoomCancelButtonCustomization {
    public ButtonLocation location = ButtonLocation.TOP_LEFT;
    public Rect customLocation = null;
    public int customImage = 0;

    public enum ButtonLocation {
        TOP_LEFT,
        TOP_RIGHT,
        CUSTOM,
        DISABLED
    }
}
