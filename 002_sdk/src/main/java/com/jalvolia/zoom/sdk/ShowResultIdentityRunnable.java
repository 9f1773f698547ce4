/*
 * Finishes a failed identity check. It runs the owner's completion callback first, then fades the
 * result container out and the result background fully in, both over 600 ms. The callback
 * therefore runs before these fades start, not after them.
 */
package com.jalvolia.zoom.sdk;

import android.view.animation.DecelerateInterpolator;

final class ShowResultIdentityRunnable extends FragmentRunnable {

    private ShowResultAnimatorListener listener;

    ShowResultIdentityRunnable(ShowResultAnimatorListener listener, ResultFragment target) {
        super(target);
        this.listener = listener;
    }

    @Override
    public final void onFragmentReady() {
        listener.owner.onComplete.run();

        listener.owner.resultFragment.resultContainer.animate()
                .alpha(0)
                .setDuration(600)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator());

        listener.owner.resultFragment.resultBackground.animate()
                .alpha(1)
                .setDuration(600)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator());
    }
}
