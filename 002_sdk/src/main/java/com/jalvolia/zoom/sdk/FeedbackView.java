/*
 * Shows one guidance message in an elevated, styled box and swaps messages by fading the text out
 * and back in. setupViews must run after inflation and before any other call, because it finds the
 * child views and builds the animators the other methods use. setFeedback maps a FeedbackType to a
 * string resource. showFeedbackText stores that resource and starts the fade-out, whose listener
 * sets the text and fades it back in. isAnimating blocks new messages for 800 ms, which covers
 * both 400 ms fades. startPulse adds an endless scale pulse for the move-closer messages.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

class FeedbackView extends LinearLayout {


    private TextView feedbackText;
    /**
     * Package-visible because FeedbackFadeInRunnable uses its height for the slide offset.
     */
    View feedbackContainer;

    /**
     * Starts at FACE_NOT_FOUND, so a first setFeedback(FACE_NOT_FOUND) returns at once and sets no
     * text.
     */
    private FeedbackType currentFeedback = FeedbackType.FACE_NOT_FOUND;
    /**
     * Zero until the first message. The fade-out listener reads it, so the last stored value is
     * what appears.
     */
    @StringRes private int feedbackStringRes = 0;

    //this should be set to true whenever a fade-in, fade-out, or display-delay animation is happening.
    //this prevents animations from interfering with each other.
    private boolean isAnimating = false;

    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;
    private Animation pulseAnimation;

    public FeedbackView(Context context) {
        super(context);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

     void setupViews() {
        // Hidden until FeedbackFadeInRunnable makes it visible.
        setVisibility(View.INVISIBLE);
        feedbackText = findViewById(R.id.zoomFeedbackText);
        feedbackText.setTypeface(ZoomSDK.customization.feedbackCustomization.textFont);
        ZoomStyleHelper.applyTextColor(feedbackText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            feedbackText.setLetterSpacing(ZoomSDK.customization.feedbackCustomization.textSpacing);
        }

        float baseFeedbackViewTextSize = ZoomSDK.customization.feedbackCustomization.textSize;
        // scale relative to a 16:9 screen
        float screenResizeRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
        float baseFeedbackFontSize = baseFeedbackViewTextSize *
                (Resources.getSystem().getDisplayMetrics().widthPixels /
                        DensityConverter.dpToPx(340) * screenResizeRatio) *
                ZoomSDK.customization.frameCustomization.sizeRatio;

        feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseFeedbackFontSize);

        GradientDrawable defaultBackground = ZoomStyleHelper.createBackgroundDrawable(getContext());

        feedbackContainer = findViewById(R.id.zoomFeedbackContainer);
        feedbackContainer.setBackground(defaultBackground);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float baseFeedbackPadding = DensityConverter.dpToPx(20);
            float paddingResizeRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
            // Uses the same width and aspect scaling on a 20 dp base. The bottom gets 1.5 times
            // the top, so a 30 px pad gives 45 px at the bottom; the int casts truncate.
            float feedbackTextPadding = baseFeedbackPadding *
                   (Resources.getSystem().getDisplayMetrics().widthPixels /
                            DensityConverter.dpToPx(340) * paddingResizeRatio) *
                                         ZoomSDK.customization.frameCustomization.sizeRatio;
            int hPadding = (int)feedbackTextPadding;
            int vPadding = (int)feedbackTextPadding;
            int vPaddingBottom = (int)(vPadding * 1.5);
            setPadding(hPadding, vPadding, hPadding, vPaddingBottom);
            feedbackContainer.setElevation(DensityConverter.dpToPx(ZoomSDK.customization.feedbackCustomization.elevation));
            // The outline follows the background drawable so the elevation shadow takes its shape.
            // setClipToOutline(false) leaves the children unclipped.
            feedbackContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            feedbackContainer.setClipToOutline(false);
            feedbackContainer.requestLayout();
        }

        fadeOutAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 0f);
        fadeOutAnimator.setDuration(400);
        // Only the fade-out has the listener, so the text is swapped while it is fully
        // transparent.
        fadeOutAnimator.addListener(animationListener);

        fadeInAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 1f);
        fadeInAnimator.setDuration(400);

        float screenHeightPx = DensityConverter.dpToPx(ZoomStyleHelper.getFrameSize().height) * ZoomSDK.customization.frameCustomization.sizeRatio;
        float screenWidthPx = DensityConverter.dpToPx(ZoomStyleHelper.getFrameSize().width) * ZoomSDK.customization.frameCustomization.sizeRatio;

        feedbackText.getLayoutParams().height = (int) screenHeightPx;
        // Width is the larger of twice the frame height and the frame width times relativeWidth,
        // where -1 means full width, then capped at the frame width. Example: for a 300×60 px
        // frame with relativeWidth 0.8, max(120, 240) gives 240, and min(240, 300) leaves 240.
        float desiredFeedbackContainerWidth = Math.max(screenHeightPx * 2f, screenWidthPx * (ZoomSDK.customization.feedbackCustomization.relativeWidth == -1 ? 1f : ZoomSDK.customization.feedbackCustomization.relativeWidth));
        float maxFeedbackWidthPx = screenWidthPx;
        float desiredFeedbackPortraitWidth = Math.min(desiredFeedbackContainerWidth, maxFeedbackWidthPx);
        feedbackText.getLayoutParams().width = (int)desiredFeedbackPortraitWidth;
        feedbackText.requestLayout();
    }

    public void startPulse() {
        // Applies only to the two move-closer strings. The text scales from 1 to 1.15 about its
        // center for 800 ms each way and reverses forever, until showFeedbackText cancels it.
        if (feedbackStringRes == R.string.zoom_feedback_move_phone_closer || feedbackStringRes == R.string.zoom_feedback_move_phone_even_closer) {
            float scale = 1.15f;
            pulseAnimation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  0.5f);
            pulseAnimation.setDuration(800);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            feedbackText.startAnimation(pulseAnimation);
        }
    }

    public void setFeedback(FeedbackType feedback) {
        if (feedback == currentFeedback) {
            return;
        }

        // While animating, the request is dropped and currentFeedback is left unchanged, so
        // repeating the same value later is tried again. Several types share one string; for
        // example, TOO_FAR_TOP then TOO_FAR_LEFT hits the equal-resource check in showFeedbackText
        // and shows no fade. A type not listed here updates currentFeedback but leaves the text as
        // it is.
        if (!isAnimating) {
            currentFeedback = feedback;
            if (feedback == FeedbackType.HOLD_STEADY) {
                showFeedbackText(R.string.zoom_feedback_hold_steady);
            } else if (feedback == FeedbackType.MOVE_FACE_CLOSER) {
                showFeedbackText(R.string.zoom_feedback_move_phone_closer);
            } else if (feedback == FeedbackType.MOVE_FACE_EVEN_CLOSER) {
                showFeedbackText(R.string.zoom_feedback_move_phone_even_closer);
            } else if (feedback == FeedbackType.MOVE_FACE_FURTHER_AWAY) {
                showFeedbackText(R.string.zoom_feedback_move_phone_away);
            } else if (feedback == FeedbackType.FACE_CENTERED_TOO_FAR_TOP) {
                showFeedbackText(R.string.zoom_feedback_center_face);
            } else if (feedback == FeedbackType.FACE_CENTERED_TOO_FAR_BOTTOM) {
                showFeedbackText(R.string.zoom_feedback_center_face);
            } else if (feedback == FeedbackType.FACE_CENTERED_TOO_FAR_LEFT) {
                showFeedbackText(R.string.zoom_feedback_center_face);
            } else if (feedback == FeedbackType.FACE_CENTERED_TOO_FAR_RIGHT) {
                showFeedbackText(R.string.zoom_feedback_center_face);
            } else if (feedback == FeedbackType.MOVE_FACE_AWAY_A_LITTLE) {
                showFeedbackText(R.string.zoom_feedback_move_phone_away);
            } else if (feedback == FeedbackType.FACE_ROTATED_TOO_FAR_LEFT) {
                showFeedbackText(R.string.zoom_feedback_face_not_upright);
            } else if (feedback == FeedbackType.FACE_ROTATED_TOO_FAR_RIGHT) {
                showFeedbackText(R.string.zoom_feedback_face_not_upright);
            } else if (feedback == FeedbackType.FACE_NOT_FOUND) {
                showFeedbackText(R.string.zoom_feedback_face_not_found);
            } else if (feedback == FeedbackType.MOVE_PHONE_TO_EYE_LEVEL) {
                showFeedbackText(R.string.zoom_feedback_move_phone_to_eye_level);
            } else if (feedback == FeedbackType.FACE_NOT_LOOKING_STRAIGHT_AHEAD) {
                showFeedbackText(R.string.zoom_feedback_face_not_looking_straight_ahead);
            } else if (feedback == FeedbackType.USE_EVEN_LIGHTING) {
                showFeedbackText(R.string.zoom_feedback_use_even_lighting);
            }
        }
    }

    private final AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter () {
        @Override
        public final void onAnimationEnd(Animator animator) {
            // Runs when the fade-out ends, showing whatever resource is stored at that moment.
            feedbackText.setText(getResources().getString(feedbackStringRes));
            fadeInAnimator.start();
        }
    };


    private void showFeedbackText(@StringRes int resIds) {
        if (isAnimating || resIds == feedbackStringRes) {
            return;
        }
        // Stored before the fade starts, so the listener picks it up at the end.
        feedbackStringRes = resIds;

        isAnimating = true;

        fadeOutAnimator.start();

        // Cancelling the pulse and resetting the scale properties to 1 keeps the new message from
        // starting enlarged.
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
            pulseAnimation = null;
            feedbackText.setScaleX(1);
            feedbackText.setScaleY(1);
        }

        // 800 ms equals the 400 ms fade-out plus the 400 ms fade-in, so the lock lifts about when
        // the fade-in finishes.
        this.postDelayed(new Runnable() {
            @Override
            public final void run() {
                isAnimating = false;
            }
        }, 800);
    }

}
