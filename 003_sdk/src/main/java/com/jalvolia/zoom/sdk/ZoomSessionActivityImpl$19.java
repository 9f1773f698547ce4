/*
 * Returns the ID scan screen from review to capture. It hides the review, shows the camera, type
 * and scan layouts, and fades the scan layout and the type background in starting at 600 ms.
 * Unless hideUi is set, it also fades out the type picker and the camera transition view and calls
 * access$4100 with the current ID type. Button setup waits for the background fade to end.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ZoomSessionActivityImpl$19 implements Runnable {

    final ZoomSessionActivityImpl impl;
    /**
     * When true, the picker fade, the transition fade and the access$4100 call are all skipped.
     */
    private boolean hideUi;

    ZoomSessionActivityImpl$19(final ZoomSessionActivityImpl impl, final boolean hideUi) {
        this.impl = impl;
        this.hideUi = hideUi;
    }

    @Override
    public final void run() {
        this.impl.showIdScanReview(false);
        ((View) this.impl.idScanCameraLayout).setVisibility(0);
        ((View) this.impl.idScanTypeLayout).setVisibility(0);
        ((View) this.impl.idScanLayout).setVisibility(0);
        if (!this.hideUi) {
            ((View) this.impl.idScanTypeLayoutContent).setVisibility(8);
            // animate() needs no start(), because a ViewPropertyAnimator starts on its own. The
            // picker fades from 600 to 900 ms and the transition view from 900 to 1200 ms, one
            // after the other.
            this.impl.idScanTypeLayout.animate().alpha(0.0f).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
            this.impl.idScanCameraTransitionView.setAlpha(1.0f);
            this.impl.idScanCameraTransitionView.animate().alpha(0.0f).setDuration(300L).setStartDelay(900L).setInterpolator(new DecelerateInterpolator());
            ZoomSessionActivityImpl.access$4100(this.impl, this.impl.idType);
        }
        this.impl.idScanLayout.animate().alpha(1.0f).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator());
        // The helper's value is divided by 255 to get an alpha fraction; for example, 204 gives
        // 0.8.
        final float backgroundAlpha = ZoomStyleHelper.getSelectionBackgroundAlpha(this.impl) / 255.0f;
        this.impl.idScanTypeLayoutBackground.animate().alpha(backgroundAlpha).setDuration(300L).setStartDelay(600L).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // setupIdScanButtons runs only after this 300 ms fade ends, 900 ms after run was
                // called.
                ZoomSessionActivityImpl$19.this.impl.setupIdScanButtons();
            }
        });
    }
}
