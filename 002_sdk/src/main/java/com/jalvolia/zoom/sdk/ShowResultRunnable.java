/*
 * Completes the upload bar before a result is shown: it ends any running progress animator, then
 * animates from the current progress to 100000 over 500 ms. Its fields are read by
 * ShowResultAnimatorListener, which chooses the next step when this fill ends.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.app.Fragment;

final class ShowResultRunnable extends FragmentRunnable {
    final Runnable onComplete;
    final boolean isSuccess;
    final ResultFragment resultFragment;

    ShowResultRunnable(ResultFragment resultFragment, Fragment target, boolean isSuccess, Runnable onComplete) {
        super(target);
        this.resultFragment = resultFragment;
        this.isSuccess = isSuccess;
        this.onComplete = onComplete;
    }

    @Override
    public final void onFragmentReady() {
        // end() finishes the old animation at its final value, so it stops writing progress before
        // the new animation starts.
        if (resultFragment.progressAnimator != null) {
            resultFragment.progressAnimator.end();
            resultFragment.progressAnimator = null;
        }

        resultFragment.progressAnimator = ObjectAnimator.ofInt(resultFragment.uploadProgress, "progress", resultFragment.uploadProgress.getProgress(), 100000);
        resultFragment.progressAnimator.setDuration(500);
        resultFragment.progressAnimator.addListener(new ShowResultAnimatorListener(this));
        resultFragment.progressAnimator.start();
    }
}
