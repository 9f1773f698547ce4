/*
 * Shows the upload-and-result screen of a session. It shows a spinner and an optional progress
 * bar, moves the bar forward as upload progress arrives, then animates a success or failure mark
 * with a message before running a caller's runnable. A static Handler holds a 60-second timeout
 * that calls the hosting activity's onTimeout. Creation posts the timeout, each forward progress
 * update posts it again, and showing a result removes it. The expected call order is newInstance,
 * any number of updateProgress calls, then showResult or showResultMessage, which in turn calls
 * animateResult.
 */
package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;

public final class ZoomResultFragment extends Fragment {
	protected ProgressBar uploadProgressBar;
	protected RelativeLayout progressBarLayout;
	protected View resultBackground;
	protected RelativeLayout resultLayout;
	protected RelativeLayout resultContainer;
	protected ImageView animationBackground;
	protected ImageView animationForeground;
	protected TextView resultText;
	/**
	 * Holds whichever progress animation is running: the initial 3000-unit fill, or the final fill
	 * to 100000. Each step that starts a new one or sets progress directly first ends the old one,
	 * so the old animation cannot overwrite the bar.
	 */
	protected ObjectAnimator progressAnimator;

	private SpinKitView spinKitIndicator;
	private FrameLayout resultFrame;

	private ImageView customIndicator;
	private TextView progressText;
	private View resultView;

	/**
	 * Mutated copy of the progress bar drawable, so corner radius and color changes do not reach
	 * other users of the same resource.
	 */
	private LayerDrawable progressDrawable;

	/**
	 * Static, so one Handler is shared by every instance of this fragment; it is bound to the
	 * looper of the thread that first loads the class.
	 */
	private static Handler handler = new Handler();
	/**
	 * Fires 60 seconds after it is last posted. It casts the hosting activity to
	 * BaseSessionActivity, so any other host type fails with a ClassCastException.
	 */
	private final FragmentRunnable timeoutRunnable = new FragmentRunnable(this) {
		@Override
		public final void onFragmentReady() {
			Activity activity;
			if((activity = getActivity()) != null) {
				((BaseSessionActivity)activity).onTimeout();
			}
		}
	};

