/*
 * Shows capture guidance as one line of text in a rounded box. showFeedback maps a DetectionStatus
 * to a message resource; showMessage fades the old text out over 400 ms, fadeListener then swaps
 * the text and fades it back in over 400 ms, and feedbackLocked blocks further changes until run
 * clears it 800 ms after the change began. startPulse adds a looping scale pulse for the
 * move-closer messages, and the next message cancels it. setupViews must run before any message,
 * since it finds the text view and builds the animators; it leaves the view invisible for
 * FeedbackSlideInTask to reveal.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

final class ZoomFeedbackView extends LinearLayout implements Runnable {
    /**
     * Last status accepted by showFeedback; it starts as FACE_NOT_FOUND, so an initial
     * FACE_NOT_FOUND is ignored and no text is set for it.
     */
    private DetectionStatus currentFeedback;
    @StringRes
    private int feedbackResId;
    /**
     * True from the start of a change until run clears it; while set, new statuses and messages
     * are dropped, not queued.
     */
    private boolean feedbackLocked;
    private FeedbackTextView feedbackText;
    /**
     * Set by startPulse; showMessage cancels and clears it.
     */
    private Animation pulseAnimation;
    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;
    View feedbackContainer;

    /**
     * All three constructors set the same starting state; views and animators come later from
     * setupViews.
     */
    public ZoomFeedbackView(Context context) {
        super(context);
        this.currentFeedback = DetectionStatus.FACE_NOT_FOUND;
        this.feedbackResId = 0;
        this.feedbackLocked = false;
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentFeedback = DetectionStatus.FACE_NOT_FOUND;
        this.feedbackResId = 0;
        this.feedbackLocked = false;
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.currentFeedback = DetectionStatus.FACE_NOT_FOUND;
        this.feedbackResId = 0;
        this.feedbackLocked = false;
    }

    final void setupViews() {
        this.setVisibility(View.INVISIBLE);
        this.feedbackText = (FeedbackTextView)this.findViewById(R.id.zoomFeedbackText);
        this.feedbackText.setTypeface(ZoomSDK.customization.feedbackCustomization.textFont);
        ThemeColorApplier.applyProgressTextColor(this.feedbackText);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if(Build.VERSION.SDK_INT >= 21) {
            this.feedbackText.setLetterSpacing(ZoomSDK.customization.feedbackCustomization.textSpacing);
        }

        GradientDrawable background = new GradientDrawable();
        // Zero means no custom color and falls back to a fixed translucent default.
        if(ZoomSDK.customization.feedbackCustomization.backgroundColors == 0) {
            background.setColor(Color.argb(204, 10, 181, 163));
        } else {
            background.setColor(ZoomSDK.customization.feedbackCustomization.backgroundColors);
        }

        // The radius is given in dp and converted with the system display metrics: 10 dp at
        // density 2 is 20 px.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.feedbackCustomization.cornerRadius, Resources.getSystem().getDisplayMetrics()));
        this.feedbackContainer = this.findViewById(R.id.zoomFeedbackContainer);
        this.feedbackContainer.setBackground(background);

        // A single target value makes each fade start from the current alpha; only the fade-out
        // has a listener, which chains into the fade-in.
        this.fadeOutAnimator = ObjectAnimator.ofFloat(this.feedbackText, View.ALPHA, new float[]{0.0F});
        this.fadeOutAnimator.setDuration(400L);
        this.fadeOutAnimator.addListener(fadeListener);
        this.fadeInAnimator = ObjectAnimator.ofFloat(this.feedbackText, View.ALPHA, new float[]{1.0F});
        this.fadeInAnimator.setDuration(400L);
        // Without a custom size the text is 60 dp high and exactly the screen width in pixels;
        // with one, both sides are dp values converted the same way.
        if(ZoomSDK.customization.feedbackCustomization.size == null) {
            this.feedbackText.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, Resources.getSystem().getDisplayMetrics());
            this.feedbackText.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        } else {
            this.feedbackText.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.feedbackCustomization.size.height, Resources.getSystem().getDisplayMetrics());
            this.feedbackText.getLayoutParams().width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.feedbackCustomization.size.width, Resources.getSystem().getDisplayMetrics());
        }

        // Layout params were changed in place, so a new layout pass must be requested.
        this.feedbackText.requestLayout();
    }

    public final void startPulse() {
        // Only the two move-closer messages pulse; feedbackResId is set when a change starts, so
        // this checks the incoming message even mid-fade.
        if(this.feedbackResId == R.string.zoom_feedback_move_phone_closer || this.feedbackResId == R.string.zoom_feedback_move_phone_even_closer) {
            // Scales up to 1.15 about the text's center (pivot 0.5 relative to itself), 800 ms
            // each way, reversing forever until cancelled.
            this.pulseAnimation = new ScaleAnimation(1.0F, 1.15F, 1.0F, 1.15F, 1, 0.5F, 1, 0.5F);
            this.pulseAnimation.setDuration(800L);
            this.pulseAnimation.setRepeatMode(Animation.REVERSE);
            this.pulseAnimation.setRepeatCount(Animation.INFINITE);
            this.feedbackText.startAnimation(this.pulseAnimation);
        }
    }

    public final void showFeedback(DetectionStatus status) {
        // A dropped status, whether repeated or arriving while locked, leaves currentFeedback
        // unchanged, so the same status can win on a later call; a status with no branch below
        // updates it without changing the text.
        if(status != this.currentFeedback && !this.feedbackLocked) {
            this.currentFeedback = status;
            if(status == DetectionStatus.HOLD_STEADY) {
                this.showMessage(R.string.zoom_feedback_hold_steady);
            } else if(status == DetectionStatus.MOVE_FACE_CLOSER) {
                this.showMessage(R.string.zoom_feedback_move_phone_closer);
            } else if(status == DetectionStatus.MOVE_FACE_EVEN_CLOSER) {
                this.showMessage(R.string.zoom_feedback_move_phone_even_closer);
            } else if(status == DetectionStatus.MOVE_FACE_FURTHER_AWAY) {
                this.showMessage(R.string.zoom_feedback_move_phone_away);
            } else if(status == DetectionStatus.FACE_CENTERED_TOO_FAR_TOP) {
                // The four FACE_CENTERED_TOO_FAR_* cases share one message: moving from TOP to
                // LEFT updates currentFeedback, but showMessage sees the same resource and does
                // nothing.
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == DetectionStatus.FACE_CENTERED_TOO_FAR_BOTTOM) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == DetectionStatus.FACE_CENTERED_TOO_FAR_LEFT) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == DetectionStatus.FACE_CENTERED_TOO_FAR_RIGHT) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == DetectionStatus.MOVE_FACE_AWAY_A_LITTLE) {
                this.showMessage(R.string.zoom_feedback_move_phone_away);
            } else if(status == DetectionStatus.FACE_ROTATED_TOO_FAR_LEFT) {
                this.showMessage(R.string.zoom_feedback_face_not_upright);
            } else if(status == DetectionStatus.FACE_ROTATED_TOO_FAR_RIGHT) {
                this.showMessage(R.string.zoom_feedback_face_not_upright);
            } else if(status == DetectionStatus.FACE_NOT_FOUND) {
                this.showMessage(R.string.zoom_feedback_face_not_found);
            } else if(status == DetectionStatus.MOVE_PHONE_TO_EYE_LEVEL) {
                this.showMessage(R.string.zoom_feedback_move_phone_to_eye_level);
            } else if(status == DetectionStatus.FACE_NOT_LOOKING_STRAIGHT_AHEAD) {
                this.showMessage(R.string.zoom_feedback_face_not_looking_straight_ahead);
            } else if(status == DetectionStatus.USE_EVEN_LIGHTING) {
                this.showMessage(R.string.zoom_feedback_use_even_lighting);
            }
        }

    }

    // Swaps in the new message once the old one has faded out, then fades back in.
    private final AnimatorListenerAdapter fadeListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animator) {
            // feedbackResId was updated before the fade began, so this shows the newest accepted
            // message.
            ZoomFeedbackView.this.feedbackText.setText(ZoomFeedbackView.this.getResources().getString(ZoomFeedbackView.this.feedbackResId));
            ZoomFeedbackView.this.fadeInAnimator.start();
        }
    };

    private void showMessage(@StringRes int messageResId) {
        if(!this.feedbackLocked && messageResId != this.feedbackResId) {
            // Resource and lock are set before the fade starts so fadeListener and startPulse
            // already see the new message.
            this.feedbackResId = messageResId;
            this.feedbackLocked = true;
            // 400 ms out plus 400 ms in is 800 ms, the unlock delay below, so the lock lifts about
            // when the new text is fully visible.
            this.fadeOutAnimator.start();
            // The pulse belonged to the old message; scale is reset to 1 so the new text starts
            // unscaled.
            if(this.pulseAnimation != null) {
                this.pulseAnimation.cancel();
                this.pulseAnimation = null;
                this.feedbackText.setScaleX(1.0F);
                this.feedbackText.setScaleY(1.0F);
            }

            // Keeps the message on screen for a moment before another can replace it.
            this.postDelayed(this, 800L);
        }

    }

    @Override
    public final void run() {
        // Ends the lock; statuses dropped meanwhile are not replayed, so the next showFeedback
        // call decides what is shown.
        this.feedbackLocked = false;
    }
}
