/*
 * Fades a results container to transparent over 600 ms and runs the callback when that fade ends.
 * It accepts either of two fragment types through separate constructors, each of which sets only
 * its own field. onFragmentReady uses resultFragment's container when that field is set, and
 * otherwise twinFragment's.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.view.animation.DecelerateInterpolator;

final class ResultFadeRunnable extends FragmentRunnable {

    /**
     * Invoked from the fade's end listener, not when onFragmentReady returns, so work in it
     * follows the container reaching alpha 0.
     */
    final Runnable onComplete;
    private ZoomResultFragment resultFragment;
    // Set instead of resultFragment when the results screen is the 002 ResultFragment.
    private ResultFragment twinFragment;

    ResultFadeRunnable(ZoomResultFragment resultFragment, Fragment target, Runnable onComplete) {
        super(target);
        this.resultFragment = resultFragment;
        this.onComplete = onComplete;
    }

    ResultFadeRunnable(ResultFragment resultFragment, Fragment target, Runnable onComplete) {
        super(target);
        this.twinFragment = resultFragment;
        this.onComplete = onComplete;
    }

    @Override
    public final void onFragmentReady() {
        (resultFragment != null ? resultFragment.resultContainer : twinFragment.resultContainer).animate()
                .alpha(0)
                .setDuration(600)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This runs on the view's animation end, after the full 600 ms fade.
                        onComplete.run();
                    }
                })
                .start();
    }
}
