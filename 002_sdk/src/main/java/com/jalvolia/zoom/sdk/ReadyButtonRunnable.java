/*
 * Re-enables the back and action buttons and gives the action button its ready label. The normal
 * text color comes from the lighting customization when ZoomSDK.isLightingMode() is true, and from
 * the default one otherwise; FeedbackFragment posts this 900 ms after the ready screen slides in.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class ReadyButtonRunnable extends FragmentRunnable {
    private FeedbackFragment fragment;
    ReadyButtonRunnable(FeedbackFragment fragment, Fragment fragment2) {
        super(fragment2);
        this.fragment = fragment;
    }
    @Override
    public final void onFragmentReady() {
        fragment.actionButton.setText(R.string.zoom_action_im_ready);
        fragment.backButton.setEnabled(true);
        fragment.actionButton.setEnabled(true);
        fragment.actionButton.setTextColor(
                ZoomSDK.isLightingMode() ?
                    ZoomSDK.lightingCustomization.guidanceCustomization.buttonTextNormalColor :
                    ZoomSDK.customization.guidanceCustomization.buttonTextNormalColor);
    }
}
