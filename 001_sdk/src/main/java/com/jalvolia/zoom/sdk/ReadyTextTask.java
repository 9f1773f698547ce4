/*
 * Relabels the pre-enroll action button with the ready text; fadeOutActionButton posts it 900 ms
 * after the second hint press.
 */
package com.jalvolia.zoom.sdk;

final class ReadyTextTask implements Runnable {
    private VerificationPreEnrollFragment owner;
    ReadyTextTask(VerificationPreEnrollFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.actionButton.setText(R.string.zoom_action_im_ready);
    }
}
