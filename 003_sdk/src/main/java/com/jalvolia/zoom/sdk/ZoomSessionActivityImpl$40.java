/*
 * Pushes capture settings to NativeBridge. It turns lighting on, sets the frame resolution from
 * the audit trail type, then sets timeout, preview mode, quality, scale, a lighting-mode flag and
 * orientation from SdkSettings and DeviceMetrics.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$40 implements Runnable {

    @Override
    public final void run() {
        NativeBridge.setLightingEnabled(true);
        // FULL_RESOLUTION passes -1, and HEIGHT_640 and DISABLED both pass 640. Any other value
        // leaves the resolution unset here.
        switch (ZoomSDK.auditTrailType) {
            case FULL_RESOLUTION: {
                NativeBridge.setResolution(-1);
                break;
            }
            case HEIGHT_640: {
                NativeBridge.setResolution(640);
                break;
            }
            case DISABLED: {
                NativeBridge.setResolution(640);
                break;
            }
        }
        NativeBridge.setTimeout(SdkSettings.getTimeoutMs());
        NativeBridge.setPreviewMode(DeviceMetrics.previewMode);
        NativeBridge.setQuality(SdkSettings.getQuality());
        NativeBridge.setScale(SdkSettings.getScale().doubleValue());
        NativeBridge.setFlag("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        NativeBridge.setOrientation(DeviceMetrics.orientation);
    }
}
