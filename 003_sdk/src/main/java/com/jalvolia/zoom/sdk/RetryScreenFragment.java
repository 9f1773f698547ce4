/*
 * Shows optional retry content, then an optional ready step, then fades out to the reason
 * fragment, advancing one step per onSessionStop call. onCreate picks the first step and arms a
 * 60-second timeout; when it fires, it cancels the session with the "zoomTimeout" argument.
 * onStartSetup lays out the chosen step and re-enables the action button. The timeout handler and
 * the retry content's sweep controller are shared state. onPause, onSessionStart and the final
 * step tear them down. onStyleApplied animates the colors of whichever step is visible.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public final class RetryScreenFragment extends AbstractZoomFragment {
      /**
       * Holds the pending 60-second cancel timeout and also posts onStartSetup's layout work. It
       * is set to null whenever the timeout is cancelled, so onStartSetup knows to arm a new one.
       */
      private Handler timeoutHandler;
      RetryContent retryContent;
      FeedbackCenterContentFragment feedbackFragment;
      /**
       * Mirrors the "zoomTimeout" argument and is passed to onCancelRequested whenever this screen
       * cancels the session.
       */
      boolean timedOut;
      /**
       * Stays 0 while the retry content is the current step, and becomes 1 or more once the ready
       * step is shown or skipped. onSessionStop advances it, and onStartSetup checks for exactly
       * 1.
       */
      int stage = 0;

      @Override
      protected final void onSessionStart() {
            // Asks the hosting activity to cancel first. It then removes the timeout and stops the
            // sweep, so neither fires after cancellation.
            BaseSessionActivity sessionActivity = (BaseSessionActivity) getActivity();
            if (sessionActivity != null) {
                  sessionActivity.onCancelRequested(this.timedOut);
            }
            if (this.timeoutHandler != null) {
                  this.timeoutHandler.removeCallbacksAndMessages(null);
                  this.timeoutHandler = null;
            }
            if (this.retryContent != null && this.retryContent.sweepController != null) {
                  this.retryContent.sweepController.stop();
            }
      }

      @Override
      protected final void onStartSetup() {
            centerContentView.setVisibility(View.GONE);
            // Kept disabled until the posted runnable below has built the step's content, which
            // enables it again in either branch.
            actionButton.setEnabled(false);
            backgroundView.postDelayed(new FrameFadeRunnable(backgroundView, ZoomStyleHelper.getBackgroundAlpha(getActivity()), 0), 0);
            // Arms a timeout only when the handler is null, as after onPause or a cancel. This
            // keeps a second timeout from stacking on top of one onCreate already posted.
            if (this.timeoutHandler == null) {
                  this.timeoutHandler = new Handler();
                  // Ends the session if this screen is left open for 60 seconds.
                  this.timeoutHandler.postDelayed(new FragmentRunnable(this) {
                        @Override
                        public final void onFragmentReady() {
                              BaseSessionActivity sessionActivity = (BaseSessionActivity) getActivity();
                              if (sessionActivity != null) {
                                    timedOut = getArguments().getBoolean("zoomTimeout");
                                    sessionActivity.onCancelRequested(timedOut);
                              }
                        }
                  }, 60000);
            }
            // Replaces the generic feedback fragment from onCreate with a READY_OVAL one sized to
            // the background frame's top and bottom. onSessionStop later slides this same instance
            // in when the ready step follows the retry content.
            timeoutHandler.post(new FragmentRunnable(this) {
                  @Override
                  public final void onFragmentReady() {
                        feedbackFragment = FeedbackCenterContentFragment.newInstance(
                              getResources().getString(R.string.zoom_instructions_header_ready), getResources().getString(R.string.zoom_instructions_message_ready),
                              FeedbackCenterContentFragment.ScreenType.READY_OVAL, backgroundView.getFrameRect().top, backgroundView.getFrameRect().bottom);
                        // Stage 1 means onCreate skipped the retry content and added the ready
                        // fragment directly. The ready oval is shown at full fill alpha, and its
                        // color fade-in starts 500 ms later.
                        if (stage == 1) {
                              getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(R.id.centerContentFrameLayout, feedbackFragment).commitAllowingStateLoss();
                              actionButton.setText(R.string.zoom_action_im_ready);
                              backgroundView.fillPaint.setAlpha(255);
                              backgroundView.enableDrawing();
                              new Handler().postDelayed(new FragmentRunnable(RetryScreenFragment.this) {
                                    @Override
                                    public final void onFragmentReady() {
                                          backgroundView.postDelayed(new ColorFadeInRunnable(backgroundView), 0);
                                    }
                              }, 500);
                        } else {
                              // The sweep controller is started only when slideshow images are
                              // configured. With an empty image list the retry content is shown
                              // without it.
                              if (retryContent != null && ZoomStyleHelper.getRetrySlideshowImages().length != 0) {
                                    new Handler().postDelayed(new FragmentRunnable(RetryScreenFragment.this) {
                                          @Override
                                          public final void onFragmentReady() {
                                                retryContent.sweepController.start();
                                          }
                                    }, 10);
                              }
                              actionButton.setText(R.string.zoom_action_ok);
                        }
                        actionButton.setEnabled(true);
                  }
            });
      }

      @Override
      public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.timeoutHandler = new Handler();
            // Ends the session if this screen is left open for 60 seconds.
            this.timeoutHandler.postDelayed(new FragmentRunnable(this) {
                  @Override
                  public final void onFragmentReady() {
                        BaseSessionActivity sessionActivity = (BaseSessionActivity) getActivity();
                        if (sessionActivity != null) {
                              timedOut = getArguments().getBoolean("zoomTimeout");
                              sessionActivity.onCancelRequested(timedOut);
                        }
                  }
            }, 60000);
            getArguments().getBoolean("RetryWarningFlag");
            this.timedOut = getArguments().getBoolean("zoomTimeout");
            this.feedbackFragment = FeedbackCenterContentFragment.newInstance("", "", FeedbackCenterContentFragment.ScreenType.GENERIC);
            this.retryContent = new RetryContent();
            // Example: with an empty bi list or showRetryScreen off, the retry content is never
            // added. If showReadyScreen is on, the ready fragment is added and stage becomes 1.
            // Otherwise nothing is added and stage stays 0, so the first onSessionStop goes
            // straight to the fade-out.
            if (NativeBridge.getBiLists().size() == 0 || !ZoomSDK.customization.showRetryScreen) {
                  if (ZoomSDK.customization.showReadyScreen) {
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(R.id.centerContentFrameLayout, this.feedbackFragment).commitAllowingStateLoss();
                        this.stage = 1;
                  }
                  return;
            }
            // Normal path: the retry content becomes the first step and stage stays 0.
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).add(R.id.centerContentFrameLayout, this.retryContent).commitAllowingStateLoss();
      }

      /**
       * Trace with both screens enabled. The first call, at stage 0, slides the ready fragment in,
       * re-enables the buttons after 900 ms and ends at stage 1. The second call, at stage 1,
       * cancels the timeout, fades out over 1000 ms, opens the reason fragment and ends at stage
       * 2.
       */
      @Override
      protected final void onSessionStop() {
            if (this.retryContent != null && this.retryContent.sweepController != null) {
                  this.retryContent.sweepController.stop();
            }
            // With showReadyScreen off, the ready step is skipped by incrementing stage here, so
            // the check below treats this first call like the final one.
            if (this.stage == 0) {
                  this.stage = 0;
                  if (ZoomSDK.customization.showReadyScreen) {
                        FeedbackCenterContentFragment cf = this.feedbackFragment;
                        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.zoom_slide_in_left, R.anim.zoom_slide_out_left).replace(R.id.centerContentFrameLayout, cf, "centerContentFrameLayout").commitAllowingStateLoss();
                        this.backgroundView.startSlideAnimation();
                  } else {
                        this.stage++;
                  }
            }
            if (this.stage > 0) {
                  // The timeout is removed before the fade, so it cannot cancel the session while
                  // the reason fragment is being opened.
                  if (this.timeoutHandler != null) {
                        this.timeoutHandler.removeCallbacksAndMessages(null);
                        this.timeoutHandler = null;
                  }
                  fadeOut(new FragmentRunnable(this) {
                        @Override
                        public final void onFragmentReady() {
                              BaseSessionActivity sessionActivity = (BaseSessionActivity) getActivity();
                              if (sessionActivity != null) {
                                    sessionActivity.showReasonFragment();
                              }
                        }
                  }, 1000);
            } else {
                  new Handler().postDelayed(new FragmentRunnable(this) {
                        @Override
                        public final void onFragmentReady() {
                              actionButton.setText(R.string.zoom_action_im_ready);
                              backButton.setEnabled(true);
                              actionButton.setEnabled(true);
                              // The button text color comes from the lighting customization in
                              // lighting mode, otherwise from the default customization.
                              actionButton.setTextColor((ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).guidanceCustomization.buttonTextNormalColor);
                        }
                  }, 900);
            }
            this.stage++;
      }

      /**
       * Cross-fades the visible step's text, border and icon colors to their current style values
       * over 1000 ms, and starts the background view's own color transition in parallel.
       */
      @Override
      protected final void onStyleApplied() {
            // Posted to the main looper. It also acts as the header animation's listener through
            // its onAnimationUpdate. Every listener checks isAdded, so updates arriving after the
            // fragment is detached leave its views alone.
            final class AnimateColorsAction extends FragmentRunnable implements ValueAnimator.AnimatorUpdateListener {
                  AnimateColorsAction(Fragment fragment) {
                        super(fragment);
                  }

                  @Override
                  public final void onFragmentReady() {
                        // The retry content is animated when its header view is set. Otherwise the
                        // ready fragment is animated, provided its header and message views are
                        // set. If neither holds, nothing animates.
                        if (retryContent != null && retryContent.headerText != null) {
                              ValueAnimator animator;
                              Integer headerFrom = retryContent.headerText.getCurrentTextColor();
                              Integer headerTo = ZoomStyleHelper.getRetryHeaderTextColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), headerFrom, headerTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(this);
                              animator.start();
                              Integer subtextFrom = retryContent.subtitleText.getCurrentTextColor();
                              Integer subtextTo = ZoomStyleHelper.getRetrySubtextColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), subtextFrom, subtextTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animator) {
                                          if (retryContent != null && RetryScreenFragment.this.isAdded()) {
                                                retryContent.subtitleText.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                                retryContent.messageText.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                                retryContent.footerText.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                                retryContent.buttonText.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                          }
                                    }
                              });
                              animator.start();
                              // Unlike the text animations, the border and icon tint start from
                              // the resolved customization colors, not from what the views
                              // currently show.
                              Integer borderFrom = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.retryScreenImageBorderColor);
                              Integer borderTo = ZoomStyleHelper.getRetryImageBorderColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), borderFrom, borderTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animator) {
                                          if (retryContent != null && RetryScreenFragment.this.isAdded()) {
                                                // The same stroke drawable is updated and set on
                                                // both the oval and ring views, so they always share
                                                // one border color.
                                                retryContent.strokeDrawable.setStroke(ZoomStyleHelper.getRetryImageBorderWidth(), ((Integer) animator.getAnimatedValue()).intValue());
                                                retryContent.ovalView.setBackground(retryContent.strokeDrawable);
                                                retryContent.ringView.setBackground(retryContent.strokeDrawable);
                                          }
                                    }
                              });
                              animator.start();
                              Integer ovalFrom = ZoomStyleHelper.resolveColor(getActivity(), ZoomSDK.customization.guidanceCustomization.retryScreenOvalStrokeColor);
                              Integer ovalTo = ZoomStyleHelper.getRetryOvalStrokeColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), ovalFrom, ovalTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animator) {
                                          if (retryContent != null && RetryScreenFragment.this.isAdded()) {
                                                retryContent.iconView.setColorFilter(((Integer) animator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_IN);
                                          }
                                    }
                              });
                              animator.start();
                        } else if (!(feedbackFragment == null || feedbackFragment.header == null || feedbackFragment.messageText1 == null)) {
                              ValueAnimator animator;
                              Integer headerFrom = feedbackFragment.header.getCurrentTextColor();
                              Integer headerTo = ZoomStyleHelper.getReadyHeaderTextColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), headerFrom, headerTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animator) {
                                          if (feedbackFragment != null && RetryScreenFragment.this.isAdded()) {
                                                feedbackFragment.header.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                          }
                                    }
                              });
                              animator.start();
                              Integer messageFrom = ((TextView) feedbackFragment.messageText1).getCurrentTextColor();
                              Integer messageTo = ZoomStyleHelper.getReadySubtextColor(getActivity());
                              animator = ValueAnimator.ofObject(new ArgbEvaluator(), messageFrom, messageTo);
                              animator.setDuration(1000);
                              animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public final void onAnimationUpdate(ValueAnimator animator) {
                                          if (feedbackFragment != null && RetryScreenFragment.this.isAdded()) {
                                                ((TextView) feedbackFragment.messageText1).setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                                          }
                                    }
                              });
                              animator.start();
                        }
                  }

                  @Override
                  public final void onAnimationUpdate(ValueAnimator animator) {
                        if (retryContent != null && RetryScreenFragment.this.isAdded()) {
                              retryContent.headerText.setTextColor(((Integer) animator.getAnimatedValue()).intValue());
                        }
                  }
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new AnimateColorsAction(this));
            this.backgroundView.postDelayed(new ColorTransitionRunnable(this.backgroundView), 0);
      }

      @Override
      public final void onPause() {
            // Because the handler is set to null here, onStartSetup arms a fresh 60-second timeout
            // on return, so the countdown restarts instead of resuming. The sweep is stopped as
            // well, so it does not run while paused.
            super.onPause();
            if (timeoutHandler != null) {
                  this.timeoutHandler.removeCallbacksAndMessages(null);
                  this.timeoutHandler = null;
            }
            if (this.retryContent != null && this.retryContent.sweepController != null) {
                  this.retryContent.sweepController.stop();
            }
      }
}
