/*
 * Runs when the progress fade of a result animation ends. It fades the result text in over 500 ms,
 * then after 2000 ms posts a runnable bound to the fragment that invokes the owner's completion
 * callback.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

final class PlayResultAnimatorListener extends AnimatorListenerAdapter {
    final PlayResultRunnable owner;

    PlayResultAnimatorListener(PlayResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.resultFragment.resultText.animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(0)
                .start();

        new Handler().postDelayed(new ResultDelayRunnable(this, owner.resultFragment), 2000);
    }
}