	/**
	 * Stores the identity-check flag in the fragment arguments rather than a field, so it is still
	 * there when the system recreates the fragment. onCreateView, showResultMessage and the
	 * completion listener all read it from there.
	 */
	@NonNull
	static ZoomResultFragment newInstance(boolean isIdentityCheck) {
		ZoomResultFragment    retval = new ZoomResultFragment();
		Bundle    args = new Bundle();
		args.putBoolean("isIdentityCheck", isIdentityCheck);
		retval.setArguments(args);

		return retval;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the 60000 ms timeout. If neither updateProgress nor a result arrives before it
		// fires, the hosting activity is told the session timed out.
		handler.postDelayed(timeoutRunnable, 60000);
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		resultView = inflater.inflate(R.layout.zoom_results_fragment, container, false);
		spinKitIndicator = resultView.findViewById(R.id.spinKitActivityIndicator);
		customIndicator = resultView.findViewById(R.id.customActivityIndicator);
		uploadProgressBar = resultView.findViewById(R.id.uploadProgressBar);
		progressText = resultView.findViewById(R.id.progressTextView);
		resultText = resultView.findViewById(R.id.resultTextView);
		resultBackground = resultView.findViewById(R.id.zoomResultBackground);
		progressBarLayout = resultView.findViewById(R.id.progressBarLayout);
		resultLayout = resultView.findViewById(R.id.zoomResultLayout);
		resultContainer = resultView.findViewById(R.id.zoomResultContainer);
		animationBackground = resultView.findViewById(R.id.resultAnimationBackground);
		animationForeground = resultView.findViewById(R.id.resultAnimationForeground);
		resultFrame = resultView.findViewById(R.id.resultFrame);
		// Everything below sizes and styles the views from the current customization. Each length
		// is a dp value multiplied by dpiScaleFactor2 and the frame sizeRatio.
		ZoomStyleHelper.applyPrimaryBackgroundColors(resultBackground);

		// The alpha is changed only for non-identity-check sessions. forceOpaqueBackground sets it
		// to 255. Otherwise it comes from the configured background color, or from white in
		// lighting mode.
		if(!getArguments().getBoolean("isIdentityCheck")) {
			Drawable currentBackgroundDrawable = resultBackground.getBackground();
			Activity activity = getActivity();
			if(ZoomSDK.customization.forceOpaqueBackground) {
				currentBackgroundDrawable.setAlpha(255 /* opaque */);
			} else {
				int colorAlpha = ZoomStyleHelper.getColorAlpha(
						activity,
						ZoomSDK.lightingMode ? Color.WHITE : ZoomSDK.customization.resultScreenCustomization.backgroundColors
				);
				currentBackgroundDrawable.setAlpha(colorAlpha);
			}
		}

		// A 16:9 aspect ratio gives 1. For example, an aspect ratio of 2.0 gives 2.0 / 1.7777778 ≈
		// 1.125.
		final float dpiScaleFactor = DeviceMetrics.getAspectRatio() / 1.7777778f;
		// Screen width is measured in units of 340 dp and then scaled by the aspect factor. A 16:9
		// screen exactly 340 dp wide gives 1.0, and one 680 dp wide gives 2.0.
		final float dpiScaleFactor2 = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * dpiScaleFactor;
		final float cxOrPxToDp = ZoomSDK.customization.frameCustomization.sizeRatio;

		// With both factors at 1 and sizeRatio 1 the result frame is 80 dp square. With
		// dpiScaleFactor2 at 1.125 it is 90 dp.
		resultFrame.getLayoutParams().height = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);
		resultFrame.getLayoutParams().width = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);

		animationBackground.setColorFilter(ZoomStyleHelper.resolveColor(getActivity(), (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.resultAnimationBackgroundColor), PorterDuff.Mode.SRC_IN);
		animationForeground.setColorFilter(ZoomStyleHelper.resolveColor(getActivity(), (ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization : ZoomSDK.customization).resultScreenCustomization.resultAnimationForegroundColor), PorterDuff.Mode.SRC_IN);

		// The casts below expect a fixed layer structure in zoom_progress_bar. Layer 0 must be a
		// GradientDrawable track. Layer 1 must be a ScaleDrawable wrapping a LayerDrawable whose
		// progressFill and progressGlow layers are GradientDrawables. A different resource
		// structure throws ClassCastException.
		progressDrawable = (LayerDrawable)getResources().getDrawable(R.drawable.zoom_progress_bar);
		// Without mutate, the corner radii and colors set below would change the shared constant
		// state of every drawable loaded from this resource.
		progressDrawable.mutate();
		Drawable progressBackground = progressDrawable.getDrawable(0);
		Drawable clip = progressDrawable.getDrawable(1);
		LayerDrawable layerDrawable = (LayerDrawable)((ScaleDrawable)clip).getDrawable();
		Drawable progressFill = layerDrawable.findDrawableByLayerId(R.id.progressFill);
		Drawable progressGlow = layerDrawable.findDrawableByLayerId(R.id.progressGlow);
		((GradientDrawable)progressBackground).setCornerRadius((int)(DensityConverter.dpToPx(3)* dpiScaleFactor2* cxOrPxToDp));
		((GradientDrawable)progressFill).setCornerRadius((int)(DensityConverter.dpToPx(3)* dpiScaleFactor2* cxOrPxToDp));
		((GradientDrawable)progressGlow).setCornerRadius((int)(DensityConverter.dpToPx(3)* dpiScaleFactor2* cxOrPxToDp));
		ZoomStyleHelper.applyProgressTrackColor(uploadProgressBar, progressBackground);
		ZoomStyleHelper.applyProgressFillColor(uploadProgressBar, progressFill, progressGlow);
		uploadProgressBar.setProgressDrawable(progressDrawable);
		// The cast requires the progress bar's parent in the layout to be a LinearLayout. The same
		// holds for both text views below.
		LinearLayout.LayoutParams progrssBarLayoutParams = (LinearLayout.LayoutParams)uploadProgressBar.getLayoutParams();
		progrssBarLayoutParams.height = (int)(DensityConverter.dpToPx(6)* dpiScaleFactor2* cxOrPxToDp);
		progrssBarLayoutParams.topMargin = (int)(DensityConverter.dpToPx(25)* dpiScaleFactor2* cxOrPxToDp);
		uploadProgressBar.setLayoutParams(progrssBarLayoutParams);

		ZoomStyleHelper.applyPrimaryTextColor(progressText);
		ZoomStyleHelper.applyPrimaryTextColor(resultText);

		progressText.setTypeface(ZoomSDK.customization.resultScreenCustomization.messageFont);
		resultText.setTypeface(ZoomSDK.customization.resultScreenCustomization.messageFont);
		// setLetterSpacing exists only from API 21, so older devices keep the default spacing.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			progressText.setLetterSpacing(ZoomSDK.customization.resultScreenCustomization.messageTextSpacing);
			resultText.setLetterSpacing(ZoomSDK.customization.resultScreenCustomization.messageTextSpacing);
		}

		// The upload message depends on the session type: an ID scan message for identity checks,
		// a face map message otherwise.
		if(getArguments().getBoolean("isIdentityCheck")) {
			progressText.setText(getResources().getString(R.string.zoom_result_idscan_upload_message));
		}
		else {
			progressText.setText(getResources().getString(R.string.zoom_result_facemap_upload_message));
		}
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.resultScreenCustomization.messageTextSize* dpiScaleFactor2* cxOrPxToDp);
		resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.resultScreenCustomization.messageTextSize* dpiScaleFactor2* cxOrPxToDp);

		LinearLayout.LayoutParams progressTextLayoutParams = (LinearLayout.LayoutParams)progressText.getLayoutParams();
		progressTextLayoutParams.topMargin = (int)(DensityConverter.dpToPx(15)* dpiScaleFactor2* cxOrPxToDp);
		progressTextLayoutParams.leftMargin = (int)(DensityConverter.dpToPx(20)* dpiScaleFactor2* cxOrPxToDp);
		progressTextLayoutParams.rightMargin = (int)(DensityConverter.dpToPx(20)* dpiScaleFactor2* cxOrPxToDp);
		progressText.setLayoutParams(progressTextLayoutParams);
		LinearLayout.LayoutParams resultTextLayoutParams = (LinearLayout.LayoutParams)resultText.getLayoutParams();
		resultTextLayoutParams.topMargin = (int)(DensityConverter.dpToPx(15)* dpiScaleFactor2* cxOrPxToDp);
		resultTextLayoutParams.leftMargin = (int)(DensityConverter.dpToPx(20)* dpiScaleFactor2* cxOrPxToDp);
		resultTextLayoutParams.rightMargin = (int)(DensityConverter.dpToPx(20)* dpiScaleFactor2* cxOrPxToDp);
		resultText.setLayoutParams(resultTextLayoutParams);

		ViewGroup.LayoutParams customIndicatorLayoutParams = customIndicator.getLayoutParams();
		customIndicatorLayoutParams.height = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);
		customIndicatorLayoutParams.width = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);
		customIndicator.setLayoutParams(customIndicatorLayoutParams);
		ViewGroup.LayoutParams spinKitLayoutParams = spinKitIndicator.getLayoutParams();
		spinKitLayoutParams.height = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);
		spinKitLayoutParams.width = (int)(DensityConverter.dpToPx(80)* dpiScaleFactor2* cxOrPxToDp);
		spinKitIndicator.setLayoutParams(spinKitLayoutParams);

		// A non-zero custom image replaces the SpinKit spinner. The image spins around its center
		// with a linear interpolator, repeating forever, and each turn lasts
		// customActivityIndicatorRotationInterval ms. With no custom image, a Circle spinner
		// colored by the style helper is shown.
		if (ZoomStyleHelper.getCustomActivityIndicatorImage() != 0) {
			customIndicator.setImageResource(ZoomStyleHelper.getCustomActivityIndicatorImage());
			final RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			customIndicator.clearAnimation();
			customIndicator.setVisibility(View.VISIBLE);
			anim.setDuration(ZoomSDK.customization.resultScreenCustomization.customActivityIndicatorRotationInterval);
			anim.setRepeatCount(Animation.INFINITE);
			customIndicator.startAnimation(anim);
		} else {
			Circle activityIndicator = new Circle();
			ZoomStyleHelper.applyActivityIndicatorColor(activityIndicator, spinKitIndicator);
			spinKitIndicator.setIndeterminateDrawable(activityIndicator);
			spinKitIndicator.setVisibility(View.VISIBLE);
		}

		if(ZoomSDK.customization.resultScreenCustomization.showUploadProgressBar) {
			uploadProgressBar.setVisibility(View.VISIBLE);
			// Sets an apparent initial fill: the bar animates from its current value to 3000 over
			// 3 seconds until real progress arrives. When the bar is hidden it still takes up its
			// layout space, because INVISIBLE is used rather than GONE.
			getActivity().runOnUiThread(new FragmentRunnable(this) {
				@Override
				public final void onFragmentReady() {
					progressAnimator = ObjectAnimator.ofInt(uploadProgressBar, "progress", new int[]{uploadProgressBar.getProgress(), 3000});
					progressAnimator.setDuration(3000);
					progressAnimator.start();
				}
			});
		}
		else {
			uploadProgressBar.setVisibility(View.INVISIBLE);
		}

		getActivity().runOnUiThread(new FragmentRunnable(this) {
			@Override
			public final void onFragmentReady() {
				// ViewPropertyAnimator starts by itself on the next frame, so no start() call is
				// needed for the container to fade in over 800 ms.
				resultContainer
						.animate()
						.alpha(1f)
						.setDuration(800)
						.setStartDelay(0)
						.setInterpolator(new DecelerateInterpolator());
			}
		});

		return resultView;
	}

	/**
	 * Moves the bar toward the reported upload ratio and pushes the timeout back. Before
	 * onCreateView has run the bar is null and the call does nothing.
	 */
	final void updateProgress(float progressRatio) {
		if(uploadProgressBar == null) {
			return;
		}

		float currentProgressRatio = (float)uploadProgressBar.getProgress() / (float)uploadProgressBar.getMax();
		// Only ratios up to 1 that are ahead of the bar's current ratio count. Values above 1 and
		// backward or equal updates are ignored, and they do not reset the timeout.
		if(progressRatio <= 1 && currentProgressRatio < progressRatio) {
			// The shown value stays 1000 units below ratio × 10000. For example, 0.5 gives 4000
			// and 0.25 gives 1500, while 0.1 gives 0, which never passes the check below.
			float nextIntermediateProgressValue = (progressRatio* 10000f)-1000;
			if(nextIntermediateProgressValue > uploadProgressBar.getProgress()) {
				// The running initial animation is ended first; otherwise it would keep writing
				// its own values over the progress set here.
				if(progressAnimator != null) {
					progressAnimator.end();
					progressAnimator = null;
				}
				// The animated setProgress overload exists only from API 24; older versions jump
				// straight to the value.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					uploadProgressBar.setProgress(Math.round(nextIntermediateProgressValue), true);
				else
					uploadProgressBar.setProgress(Math.round(nextIntermediateProgressValue));
			}
			// Reset the timeout.
			handler.removeCallbacks(timeoutRunnable);
			handler.postDelayed(timeoutRunnable, 60000);
		}
	}

	/**
	 * Shows the result with the default text for its case.
	 */
	final void showResult(boolean successful, @NonNull final Runnable delayedRunnable) {
		showResultMessage(successful, null, delayedRunnable);
	}

	/**
	 * Sets the result text, fills the bar, then branches on success and session type. The timeout
	 * is removed even when the fragment is no longer attached and the method returns early.
	 */
	final void showResultMessage(final boolean successful, @Nullable String resultMessage, @NonNull final Runnable delayedRunnable) {
		// Remove the timeout.
		handler.removeCallbacks(timeoutRunnable);
		if(getActivity() == null) {
			return;
		}
		// A non-null static override replaces the bundled success string.
		String successMessage = ZoomCustomization.overrideResultScreenSuccessMessage == null ? getResources().getString(R.string.zoom_result_success_message) : ZoomCustomization.overrideResultScreenSuccessMessage;
		// Only a failed identity check shows failure text: the given message, or the bundled ID
		// scan failure string when it is null. Every other case, including a failed
		// non-identity-check session, shows the success message.
		if(getArguments().getBoolean("isIdentityCheck") && !successful) {
			if(resultMessage == null) {
				resultText.setText(getResources().getString(R.string.zoom_result_idscan_unsuccess_message));
			}
			else {
				resultText.setText(resultMessage);
			}
		}
		else {
			resultText.setText(successMessage);
		}

		getActivity().runOnUiThread(new FragmentRunnable(this) {
			@Override
			public final void onFragmentReady() {
				if(progressAnimator != null) {
					progressAnimator.end();
					progressAnimator = null;
				}
				// Fills the bar from its current value to 100000 in 500 ms. The result animation
				// starts only when this fill ends.
				progressAnimator = ObjectAnimator.ofInt(uploadProgressBar, "progress", new int[]{uploadProgressBar.getProgress(), 100000});
				progressAnimator.setDuration(500);

				// Listener that is also handed on as the runnable of the success animation.
				final class ProgressCompleteListener extends AnimatorListenerAdapter implements Runnable {
					@Override
					public final void onAnimationEnd(Animator animation) {
						if (successful) {
							animateResult(true, this);
						} else {
							// A failed identity check shows the failure mark. When it finishes,
							// delayedRunnable runs, the result container fades out and the
							// background fades to fully opaque, each over 600 ms.
							if (getArguments().getBoolean("isIdentityCheck")) {
								animateResult(false, new FragmentRunnable(ZoomResultFragment.this) {
									@Override
									public final void onFragmentReady() {
										delayedRunnable.run();

										resultContainer
												.animate()
												.alpha(0f)
												.setDuration(600)
												.setStartDelay(0)
												.setInterpolator(new DecelerateInterpolator());
										resultBackground
												.animate()
												.alpha(1f)
												.setDuration(600)
												.setStartDelay(0)
												.setInterpolator(new DecelerateInterpolator());
									}
								});
							}
							else {
								// A failed non-identity-check session shows no result mark. The
								// container fades out over 800 ms, is set to GONE, and then
								// delayedRunnable runs.
								final FragmentRunnable o = new FragmentRunnable(ZoomResultFragment.this) {
									@Override
									public final void onFragmentReady() {
										delayedRunnable.run();
									}
								};

								Activity activity;
								if((activity = getActivity()) != null) {
									activity.runOnUiThread(new FragmentRunnable(ZoomResultFragment.this) {
										@Override
										public final void onFragmentReady() {
											final ObjectAnimator fadeHostingActivity = ObjectAnimator.ofFloat(resultContainer, "alpha", resultContainer.getAlpha(), 0f);
											fadeHostingActivity.setDuration(800);
											fadeHostingActivity.addListener(new AnimatorListenerAdapter() {
												@Override
												public final void onAnimationEnd(Animator animation) {
													// A new Handler on the current thread posts the
													// hide-and-callback step to run after the animator's
													// end callback has returned, not inside it.
													new Handler().post(new FragmentRunnable(ZoomResultFragment.this) {
														@Override
														public final void onFragmentReady() {
															if (resultContainer != null) {
																resultContainer.setVisibility(View.GONE);
															}
															if (o != null) {
																o.run();
															}
														}
													});
												}
											});
											fadeHostingActivity.start();
										}
									});
								}
							}
						}
					}

					@Override
					public final void run() {
						delayedRunnable.run();
					}
				}

				progressAnimator.addListener(new ProgressCompleteListener());
				progressAnimator.start();
			}
		});
	}

	/**
	 * Shows the success or failure mark, fades the progress area out and the result in, then runs
	 * delayedRunnable 2000 ms after the progress fade-out ends. It does nothing when the fragment
	 * is detached.
	 */
	final void animateResult(final boolean success, final @NonNull Runnable delayedRunnable) {
		if(getActivity() == null) {
			return;
		}

		final boolean useCustomBackgroundImage;
		final int customBackgroundImageResource;

		if(success) {
			// In lighting mode a non-zero lighting image wins. Otherwise the default
			// customization's image is used, and it may be 0. For example, lighting mode with a
			// lighting image of 0 falls back to the default customization.
			customBackgroundImageResource = ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationSuccessBackgroundImage != 0 ? ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationSuccessBackgroundImage : ZoomSDK.customization.resultScreenCustomization.resultAnimationSuccessBackgroundImage;
		} else {
			customBackgroundImageResource = ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage != 0 ? ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage : ZoomSDK.customization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage;
		}

		// A resource id of 0 means no custom image, so the animated or static built-in background
		// is used.
		useCustomBackgroundImage = customBackgroundImageResource != 0;
		if (useCustomBackgroundImage) {
			// Clears the earlier drawable and the color filter set in onCreateView, so the custom
			// image is drawn in its own colors.
			animationBackground.setImageDrawable(null);
			animationBackground.clearColorFilter();
			animationBackground.invalidate();
		}

		getActivity().runOnUiThread(new FragmentRunnable(this) {
			@Override
			public final void onFragmentReady() {
				resultLayout.setVisibility(View.VISIBLE);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (useCustomBackgroundImage) {
						animationBackground.setImageResource(customBackgroundImageResource);
						// The zero-duration animation first hides the image at full scale, and the
						// next one fades it in over 1000 ms.
						animationBackground.animate().alpha(0f).scaleX(1.0f).scaleY(1.0f).setDuration(0).setStartDelay(0).start();
						animationBackground.animate().alpha(1f).scaleX(1.0f).scaleY(1.0f).setDuration(1000).setStartDelay(0).setInterpolator(new DecelerateInterpolator());
					} else {
						// On API 21 and later the built-in background and the foreground mark are
						// mutated animated vectors that start at once.
						AnimatedVectorDrawableCompat backgroundDrawableAV = createMutatedDrawable(getActivity(), R.drawable.zoom_animated_result_background);
						animationBackground.setImageDrawable(backgroundDrawableAV);
						((AnimatedVectorDrawableCompat)animationBackground.getDrawable()).start();
					}

					AnimatedVectorDrawableCompat foregroundDrawableAV = createMutatedDrawable(getActivity(), success ? R.drawable.zoom_animated_success_foreground : R.drawable.zoom_animated_unsuccess_foreground);
					animationForeground.setImageDrawable(foregroundDrawableAV);
					((AnimatedVectorDrawableCompat)animationForeground.getDrawable()).start();
				} else {
					// Below API 21 static vector images are used instead. Both images start at
					// half size with zero alpha and overshoot to full size over 1000 ms.
					if (useCustomBackgroundImage) {
						animationBackground.setImageResource(customBackgroundImageResource);
					} else {
						animationBackground.setImageResource(R.drawable.zoom_static_result_background_vector_drawable);
					}
					animationForeground.setImageDrawable(null);
					animationForeground.setImageResource(success ? R.drawable.zoom_static_success_foreground_vector_drawable : R.drawable.zoom_static_unsuccess_foreground_vector_drawable);
					animationBackground.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(0).setStartDelay(0).start();
					animationBackground.animate().alpha(1f).scaleX(1.0f).scaleY(1.0f).setDuration(1000).setStartDelay(0).setInterpolator(new OvershootInterpolator()).start();
					animationForeground.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setDuration(0).setStartDelay(0).start();
					animationForeground.animate().alpha(1f).scaleX(1.0f).scaleY(1.0f).setDuration(1000).setStartDelay(0).setInterpolator(new OvershootInterpolator()).start();
				}

				// Both fades start from the views' current alpha and run 800 ms, so a partly faded
				// view does not jump.
				ObjectAnimator fadeOutProgress = ObjectAnimator.ofFloat(progressBarLayout, "alpha", progressBarLayout.getAlpha(), 0f);
				ObjectAnimator fadeInResultAnimation = ObjectAnimator.ofFloat(resultLayout, "alpha", resultLayout.getAlpha(), 1f);
				fadeInResultAnimation.setDuration(800);
				fadeOutProgress.setDuration(800);
				fadeOutProgress.addListener(new AnimatorListenerAdapter() {
					@Override
					public final void onAnimationEnd(Animator animation) {
						// After the progress area has faded out, the result text fades in over 500
						// ms. delayedRunnable runs 2000 ms after that fade starts.
						resultText.animate()
								.alpha(1f)
								.setDuration(500)
								.setStartDelay(0)
								.start();
						new Handler().postDelayed(new FragmentRunnable(ZoomResultFragment.this) {
							@Override
							public final void onFragmentReady() {
								delayedRunnable.run();
							}
						}, 2000);
					}
				});
				fadeInResultAnimation.start();
				fadeOutProgress.start();
			}
		});
	}

	/**
	 * Loads an animated vector and mutates it, so starting its animation does not change the state
	 * of other drawables from the same resource. If create returns null, the assert stops it only
	 * when assertions are enabled; otherwise mutate throws a NullPointerException.
	 */
	private static AnimatedVectorDrawableCompat createMutatedDrawable(Activity activity, int drawableResource) {
		AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(activity, drawableResource);
		assert drawable != null;
		return (AnimatedVectorDrawableCompat)drawable.mutate();
	}
}
