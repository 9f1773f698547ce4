/*
 * Holds two drawable resource IDs, both 0 by default, a value Android never assigns to a real
 * resource.
 */
package com.jalvolia.zoom.sdk;

import androidx.annotation.DrawableRes;

@Deprecated
public final class ZoomGuidanceImagesCustomization {
    @Deprecated
    @DrawableRes public int idealZoomImage = 0;
    @Deprecated
    @DrawableRes public int cameraPermissionsScreenImage = 0;

    /**
     * The eleven-argument form copies idealZoomImage and cameraPermissionsScreenImage into the
     * fields of the same name, while the no-argument form keeps both at 0.
     */
    @Deprecated
    public ZoomGuidanceImagesCustomization(
            @DrawableRes int goodFaceAngleImage,
            @DrawableRes int badFaceAngleImage,
            @DrawableRes int goodLightingImage,
            @DrawableRes int badLightingImage,
            @DrawableRes int idealZoomImage,
            @DrawableRes int cameraPermissionsScreenImage,
            @DrawableRes int lockoutScreenLockedImage,
            @DrawableRes int lockoutScreenUnlockedImage,
            @DrawableRes int errorScreenImage,
            @DrawableRes int skipGuidanceButtonImage,
            @DrawableRes int introScreenBrandingImage
    ) {
        this.idealZoomImage = idealZoomImage;
        this.cameraPermissionsScreenImage = cameraPermissionsScreenImage;
    }

    @Deprecated
    public ZoomGuidanceImagesCustomization() {
    }
}
