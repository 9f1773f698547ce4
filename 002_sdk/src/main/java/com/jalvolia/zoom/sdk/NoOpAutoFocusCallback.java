/*
 * Auto-focus callback that ignores every result it receives.
 */
package com.jalvolia.zoom.sdk;

import android.hardware.Camera;

final class NoOpAutoFocusCallback implements Camera.AutoFocusCallback {
    public void onAutoFocus(boolean z, Camera camera) {
    }
}
