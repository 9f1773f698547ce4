/*
 * Re-enables the fragment's back and action buttons and restores the action button's normal
 * background, plus its configured text color when that is non-zero.
 */
package com.jalvolia.zoom.sdk;

final class EnableButtonsTask implements Runnable {
    private PreEnrollFragment fragment;

    EnableButtonsTask(PreEnrollFragment preEnrollFragment) {
        fragment = preEnrollFragment;
    }

    @Override
    public void run() {
        fragment.backButton.setEnabled(true);
        fragment.actionButton.setEnabled(true);
        ThemeApplier.applyButtonNormalBackground(fragment.actionButton);
        if (ZoomSDK.customization.buttonTextNormalColor != 0) {
            fragment.actionButton.setTextColor(ZoomSDK.customization.buttonTextNormalColor);
        }
    }
}
