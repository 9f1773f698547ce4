/*
 * Moves initState to INITIALIZED when a background session refresh succeeds; a failed result
 * leaves the state unchanged.
 */
package com.jalvolia.zoom.sdk;

final class LicenseRefreshCallback extends ZoomClient.Callback {
    @Override
    public final void onResult(ZoomClient.Result result) {
        if (result.success) {
            SdkInitializer.initState = SdkInitializer.InitState.INITIALIZED;
        }
    }
}
