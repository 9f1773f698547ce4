/*
 * Base fragment for the SDK's dialogs: it inflates one shared layout, styles it from
 * ZoomSDK.customization and hands control to a subclass through showContent, onActionClicked and
 * onExitComplete. onCreateView inflates the root and initViews binds every view, so subclasses may
 * touch the protected views only after onCreateView. Once the root is attached, a posted runnable
 * enables the buttons and calls showContent. The action button fades itself out and then calls
 * onExitComplete; it also installs an exitAnimator that onCreateAnimator returns for the
 * fragment's exit. Both back buttons call onActionClicked, and fadeOutAndRun keeps its AnimatorSet
 * so that onPause can cancel it.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Internal class: Base dialog fragment used in ZoOm
 */
abstract class ZoomDialogFragment extends Fragment {
    private View rootView;
    protected ViewGroup backgroundView;
    protected ViewGroup foregroundView;

    protected View warningBanner;
    private TextView warningIconView;
    private TextView warningTextView;

    protected View centerContentView;

    private ImageView imageView;
    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private TextView text4View;
    protected TextView iconView;
    protected TextView iconSubtextView;
    protected TextView headerView;

    protected TextView backButton;
    protected ImageView customBackButton;
    /**
     * True when a custom cancel image is configured; decides which back button the posted startup
     * runnable enables.
     */
    private boolean hasCustomImage = false;

    protected Button actionButton;

    /**
     * Guards the one-time button resize in the global layout listener. That listener is never
     * removed, so it fires on every layout pass.
     */
    private boolean layoutDone = false;

    /**
     * showContent runs once the views are attached, onActionClicked when either back button is
     * tapped, and onExitComplete after the action button's fade-out if the fragment is still
     * added.
     */
    protected abstract void showContent();
    protected abstract void onActionClicked();
    protected abstract void onExitComplete();

    /**
     * When non-null, these are returned by onCreateAnimator instead of the default transition. The
     * action button's click sets exitAnimator to a one-second alpha fade.
     */
    protected Animator exitAnimator;
    protected Animator enterAnimator;
    /**
     * Only the most recent fadeOutAndRun set is kept, and it is the only one onPause can cancel.
     */
    private AnimatorSet currentAnimatorSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        rootView.removeCallbacks(null);
        if (currentAnimatorSet != null) {
            // Cancelling an Animator also delivers onAnimationEnd to its listeners, so the
            // runnable given to fadeOutAndRun still runs when the fragment pauses mid-fade.
            currentAnimatorSet.cancel();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter && enterAnimator != null) {
            return enterAnimator;
        } else if (!enter && exitAnimator != null) {
            return exitAnimator;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_zoom_dialog, container, false);

        // initViews reads rootView, so it must follow the inflate.
        initViews();

