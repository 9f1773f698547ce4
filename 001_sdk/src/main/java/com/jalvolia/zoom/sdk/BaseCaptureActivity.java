/*
 * Base for the capture activities: subclasses implement the capture callbacks, while this class
 * handles view setup, focus and rotation, camera permission state and screen brightness.
 * setupViews must run before onResume, because it loads fonts, themes the background and logo,
 * resets the session id and creates the handler that onResume posts to. Losing window focus stops
 * the capture and turning to landscape restarts it, unless the activity is finishing or the busy
 * flag set by requestCameraPermission is on. raiseBrightness starts a loop that swings brightness
 * between full and the lower level until cancelBrightnessAnimation ends it.
 */
package com.jalvolia.zoom.sdk;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class BaseCaptureActivity extends Activity {

    SessionProcessor captureController;

    RelativeLayout backgroundCover;
    View backgroundOverlay;
    private ImageView logoView;
    /**
     * While this is true, the animator's end listener keeps scheduling the next leg of the
     * brightness loop.
     */
    boolean brightnessRaised = false;
    boolean pendingStop = false;

    private ValueAnimator brightnessAnimator;
    /**
     * The value the next animation starts from; it changes only when an animation ends.
     */
    private float currentBrightness = 0.6f;
    /**
     * The pause before the loop climbs from the low value back to full; the hold at full
     * brightness is fixed at 750 ms.
     */
    private int animationDelay = 10;
    Handler handler;

    protected final void setupViews(){

        // The symbol font is loaded from assets once and kept in a static field across activities,
        // while the three text fonts are taken afresh from the customization on every setup.
        if(TypefaceLoader.symbolTypeface == null) TypefaceLoader.symbolTypeface = Typeface.createFromAsset(this.getAssets(),"fonts/zoom-sdk-icon.ttf");
        TypefaceLoader.sansTypeface = ZoomSDK.customization.screenSubtextFont;
        TypefaceLoader.monoTypeface = ZoomSDK.customization.screenButtonFont;
        TypefaceLoader.serifTypeface = ZoomSDK.customization.screenHeaderFont;

        SdkInitializer.refreshLicense(this);

        backgroundCover = (RelativeLayout) findViewById(R.id.backgroundCover);
        backgroundCover.setAlpha(0);
        // A branding color of 0 counts as unset and selects the built-in dark shadow color, so a
        // fully transparent color cannot be chosen here.
        if(ZoomSDK.customization.brandingCustomization.backgroundColor == 0)
            backgroundCover.setBackgroundColor(getResources().getColor(R.color.zoom_outline_shadow_dark));
        else backgroundCover.setBackgroundColor(ZoomSDK.customization.brandingCustomization.backgroundColor);
        backgroundOverlay = findViewById(R.id.backgroundColor);
        ThemeColorApplier.applyBackground(findViewById(R.id.backgroundColor));

        logoView = (ImageView) findViewById(R.id.zoomIntroLogo);
        ThemeColorApplier.applyIconTint(this, logoView.getDrawable());

        // currentBrightness starts at 0.6, so this animates from 0.6 to 0.6 with a 0 ms duration
        // and no delay, which sets the window to 0.6 at once; brightnessRaised is false, so no
        // loop follows.
        if (getScreenBrightness() > 0.6f) this.animateBrightness(0.6f, 0);

        SessionProcessor.resetSessionId();

        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check window focus once more after a one-second delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BaseCaptureActivity.this.hasWindowFocus())
                    return;
                handleFocusLost();
            }
        }, 1000);
    }


    @Override
    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) return;
        handleFocusLost();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Synchronized like onWindowFocusChanged, so the delayed check and the callback both lock the
     * activity and do not run this at the same time.
     */
    private synchronized void handleFocusLost() {
        // stop the capture unless a permission request is in progress or the activity is finishing
        if (!busy.get() && !isFinishing()) stopCapture();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change into landscape restarts the capture, and it uses the same busy and
        // finishing guards as a focus loss.
        if (!SdkInitializer.isLandscape(newConfig)) return;
        if (busy.get() || isFinishing()) return;
        restartCapture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the brightness animation so it no longer writes this window's attributes after
        // destruction.
        if(brightnessAnimator != null){
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }

        if(handler != null) handler.removeCallbacks(null);
    }

    abstract void onMetricsReady(ZoomFaceBiometricMetrics metrics);
    abstract void onSessionEnd(boolean success);
    abstract void onLivenessResult(boolean success);
    abstract void onFrameAnalyzed(boolean faceFound);
    abstract void onFaceResult(boolean starting, ZoomFaceBiometricMetrics metrics);
    abstract void onCaptureStart();
    abstract void onCaptureCancel();
    abstract void onTimeout();
    abstract void onError();
    abstract void hideProgress();
    abstract void showProgress();
    abstract void onCameraReady();
    abstract void setTorchEnabled(boolean b);
    abstract void stopCapture();
    abstract void restartCapture();

    // camera permission states
    final static class Code {
        /**
         * These are the results of getCameraPermissionState; values() returns a clone, so callers
         * cannot change the shared array.
         */
        public final static int NEEDS_REQUEST = 1;
        public final static int BLOCKED = 2;
        public final static int GRANTED = 3;
        private final static int[] allValues = new int[]{NEEDS_REQUEST, BLOCKED, GRANTED};

        public static int[] values() {
            return allValues.clone();
        }
    }

    protected final void requestCameraPermission() {
        // Marking the activity busy keeps the focus loss caused by the permission dialog from
        // stopping the capture; it stays busy until clearBusy is called.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        busy.set(true);
    }

    protected final int getCameraPermissionState() {
        // Before Android 6.0 (API 23) permissions are granted at install, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return Code.GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            return Code.GRANTED;
        boolean shownBefore = getSharedPreferences("zoom.sdk.settings", Context.MODE_PRIVATE).getBoolean("cameraPermissionsShown", false);
        boolean shouldShowDialoge = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        // BLOCKED only when the stored flag says the request was shown before and the system no
        // longer offers a rationale, the state after a permanent denial; a fresh install or a
        // first denial gives NEEDS_REQUEST.
        if (shownBefore && !shouldShowDialoge) return Code.BLOCKED;
        else
            return Code.NEEDS_REQUEST;
    }

    // animate the screen brightness up to full
    final void raiseBrightness() {
        if(brightnessRaised) return;

        animationDelay = 10;
        brightnessRaised = true;

        // reset current brightness to 0.6 if it was full brightness when starting capture
        if(currentBrightness == 1f) currentBrightness = 0.6f;

        this.animateBrightness(1f, 10);
    }

    // animate brightness up or down at a fixed rate of 1/3000 per millisecond
    // smaller changes in brightness will have a proportionally shorter animation
    // while brightness stays raised, the animation keeps going back and forth between the two values
    private void animateBrightness(final float newBrightness, int delay){

        if(brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
        // Duration is the change divided by 1/3000 per ms, so going from 0.6 to 1 takes 0.4 × 3000
        // = 1200 ms.
        final float animationTime = Math.abs(currentBrightness - newBrightness) / 0.00033333333f;

        brightnessAnimator = ValueAnimator.ofFloat(currentBrightness, newBrightness);
        brightnessAnimator.setDuration((int)animationTime);
        brightnessAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = (Float) animation.getAnimatedValue();
                getWindow().setAttributes(layout);
            }
        });

        brightnessAnimator.setInterpolator(new LinearInterpolator());
        brightnessAnimator.setStartDelay(delay);
        brightnessAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each leg reverses the one before: after 0.6→1 it waits 750 ms at full and goes
                // back to 0.6, and after 1→0.6 it waits animationDelay (10 ms) and climbs again.
                final float oldBrightness = currentBrightness;
                currentBrightness = newBrightness;
                int delay = BaseCaptureActivity.this.animationDelay;
                if(oldBrightness != 1f) delay = 750;
                if(brightnessRaised) animateBrightness(oldBrightness, delay);
            }
        });

        brightnessAnimator.start();
    }

    final void cancelBrightnessAnimation(){
        // The flag is cleared before cancel because cancel() also fires onAnimationEnd, which
        // would otherwise start the next leg of the loop.
        brightnessRaised = false;
        if(brightnessAnimator != null) {
            brightnessAnimator.cancel();
            brightnessAnimator.removeAllUpdateListeners();
        }
    }

    private float getScreenBrightness() {
        float brightnessF = getWindow().getAttributes().buttonBrightness;
        // A non-negative window value is used directly; a negative one means the window sets no
        // override, so the system setting is read instead.
        if (brightnessF >= 0) return brightnessF;
        try {
            // Mode 1 is automatic brightness; the adjustment setting is tried first, then the
            // 0–255 level scaled to 0–1 (for example 204 / 255 = 0.8).
            if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE) == 1)
                try {
                    brightnessF = android.provider.Settings.System.getFloat(getContentResolver(), "screen_auto_brightness_adj");
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    brightnessF = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;
                }
            else
                brightnessF = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            // If the system settings cannot be read, 0.5 is assumed.
            brightnessF = 0.5f;
        }
        return brightnessF;
    }

    /**
     * Set from a permission request until clearBusy; while it is set, focus loss and landscape
     * changes leave the capture alone.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    final boolean isBusy() {
        return busy.get();
    }

    final void clearBusy(){
        busy.set(false);
    }

}
