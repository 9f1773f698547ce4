/*
 * Fades the fragment's result container to full opacity over 800 ms with deceleration; it is
 * queued once from onCreateView, after the views are found.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.view.animation.DecelerateInterpolator;

final class ResultContainerFadeRunnable extends FragmentRunnable {

    private ResultFragment resultFragment;

    ResultContainerFadeRunnable(ResultFragment resultFragment, Fragment target) {
        super(target);
        this.resultFragment = resultFragment;
    }

    @Override
    public final void onFragmentReady() {
        resultFragment.resultContainer.animate()
                .alpha(1)
                .setDuration(800)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator());
    }
}
