/*
 * Supplies the shared dialog screen that concrete fragments fill in: onCreateView inflates the
 * layout and bindViews themes its views and leaves the buttons disabled. Once the root view has
 * been laid out, bindViews sizes the background image, enables the buttons and calls onViewReady.
 * The back and action buttons both disable themselves before handing control to onBackClicked or,
 * after fading the action button, to onFadeOutEnd. Timed work goes through postDelayed and
 * pendingRunnables, which onPause freezes and onResume restores. animateOut and fadeOutAndRun keep
 * their AnimatorSet in animatorSet so onPause can cancel it, and onCreateAnimator hands the
 * fragment transaction showAnimator and hideAnimator.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class ZoomDialogFragment extends Fragment {

    protected abstract void onBackClicked();

    protected abstract void onFadeOutEnd();

    protected abstract void onViewReady();

    private View rootView;
    protected View centerContentView;
    protected TextView dialogHeader;
    private TextView dialogText1;
    private TextView dialogText2;
    protected TextView dialogText3;
    protected TextView dialogText4;
    protected TextView backButton;
    protected Button actionButton;
    protected TextView dialogIcon;
    protected TextView dialogIconSubtext;
    protected ImageView dialogImage;
    protected ImageView backgroundImage;
    protected ViewGroup background;
    protected ViewGroup foreground;
    protected View warningBanner;
    private TextView warningText;
    private TextView warningIcon;

    protected Animator showAnimator;
    protected Animator hideAnimator;
    private AnimatorSet animatorSet;
    // Runnables queued through postDelayed: due uptime while resumed, remaining delay while paused.
    private final Map<Runnable, Long> pendingRunnables = new LinkedHashMap<Runnable, Long>();
    private boolean paused;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onPause() {
        super.onPause();
        // Stop any in-flight animations
        paused = true;
        // Turns each due uptime into the time still left, at least 0, and unposts the task: a task
        // posted at uptime 1000 with delay 500 is stored as 1500, and pausing at 1200 stores 300.
        long now = SystemClock.uptimeMillis();
        for (Map.Entry<Runnable, Long> entry : pendingRunnables.entrySet()) {
            rootView.removeCallbacks(entry.getKey());
            entry.setValue(Math.max(0L, entry.getValue() - now));
        }
        // Cancelling still runs the onAnimationEnd listeners added by animateOut and
        // fadeOutAndRun, so their callbacks fire on pause.
        if (animatorSet != null)
            animatorSet.cancel();
    }

    public void onResume() {
        super.onResume();
        // The paused flag skips the first resume after creation, when nothing is frozen; resuming
        // at 5000 reposts the stored 300 ms and stores the due time 5300.
        if (paused) {
            paused = false;
            long now = SystemClock.uptimeMillis();
            for (Map.Entry<Runnable, Long> entry : pendingRunnables.entrySet()) {
                rootView.postDelayed(entry.getKey(), entry.getValue());
                entry.setValue(now + entry.getValue());
            }
        }
    }

    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses showAnimator when set and exiting uses hideAnimator when set, which the
        // action button assigns as a 1 s fade from alpha 1 to 0; every other case gets the default
        // animator.
        if (enter && showAnimator != null) {
            return showAnimator;
        }
        if (enter || hideAnimator == null) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        return hideAnimator;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_zoom_dialog, container, false);
        bindViews();
        return this.rootView;
    }

    void bindViews() {
        float paddingBottom = 0.0f;

        // Bottom padding comes only from a ZoomAuthenticationActivity and is applied only when
        // positive, truncated to whole pixels, with the other three sides set to 0.
        if (getActivity() instanceof ZoomAuthenticationActivity) {
            paddingBottom = ((ZoomAuthenticationActivity) getActivity()).getBottomPadding();
        }

        if (paddingBottom > 0.0f) {
            this.rootView.setPadding(0, 0, 0, (int) paddingBottom);
        }

        this.centerContentView = rootView.findViewById(R.id.centerContentView);

        // Back button
        this.backButton = rootView.findViewById(R.id.backButton);
        this.backButton.setTypeface(Typefaces.fontQuaternary);
        ThemeApplier.applyMainTextColor(this.backButton);
        this.backButton.setEnabled(false);

        // Dialog icon at top (either a glyph or an image)
        this.dialogIcon = rootView.findViewById(R.id.zoomDialogIcon);
        this.dialogIcon.setTypeface(Typefaces.fontQuaternary);
        ThemeApplier.applyMainTextColor(this.dialogIcon);
        this.dialogIconSubtext = rootView.findViewById(R.id.zoomDialogIconSubtext);
        ThemeApplier.applyMainTextColor(this.dialogIconSubtext);
        this.dialogImage = rootView.findViewById(R.id.zoomDialogImage);

        // Header
        this.dialogHeader = rootView.findViewById(R.id.zoomDialogHeader);
        ThemeApplier.applyMainTextColor(this.dialogHeader);
        this.dialogHeader.setTypeface(Typefaces.fontSecondary);

        // Main body
        this.dialogText1 = rootView.findViewById(R.id.zoomDialogText1);
        this.dialogText2 = rootView.findViewById(R.id.zoomDialogText2);
        this.dialogText3 = rootView.findViewById(R.id.zoomDialogText3);
        this.dialogText4 = rootView.findViewById(R.id.zoomDialogText4);
        ThemeApplier.applyMainTextColor(this.dialogText1);
        ThemeApplier.applyMainTextColor(this.dialogText2);
        ThemeApplier.applyMainTextColor(this.dialogText3);
        ThemeApplier.applyMainTextColor(this.dialogText4);

        // Warning banner
        this.warningBanner = rootView.findViewById(R.id.warningBanner);
        this.warningIcon = rootView.findViewById(R.id.warningIcon);
        this.warningText = rootView.findViewById(R.id.warningText);
        this.warningIcon.setTypeface(Typefaces.fontQuaternary);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.dialogText1.setLetterSpacing(0.05f);
            this.dialogText2.setLetterSpacing(0.05f);
            this.dialogText3.setLetterSpacing(0.05f);
            this.dialogText4.setLetterSpacing(0.05f);
        }

        // Below xhdpi (320 dpi) the header gets 15 dp top and bottom margins and 10 dp side
        // margins; at hdpi (scale 1.5) that is 22 px and 15 px, because 22.5 is truncated. Only
        // MarginLayoutParams can take margins, so other params are left alone.
        if (getResources().getConfiguration().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            int paddingTop =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int paddingBottomForm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

            if(dialogHeader.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) dialogHeader.getLayoutParams();
                p.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottomForm);
                dialogHeader.requestLayout();
            }
        }

        // Button
        this.actionButton = rootView.findViewById(R.id.zoomDialogActionButton);
        ThemeApplier.applyButtonNormalBackground(this.actionButton);
        // A color of 0 counts as not customized and keeps the layout's text color.
        int buttonTextNormalColor = ZoomSDK.customization.buttonTextNormalColor;
        if (buttonTextNormalColor != 0) {
            this.actionButton.setTextColor(buttonTextNormalColor);
        }
        // Both buttons stay disabled until the runnable posted at the end enables them, so no
        // click reaches the subclass before onViewReady.
        this.actionButton.setEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.actionButton.setLetterSpacing(0.05f);
        }

        // background
        this.background = rootView.findViewById(R.id.zoomDialogBackground);
        this.foreground = rootView.findViewById(R.id.zoomDialogForeground);
        ThemeApplier.applyMainBackground(this.background);
        // Hides the activity's own backgroundColor view, leaving this fragment's themed background
        // as the visible one.
        getActivity().findViewById(R.id.backgroundColor).setVisibility(View.INVISIBLE);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both buttons are disabled first, so repeated taps cannot call onBackClicked
                // twice.
                backButton.setEnabled(false);
                actionButton.setEnabled(false);
                onBackClicked();
            }
        });

        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The highlight styling shows the press, and hideAnimator is set here so the exit
                // transition fades over 1 s; onFadeOutEnd runs only after the 300 ms button fade
                // ends.
                ThemeApplier.applyButtonHighlightBackground(actionButton);
                int buttonTextHighlightColor = ZoomSDK.customization.buttonTextHighlightColor;
                if (buttonTextHighlightColor != 0) {
                    actionButton.setTextColor(buttonTextHighlightColor);
                }
                backButton.setEnabled(false);
                actionButton.setEnabled(false);
                hideAnimator = ObjectAnimator.ofFloat(null, "alpha", 1.f, 0.f).setDuration(1000);
                fadeOutActionButton();
            }
        });

        // Runs on a later UI-thread pass, once the root view has a width. The background image
        // becomes a square half that width, scaled 3.5 times: a 1080 px root gives 540 x 540,
        // drawn 1890 px wide, starting at alpha 0. Nothing runs if the fragment was removed, and
        // enabling the buttons and calling onViewReady also need an attached activity.
        this.rootView.post(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                backgroundImage = rootView.findViewById(R.id.zoomDialogBackgroundImage);
                ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
                layoutParams.width = rootView.getWidth() / 2;
                layoutParams.height = rootView.getWidth() / 2;
                backgroundImage.setScaleX(3.5f);
                backgroundImage.setScaleY(3.5f);
                backgroundImage.setLayoutParams(layoutParams);
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundImage.setAlpha(0.0f);
                if (getActivity() != null) {
                    backButton.setEnabled(true);
                    actionButton.setEnabled(true);
                    onViewReady();
                }
            }
        });
    }

    protected final void setMessage(int resourceId) {
        String msg = getString(resourceId);
        // Only a message of exactly two paragraphs separated by a blank line is split across
        // dialogText1 and dialogText2; one or three paragraphs all go to dialogText1, and
        // dialogText2 is hidden.
        String[] messages = msg.split("\n\n");

        if (messages.length == 2) {
            dialogText1.setText(messages[0]);
            dialogText2.setText(messages[1]);
            dialogText2.setVisibility(View.VISIBLE);
        } else {
            dialogText1.setText(resourceId);
            dialogText2.setVisibility(View.GONE);
        }
    }

    final protected void setSubtext(String text) {
        // Overwrites whatever setMessage put in dialogText2 and shows it even when setMessage hid
        // it.
        this.dialogText2.setText(text);
        this.dialogText2.setVisibility(View.VISIBLE);
    }

    final protected void animateOut(final Runnable onAnimationEnd) {
        // Fades foreground from 1 to 0 and backgroundImage from its current alpha to 0 over 300
        // ms; backgroundImage is assigned only in the runnable bindViews posts, just before
        // onViewReady.
        this.animatorSet = new AnimatorSet();
        final ObjectAnimator fadeForeground = ObjectAnimator.ofFloat(this.foreground, View.ALPHA, 1, 0);
        final ObjectAnimator fadeBackground = ObjectAnimator.ofFloat(this.backgroundImage, View.ALPHA, 0);

        this.animatorSet.playTogether(fadeForeground, fadeBackground);
        this.animatorSet.setDuration(300);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on cancel as well as on a normal end, so a pause during the fade still
                // calls onAnimationEnd.run.
                onAnimationEnd.run();
            }
        });

        this.animatorSet.start();
    }

    /**
     * The image cancel button of the verification screens. bindCustomBackButton looks it up; a
     * nonzero cancelButtonCustomization.customImage shows it in place of the text back button.
     */
    protected ImageView customBackButton;

    /**
     * Reads rootView, backButton and actionButton, so it must run after bindViews, which does not
     * call it.
     */
    void bindCustomBackButton() {
        customBackButton = (ImageView)rootView.findViewById(R.id.backButtonCustom);
        customBackButton.setEnabled(false);

        if (ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
            customBackButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), ZoomSDK.customization.cancelButtonCustomization.customImage));
            backButton.setVisibility(View.GONE);
        } else {
            customBackButton.setVisibility(View.GONE);
        }

        customBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables both back buttons and the action button before onBackClicked, and
                // resets the action text to the normal color, or white when none is set.
                backButton.setEnabled(false);
                customBackButton.setEnabled(false);

                int resultColor = ZoomSDK.customization.buttonTextNormalColor == 0 ? Color.WHITE : ZoomSDK.customization.buttonTextNormalColor;
                actionButton.setTextColor(resultColor);

                actionButton.setEnabled(false);
                onBackClicked();
            }
        });
    }

    /**
     * Fades only the foreground and runs r when the fade ends or is cancelled. It replaces
     * animatorSet, so onPause cancels only the latest fade.
     */
    protected final void fadeOutAndRun(final Runnable r, int duration) {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(foreground, View.ALPHA, 1.0f, 0.0f));

        animatorSet.setDuration(duration);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                r.run();
            }
        });

        animatorSet.start();
    }

    /**
     * Runs r on the UI thread after delayMillis of resumed time, through the fragment's root view.
     */
    final void postDelayed(final Runnable r, int delayMillis) {
        // The wrapper removes itself from pendingRunnables before calling r, so onPause and
        // onResume only handle tasks that have not run; each call adds a separate entry, even for
        // the same r.
        Runnable task = new Runnable() {
            public void run() {
                pendingRunnables.remove(this);
                r.run();
            }
        };
        // While paused, the plain delay is stored and posting waits for onResume; otherwise the
        // due uptime is stored and the task is posted through rootView, so onCreateView must have
        // run.
        if (paused) {
            pendingRunnables.put(task, (long) delayMillis);
        } else {
            pendingRunnables.put(task, SystemClock.uptimeMillis() + delayMillis);
            rootView.postDelayed(task, delayMillis);
        }
    }

    protected void fadeOutActionButton() {
        // Fades through the button's ViewPropertyAnimator; onFadeOutEnd is skipped if the fragment
        // has been removed by the time the 300 ms fade ends.
        this.actionButton.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded()) {
                    return;
                }
                onFadeOutEnd();
            }
        });
    }

}
