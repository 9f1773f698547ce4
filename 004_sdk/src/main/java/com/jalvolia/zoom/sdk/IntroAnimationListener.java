/*
 * When the intro background animation ends, fades in the pre-session content, unless the fragment
 * has been removed from its activity meanwhile.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class IntroAnimationListener extends AnimatorListenerAdapter {
    private PreEnrollFragment fragment;

    IntroAnimationListener(PreEnrollFragment preEnrollFragment) {
        fragment = preEnrollFragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.isAdded()) {
            fragment.fadeInContent();
        }
    }
}
