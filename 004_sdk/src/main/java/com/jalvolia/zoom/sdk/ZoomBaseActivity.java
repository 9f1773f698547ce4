/*
 * Base activity for capture screens. setUpView sets up a fullscreen portrait window, creates the
 * shared typefaces once, themes the background and intro logo, reads the retrieveZoomBiometric
 * extra and creates the handler, so it must run before onResume posts to that handler. Focus loss
 * reported by window focus changes, by onPause or by a check one second after resume all go to the
 * subclass's onFocusLost, unless the activity is paused or finishing. Screen brightness is driven
 * by a chain of ValueAnimators: brightenScreen starts a repeating pulse up to full brightness and
 * resetBrightness stops it. Subclasses supply the abstract session and UI hooks.
 */
package com.jalvolia.zoom.sdk;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

abstract class ZoomBaseActivity extends Activity {
    View backgroundView;
    ImageView introLogo;
    ZoomCameraController controller;

    ZoomAccessFragment.Code callback;

    /**
     * While true, every focus-loss check skips onFocusLost.
     */
    boolean paused;
    boolean started = false;
    Handler handler;

    boolean retrieveBiometric;

    /**
     * While true, each brightness animation that finishes starts the reverse animation, which
     * keeps the pulse going.
     */
    boolean brightnessBoosted = false;
    private ValueAnimator brightnessAnimator;
    /**
     * Brightness at which the last animation finished; the next animation starts from it.
     */
    private float brightness = 0.6f;
    /**
     * Start delay reused when the animation that just finished began at full brightness.
     */
    private int animationDelay = 10;

    protected final void setUpView() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // fontQuaternary is assigned last, so its being non-null means all four typefaces exist.
        if (Typefaces.fontQuaternary == null) {
            Typefaces.fontPrimary = Typeface.create("sans-serif-light", Typeface.NORMAL);
            Typefaces.fontTertiary = Typeface.create("sans-serif", Typeface.NORMAL);

            // The medium weight is used only on Lollipop and later; older versions fall back to
            // the tertiary font.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Typefaces.fontSecondary = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } else {
                Typefaces.fontSecondary = Typefaces.fontTertiary;
            }

