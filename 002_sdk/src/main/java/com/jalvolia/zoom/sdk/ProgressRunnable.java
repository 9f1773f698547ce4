/*
 * Starts the first fill of the upload bar: it animates progress from the current value to 3000
 * over 3000 ms and stores the animator on the fragment, so that updateProgress and
 * ShowResultRunnable can end it later.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.app.Fragment;

final class ProgressRunnable extends FragmentRunnable {

    private ResultFragment resultFragment;

    ProgressRunnable(ResultFragment resultFragment, Fragment target) {
        super(target);
        this.resultFragment = resultFragment;
    }

    @Override
    public final void onFragmentReady() {
        resultFragment.progressAnimator = ObjectAnimator.ofInt(resultFragment.uploadProgress, "progress", resultFragment.uploadProgress.getProgress(), 3000);
        resultFragment.progressAnimator.setDuration(3000);
        resultFragment.progressAnimator.start();
    }
}
