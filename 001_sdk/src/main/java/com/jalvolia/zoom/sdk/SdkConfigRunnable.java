package com.jalvolia.zoom.sdk;

final class SdkConfigRunnable implements Runnable {
    private BaseCaptureActivity activity;

    SdkConfigRunnable(BaseCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ZoomNativeLoader.m(SdkInitializer.isAuditTrailEnabled());
        switch (SdkInitializer.auditTrailType){
            case FULL_RESOLUTION:
                ZoomNativeLoader.o(-1);
                ZoomNativeLoader.m(true);
                break;
            case HEIGHT_640:
                ZoomNativeLoader.o(640);
                ZoomNativeLoader.m(true);
                break;
            case DISABLED:
                ZoomNativeLoader.o(640);
                break;
        }
        ZoomNativeLoader.s(SecureStore.isEnabled());
        ZoomNativeLoader.q(SdkInitializer.timeBasedSessionImages);
        ZoomNativeLoader.C(SecureStore.isUnset());
        ZoomNativeLoader.z(SecureStore.getThreshold().doubleValue());
        ZoomNativeLoader.y("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        ZoomNativeLoader.A(SdkInitializer.sessionTimeout);
    }
}
