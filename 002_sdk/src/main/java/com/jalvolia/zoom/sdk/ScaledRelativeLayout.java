/*
 * Lets the X position be set as a fraction of the display width times sizeRatio. For example, 0.5
 * on a 1080 px screen with sizeRatio 1 gives x = 540; a non-positive width puts the view at -9999.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class ScaledRelativeLayout extends RelativeLayout {
    public ScaledRelativeLayout(Context context) {
        super(context);
    }

    public ScaledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXFraction(float fraction) {
        int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels *
                ZoomSDK.customization.frameCustomization.sizeRatio);
        setX( (screenWidth > 0) ? fraction * screenWidth: -9999.0f);
    }
}
