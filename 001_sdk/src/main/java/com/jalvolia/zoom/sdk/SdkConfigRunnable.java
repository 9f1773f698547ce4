/*
 * When run, copies the SDK's audit-trail, secure-store, session-image, threshold, lighting-mode
 * and timeout settings into a series of calls on o.
 */
package com.jalvolia.zoom.sdk;

final class SdkConfigRunnable implements Runnable {
    private BaseCaptureActivity activity;

    SdkConfigRunnable(BaseCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        o.m(SdkInitializer.isAuditTrailEnabled());
        // FULL_RESOLUTION passes -1 and HEIGHT_640 passes 640, and both force m(true); DISABLED
        // passes 640 but leaves m as set from isAuditTrailEnabled.
        switch (ZoomSDK.auditTrailType){
            case FULL_RESOLUTION:
                o.o(-1);
                o.m(true);
                break;
            case HEIGHT_640:
                o.o(640);
                o.m(true);
                break;
            case DISABLED:
                o.o(640);
                break;
        }
        o.s(SecureStore.isEnabled());
        o.q(SdkInitializer.timeBasedSessionImages);
        o.C(SecureStore.isUnset());
        o.z(SecureStore.getThreshold().doubleValue());
        o.y("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        o.A(SdkInitializer.sessionTimeout);
    }
}
