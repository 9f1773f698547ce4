/*
 * Re-enables the pre-enroll screen's back, custom back and action buttons, then restores the
 * action button's normal background and text color; fadeOutActionButton posts it 900 ms after each
 * hint page change.
 */
package com.jalvolia.zoom.sdk;

import android.widget.Button;
import android.widget.TextView;

final class ShowButtonTask implements Runnable {
    private VerificationPreEnrollFragment owner;
    ShowButtonTask(VerificationPreEnrollFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.backButton.setEnabled(true);
        this.owner.customBackButton.setEnabled(true);
        this.owner.actionButton.setEnabled(true);
        Button button = this.owner.actionButton;
        ZoomCustomization customization = ZoomSDK.customization;
        ThemeColorApplier.applyButtonNormalBackground(button);
        TextView textView = this.owner.actionButton;
        int textColor = ZoomSDK.customization.buttonTextNormalColor;
        // Zero means no customized color, so the current text color stays.
        if(textColor != 0) {
            textView.setTextColor(textColor);
        }

    }
}
