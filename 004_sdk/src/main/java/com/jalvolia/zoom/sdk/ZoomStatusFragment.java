/*
 * Base fragment for the status and result screens. onCreateView inflates the status layout, sets
 * the fonts and theme colours of the icon and both text lines, attaches entry animations to the
 * texts, and cross-fades the activity's background view to the results background. It reads the
 * shared Typefaces that ZoomBaseActivity.setUpView creates. Subclasses fill in the icon with
 * showIcon and showText. On Lollipop and later, showIcon also loads an animated version, which
 * onStart swaps in and starts together with the text animations. hideViews hides all four views
 * and drops that animated icon.
 */
package com.jalvolia.zoom.sdk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

abstract class ZoomStatusFragment extends Fragment {
    private ImageView statusIcon;

    private TextView iconText;
    private AnimatedVectorDrawable animatedIcon;

    protected Animation topTextAnimation;
    protected AnimationSet bottomTextAnimation;
    protected TextView topText;
    protected TextView bottomText;

    protected ZoomFragment backgroundFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_zoom_status, container, false);

        this.statusIcon = root.findViewById(R.id.accessImage);
        this.iconText = root.findViewById(R.id.accessIcon);

        this.topText = root.findViewById(R.id.accessTopText);
        this.bottomText = root.findViewById(R.id.accessBottomText);

        this.topText.setVisibility(View.VISIBLE);
        this.bottomText.setVisibility(View.VISIBLE);

        this.iconText.setTypeface(Typefaces.fontQuaternary);
        this.topText.setTypeface(Typefaces.fontSecondary);
        this.bottomText.setTypeface(Typefaces.fontTertiary);

        // The bottom text slides down from 40% of its own height above its place over 1150 ms,
        // after a 200 ms offset.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(1150);
        translateAnimation.setStartOffset(200);
        Animation bottomTextScaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_text_from_center);
        // true makes the scale and slide animations share one interpolator.
        this.bottomTextAnimation = new AnimationSet(true);
        this.bottomTextAnimation.addAnimation(bottomTextScaleAnimation);
        this.bottomTextAnimation.addAnimation(translateAnimation);
        this.bottomText.setAnimation(this.bottomTextAnimation);

        this.topTextAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_text_from_center);
        this.topText.setAnimation(this.topTextAnimation);

        ThemeApplier.applyResultsTextColor(this.topText, ZoomSDK.customization.resultsScreenForegroundColor);
        ThemeApplier.applyResultsTextColor(this.bottomText, ZoomSDK.customization.resultsScreenForegroundColor);
        ThemeApplier.applyResultsImageTint(this.statusIcon, ZoomSDK.customization.resultsScreenForegroundColor);
        ThemeApplier.applyResultsTextColor(this.iconText, ZoomSDK.customization.resultsScreenForegroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems and is only available from Lollipop.
            this.topText.setLetterSpacing(0.07f);
            this.bottomText.setLetterSpacing(0.08f);
        }

        // If a fragment tagged "Zoom" exists, the background of its zoomOval becomes the starting
        // image of the cross-fade. Otherwise the background view's own current background is used.
        this.backgroundFragment = (ZoomFragment) this.getFragmentManager().findFragmentByTag("Zoom");
        final Activity activity = getActivity();
        final View backgroundView = activity.findViewById(R.id.backgroundColor);
        final View backgroundFinal = activity.findViewById(R.id.backgroundColor);

        // Stops any running animation on the background view so that the 0.9 alpha and visibility
        // set next take effect.
        backgroundFinal.clearAnimation();
        backgroundFinal.setAlpha(0.9f);
        backgroundFinal.setVisibility(View.VISIBLE);

        if (this.backgroundFragment != null) {
            Drawable oldBackground = this.backgroundFragment.zoomOval.getBackground();
            Drawable newBackground = ThemeApplier.applyBackground(backgroundView, ZoomSDK.customization.resultsScreenBackground);
            Drawable[] drawables = new Drawable[] { oldBackground, newBackground };

            // The TransitionDrawable fades from the first drawable to the second over 700 ms.
            TransitionDrawable transition = new TransitionDrawable(drawables);
            backgroundView.setBackground(transition);
            transition.startTransition(700);
        } else {
            Drawable oldBackground = backgroundView.getBackground();
            Drawable newBackground = ThemeApplier.applyBackground(backgroundView, ZoomSDK.customization.resultsScreenBackground);
            Drawable[] drawables = new Drawable[] { oldBackground, newBackground };

            TransitionDrawable transition = new TransitionDrawable(drawables);
            backgroundView.setBackground(transition);
            transition.startTransition(700);
        }

        // Runs after creation returns: statusRoot grows to 1.1 times its size over 1500 ms, and
        // the background view's alpha and visibility are set again.
        root.post(new Runnable() {
            @Override
            public void run() {
                View statusRoot = root.findViewById(R.id.statusRoot);
                ObjectAnimator animationX = ObjectAnimator.ofFloat(statusRoot, View.SCALE_X, 1f, 1.1f);
                ObjectAnimator animationY = ObjectAnimator.ofFloat(statusRoot, View.SCALE_Y, 1f, 1.1f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animationX, animationY);
                animatorSet.setDuration(1500).start();

                View backgroundView = activity.findViewById(R.id.backgroundColor);

                backgroundView.clearAnimation();
                backgroundView.setAlpha(0.9f);
                backgroundView.setVisibility(View.VISIBLE);
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // animatedIcon is non-null only after showIcon ran on Lollipop or later and hideViews has
        // not cleared it since. The Lollipop-only calls sit in a @TargetApi inner class that is
        // built only behind this check.
        if (this.animatedIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (new AnimationStarter()).startAnimations();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final class AnimationStarter {
        public void startAnimations() {
            // The static icon is replaced with the animated one before it starts.
            ZoomStatusFragment.this.statusIcon.setImageDrawable(ZoomStatusFragment.this.animatedIcon);
            ZoomStatusFragment.this.animatedIcon.start();

            ZoomStatusFragment.this.topTextAnimation.start();
            ZoomStatusFragment.this.bottomTextAnimation.start();
        }
    }

    final void hideViews() {
        this.bottomText.setVisibility(View.INVISIBLE);
        this.topText.setVisibility(View.INVISIBLE);
        this.statusIcon.setVisibility(View.INVISIBLE);
        this.iconText.setVisibility(View.INVISIBLE);

        // Clearing the icon here stops a later onStart from bringing the animated icon back.
        this.animatedIcon = null;
    }

    /**
     * animatedDrawable must be an animated-vector resource, or the cast throws. iconDrawable is
     * the static image shown until onStart swaps in the animation.
     */
    protected final void showIcon(int iconDrawable, int animatedDrawable) {
        this.statusIcon.setVisibility(View.VISIBLE);
        this.statusIcon.setImageResource(iconDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.animatedIcon = (AnimatedVectorDrawable) ContextCompat.getDrawable(this.getActivity(), animatedDrawable);
        }
    }

    /**
     * text is a string resource id shown in the icon font set in onCreateView.
     */
    protected final void showText(int text) {
        this.iconText.setVisibility(View.VISIBLE);
        this.iconText.setText(text);
    }
}
