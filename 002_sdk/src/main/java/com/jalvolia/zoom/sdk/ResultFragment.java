/*
 * Shows upload progress and then the outcome of a face or ID check, with sizes scaled to the
 * screen and colours taken from the ZoomSDK customisation. onCreateView finds and styles the
 * views, then starts the spinner, the optional first fill of the bar and the container fade-in.
 * updateProgress moves the bar as fractions arrive; showResult or showResultMessage sets the text
 * and hands off to ShowResultRunnable, whose chain later calls playResultAnimation. A static
 * Handler runs a 60 s timeout that is posted in onCreate, restarted whenever updateProgress
 * accepts a value, and cancelled when a result is shown.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Resources;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ResultFragment extends Fragment {

    protected RelativeLayout resultLayout;
    protected RelativeLayout resultContainer;
    protected View resultBackground;
    protected RelativeLayout progressBarLayout;
    protected ProgressBar uploadProgress;
    protected TextView resultText;
    private TextView progressText;
    private View rootView;
    private com.github.ybq.android.spinkit.SpinKitView spinKitIndicator;
    private ImageView customIndicator;

    protected ImageView resultBackgroundImage;
    protected ImageView resultForeground;

    private FrameLayout resultFrame;
    private LayerDrawable progressDrawable;
    /**
     * Static, so all instances post through one Handler; the no-argument constructor binds it to
     * the looper of the thread that first initialises this class.
     */
    private static Handler handler = new Handler();
    /**
     * Written by ProgressRunnable and ShowResultRunnable; updateProgress and ShowResultRunnable
     * end and clear any running animator before driving the bar themselves.
     */
    protected ObjectAnimator progressAnimator;
    /**
     * Posted for 60000 ms in onCreate, reposted each time updateProgress accepts a value, and
     * removed by showResultMessage; if it fires, TimeoutRunnable calls the activity's onTimeout.
     */
    private final FragmentRunnable timeoutTask = new TimeoutRunnable(this, this);

    @NonNull
    static ResultFragment newInstance(boolean isIdentityCheck) {
        ResultFragment result = new ResultFragment();
        final Bundle args = new Bundle();
        args.putBoolean("isIdentityCheck", isIdentityCheck);
        result.setArguments(args);
        return result;
    }


    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timeout clock starts at creation, before any view exists.
        handler.postDelayed(timeoutTask, 60000);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.zoom_results_fragment, container, false);
        spinKitIndicator = rootView.findViewById(R.id.spinKitActivityIndicator);
        customIndicator = rootView.findViewById(R.id.customActivityIndicator);
        uploadProgress = rootView.findViewById(R.id.uploadProgressBar);
        progressText = rootView.findViewById(R.id.progressTextView);
        resultText = rootView.findViewById(R.id.resultTextView);
        resultBackground = rootView.findViewById(R.id.zoomResultBackground);
        progressBarLayout = rootView.findViewById(R.id.progressBarLayout);
        resultLayout = rootView.findViewById(R.id.zoomResultLayout);
        resultContainer = rootView.findViewById(R.id.zoomResultContainer);

        resultBackgroundImage = rootView.findViewById(R.id.resultAnimationBackground);
        resultForeground = rootView.findViewById(R.id.resultAnimationForeground);
        resultFrame = rootView.findViewById(R.id.resultFrame);

        // The background is styled first, so the alpha set below applies to the drawable this call
        // leaves on the view.
        ViewStyler.applyIndicatorBackground(resultBackground);

        // Only non-identity checks change the background alpha. It is 255 when
        // forceOpaqueBackground is set, otherwise the resolved theme alpha, with -1 passed instead
        // of the theme colours when lightingMode is set.
        if (!getArguments().getBoolean("isIdentityCheck")) {
            resultBackground.getBackground().setAlpha(
                    ZoomSDK.customization.forceOpaqueBackground ? 255 : ViewStyler.resolveAlpha(getActivity(), ZoomSDK.lightingMode ? -1 : ZoomSDK.customization.resultScreenCustomization.backgroundColors));
        }

        // relative to a 16:9 reference
        float designRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
        // scale is the screen width over 340 dp, times designRatio. A screen 340 dp wide with
        // aspect ratio 2.0 gets 1 × (2.0 / 1.7777778) = 1.125, and every size below multiplies its
        // dp value by scale and sizeRatio.
        float scale = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * designRatio;
        float sizeRatio = ZoomSDK.customization.frameCustomization.sizeRatio;

        // With scale 1.125 and sizeRatio 1 the frame is about 90 dp square; the cast truncates to
        // whole pixels.
        resultFrame.getLayoutParams().height = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);
        resultFrame.getLayoutParams().width = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);

        // SRC_IN repaints the image's opaque pixels in the resolved colour and keeps its shape;
        // the lighting-mode customisation is used while lighting mode is on.
        resultBackgroundImage.setColorFilter(
                ViewStyler.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationBackgroundColor : ZoomSDK.customization.resultScreenCustomization.resultAnimationBackgroundColor),
                PorterDuff.Mode.SRC_IN
        );

        resultForeground.setColorFilter(
                ViewStyler.resolveColor(getActivity(), ZoomSDK.isLightingMode() ? ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationForegroundColor : ZoomSDK.customization.resultScreenCustomization.resultAnimationForegroundColor),
                PorterDuff.Mode.SRC_IN
        );

        // mutate gives this fragment its own drawable state, so the corner radii and colours set
        // below do not change other users of the same resource.
        progressDrawable = (LayerDrawable)getResources().getDrawable(R.drawable.zoom_progress_bar);
        progressDrawable.mutate();

        Drawable progressDrawableBackground = progressDrawable.getDrawable(0);
        // Layer 0 is the track, and layer 1 is a ScaleDrawable wrapping a LayerDrawable that holds
        // the fill and glow layers; these casts throw if the resource is built any other way.
        LayerDrawable progressDrawableProgress = (LayerDrawable)((ScaleDrawable) progressDrawable.getDrawable(1)).getDrawable();
        Drawable progressDrawableFill = progressDrawableProgress.findDrawableByLayerId(R.id.progressFill);
        Drawable progressDrawableGlow = progressDrawableProgress.findDrawableByLayerId(R.id.progressGlow);

        ((GradientDrawable) progressDrawableBackground).setCornerRadius((int) (DensityConverter.dpToPx(3) * scale * sizeRatio));
        ((GradientDrawable) progressDrawableFill).setCornerRadius((int) (DensityConverter.dpToPx(3) * scale * sizeRatio));
        ((GradientDrawable) progressDrawableGlow).setCornerRadius((int) (DensityConverter.dpToPx(3) * scale * sizeRatio));

        ViewStyler.applyProgressTrackColor(uploadProgress, progressDrawableBackground);
        ViewStyler.applyProgressFillColor(uploadProgress, progressDrawableFill, progressDrawableGlow);

        uploadProgress.setProgressDrawable(progressDrawable);

        LinearLayout.LayoutParams uploadProgressLayoutParams = (LinearLayout.LayoutParams) uploadProgress.getLayoutParams();
        // The bar is 6 dp tall with a 25 dp gap above it, both scaled like the frame.
        uploadProgressLayoutParams.height = (int) (DensityConverter.dpToPx(6) * scale * sizeRatio);
        uploadProgressLayoutParams.topMargin = (int) (DensityConverter.dpToPx(25) * scale * sizeRatio);
        uploadProgress.setLayoutParams(uploadProgressLayoutParams);

        ViewStyler.applySecondaryTextColor(progressText);
        ViewStyler.applySecondaryTextColor(resultText);

        progressText.setTypeface(ZoomSDK.customization.resultScreenCustomization.messageFont);
        resultText.setTypeface(ZoomSDK.customization.resultScreenCustomization.messageFont);


        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressText.setLetterSpacing(ZoomSDK.customization.resultScreenCustomization.messageTextSpacing);
            resultText.setLetterSpacing(ZoomSDK.customization.resultScreenCustomization.messageTextSpacing);
        }

        if (getArguments().getBoolean("isIdentityCheck")) {
            progressText.setText(getResources().getString(R.string.zoom_result_idscan_upload_message));
        }
        else {
            progressText.setText(getResources().getString(R.string.zoom_result_facemap_upload_message));
        }

        // Text size is messageTextSize in sp, multiplied by scale and sizeRatio; for example, 16
        // sp at 1.125 becomes 18 sp.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.resultScreenCustomization.messageTextSize * scale * sizeRatio);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZoomSDK.customization.resultScreenCustomization.messageTextSize * scale * sizeRatio);

        LinearLayout.LayoutParams progressTextLayoutParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        progressTextLayoutParams.topMargin = (int) (DensityConverter.dpToPx(15) * scale * sizeRatio);
        progressTextLayoutParams.leftMargin = (int) (DensityConverter.dpToPx(20) * scale * sizeRatio);
        progressTextLayoutParams.rightMargin = (int) (DensityConverter.dpToPx(20) * scale * sizeRatio);
        progressText.setLayoutParams(progressTextLayoutParams);

        LinearLayout.LayoutParams resultTextLayoutParams = (LinearLayout.LayoutParams) resultText.getLayoutParams();
        resultTextLayoutParams.topMargin = (int) (DensityConverter.dpToPx(15) * scale * sizeRatio);
        resultTextLayoutParams.leftMargin = (int) (DensityConverter.dpToPx(20) * scale * sizeRatio);
        resultTextLayoutParams.rightMargin = (int) (DensityConverter.dpToPx(20) * scale * sizeRatio);
        resultText.setLayoutParams(resultTextLayoutParams);

        ViewGroup.LayoutParams customIndicatorLayoutParams = customIndicator.getLayoutParams();
        customIndicatorLayoutParams.height = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);
        customIndicatorLayoutParams.width = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);
        customIndicator.setLayoutParams(customIndicatorLayoutParams);

        ViewGroup.LayoutParams spinKitIndicatorLayoutParams = spinKitIndicator.getLayoutParams();
        spinKitIndicatorLayoutParams.height = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);
        spinKitIndicatorLayoutParams.width = (int) (DensityConverter.dpToPx(80) * scale * sizeRatio);
        spinKitIndicator.setLayoutParams(spinKitIndicatorLayoutParams);

        // A non-zero custom indicator image replaces the SpinKit spinner; 0 means none was set.
        if (ViewStyler.getCustomActivityIndicatorImage() != 0) {
            customIndicator.setImageResource(ViewStyler.getCustomActivityIndicatorImage());
            customIndicator.clearAnimation();
            customIndicator.setVisibility(View.VISIBLE);

            // Rotates about the view's centre, one full turn per
            // customActivityIndicatorRotationInterval milliseconds, repeating forever at constant
            // speed.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(ZoomSDK.customization.resultScreenCustomization.customActivityIndicatorRotationInterval);
            rotate.setRepeatCount(Animation.INFINITE);
            customIndicator.startAnimation(rotate);

        }
        else {
            com.github.ybq.android.spinkit.style.Circle spinDrawable = new com.github.ybq.android.spinkit.style.Circle();
            ViewStyler.applyActivityIndicatorColor(spinDrawable, spinKitIndicator);
            spinKitIndicator.setIndeterminateDrawable(spinDrawable);
            spinKitIndicator.setVisibility(View.VISIBLE);
        }

        // A hidden bar is INVISIBLE rather than GONE, so it still takes its space in the layout;
        // ProgressRunnable is queued only when the bar is shown.
        if (ZoomSDK.customization.resultScreenCustomization.showUploadProgressBar) {
            uploadProgress.setVisibility(View.VISIBLE);
            getActivity().runOnUiThread(new ProgressRunnable(this, this));
        }
        else {
            uploadProgress.setVisibility(View.INVISIBLE);
        }

        // The container fade-in is queued whether or not the bar is shown.
        getActivity().runOnUiThread(new ResultContainerFadeRunnable(this, this));

        return rootView;
    }

    /**
     * Takes a fraction from 0 to 1, where maxProgress is the bar's current fraction. A value is
     * accepted only if it is at most 1 and above that fraction, and it maps to fraction × 10000 −
     * 1000. Example: 0.5 gives 4000, which is set only if the bar is below 4000; 0.05 gives −500,
     * so the bar does not move for it.
     */
    final void updateProgress(float fractionalProgress) {
        // Before onCreateView the bar does not exist, so updates are dropped.
        if (uploadProgress == null) return;

        float maxProgress = ((float) uploadProgress.getProgress()) / uploadProgress.getMax();

        if (fractionalProgress <= 1.0 && maxProgress < fractionalProgress) {
            float progressRoundedToInt = (fractionalProgress * 10000) - 1000;

            if (progressRoundedToInt > uploadProgress.getProgress()) {
                if (progressAnimator != null) {
                    // end() jumps the running animator to its final value; clearing the field
                    // keeps ShowResultRunnable from ending it again.
                    progressAnimator.end();
                    progressAnimator = null;
                }

                // The animated setProgress overload exists only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uploadProgress.setProgress(Math.round(progressRoundedToInt), true);
                else
                    uploadProgress.setProgress(Math.round(progressRoundedToInt));
            }

            // Any accepted fraction restarts the 60 s timeout, even one that leaves the bar
            // unchanged.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 60000);
        }
    }

    final void showResult(final boolean success, @NonNull final Runnable onComplete) {
        showResultMessage(success, null, onComplete);
    }

    final void showResultMessage(final boolean success, @Nullable final String message, @NonNull final Runnable onComplete) {
        // The timeout is removed before the activity check; a detached fragment then returns
        // without setting text or running onComplete.
        handler.removeCallbacks(timeoutTask);

        if (getActivity() == null) { return; }

        String successMessage;
        // A static override on ZoomCustomization replaces the default success text when it is set.
        if (ZoomCustomization.overrideResultScreenSuccessMessage == null) {
            successMessage = getResources().getString(R.string.zoom_result_success_message);
        }
        else {
            successMessage = ZoomCustomization.overrideResultScreenSuccessMessage;
        }

        // Only a failed identity check shows failure text: the given message, or the default
        // ID-scan failure string when message is null; every other call sets successMessage.
        if (getArguments().getBoolean("isIdentityCheck") && !success) {
            if (message == null) {
                resultText.setText(getResources().getString(R.string.zoom_result_idscan_unsuccess_message));
            }
            else {
                resultText.setText(message);
            }
        }
        else {
            resultText.setText(successMessage);
        }

        // ShowResultRunnable fills the bar, then ShowResultAnimatorListener picks the next step
        // from the success flag and the identity flag.
        getActivity().runOnUiThread(new ShowResultRunnable(this, this, success, onComplete));
    }

    /**
     * Reached through ShowResultAnimatorListener once the bar is full; it does nothing when the
     * fragment is detached.
     */
    final void playResultAnimation(final boolean success, @NonNull final Runnable onComplete) {
        if (getActivity() == null) { return; }

        final int backgroundImage;
        final boolean hasBackgroundImage;

        if (success) {
            // The lighting-mode image is used only when lighting mode is on and the image is
            // non-zero; otherwise the default customisation's image is used, which may itself be
            // 0.
            backgroundImage = ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationSuccessBackgroundImage != 0 ?
                    ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationSuccessBackgroundImage :
                    ZoomSDK.customization.resultScreenCustomization.resultAnimationSuccessBackgroundImage;
        }
        else {
            backgroundImage = ZoomSDK.isLightingMode() && ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage != 0 ?
                    ZoomSDK.lightingCustomization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage :
                    ZoomSDK.customization.resultScreenCustomization.resultAnimationUnsuccessBackgroundImage;
        }

        // 0 means no custom image, so PlayResultRunnable falls back to the built-in background
        // drawables.
        hasBackgroundImage = backgroundImage != 0;

        // A custom image must show in its own colours, so the old drawable and the SRC_IN tint set
        // in onCreateView are removed first.
        if (hasBackgroundImage) {
            resultBackgroundImage.setImageDrawable(null);
            resultBackgroundImage.clearColorFilter();
            resultBackgroundImage.invalidate();
        }

        getActivity().runOnUiThread(new PlayResultRunnable(this, this, hasBackgroundImage, backgroundImage, success, onComplete));
    }
}