            Typefaces.fontQuaternary = Typeface.createFromAsset(getAssets(), "fonts/zoom-sdk-icon.ttf");
        }

        AppInfo.refreshConfig(this);

        this.backgroundView = this.findViewById(R.id.backgroundColor);
        ThemeApplier.applyMainBackground(this.findViewById(R.id.backgroundColor));

        this.introLogo = this.findViewById(R.id.zoomIntroLogo);
        ThemeApplier.tintDrawable(this, this.introLogo.getDrawable());

        this.retrieveBiometric = this.getIntent().getBooleanExtra("retrieveZoomBiometric", false);

        // The window is dimmed only when the reading is above 0.6. The stored brightness starts at
        // 0.6, so the duration is |0.6 - 0.6| / rate = 0 ms. The override is set at once, and no
        // chain follows because brightnessBoosted is still false.
        if (getScreenBrightness() > 0.6f) {
            animateBrightness(0.6f, 0);
        }

        ZoomCameraController.generateGlobalId();

        this.handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One second after resume, this catches a window that never gained focus, a case in which
        // onWindowFocusChanged may not fire.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ZoomBaseActivity.this.hasWindowFocus() && !ZoomBaseActivity.this.paused && !ZoomBaseActivity.this.isFinishing()) {
                    ZoomBaseActivity.this.onFocusLost();
                }
            }
        }, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus && !this.paused && !this.isFinishing()) {
            this.onFocusLost();
        }
    }

    abstract String getSessionId();
    abstract void onFocusLost();

    abstract void onCaptureComplete(byte[] unencryptedData, boolean auditTrailRequested, final ZoomFaceBiometricMetrics biometricMetrics);
    abstract void onCancelled();
    abstract void onSessionTimeout();
    abstract void handleMetrics(ZoomFaceBiometricMetrics biometricMetrics);

    @Override
    protected void onPause() {
        super.onPause();
        if (!this.paused && !this.isFinishing()) {
            this.onFocusLost();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the brightness animation and removes its window updates before the activity goes
        // away.
        if (this.brightnessAnimator != null) {
            this.brightnessAnimator.cancel();
            this.brightnessAnimator.removeAllUpdateListeners();
        }
        if (this.handler != null) {
            // A null token removes every pending post, including the resume check and the logo
            // completion runnable.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    protected final int getCameraPermissionState() {
        // Before Android M there are no runtime permissions, so the camera counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is not granted, the result is DENIED if the stored flag says
                // the prompt was never shown or if the system still allows a rationale. Otherwise
                // it is DENIED_PERMANENTLY, the state in which the user can only grant the
                // permission from app settings, as openAppSettings offers.
                boolean cameraPermissionsShown = this.getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE).getBoolean("cameraPermissionsShown", false);
                if (!cameraPermissionsShown || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    return CameraPermissionState.DENIED;
                }

                return CameraPermissionState.DENIED_PERMANENTLY;
            }

            return CameraPermissionState.GRANTED;
        }

        return CameraPermissionState.GRANTED;
    }

    abstract void setProgressVisible(boolean visible);
    abstract void showError(String errorText);
    abstract void onStopped();
    abstract void setCancelable(boolean cancelable);
    abstract void setRecording(boolean recording);

    abstract void onRetryClicked();
    abstract void onPreviewStarted();
    abstract void onPreviewStopped();
    abstract void onSuccess();
    abstract void onFailure();
    abstract void onUnrecoverableError();

    protected final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // The package: URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));

        this.startActivity(intent);
    }

    final void brightenScreen() {
        // Repeated calls while boosted are ignored, so only one pulse chain runs.
        if (!this.brightnessBoosted) {
            this.animationDelay = 10;
            this.brightnessBoosted = true;

            // If an earlier pulse was left at full brightness, it starts from 0.6 so the ramp has
            // some distance to cover. For example, 0.6 to 1.0 takes 0.4 / 0.00033333333 ≈ 1200 ms.
            if (this.brightness == 1.0f) {
                this.brightness = 0.6f;
            }

            animateBrightness(1.0f, 10);
        }
    }

    /**
     * Cancels any running animation and animates the window's brightness override linearly from
     * the stored brightness to target. The duration is proportional to the distance at 1/3000 per
     * millisecond, so a full 0-to-1 change would take 3000 ms.
     */
    private void animateBrightness(final float target, int animationDelay) {
        if (this.brightnessAnimator != null) {
            this.brightnessAnimator.cancel();
            this.brightnessAnimator.removeAllUpdateListeners();
        }

        final float brightnessRate = 0.00033333333f;
        float easeTime = Math.abs(this.brightness  - target) / brightnessRate;

        this.brightnessAnimator = ValueAnimator.ofFloat(this.brightness, target);
        this.brightnessAnimator.setDuration((int)easeTime);
        this.brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams layoutParams = ZoomBaseActivity.this.getWindow().getAttributes();
                layoutParams.screenBrightness = (float) animation.getAnimatedValue();
                ZoomBaseActivity.this.getWindow().setAttributes(layoutParams);
            }
        });
        this.brightnessAnimator.setInterpolator(new LinearInterpolator());
        this.brightnessAnimator.setStartDelay(animationDelay);
        this.brightnessAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // When an animation ends, target becomes the stored brightness and, while boosted,
                // the animation reverses toward the previous value. After a rise from a value
                // other than 1.0, it holds at full brightness for 750 ms before dimming. After a
                // dim from 1.0, it uses animationDelay, which is 10 ms. The cycle is therefore: up
                // about 1200 ms, hold 750 ms, down about 1200 ms, wait 10 ms, and repeat.
                float previousBrightness = ZoomBaseActivity.this.brightness;
                ZoomBaseActivity.this.brightness = target;
                int newAnimationDelay = ZoomBaseActivity.this.animationDelay;

                if (previousBrightness != 1.0f) {
                    newAnimationDelay = 750;
                }

                if (ZoomBaseActivity.this.brightnessBoosted) {
                    ZoomBaseActivity.this.animateBrightness(previousBrightness, newAnimationDelay);
                }
            }
        });

        this.brightnessAnimator.start();
    }

    final void resetBrightness() {
        // The flag is cleared before cancelling because cancel also fires onAnimationEnd, which
        // would otherwise start the next step of the pulse. The window keeps whatever brightness
        // it had reached.
        this.brightnessBoosted = false;
        if (this.brightnessAnimator != null) {
            this.brightnessAnimator.cancel();
            this.brightnessAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Reads the window's buttonBrightness attribute. A negative value means no override is set,
     * and in that case the system setting is used instead. In automatic mode that is the
     * screen_auto_brightness_adj float if it exists, otherwise SCREEN_BRIGHTNESS / 255, so 153
     * gives 0.6. If the settings are missing, the result is 0.5.
     */
    private float getScreenBrightness() {
        float brightness;

        brightness = this.getWindow().getAttributes().buttonBrightness;


        if (brightness < 0.0f) {
            try {
                if (Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    try {
                        brightness = Settings.System.getFloat(this.getContentResolver(), "screen_auto_brightness_adj");
                    } catch (Settings.SettingNotFoundException brightnessException) {
                        brightness = (float)Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;
                    }
                } else {
                    brightness = (float)Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255;
                }
            } catch (Settings.SettingNotFoundException brightnessException) {
                brightness = 0.5f;
            }
        }

        return brightness;
    }

    /**
     * Shows the background view. If animate is set, the logo grows from 1.0 to 1.5 times its size
     * and fades out over 500 ms after a 250 ms delay, then is hidden. The completion runnable is
     * posted at 500 ms in both cases, so with animation it runs while the logo is still fading,
     * which lasts until 750 ms. The handler comes from setUpView.
     */
    protected final void animateLogoOut(boolean animate, final Runnable completionRunnable) {
        this.backgroundView.setVisibility(View.VISIBLE);

        if (animate) {
            this.introLogo.setVisibility(View.VISIBLE);

            ObjectAnimator growHorizontal = ObjectAnimator.ofFloat(this.introLogo, View.SCALE_X, 1.0f, 1.5f);
            ObjectAnimator growVertical = ObjectAnimator.ofFloat(this.introLogo, View.SCALE_Y, 1.0f, 1.5f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.introLogo, View.ALPHA, 1.0f, 0.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.setStartDelay(250);
            animatorSet.playTogether(growHorizontal, growVertical, alpha);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ZoomBaseActivity.this.introLogo.setVisibility(View.GONE);
                }
            });

            animatorSet.start();
        }

        ZoomBaseActivity.this.handler.postDelayed(completionRunnable, 500);
    }

    /**
     * Int constants for the camera permission state; values() returns a copy so that callers
     * cannot alter the shared array.
     */
    static final class CameraPermissionState {
        public static final int DENIED = 1;
        public static final int DENIED_PERMANENTLY = 2;
        public static final int GRANTED = 3;

        private static final int[] ALL_VALUES = new int[] { DENIED, DENIED_PERMANENTLY, GRANTED };

        public static int[] values() {
            return ALL_VALUES.clone();
        }
    }
}
