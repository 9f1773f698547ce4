/*
 * Runs one face-verification screen and returns a ZoomVerificationResult to the caller through
 * setResult. onCreate checks the SDK status, then shows an error, lockout or pre-enrollment
 * screen, or starts the camera session at once. Capture callbacks, cancels and lockout answers
 * lead either into finishInBackground, which picks the outcome and runs SuccessTask or FailureTask
 * to gather the face map and images, or straight into finishVerification, which logs the outcome,
 * builds the result Intent and finishes the activity. The flags resultSent, stopped and
 * activityFinished keep a second outcome from producing a second result. Most methods are
 * synchronized on the activity, so these flags change under one lock.
 */
package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.ZoomSDK.ZoomSDKStatus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

public final class ZoomVerificationActivity extends BaseCaptureActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Callback handed to DiagnosticQueue.sendEvent with the session-start event. When
	 * SecureStore.readFlag is set, it switches the SDK to its offline state if offline sessions
	 * remain, and otherwise ends the session with NETWORKING_MISSING_IN_DEV_MODE.
	 */
	private Runnable networkCheckTask = new Runnable() {
		@Override
		public final void run() {
			if(SecureStore.readFlag(ZoomVerificationActivity.this)) {
				if (SdkInitializer.hasOfflineSessions(getApplicationContext())) {
					SdkInitializer.setOfflineState();
				} else {
					finishVerification(ZoomVerificationStatus.NETWORKING_MISSING_IN_DEV_MODE);
				}
			}
		}
	};

	/**
	 * Status to deliver when the user leaves an error screen. Only showErrorScreen sets it, so it
	 * stays null otherwise. The cancel button, onBackPressed and onCameraReady read it.
	 */
	private volatile ZoomVerificationStatus pendingStatus = null;
	/**
	 * Outcome held while the after-session lockout screen is up. handleFailure sets it, and
	 * onLivenessResult(true) delivers it.
	 */
	private volatile ZoomVerificationStatus retryStatus = ZoomVerificationStatus.USER_NOT_PROCESSED;
	/**
	 * Set once an outcome has been chosen. Together with isFinishing it makes isVerificationDone
	 * true, so later finishInBackground calls and user cancels return early.
	 */
	private boolean resultSent = false;
	/**
	 * True while SuccessTask or FailureTask owns the outcome. finishVerification returns at once
	 * while it is set, and each task's onMainThread clears it just before delivering its own
	 * status.
	 */
	private boolean stopped = false;
	/**
	 * Set by onCaptureCancel and cleared by onSessionEnd and hideProgress. It decides whether a
	 * cancel is queued on the serial executor and whether audit-trail images are collected.
	 */
	private boolean cameraReady = false;
	/**
	 * Makes the SecureStore.pruneEntry call in onCaptureCancel happen at most once per activity.
	 */
	private boolean startedTracking = false;
	/**
	 * Set after finish() so that a later finishVerification call does not set a second result.
	 */
	private boolean activityFinished = false;
	private int containerId;
	/**
	 * Preview size in pixels. onCreate sets it only when the frame sizeRatio is below 1, and the
	 * RIPPLE_IN exit animation reads it.
	 */
	private float previewWidth;
	private float previewHeight;
	/**
	 * Camera preview built by initSession. getScreenBrightness needs it to be non-null, and
	 * handleFocusLost stops it and clears it.
	 */
	private CameraPreview zoomCamera;
	/**
	 * Holds the pre-enrollment screen while it is shown. getScreenBrightness removes it after a
	 * delay and clears it, and a permission grant calls beginEnrollment on it.
	 */
	private volatile VerificationPreEnrollFragment preEnrollFragment;
	/**
	 * Session fragment that getScreenBrightness adds. initSession or a locked-out onSessionEnd
	 * must assign it first. finishVerification and both tasks wait on it.
	 */
	private volatile ZoomSessionFragment zoomFragment;
	private volatile ZoomFaceBiometricMetrics biometricMetrics;
	/**
	 * Incremented in both onFaceResult and onMetricsReady, and reported in the result as the count
	 * of sessions performed.
	 */
	private int attemptCount = 0;
	private RelativeLayout outerContainer;
	RelativeLayout cameraContainer;
	private RelativeLayout signupLayout;
	private RelativeLayout borderCover;

	@Override
	protected final synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, so the status-bar flags
		// change only on those versions.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

        // FLAG_SECURE blocks screenshots and non-secure displays. It is added unless the app is a
        // debuggable build or the caller passed ZoomSDK.disableSecureWindow as true.
        boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean disableSecureWindow = getIntent().getBooleanExtra("ZoomSDK.disableSecureWindow", false);
        if (!isDebuggable && !disableSecureWindow){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

		setContentView(R.layout.activity_zoom_enroll);
		// The pre-enroll, session, error and lockout screens are all swapped in and out of this
		// one container.
		containerId = R.id.signupContainer;

		biometricMetrics = new ZoomFaceBiometricMetrics();
		outerContainer = (RelativeLayout) findViewById(R.id.outerContainer);
		cameraContainer = (RelativeLayout) findViewById(R.id.cameraContainer);
		signupLayout = (RelativeLayout) findViewById(R.id.signupContainer);
		borderCover = (RelativeLayout) findViewById(R.id.borderCover);

		// The custom cancel button appears only when a custom location is set. Left and top become
		// margins, and right and bottom become width and height, all in dp converted with the
		// system display density. For example, right = 40 at density 2.0 gives an 80 px wide
		// button.
		if(ZoomSDK.customization.cancelButtonCustomization.customLocation != null) {
			final ImageView backButton = (ImageView) findViewById(R.id.backButton);
			backButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.cancelButtonCustomization.customLocation.left, Resources.getSystem().getDisplayMetrics());
			layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.cancelButtonCustomization.customLocation.top, Resources.getSystem().getDisplayMetrics());
			layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.cancelButtonCustomization.customLocation.right, Resources.getSystem().getDisplayMetrics());
			layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ZoomSDK.customization.cancelButtonCustomization.customLocation.bottom, Resources.getSystem().getDisplayMetrics());
			backButton.setLayoutParams(layoutParams);

			if(ZoomSDK.customization.cancelButtonCustomization.customImage != 0) {
				backButton.setImageDrawable(ContextCompat.getDrawable(ZoomVerificationActivity.this, ZoomSDK.customization.cancelButtonCustomization.customImage));
			}

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is handled in this order: do nothing once an outcome is chosen;
					// leave an error screen with its pending status; when isBusy reports true,
					// clear it and end as CAMERA_PERMISSION_DENIED; otherwise cancel.
					if(isVerificationDone()) {
						return;
					}

					if(pendingStatus != null) {
						finishVerification(pendingStatus);
						return;
					}

					if(isBusy()) {
						clearBusy();
						finishVerification(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
						return;
					}

					// false selects USER_CANCELLED. onBackPressed passes true to get the
					// hardware-button status instead.
					setTorchEnabled(false);
				}
			});
		}

		try {
			setupViews();

			// Any status other than INITIALIZED ends setup here. Token problems and unknown
			// statuses show an error screen whose status is delivered when the user backs out.
			// Offline-limit and orientation problems finish at once, and a lockout shows the
			// countdown screen.
			ZoomSDKStatus status = SdkInitializer.getSdkStatus(this);
			if (status != ZoomSDKStatus.INITIALIZED) {
				switch (status) {
					case NETWORK_ISSUES:
					case INVALID_TOKEN:
					case VERSION_DEPRECATED:
					case NEVER_INITIALIZED: {
						showErrorScreen(ZoomVerificationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
						break;
					}
					case OFFLINE_SESSIONS_EXCEEDED: {
						finishInBackground(ZoomVerificationStatus.OFFLINE_SESSIONS_EXCEEDED);
						break;
					}
					case DEVICE_LOCKED_OUT: {
						// after_zoom false marks this lockout screen as shown before any session
						// ran.
						long endTime = LockoutTracker.getLockoutEnd(this);

						LockoutDialogFragment fragment = new LockoutDialogFragment();
						Bundle lockoutBundle = new Bundle();
						lockoutBundle.putLong("lockout_end_time", endTime);
						lockoutBundle.putBoolean("after_zoom", false);
						fragment.setArguments(lockoutBundle);
						getFragmentManager().beginTransaction().replace(containerId, fragment, "LockZoom").commit();

						break;
					}
					case DEVICE_IN_LANDSCAPE_MODE: {
						finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_LANDSCAPE_MODE);
						break;
					}
					case DEVICE_IN_REVERSE_PORTRAIT_MODE: {
						finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_REVERSE_PORTRAIT_MODE);
						break;
					}
					default: {
						showErrorScreen(ZoomVerificationStatus.APP_TOKEN_NOT_VALID, R.string.zoom_token_issue_header, R.string.zoom_token_issue_message, R.string.zoom_sdk_icon_attention_fill);
					}
				}
				return;
			}

			// Reached only when the SDK is INITIALIZED, so none of the calls below run for error
			// or lockout screens.
			o.initialize(this);

			DiagnosticQueue.sendEvent(this, EventType.SESSION_START, networkCheckTask);

			// SERIAL_EXECUTOR runs these one at a time in submission order, so SdkConfigRunnable
			// starts only after PreloadTask has finished. Finish tasks use THREAD_POOL_EXECUTOR and are
			// not queued behind them.
			new RunnableTask(new PreloadTask()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			new RunnableTask(new SdkConfigRunnable(this)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

			final int borderWidth = ZoomSDK.customization.frameCustomization.borderWidth;
			final int cameraContainerMargin = ZoomSDK.customization.frameCustomization.topMargin;
			final RelativeLayout borderCover = (RelativeLayout) findViewById(R.id.borderCover);

			// The frame is resized only when sizeRatio is below 1. Example: a 1080 px wide display
			// with displayScale 1.5 gives a 1080 x 1620 default view. With sizeRatio 0.8 the
			// preview is 864 x 1296, borderWidth 4 makes the containers 872 x 1304, and each side
			// margin is (1080 - 864) / 2 = 108.
			if(ZoomSDK.customization.frameCustomization.sizeRatio < 1) {
				float displayScale = CameraPreview.getDisplayScale(this);

				int defaultViewWidth = (int) ((double) getResources().getSystem().getDisplayMetrics().widthPixels);
				int defaultViewHeight = (int) ((double) getResources().getSystem().getDisplayMetrics().widthPixels * displayScale);

				previewWidth = (float)defaultViewWidth * ZoomSDK.customization.frameCustomization.sizeRatio;
				previewHeight = (float)defaultViewHeight * ZoomSDK.customization.frameCustomization.sizeRatio;

				// borderWidth << 1 doubles the border width, so the stroke fits on both sides of
				// the preview.
				RelativeLayout.LayoutParams outerContainerLayoutParams = new RelativeLayout.LayoutParams((int)previewWidth + (borderWidth << 1), (int)previewHeight + (borderWidth << 1));
				outerContainerLayoutParams.setMargins((int)((float)defaultViewWidth - previewWidth) / 2, cameraContainerMargin, ((int)((float)defaultViewWidth - previewWidth)) / 2, 0);

				outerContainer.setLayoutParams(outerContainerLayoutParams);
				// borderCover gets the same params and background, so it lies exactly over the
				// outer container.
				borderCover.setLayoutParams(outerContainerLayoutParams);

				RelativeLayout.LayoutParams cameraContainerLayoutParams = new RelativeLayout.LayoutParams((int)previewWidth + (borderWidth << 1), (int)previewHeight + (borderWidth << 1));
				cameraContainerLayoutParams.setMargins(0, 0, 0, 0);

				RelativeLayout.LayoutParams signupLayoutParams = new RelativeLayout.LayoutParams((int)previewWidth + (borderWidth << 1), (int)previewHeight + (borderWidth << 1));
				// The signup container is inset by borderWidth on every side, so its fragments sit
				// inside the stroke.
				signupLayoutParams.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);

				cameraContainer.setLayoutParams(cameraContainerLayoutParams);
				signupLayout.setLayoutParams(signupLayoutParams);

				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(ZoomSDK.customization.frameCustomization.cornerRadius);
				// A border color of 0 falls back to white.
				drawable.setStroke(borderWidth, ZoomSDK.customization.frameCustomization.borderColor == 0 ? Color.WHITE : ZoomSDK.customization.frameCustomization.borderColor);

				outerContainer.setBackground(drawable);
				borderCover.setBackground(drawable);
			}

			// With permission already granted, initSession builds the controller, session fragment
			// and camera now, so showPreEnrollment can go straight into the session. Otherwise
			// this waits for a granted onRequestPermissionsResult.
			if(getCameraPermissionState() == BaseCaptureActivity.Code.GRANTED) {
				initSession();
			}

			// If the payload is not loaded, the session ends as ENCRYPTION_KEY_INVALID and no
			// pre-enrollment screen is shown.
			if (!StringDecoder.isPayloadLoaded()) {
				finishInBackground(ZoomVerificationStatus.ENCRYPTION_KEY_INVALID);
				return;
			}

			showPreEnrollment();
		} catch (Throwable e) {
			ErrorReporter.reportError(e);
			finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
		}
	}

	@Override
	protected final synchronized void onPause() {
		super.onPause();

		// Only when the activity is finishing, camera release is posted ahead of all other pending
		// handler messages instead of running inside onPause.
		if (isFinishing()) {
			handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public final void run() {
					handleFocusLost();
				}
			});
		}
	}

	@Override
	protected final synchronized void onStop() {
		super.onStop();
		// Stopping always releases the camera preview. A later getScreenBrightness then finds
		// zoomCamera null and ends as an internal error.
		handleFocusLost();
	}

	@Override
	protected final synchronized void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// A null token removes every pending callback and message from this handler.
			handler.removeCallbacksAndMessages(null);
		}

		if (captureController != null) {
			captureController.shutdown();
			captureController = null;
		}

		handleFocusLost();
	}

	/**
	 * Calling it again is harmless: a second call finds zoomCamera null and does nothing.
	 */
	private synchronized void handleFocusLost() {
		if (zoomCamera != null) {
			zoomCamera.stopPreview();
			zoomCamera = null;
		}
	}

	private synchronized void showPreEnrollment() {
		int permissionState = getCameraPermissionState();
		// The pre-enrollment screen is skipped only when customization turns it off and permission
		// is already granted. In that case the session starts directly.
		if(!ZoomSDK.customization.showPreEnrollmentScreen && permissionState == BaseCaptureActivity.Code.GRANTED) {
			getScreenBrightness();
		}
		else {
			o.e();

			final VerificationPreEnrollFragment fragment = new VerificationPreEnrollFragment();
			Bundle args = new Bundle();
			// The fragment receives the permission state code minus one under PERMISSIONS_STATUS.
			args.putInt("PERMISSIONS_STATUS", permissionState - 1);
			fragment.setArguments(args);
			preEnrollFragment = fragment;
			getFragmentManager().beginTransaction().replace(containerId, preEnrollFragment, "PRE_ENROLL").commit();
		}
	}

	private synchronized boolean isVerificationDone() {
		return resultSent || isFinishing();
	}

	/**
	 * Starts the camera preview and adds zoomFragment on top of the current screen. It then
	 * removes the pre-enrollment screen after a delay, so the session is already showing
	 * underneath when it goes. A null zoomCamera is reported and ends the session as an internal
	 * error.
	 */
	private synchronized void getScreenBrightness() {
		if (isVerificationDone()) {
			return;
		}

		if (zoomCamera == null) {
			ErrorReporter.reportError(new Throwable ("Zoom started when camera has been cleaned up or never initialized"));
			finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
			return;
		}

		zoomCamera.startPreview();
		getFragmentManager().beginTransaction().add(containerId, zoomFragment, "Zoom").commit();

		// The delay is a quarter of the entry transition time, capped at 2.5 s. A time of 1.0
		// gives 250 ms; a time of 4.0 is capped and gives 625 ms.
		final int delayMillis = (int)(Math.min(ZoomSDK.customization.zoomInterfaceEntryTransitionTime, 2.5) * 0.25 * 1000);

		if(preEnrollFragment != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getFragmentManager().beginTransaction().remove(preEnrollFragment).commit();
					preEnrollFragment = null;
				}
			}, delayMillis);
		}
	}

	@Override
	final synchronized void stopCapture() {
		if (captureController != null) {
			captureController.shutdown();
			captureController = null;
		}

		finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_OS_CONTEXT_SWITCH);

		handleFocusLost();
	}

	@Override
	final void onError() {
		// Calls finishVerification directly, so the call is ignored while a background task owns
		// the outcome.
		finishVerification(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
	}

	@Override
	final synchronized void onFaceResult(boolean success, ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
		biometricMetrics = zoomFaceBiometricMetrics;

		try {
			if (success) {
				// Record the successful session for lockout tracking
				LockoutTracker.trimAttempts(ZoomVerificationActivity.this);

				// Get and verify partial liveness result
				biometricMetrics.setLivenessResult(o.getSessionPhase().toLivenessResult());
				if (biometricMetrics.getLiveness() == ZoomLivenessResult.LIVENESS_UNDETERMINED) {
					throw new ZoomSdkException("Liveness undetermined on success");
				}

				animateExit(ZoomSDK.customization.exitAnimationSuccessCustom, true); // true, because this is part of success sequence

				// The success path starts its own task instead of calling finishInBackground, so
				// it sets both flags here. That blocks any other outcome until SuccessTask
				// delivers.
				resultSent = true;
				stopped = true;
				new SuccessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				if(!LockoutTracker.isLockedOut(this)) {
					animateExit(ZoomSDK.customization.exitAnimationUnsuccessCustom, false); // false, because this is fail
				}

				handleFailure(ZoomVerificationStatus.USER_NOT_PROCESSED);
			}
		} catch (Throwable throwable) {
			ErrorReporter.reportError(throwable);
			handleFailure(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
		}

		attemptCount++;
	}

	// Animates the camera preview out using the given exit style.
	private void animateExit(ZoomExitAnimationStyle style, boolean successfulSession) {
		switch(style){
			// NONE leaves the preview in place and does not hide the session views.
			case NONE:
				break;
			// Shrinks the camera container to 90% of the preview size unless the camera is
			// Camera2-limited. Over 800 ms it scales the outer frame to 0.9 while fading it out.
			case RIPPLE_IN:
			{
				borderCover.setVisibility(View.INVISIBLE);

				try{
					if(!CameraPreview.isCamera2Limited(this)) {
						float width = previewWidth * 0.9f;
						float height = previewHeight * 0.9f;

						RelativeLayout.LayoutParams cameraContainerParams = new RelativeLayout.LayoutParams((int)width, (int)height);
						cameraContainerParams.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
						cameraContainer.setLayoutParams(cameraContainerParams);
					}
				}
				catch(Exception e){
					ErrorReporter.reportError(e);
				}

				ObjectAnimator scaleX = ObjectAnimator.ofFloat(outerContainer, View.SCALE_X, outerContainer.getScaleX(), 0.9f);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(outerContainer, View.SCALE_Y, outerContainer.getScaleY(), 0.9f);
				ObjectAnimator fade = ObjectAnimator.ofFloat(outerContainer, View.ALPHA, 1f, 0f);

				AnimatorSet set = new AnimatorSet();
				set.setDuration(800);
				set.setInterpolator(new DecelerateInterpolator());
				set.playTogether(scaleX, scaleY, fade);
				set.start();

				zoomFragment.hideViewsAndWait(successfulSession);
				break;
			}
			// Fades the background cover up to 0.9 alpha over 600 ms. When that ends, it collapses
			// the camera container to 0 x 0 unless the camera is Camera2-limited.
			case RIPPLE_OUT:
			{
				borderCover.setVisibility(View.INVISIBLE);

				backgroundCover.animate()
						.alpha(0.9f)
						.setDuration(600)
						.setStartDelay(0)
						.setInterpolator(new DecelerateInterpolator())
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								try{
									if(!CameraPreview.isCamera2Limited(ZoomVerificationActivity.this)) {
										RelativeLayout.LayoutParams cameraContainerParams = new RelativeLayout.LayoutParams(0, 0);
										cameraContainerParams.setMargins(cameraContainer.getLeft(), cameraContainer.getTop(), cameraContainer.getRight(), cameraContainer.getBottom());
										cameraContainer.setLayoutParams(cameraContainerParams);
									}
								}
								catch(Exception e){
									ErrorReporter.reportError(e);
								}
							}
						});
				zoomFragment.hideViewsAndWait(successfulSession);
				break;
			}
			// Animates only when the camera is Camera2-limited. On other cameras nothing moves and
			// hideViewsAndWait is not called.
			case CIRCLE_FADE:
			{
				try{
					if(CameraPreview.isCamera2Limited(this)) {
						borderCover.setVisibility(View.INVISIBLE);

						RelativeLayout cameraWrapper = (RelativeLayout) findViewById(R.id.outerContainer);
						int posX = cameraWrapper.getMeasuredWidth() / 2;
						int posY = cameraWrapper.getMeasuredHeight() / 2;
						// The clip shrinks from the full width to half of it around the centre.
						// For a 600 px wide wrapper that is radius 600 down to 300 at (300, height
						// / 2).
						int initialRadius = cameraWrapper.getWidth();
						int finalRadius = cameraWrapper.getWidth() / 2;
						Animator anim = ViewAnimationUtils.createCircularReveal(cameraWrapper, posX, posY, initialRadius, finalRadius);
						anim.setDuration(600);

						anim.start();
						cameraWrapper.animate().scaleX(0.5f).scaleY(0.5f).setDuration(1000).setStartDelay(500).start();
						cameraWrapper.animate().alpha((float) 0).setDuration(600).setStartDelay(0).start();
						zoomFragment.hideViewsAndWait(successfulSession);
					}
				}
				catch(Exception e){
					ErrorReporter.reportError(e);
				}
				break;
			}
		}
	}

	@Override
	final synchronized void restartCapture() {
		if (captureController != null) {
			captureController.shutdown();
			captureController = null;
		}

		finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_LANDSCAPE_MODE);

		handleFocusLost();
	}

	private synchronized void handleFailure(ZoomVerificationStatus status) {
		// When the device is locked out and the lockout screen is enabled, the session is finished
		// on the controller and the status is kept in retryStatus. The after-session lockout
		// screen then replaces the current one, and the outcome waits for onLivenessResult. If
		// building that screen throws, control falls through to finishInBackground with the
		// original status.
		if(LockoutTracker.isLockedOut(this) && ZoomSDK.customization.showUserLockedScreen) {

			if(captureController != null){
				captureController.finishSession(false);
			}

			try {
				retryStatus = status;
				long endTime = LockoutTracker.getLockoutEnd(this);

				LockoutDialogFragment fragment = new LockoutDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("lockout_end_time", endTime);
				bundle.putBoolean("after_zoom", true);
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().setCustomAnimations(R.animator.zoom_no_delay_fade_in, 0).replace(containerId, fragment, "LockZoom").commit();
				return;
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}
		}

		finishInBackground(status);
	}

	final synchronized void finishVerification(ZoomVerificationStatus status) {
		// Returns while a background task owns the outcome. resultSent is still set when the
		// activity has already finished, so later cancels stay no-ops.
		if(stopped) {
			return;
		}

		resultSent = true;

		if(activityFinished) {
			return;
		}

		Intent returnIntent = new Intent();

		try {
			// The controller is shut down, and the fragment's pending session work is awaited,
			// before the result is built.
			if (captureController != null) {
				captureController.shutdown();
				captureController = null;
			}

			// Wait for pending fragment work before the result is built.
			if(zoomFragment != null) {
				zoomFragment.waitForSession();
			}

			// Statuses without a case, such as ENCRYPTION_KEY_INVALID or
			// FAILED_DUE_TO_INTERNAL_ERROR, log nothing but still return a result.
			// APP_TOKEN_NOT_VALID logs analytics only.
			switch (status) {
				case USER_PROCESSED_SUCCESSFULLY: {
					DiagnosticQueue.reportEvent(this, EventType.SESSION_SUCCESS);
					Analytics.logEvent("Verification Success");
					break;
				}
				case FAILED_DUE_TO_OS_CONTEXT_SWITCH:
				case VERIFICATION_TIMED_OUT: {
					DiagnosticQueue.reportEvent(this, EventType.SESSION_ERROR);
					Analytics.logEvent("Verification Failed - " + (status == ZoomVerificationStatus.VERIFICATION_TIMED_OUT ? "timeout" : "context switch"));
					break;
				}
				case APP_TOKEN_NOT_VALID: {
					Analytics.logEvent("Verification Failed - invalid AppToken");
					break;
				}
				case USER_NOT_PROCESSED: {
					DiagnosticQueue.reportEvent(this, EventType.SESSION_FAILURE);
					Analytics.logEvent("Verification Failed - user not enrolled");
					break;
				}
				case USER_CANCELLED: {
					DiagnosticQueue.reportEvent(this, EventType.SESSION_FAILURE);
					Analytics.logEvent("Verification Cancelled - by User");
					break;
				}
				case CAMERA_PERMISSION_DENIED: {
					DiagnosticQueue.reportEvent(this, EventType.SESSION_FAILURE);
					Analytics.logEvent("Verification Failed - camera permissions denied");
					break;
				}
				case FAILED_DUE_TO_LANDSCAPE_MODE:{
					DiagnosticQueue.reportEvent(this, EventType.SESSION_ERROR);
					Analytics.logEvent("Verification Failed - device in landscape mode.");
					break;
				}
				case FAILED_DUE_TO_REVERSE_PORTRAIT_MODE:{
					DiagnosticQueue.reportEvent(this, EventType.SESSION_ERROR);
					Analytics.logEvent("Verification Failed - device in reverse portrait mode.");
					break;
				}
			}

			// biometricMetrics holds whatever onFaceResult or onMetricsReady stored last, plus any
			// face map and images the task added.
			ZoomVerificationResult resultObject = new ZoomVerificationResult(status, biometricMetrics);
			resultObject.setCountOfZoomSessionsPerformed(attemptCount);
			resultObject.setSessionId(SessionProcessor.transactionId);

			returnIntent.putExtra("zoomsdk.signup.verifyResult", resultObject);
		}
		catch (Throwable t) {
			ErrorReporter.reportError(t);
		}

		// Every status is returned with RESULT_OK; the caller reads the outcome from the
		// zoomsdk.signup.verifyResult extra.
		setResult(Activity.RESULT_OK, returnIntent);
		finish();

		activityFinished = true;

		//handle exit animations
		if(status == ZoomVerificationStatus.USER_NOT_PROCESSED) {
			overridePendingTransition(0, ZoomSDK.customization.exitAnimationUnsuccessResourceID == -1 ? R.anim.fade_out : ZoomSDK.customization.exitAnimationUnsuccessResourceID);
		}
		else if(status == ZoomVerificationStatus.USER_PROCESSED_SUCCESSFULLY) {
			overridePendingTransition(0, ZoomSDK.customization.exitAnimationSuccessResourceID == -1 ? R.anim.fade_out : ZoomSDK.customization.exitAnimationSuccessResourceID);
		}
		else {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	final void onTimeout() {
		// Routes through handleFailure, so a locked-out device can still show the lockout screen
		// before the timeout is delivered.
		handleFailure(ZoomVerificationStatus.VERIFICATION_TIMED_OUT);
	}

	@Override
	final void onCaptureCancel() {
		// Marks the camera ready. In offline state it prunes one SecureStore entry, but only once
		// per activity.
		cameraReady = true;
		if(SdkInitializer.isOfflineState() && !startedTracking) {
			SecureStore.pruneEntry(this);
			startedTracking = true;
		}
	}

	@Override
	final synchronized void onMetricsReady(ZoomFaceBiometricMetrics zoomFaceBiometricMetrics) {
		// Replaces the stored metrics and counts the attempt, just as onFaceResult does.
		biometricMetrics = zoomFaceBiometricMetrics;
		attemptCount++;
	}

	@Override
	final void showProgress() {
		// Ends the session in the background as FAILED_DUE_TO_CAMERA_ERROR.
		finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_CAMERA_ERROR);
	}

	@Override
	final void onLivenessResult(boolean success) {
		// Answers the after-session lockout screen: true delivers the status saved in retryStatus,
		// and false delivers USER_CANCELLED.
		if(success) {
			finishVerification(retryStatus);
		} else {
			finishVerification(ZoomVerificationStatus.USER_CANCELLED);
		}
	}

	@Override
	final void onSessionEnd(final boolean lockedOut) {
		// The lockout screen is removed after 500 ms in either case. lockedOut true builds a fresh
		// session fragment and starts it straight away; false returns to the pre-enrollment
		// screen.
		cameraReady = false;

		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				if(lockedOut) {
					// "LockZoom" holds the lockout screen shown before the session and the one
					// shown after it (after_zoom). Removal waits 500 ms so the next screen is
					// already in place underneath.
					LockoutDialogFragment fragment = (LockoutDialogFragment) getFragmentManager().findFragmentByTag("LockZoom");
					if(fragment != null) {
						getFragmentManager().beginTransaction().remove(fragment).commit();
					}
				} else {
					LockoutDialogFragment fragment = (LockoutDialogFragment) getFragmentManager().findFragmentByTag("LockZoom");
					if(fragment != null) {
						getFragmentManager().beginTransaction().remove(fragment).commit();
					}
				}
			}
		}, 500);

		if(lockedOut) {
			ZoomSessionFragment fragment = new ZoomSessionFragment();
			Bundle args = new Bundle();
			args.putString("reason", null);
			fragment.setArguments(args);
			zoomFragment = fragment;

			// Reuses the camera from an earlier initSession. If handleFocusLost has already
			// cleared it, the session ends as an internal error.
			getScreenBrightness();
		} else {
			showPreEnrollment();
		}
	}

	@Override
	final void hideProgress() {
		// Starts the session again and removes the RetryZoom screen after the same
		// quarter-of-transition delay used by getScreenBrightness.
		cameraReady = false;

		getScreenBrightness();

		final int delayMillis = (int)(Math.min(ZoomSDK.customization.zoomInterfaceEntryTransitionTime, 2.5) * 0.25 * 1000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				VerificationRetryFragment fragment = (VerificationRetryFragment) getFragmentManager().findFragmentByTag("RetryZoom");
				if(fragment != null) {
					getFragmentManager().beginTransaction().remove(fragment).commit();
				}
			}
		}, delayMillis);
	}

	@Override
	final synchronized void onFrameAnalyzed(boolean success) {
		// A true result ends the session as VERIFICATION_TIMED_OUT; false ends it as
		// USER_NOT_PROCESSED. Both run in the background.
		if (success) {
			finishInBackground(ZoomVerificationStatus.VERIFICATION_TIMED_OUT);
		}
		else{
			finishInBackground(ZoomVerificationStatus.USER_NOT_PROCESSED);
		}
	}

	@Override
	public final synchronized void onBackPressed() {
		// Same order of checks as the custom cancel button, but the final cancel passes true to
		// get the hardware-button status.
		if(isVerificationDone()) {
			return;
		}

		if(pendingStatus != null) {
			finishVerification(pendingStatus);
			return;
		}

		if(isBusy()) {
			clearBusy();
			finishVerification(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
			return;
		}

		setTorchEnabled(true);
	}

	@Override
	final synchronized void setTorchEnabled(boolean hardwareKey) {
		// Cancels the session. It finishes the session on the controller, picks
		// USER_CANCELLED_VIA_HARDWARE_BUTTON or USER_CANCELLED from hardwareKey, then finishes in
		// the background.
		if(captureController != null){
			captureController.finishSession(true);
		}

		final ZoomVerificationStatus cancelStatus;
		if (handler != null) {
			handler.removeCallbacks(null);
		}

		cancelStatus = (hardwareKey ? ZoomVerificationStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON : ZoomVerificationStatus.USER_CANCELLED);
		// Once the camera is ready, the finish is queued on the serial executor, so it runs after
		// any earlier serial tasks such as PreloadTask and SdkConfigRunnable. Otherwise it finishes at
		// once.
		if(cameraReady) {
			if(zoomFragment != null) {
				// Before the queued finish, a ready camera also has startSession called on the
				// session fragment.
				zoomFragment.startSession();
			}

			new RunnableTask(new Runnable() {
				@Override
				public final void run() {
					finishInBackground(cancelStatus);
				}
			}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			finishInBackground(cancelStatus);
		}
	}

	@Override
	final void onCameraReady() {
		finishVerification(pendingStatus);
	}

	@Override
	final void onCaptureStart() {
		getScreenBrightness();
	}

	@Override
	public final synchronized void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		clearBusy();

		if (requestCode == 0) {
			try {
				SharedPreferences sp = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("cameraPermissionsShown", true);
				editor.apply();

				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initSession();
					// A null preEnrollFragment here throws, and the catch below reports it as an
					// internal error.
					preEnrollFragment.beginEnrollment();
				} else {
					finishInBackground(ZoomVerificationStatus.CAMERA_PERMISSION_DENIED);
				}
			} catch (Exception e) {
				ErrorReporter.reportError(e);
				finishInBackground(ZoomVerificationStatus.FAILED_DUE_TO_INTERNAL_ERROR);
			}
		}
	}

	/**
	 * Must run before getScreenBrightness. It builds the SessionProcessor that becomes
	 * captureController, a fresh session fragment, and the camera preview inside cameraContainer
	 * wired to that controller. Exceptions go to the caller, which reports them as internal
	 * errors.
	 */
	private synchronized void initSession() throws Exception {
		captureController = new SessionProcessor(this);

		ZoomSessionFragment fragment = new ZoomSessionFragment();
		Bundle args = new Bundle();
		args.putString("reason", null);
		fragment.setArguments(args);
		zoomFragment = fragment;

		zoomCamera = CameraPreview.create(cameraContainer, this);
		zoomCamera.attach(captureController);
	}

	@SuppressLint("StaticFieldLeak")
	final class SuccessTask extends ContextAsyncTask {
		private ZoomVerificationActivity activity;

		SuccessTask() {
			super(null);
			this.activity = ZoomVerificationActivity.this;
		}

		@Override
		final void doWork() {
			ZoomVerificationActivity activity = this.activity;

			try {
				// Any decoding failure is swallowed, and the result then has no face map.
				byte[] facemap = Base64.decode(StringDecoder.seal(o.p()), Base64.NO_WRAP);
				activity.biometricMetrics.setFaceMap(facemap);
			} catch (Exception e) {
				e.getMessage();
			}

			if(SdkInitializer.isAuditTrailEnabled()){
				// Audit images are added only when the audit trail is enabled, cameraReady is set
				// and metrics exist. The event matrix is copied row by row into nested lists.
				if (activity.cameraReady && activity.biometricMetrics != null) {
					ArrayList<SerializableBitmap> auditTrail = new ArrayList<>(Arrays.asList(o.getEventArray()));
					activity.biometricMetrics.setAuditTrail(auditTrail);
					SerializableBitmap[][] eventArr = o.getEventMatrix();
					ArrayList<ArrayList<SerializableBitmap>> eventSList = new ArrayList<>();
					for (SerializableBitmap[] events : eventArr) {
						eventSList.add(new ArrayList<>(Arrays.asList(events)));
					}
					activity.biometricMetrics.setAuditTrailHistory(eventSList);
				}
			}

			if(SdkInitializer.timeBasedSessionImages){
				if (activity.biometricMetrics != null) {
					ArrayList<SerializableBitmap> timeBasedImager = new ArrayList<>(Arrays.asList(o.getEventArrayAlt()));
					activity.biometricMetrics.setTimeBasedSessionImages(timeBasedImager);
				}
			}


			// Waiting here keeps the result from being delivered before the fragment's session and
			// exit animation are done.
			if(activity.zoomFragment != null) {
				activity.zoomFragment.waitForSession();
				activity.zoomFragment.waitForAnimation();
			}
		}

		@Override
		protected final void onMainThread() {
			activity.stopped = false;
			activity.finishVerification(ZoomVerificationStatus.USER_PROCESSED_SUCCESSFULLY);
		}
	}

	@SuppressLint("StaticFieldLeak")
	final class FailureTask extends ContextAsyncTask {
		private ZoomVerificationStatus status;
		private ZoomVerificationActivity activity;

		FailureTask(ZoomVerificationStatus status) {
			super(null);
			this.activity = ZoomVerificationActivity.this;
			this.status    = status;
		}

		@Override
		final void doWork() {
			ZoomVerificationActivity activity = this.activity;
			byte[] facemap = null;

			// An empty array skips decoding, so a failed session may return no face map.
			if((facemap = o.p()).length > 0) {
				try {
					facemap = Base64.decode(StringDecoder.seal(facemap), Base64.NO_WRAP);
					activity.biometricMetrics.setFaceMap(facemap);
				} catch (Exception e) {
					e.getMessage();
				}
			}

			if(SdkInitializer.isAuditTrailEnabled()) {
				if (activity.cameraReady && activity.biometricMetrics != null) {
					ArrayList<SerializableBitmap> auditTrail = new ArrayList<>(Arrays.asList(o.getEventArray()));
					activity.biometricMetrics.setAuditTrail(auditTrail);

					SerializableBitmap[][] eventArr = o.getEventMatrix();
					ArrayList<ArrayList<SerializableBitmap>> eventSList = new ArrayList<>();
					for (SerializableBitmap[] events : eventArr) {
						eventSList.add(new ArrayList<>(Arrays.asList(events)));
					}
					activity.biometricMetrics.setAuditTrailHistory(eventSList);
				}
			}

			if(SdkInitializer.timeBasedSessionImages){
				if (activity.biometricMetrics != null) {
					ArrayList<SerializableBitmap> timeBasedImager = new ArrayList<>(Arrays.asList(o.getEventArrayAlt()));
					activity.biometricMetrics.setTimeBasedSessionImages(timeBasedImager);
				}
			}

			if(activity.zoomFragment != null) {
				activity.zoomFragment.waitForSession();
				activity.zoomFragment.waitForAnimation();
			}
		}

		@Override
		protected final void onMainThread() {
			activity.stopped = false;
			// Clearing stopped first is required; otherwise finishVerification would return
			// without delivering.
			activity.finishVerification(status);
		}
	}

	/**
	 * The first caller wins: once resultSent is set or the activity is finishing, later calls
	 * return. stopped blocks direct finishVerification calls until FailureTask hands over. The
	 * thread pool keeps the task from waiting behind work on the serial executor.
	 */
	private synchronized void finishInBackground(ZoomVerificationStatus status) {
		if (isVerificationDone()) {
			return;
		}

		resultSent = true;
		stopped = true;
		new FailureTask(status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows an error screen without finishing. The status is kept in pendingStatus and delivered
	 * only when the user backs out or onCameraReady runs.
	 */
	private synchronized void showErrorScreen(ZoomVerificationStatus status,
																						int header, int error, int icon) {
		pendingStatus = status;

		final ErrorFragment fragment = new ErrorFragment();
		Bundle errorBundle = new Bundle();
		errorBundle.putInt("header", header);
		errorBundle.putInt("error", error);
		errorBundle.putInt("icon", icon);
		errorBundle.putBoolean("zoomAuthentication", false);
		fragment.setArguments(errorBundle);
		getFragmentManager().beginTransaction().replace(R.id.signupContainer, fragment).commit();
	}
}
