/*
 * Animator listener that hides the view it was given (INVISIBLE, so it keeps its layout space)
 * when the animation it listens to ends.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ZoomSessionActivityImpl$11 extends AnimatorListenerAdapter {
    private View val$view;

    ZoomSessionActivityImpl$11(View view) {
        super();
        this.val$view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.val$view.setVisibility(4);
    }
}
