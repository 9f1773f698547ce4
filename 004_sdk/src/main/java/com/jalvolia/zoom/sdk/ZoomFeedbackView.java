/*
 * Shows a single line of face-positioning guidance in a rounded, tinted box and swaps the text
 * with a fade. setupViews must run first: it finds the text and container and builds the fade
 * animators. setFeedback and showFeedback map a camera state to a string resource and call
 * showMessage. showMessage fades the text out, lets the fade-out listener set the new string and
 * fade it back in, and blocks further changes until run clears the flag 800 ms later.
 * startPulseAnimation can add a repeating scale pulse for the move-closer message.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings({"WeakerAccess"})
final class ZoomFeedbackView extends LinearLayout implements Runnable {

    // Last CameraMode accepted by setFeedback; because it starts at FACE_NOT_FOUND, an initial
    // FACE_NOT_FOUND is ignored.
    private CameraMode currentFeedback = CameraMode.FACE_NOT_FOUND;
    // String resource of the message being shown or faded to; it is 0 until the first message.
    private @StringRes int currentMessageRes = 0;
    // True for 800 ms after a message change; while set, new feedback and messages are dropped
    // rather than queued.
    private boolean isShowingMessage = false;
    private Animation pulseAnimation;
    private Animator fadeOutAnimator;
    private Animator fadeInAnimator;

    private FeedbackTextView feedbackText;
    // Package-private so FeedbackRevealRunnable can read its height for the slide-in offset.
    View feedbackContainer;

    public ZoomFeedbackView(Context context) {
        super(context);
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomFeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings({"RedundantSuppression"})
    final void setupViews() {
        // Starts hidden; FeedbackRevealRunnable makes it visible.
        setVisibility(View.INVISIBLE);

        feedbackText = findViewById(R.id.zoomFeedbackText);
        ThemeApplier.applyProgressTextColor(feedbackText);

        if (Build.VERSION.SDK_INT >= 21) {
            feedbackText.setLetterSpacing(0.05f);
        }

        GradientDrawable feedbackBackground = new GradientDrawable();
        // A zero customization color means none was set, so a built-in color with alpha 204 of 255
        // is used.
        if (ZoomSDK.customization.progressBackgroundColor == 0) {
            feedbackBackground.setColor(Color.argb(204, 10, 181, 163));
        } else {
            feedbackBackground.setColor(ZoomSDK.customization.progressBackgroundColor);
        }
        // 3 dp converted to pixels with the system density, for example 6 px at density 2.0.
        feedbackBackground.setCornerRadius(3 * Resources.getSystem().getDisplayMetrics().density);
        feedbackContainer = findViewById(R.id.zoomFeedbackContainer);
        feedbackContainer.setBackground(feedbackBackground);

        // The fade-out and fade-in run 400 ms each. The fade-out listener swaps the text at alpha
        // 0 and then starts the fade-in, so the change happens while the text is invisible.
        fadeOutAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 0.f);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.addListener(fadeOutListener);
        fadeInAnimator = ObjectAnimator.ofFloat(feedbackText, View.ALPHA, 1.f);
        fadeInAnimator.setDuration(400);
    }

    // Pulses only when the current message is the move-closer text. It scales from 1 to 1.15 about
    // the center, 800 ms each way, and reverses indefinitely until showMessage cancels it.
    public final void startPulseAnimation() {
        if (currentMessageRes == R.string.zoom_feedback_move_phone_closer) {
            pulseAnimation = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulseAnimation.setDuration(800);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            feedbackText.startAnimation(pulseAnimation);
        }
    }

    /**
     * Updates the feedback text based on the given feedback.
     *
     * @param feedback The current {@link CameraMode}.
     */
    @SuppressWarnings("ConstantConditions")
    public final void setFeedback(CameraMode feedback) {
        // While a message change is in progress, the feedback is dropped without being recorded,
        // so the same feedback arriving later still takes effect. Kinds that share a string, such
        // as the four centering cases, update currentFeedback, but showMessage then sees the same
        // resource and changes nothing. Values not listed record the new feedback but show
        // nothing.
        if (feedback == currentFeedback || isShowingMessage) {
            return;
        }
        currentFeedback = feedback;
        if (feedback == CameraMode.HOLD_STEADY) {
            showMessage(R.string.zoom_feedback_hold_steady);
        } else if (feedback == CameraMode.MOVE_FACE_CLOSER) {
            showMessage(R.string.zoom_feedback_move_phone_closer);
        } else if (feedback == CameraMode.MOVE_FACE_FURTHER_AWAY) {
            showMessage(R.string.zoom_feedback_move_phone_away);
        } else if (feedback == CameraMode.FACE_CENTERED_TOO_FAR_TOP) {
            showMessage(R.string.zoom_feedback_center_face);
        } else if (feedback == CameraMode.FACE_CENTERED_TOO_FAR_BOTTOM) {
            showMessage(R.string.zoom_feedback_center_face);
        } else if (feedback == CameraMode.FACE_CENTERED_TOO_FAR_LEFT) {
            showMessage(R.string.zoom_feedback_center_face);
        } else if (feedback == CameraMode.FACE_CENTERED_TOO_FAR_RIGHT) {
            showMessage(R.string.zoom_feedback_center_face);
        } else if (feedback == CameraMode.MOVE_FACE_AWAY_A_LITTLE) {
            showMessage(R.string.zoom_feedback_a_little_too_close);
        } else if (feedback == CameraMode.FACE_ROTATED_TOO_FAR_LEFT) {
            showMessage(R.string.zoom_feedback_face_not_upright);
        } else if (feedback == CameraMode.FACE_ROTATED_TOO_FAR_RIGHT) {
            showMessage(R.string.zoom_feedback_face_not_upright);
        } else if (feedback == CameraMode.FACE_NOT_FOUND) {
            showMessage(R.string.zoom_feedback_face_not_found);
        } else if (feedback == CameraMode.MOVE_PHONE_TO_EYE_LEVEL) {
            showMessage(R.string.zoom_feedback_move_phone_to_eye_level);
        } else if (feedback == CameraMode.FACE_NOT_LOOKING_STRAIGHT_AHEAD) {
            showMessage(R.string.zoom_feedback_face_not_looking_straight_ahead);
        } else if (feedback == CameraMode.USE_EVEN_LIGHTING) {
            showMessage(R.string.zoom_feedback_use_even_lighting);
        }
    }

    // The verification session's feedback, kept apart from currentFeedback. Starts at
    // FACE_NOT_FOUND, so that status is ignored until a different one has been shown.
    private FeedbackType currentFeedbackType = FeedbackType.FACE_NOT_FOUND;

    // Follows the same flow as setFeedback for FeedbackType and shares isShowingMessage and
    // currentMessageRes with it, so a message from either path blocks the other for 800 ms. It
    // also maps MOVE_FACE_EVEN_CLOSER to its own string.
    public final void showFeedback(FeedbackType status) {
        if(status != this.currentFeedbackType && !this.isShowingMessage) {
            this.currentFeedbackType = status;
            if(status == FeedbackType.HOLD_STEADY) {
                this.showMessage(R.string.zoom_feedback_hold_steady);
            } else if(status == FeedbackType.MOVE_FACE_CLOSER) {
                this.showMessage(R.string.zoom_feedback_move_phone_closer);
            } else if(status == FeedbackType.MOVE_FACE_EVEN_CLOSER) {
                this.showMessage(R.string.zoom_feedback_move_phone_even_closer);
            } else if(status == FeedbackType.MOVE_FACE_FURTHER_AWAY) {
                this.showMessage(R.string.zoom_feedback_move_phone_away);
            } else if(status == FeedbackType.FACE_CENTERED_TOO_FAR_TOP) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == FeedbackType.FACE_CENTERED_TOO_FAR_BOTTOM) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == FeedbackType.FACE_CENTERED_TOO_FAR_LEFT) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == FeedbackType.FACE_CENTERED_TOO_FAR_RIGHT) {
                this.showMessage(R.string.zoom_feedback_center_face);
            } else if(status == FeedbackType.MOVE_FACE_AWAY_A_LITTLE) {
                this.showMessage(R.string.zoom_feedback_move_phone_away);
            } else if(status == FeedbackType.FACE_ROTATED_TOO_FAR_LEFT) {
                this.showMessage(R.string.zoom_feedback_face_not_upright);
            } else if(status == FeedbackType.FACE_ROTATED_TOO_FAR_RIGHT) {
                this.showMessage(R.string.zoom_feedback_face_not_upright);
            } else if(status == FeedbackType.FACE_NOT_FOUND) {
                this.showMessage(R.string.zoom_feedback_face_not_found);
            } else if(status == FeedbackType.MOVE_PHONE_TO_EYE_LEVEL) {
                this.showMessage(R.string.zoom_feedback_move_phone_to_eye_level);
            } else if(status == FeedbackType.FACE_NOT_LOOKING_STRAIGHT_AHEAD) {
                this.showMessage(R.string.zoom_feedback_face_not_looking_straight_ahead);
            } else if(status == FeedbackType.USE_EVEN_LIGHTING) {
                this.showMessage(R.string.zoom_feedback_use_even_lighting);
            }
        }

    }

    // Runs when the text reaches alpha 0 and reads currentMessageRes at that moment, so it shows
    // the resource most recently set by showMessage.
    private final AnimatorListenerAdapter fadeOutListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            ((TextView)feedbackText).setText(getResources().getString(currentMessageRes));
            fadeInAnimator.start();
        }
    };

    // Ignores calls while busy or when the resource is already current. Otherwise it records the
    // resource, blocks further changes, starts the fade, stops any pulse and restores scale 1. It
    // then schedules run after 800 ms, which equals the 400 ms fade-out plus the 400 ms fade-in.
    private void showMessage(@StringRes int messageRes) {
        if (!isShowingMessage && messageRes != currentMessageRes) {
            currentMessageRes = messageRes;
            isShowingMessage = true;
            fadeOutAnimator.start();
            if (pulseAnimation != null) {
                pulseAnimation.cancel();
                pulseAnimation = null;
                feedbackText.setScaleX(1);
                feedbackText.setScaleY(1);
            }
            postDelayed(this, 800);
        }
    }

    @Override
    public final void run() {
        // Ends the busy window started by showMessage; a pulse is not restarted here, so
        // startPulseAnimation must be called again.
        isShowingMessage = false;
    }
}
