/*
 * Runs when the bar's final fill ends and routes by outcome. Success plays the result animation
 * with this object as its callback; a failed identity check plays it with
 * ShowResultIdentityRunnable; any other failure fades the container and then runs
 * ShowResultEndRunnable. Each path leads to the owner's onComplete.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;

final class ShowResultAnimatorListener extends AnimatorListenerAdapter implements Runnable {

    final ShowResultRunnable owner;

    ShowResultAnimatorListener(ShowResultRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if(owner.isSuccess) {
            owner.resultFragment.playResultAnimation(true, this);
        } else {
            if (owner.resultFragment.getArguments().getBoolean("isIdentityCheck")) {
                owner.resultFragment.playResultAnimation(false, new ShowResultIdentityRunnable(this, owner.resultFragment));
            }
            else {
                final ResultFragment resultFragment = owner.resultFragment;
                final ShowResultEndRunnable afterFade = new ShowResultEndRunnable(this, owner.resultFragment);

                final Activity activity = resultFragment.getActivity();
                // With no activity the fade is skipped, and onComplete is not reached on this
                // path.
                if (activity != null) {
                    activity.runOnUiThread(new ResultFadeRunnable(resultFragment, resultFragment, afterFade));
                }
            }
        }
    }

    /**
     * Used as the success callback, passing completion straight through to the owner.
     */
    @Override
    public void run() {
        owner.onComplete.run();
    }
}
