/*
 * Plays the result animation after the bar has filled: it shows the result layout, draws the
 * background and the success or failure mark, and cross-fades from the progress layout to the
 * result layout. On API 21 and above it starts animated vector drawables, or fades in a custom
 * background image. Below API 21 it loads static drawables and grows them from half size with an
 * overshoot. When the progress fade ends, PlayResultAnimatorListener fades the text in and later
 * runs onComplete through ResultDelayRunnable.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.animation.ObjectAnimator;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

final class PlayResultRunnable extends FragmentRunnable {

    /**
     * Read by PlayResultAnimatorListener to reach the result text and to bind the delayed callback
     * to this fragment.
     */
    final ResultFragment resultFragment;
    private final boolean hasBackgroundImage;
    private final int backgroundImageRes;
    private final boolean isSuccess;
    /**
     * Run by ResultDelayRunnable 2000 ms after the progress fade ends; this class never calls it
     * directly.
     */
    final Runnable onComplete;

    PlayResultRunnable(ResultFragment resultFragment, Fragment target, boolean hasBackgroundImage, int backgroundImageRes, boolean isSuccess, Runnable onComplete) {
        super(target);
        this.resultFragment = resultFragment;
        this.hasBackgroundImage = hasBackgroundImage;
        this.backgroundImageRes = backgroundImageRes;
        this.isSuccess = isSuccess;
        this.onComplete = onComplete;
    }

    @Override
    public void onFragmentReady() {
        // The layout is made visible first, because a view that is not visible does not draw its
        // alpha fade.
        resultFragment.resultLayout.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (hasBackgroundImage) {
                resultFragment.resultBackgroundImage.setImageResource(backgroundImageRes);

                // Zero duration snaps the image to transparent at full scale, so the next chain
                // starts from alpha 0.
                resultFragment.resultBackgroundImage.animate()
                        .alpha(0)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(0)
                        .setStartDelay(0)
                        .start();

                // Fades the custom image in over 1000 ms; its scale stays at 1, unlike the static
                // path below, which grows from 0.5.
                resultFragment.resultBackgroundImage.animate()
                        .alpha(1)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(1000)
                        .setStartDelay(0)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                // Without a custom image the default animated background is used; mutate gives it
                // its own state, so starting it does not disturb other drawables loaded from the
                // same resource.
                AnimatedVectorDrawableCompat drawableCompat = AnimatedVectorDrawableCompat.create(resultFragment.getActivity(), R.drawable.zoom_animated_result_background);
                assert drawableCompat != null;
                drawableCompat = (AnimatedVectorDrawableCompat) drawableCompat.mutate();
                resultFragment.resultBackgroundImage.setImageDrawable(drawableCompat);
                ((AnimatedVectorDrawableCompat)resultFragment.resultBackgroundImage.getDrawable()).start();
            }

            // The mark drawable is chosen by isSuccess, then mutated and started the same way as
            // the background.
            AnimatedVectorDrawableCompat foreground = AnimatedVectorDrawableCompat.create(resultFragment.getActivity(), isSuccess ? R.drawable.zoom_animated_success_foreground : R.drawable.zoom_animated_unsuccess_foreground);
            assert foreground != null;
            foreground = (AnimatedVectorDrawableCompat) foreground.mutate();
            resultFragment.resultForeground.setImageDrawable(foreground);
            ((AnimatedVectorDrawableCompat)resultFragment.resultForeground.getDrawable()).start();

        } else {
            // Below API 21 the custom image, or the static vector background when there is none,
            // is shown without a drawable animation.
            if (hasBackgroundImage) {
                resultFragment.resultBackgroundImage.setImageResource(backgroundImageRes);
            } else {
                resultFragment.resultBackgroundImage.setImageResource(R.drawable.zoom_static_result_background_vector_drawable);
            }
            resultFragment.resultForeground.setImageDrawable(null);
            resultFragment.resultForeground.setImageResource(isSuccess ? R.drawable.zoom_static_success_foreground_vector_drawable : R.drawable.zoom_static_unsuccess_foreground_vector_drawable);

            // Each view is snapped to invisible at half size, then grown to full size and faded in
            // over 1000 ms; the overshoot interpolator carries it past full size briefly before it
            // settles.
            resultFragment.resultBackgroundImage.animate()
                    .alpha(0)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(0)
                    .setStartDelay(0)
                    .start();

            resultFragment.resultBackgroundImage.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(1000)
                    .setStartDelay(0)
                    .setInterpolator(new OvershootInterpolator())
                    .start();

            resultFragment.resultForeground.animate()
                    .alpha(0)
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .setDuration(0)
                    .setStartDelay(0)
                    .start();

            resultFragment.resultForeground.animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(1000)
                    .setStartDelay(0)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }

        // Both fades start from the views' current alpha, so a partly faded layout continues from
        // where it is. For example, a progress layout at alpha 1 reaches 0 over 800 ms while the
        // result layout rises from its alpha to 1.
        ObjectAnimator fadeProgressOut = ObjectAnimator.ofFloat(resultFragment.progressBarLayout, "alpha", resultFragment.progressBarLayout.getAlpha(), 0);
        ObjectAnimator fadeResultIn = ObjectAnimator.ofFloat(resultFragment.resultLayout, "alpha", resultFragment.resultLayout.getAlpha(), 1);

        fadeResultIn.setDuration(800);
        fadeProgressOut.setDuration(800);
        // Only the progress fade carries the listener, so the text fade and the completion
        // callback follow its end.
        fadeProgressOut.addListener(new PlayResultAnimatorListener(this));

        fadeResultIn.start();
        fadeProgressOut.start();
    }
}