        return rootView;
    }

    void initViews() {
        centerContentView = rootView.findViewById(R.id.centerContentView);

        backButton = (TextView)rootView.findViewById(R.id.backButton);
        backButton.setTypeface(TypefaceLoader.symbolTypeface);
        ThemeColorApplier.applyTextColor(backButton);
        backButton.setEnabled(false);

        customBackButton = (ImageView)rootView.findViewById(R.id.backButtonCustom);
        customBackButton.setEnabled(false);

        // A non-zero value is used as a drawable resource id. The image button replaces the text
        // glyph button, and only one of the two stays visible.
        if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
            hasCustomImage = true;
            customBackButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), ZoomSDK.customization.cancelButtonCustomization.customImage));
            backButton.setVisibility(View.GONE);
        } else {
            customBackButton.setVisibility(View.GONE);
        }

        // TOP_RIGHT moves both buttons from the left edge to the right edge. CUSTOM and DISABLED
        // hide both, and any other value keeps the layout's left alignment.
        switch (ZoomSDK.customization.cancelButtonCustomization.location) {
            case TOP_RIGHT:
                RelativeLayout.LayoutParams layoutParamsTextView = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
                layoutParamsTextView.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParamsTextView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                RelativeLayout.LayoutParams layoutParamsImageView = (RelativeLayout.LayoutParams) customBackButton.getLayoutParams();
                layoutParamsImageView.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParamsImageView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                backButton.setLayoutParams(layoutParamsTextView);
                customBackButton.setLayoutParams(layoutParamsImageView);
                break;
            case CUSTOM:
                backButton.setVisibility(View.GONE);
                customBackButton.setVisibility(View.GONE);
                break;
            case DISABLED:
                backButton.setVisibility(View.GONE);
                customBackButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        iconView = (TextView)rootView.findViewById(R.id.zoomDialogIcon);
        iconView.setTypeface(TypefaceLoader.symbolTypeface);
        ThemeColorApplier.applyTextColor(iconView);

        iconSubtextView = (TextView)rootView.findViewById(R.id.zoomDialogIconSubtext);
        ThemeColorApplier.applyTextColor(iconSubtextView);

        imageView = (ImageView)rootView.findViewById(R.id.zoomDialogImage);

        headerView = (TextView)rootView.findViewById(R.id.zoomDialogHeader);
        headerView.setTypeface(TypefaceLoader.serifTypeface);
        ThemeColorApplier.applyTextColor(headerView);

        headerView.setTypeface(TypefaceLoader.serifTypeface);

        text1View = (TextView)rootView.findViewById(R.id.zoomDialogText1);
        text2View = (TextView)rootView.findViewById(R.id.zoomDialogText2);
        text3View = (TextView)rootView.findViewById(R.id.zoomDialogText3);
        text4View = (TextView)rootView.findViewById(R.id.zoomDialogText4);

        text1View.setTypeface(TypefaceLoader.sansTypeface);
        text2View.setTypeface(TypefaceLoader.sansTypeface);
        text3View.setTypeface(TypefaceLoader.sansTypeface);
        text4View.setTypeface(TypefaceLoader.sansTypeface);

        ThemeColorApplier.applyTextColor(text1View);
        ThemeColorApplier.applyTextColor(text2View);
        ThemeColorApplier.applyTextColor(text3View);
        ThemeColorApplier.applyTextColor(text4View);

        warningBanner = (View)rootView.findViewById(R.id.warningBanner);
        warningIconView = (TextView)rootView.findViewById(R.id.warningIcon);
        warningTextView = (TextView)rootView.findViewById(R.id.warningText);

        warningTextView.setTypeface(TypefaceLoader.sansTypeface);
        warningIconView.setTypeface(TypefaceLoader.symbolTypeface);

        if (Build.VERSION.SDK_INT >= 21) {
            text1View.setLetterSpacing(0.05f);
            text2View.setLetterSpacing(0.05f);
            text3View.setLetterSpacing(0.05f);
            text4View.setLetterSpacing(0.05f);
        }

        // Only below xhigh density, the header margins are set to 10 dp on the sides and 15 dp top
        // and bottom. Example: at density 1.5 that is 15 px and 22 px, because the cast truncates
        // 22.5.
        if (getResources().getConfiguration().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            Resources r = getResources();
            int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
            int marginPx2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            View headerViewView = headerView;
            if (headerViewView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) headerViewView.getLayoutParams();
                p.setMargins(marginPx2, marginPx, marginPx2, marginPx);
                headerViewView.requestLayout();
            }
        }

        actionButton = (Button)rootView.findViewById(R.id.zoomDialogActionButton);
        ThemeColorApplier.applyButtonNormalBackground(actionButton);
        // Zero means no custom color, so the layout's own text color is kept.
        int normalTextColor = ZoomSDK.customization.buttonTextNormalColor;
        if (normalTextColor != 0) {
            actionButton.setTextColor(normalTextColor);
        }
        actionButton.setEnabled(false);
        actionButton.setTypeface(TypefaceLoader.monoTypeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionButton.setLetterSpacing(0.05f);
        }
        // Once, after the first layout, scale the button height and text size by the frame size ratio
        actionButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutDone) {
                    layoutDone = true;

                    // Example: with a ratio of 0.8 and a laid-out height of 100 px, the button
                    // becomes 80 px tall and its text 16 sp. The new params are LinearLayout ones
                    // and keep the current pixel width.
                    final float ratio = ZoomSDK.customization.frameCustomization.sizeRatio;
                    int newHeight = (int)(actionButton.getHeight() * ratio);
                    actionButton.setLayoutParams(new LinearLayout.LayoutParams(actionButton.getWidth(), newHeight));
                    actionButton.setTextSize(20 * ZoomSDK.customization.frameCustomization.sizeRatio);
                }
            }
        });

        backgroundView = (ViewGroup)rootView.findViewById(R.id.zoomDialogBackground);
        foregroundView = (ViewGroup)rootView.findViewById(R.id.zoomDialogForeground);

        ThemeColorApplier.applyBackground(backgroundView);

        // The dialog paints its own themed background, so the activity's background view is hidden
        // while it is shown.
        getActivity().findViewById(R.id.backgroundColor).setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons are disabled first so a second tap cannot trigger another
                // action. The action button's text color goes back to the normal color, or white
                // when none is configured.
                backButton.setEnabled(false);
                customBackButton.setEnabled(false);

                int resultColor = ZoomSDK.customization.buttonTextNormalColor == 0 ? Color.WHITE : ZoomSDK.customization.buttonTextNormalColor;
                actionButton.setTextColor(resultColor);

                actionButton.setEnabled(false);
                onActionClicked();
            }
        });

        customBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setEnabled(false);
                customBackButton.setEnabled(false);

                int resultColor = ZoomSDK.customization.buttonTextNormalColor == 0 ? Color.WHITE : ZoomSDK.customization.buttonTextNormalColor;
                actionButton.setTextColor(resultColor);

                actionButton.setEnabled(false);
                onActionClicked();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight colors show the press, and all buttons are disabled so the
                // fade-out can only start once.
                ThemeColorApplier.applyButtonHighlightBackground(actionButton);
                int highlightTextColor = ZoomSDK.customization.buttonTextHighlightColor;
                if (highlightTextColor != 0) {
                    actionButton.setTextColor(highlightTextColor);
                }
                backButton.setEnabled(false);
                customBackButton.setEnabled(false);
                actionButton.setEnabled(false);

                // The animator has no target here; onCreateAnimator hands it out for the exit
                // transition.
                exitAnimator = ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0.0f).setDuration(1000);
                ZoomDialogFragment.this.fadeOutButton();
            }
        });

        // as soon as the views are added to the view hierarchy, start bringing
        // the dialog to its initial state and showing it to the user.
        rootView.post(new Runnable() {
            @Override
            public final void run() {
                // The post can run after the fragment is removed or detached, and in that case
                // nothing is enabled or shown.
                if (!ZoomDialogFragment.this.isAdded()) return;
                if (ZoomDialogFragment.this.getActivity() == null) return;
                if (!hasCustomImage) {
                    backButton.setEnabled(true);
                } else {
                    customBackButton.setEnabled(true);
                }
                actionButton.setEnabled(true);
                ZoomDialogFragment.this.showContent();
            }
        });
    }

    /**
     * A string with exactly one blank-line break is split across two views. Example: "A\n\nB" puts
     * A in text1 and B in text2. Zero breaks, or two or more as in "A\n\nB\n\nC", put the whole
     * string in text1 and hide text2.
     */
    protected final void setBodyText(int resId) {
        String text = getString(resId);

        String[] parts = text.split("\n\n");
        if (parts.length == 2) {
            text1View.setText(parts[0]);
            text2View.setText(parts[1]);
            text2View.setVisibility(View.VISIBLE);
        } else {
            text1View.setText(resId);
            text2View.setVisibility(View.GONE);
        }
    }

    /**
     * Fades only foregroundView from opaque to clear over duration milliseconds, then runs r from
     * the animation-end callback.
     */
    protected final void fadeOutAndRun(final Runnable r, int duration) {
        currentAnimatorSet = new AnimatorSet();
        currentAnimatorSet.playTogether(ObjectAnimator.ofFloat(foregroundView, View.ALPHA, 1.0f, 0.0f));

        currentAnimatorSet.setDuration(duration);

        currentAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                r.run();
            }
        });

        currentAnimatorSet.start();
    }

    /**
     * Shares text2View with the second paragraph of setBodyText, so calling it replaces that
     * paragraph.
     */
    protected final void setTimerText(String text) {
        text2View.setText(text);
        text2View.setVisibility(View.VISIBLE);
    }

    protected void fadeOutButton() {
        // Fades the action button over 300 ms. The isAdded check stops onExitComplete from
        // reaching a subclass after the fragment is gone.
        actionButton.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()) {
                    onExitComplete();
                }
            }
        });
    }
}
