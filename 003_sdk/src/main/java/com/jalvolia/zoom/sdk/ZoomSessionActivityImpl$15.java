/*
 * Hides the given view when an animation ends. Visibility 4 is View.INVISIBLE, so the view keeps
 * its layout space.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ZoomSessionActivityImpl$15 extends AnimatorListenerAdapter {

    private View view;

    ZoomSessionActivityImpl$15(final View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        this.view.setVisibility(4);
    }
}
