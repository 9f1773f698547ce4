/*
 * Runnable that, when run, passes the current ZoomSDK settings to ZoomNativeBridge in a fixed
 * sequence of calls.
 */
package com.jalvolia.zoom.sdk;

final class ZoomAuthCallback implements Runnable {
    private ZoomBaseActivity activity;

    ZoomAuthCallback(ZoomBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ZoomNativeBridge.n(ZoomSDK.isAuditTrailActive());
        // FULL_RESOLUTION sends -1 and HEIGHT_640 sends 640 to o, and both then send true to n,
        // replacing the isAuditTrailActive value sent just before. DISABLED sends 640 and leaves
        // that value in place. Any other type sends nothing more.
        switch (ZoomSDK.auditTrailType) {
            case FULL_RESOLUTION:
                ZoomNativeBridge.o(-1);
                ZoomNativeBridge.n(true);
                break;
            case HEIGHT_640:
                ZoomNativeBridge.o(640);
                ZoomNativeBridge.n(true);
                break;
            case DISABLED:
                ZoomNativeBridge.o(640);
                break;
        }

        ZoomNativeBridge.p(ZoomSDK.strictMode);
        ZoomNativeBridge.C(ZoomSDK.sessionActive);
        ZoomNativeBridge.D(ZoomSDK.sessionStarted);
        ZoomNativeBridge.A(ZoomSDK.scoreThreshold);
        ZoomNativeBridge.x("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        // This is true only for the ENHANCED storage mode.
        ZoomNativeBridge.q(ZoomSDK.hybridStorageMode == ZoomHybridBiometricStorageMode.ENHANCED);

        ZoomNativeBridge.w(ZoomSDK.lowLightTolerance.getValue());

        ZoomNativeBridge.u(ZoomSDK.activeTimeoutSeconds);
    };
};
