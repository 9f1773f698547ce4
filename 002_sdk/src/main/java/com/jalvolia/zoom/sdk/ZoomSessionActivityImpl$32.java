/*
 * Configures the native capture layer. It enables capture, sets the maximum frame height from the
 * screen resolution mode, then passes display density, orientation, device model, scale and
 * lighting mode.
 */
package com.jalvolia.zoom.sdk;

final class ZoomSessionActivityImpl$32 implements Runnable {
    @Override
    public final void run() {
        ZoomNative.setCaptureEnabled(true);
        // FULL_RESOLUTION passes -1, while HEIGHT_640 and DISABLED both cap the height at 640. Any
        // other mode leaves the height unchanged.
        switch(ScreenUtils.resolutionMode) {
            case FULL_RESOLUTION:
                ZoomNative.setMaxHeight(-1);
                break;
            case HEIGHT_640:
                ZoomNative.setMaxHeight(640);
                break;
            case DISABLED:
                ZoomNative.setMaxHeight(640);
                break;
            default: {
                break;
            }
        }

        ZoomNative.setDisplayDensity(DeviceInfo.getDisplayDensity());
        ZoomNative.setOrientation(ScreenUtils.orientation);
        ZoomNative.setDeviceModel(DeviceInfo.getDeviceModel());
        ZoomNative.setDeviceScale(DeviceInfo.getScale().doubleValue());
        // The lighting-mode flag is set to 1 before the lighting mode value itself is handed over.
        ZoomNative.setFlag("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        ZoomNative.setLightingMode(ScreenUtils.lightingMode);
    }
}
