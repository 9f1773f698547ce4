package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.Random;

/**
 * Slideshow of the retry screen images with a cross-fade between them on a timer.
 */
class ImageSlideshowView extends FrameLayout {

    private ImageView frontView;
    private ImageView backView;
    /**
     * True while frontView is the opaque one; the transparent view always holds the slide that
     * fades in next.
     */
    private boolean frontVisible;
    private RoundedBitmapDrawable[] slides = new RoundedBitmapDrawable[0];
    private int[] slideResIds = new int[0]; // holds shuffled or non-shuffled list of drawable resource ids
    private int currentIndex = 0;
    /**
     * Makes the first tick use half the interval and skip the cross-fade, since the back view was
     * only just filled by start().
     */
    private boolean firstSlide = true;
    /**
     * Milliseconds. Also the delay before the now hidden view gets a new image, so no view is
     * replaced while still fading.
     */
    private long fadeDuration = 800;
    /**
     * Stays null when there are no images, and is set back to null by stop().
     */
    private Handler handler;

    public ImageSlideshowView(Context context) {
        super(context);
        init(context);
    }

    public ImageSlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageSlideshowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With no images the child views and handler are never created; start() returns early
        // because slideResIds stays empty.
        if (ZoomStyleHelper.getRetrySlideshowImages().length == 0) {
            return; // do nothing, there are no slides (draws empty frame)
        }
        handler = new Handler(Looper.getMainLooper());
        frontView = new ImageView(context);
        backView = new ImageView(context);
        // both ImageViews stacked at same position; front visible, back transparent
        frontView.setAlpha(1f);
        backView.setAlpha(0f);
        // center-crop the images and keep their aspect ratio
        frontView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frontView.setAdjustViewBounds(true);
        backView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backView.setAdjustViewBounds(true);
        frontVisible = true;
        addView(frontView);
        addView(backView);
        // Setup background rounded corners with dynamic border
        if (Build.VERSION.SDK_INT >= 21) {
            // rounded bg works on 21+
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DensityConverter.dpToPx((int) (ZoomStyleHelper.getRetryImageCornerRadius() * ZoomSDK.customization.frameCustomization.sizeRatio)));
            // set border with configurable thickness, at least 1 when a border is configured
            bg.setStroke((int) DensityConverter.dpToPx(Math.max(ZoomStyleHelper.getRetryImageBorderWidth() == 0 ? 0 : 1, (int) (ZoomStyleHelper.getRetryImageBorderWidth() * ZoomSDK.customization.frameCustomization.sizeRatio))),
                    ZoomStyleHelper.getRetryImageBorderColor(context));
            bg.setColor(Color.TRANSPARENT); // only the border is drawn
            setBackground(bg);
            // Clips the child ImageViews to the rounded background, so the image corners follow
            // the border radius.
            setClipToOutline(true);
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
        loadSlides();
    }

    private void loadSlides() {
        if (ZoomSDK.customization.guidanceCustomization.enableRetryScreenSlideshowShuffle) {
            // shuffle the image list to get a random display order for the slides
            int[] shuffledIds = ZoomStyleHelper.getRetrySlideshowImages();
            Random rand = new Random();
            // Swaps each position with a random index anywhere in the array, reordering the array
            // returned by getRetrySlideshowImages() in place.
            for (int i = 0; i < shuffledIds.length; i++) {
                int swapIndex = rand.nextInt(shuffledIds.length);
                int temp = shuffledIds[swapIndex];
                shuffledIds[swapIndex] = shuffledIds[i];
                shuffledIds[i] = temp;
            }
            slideResIds = shuffledIds;
        } else {
            // no shuffling, slides are shown in the order supplied by the SDK
            slideResIds = ZoomStyleHelper.getRetrySlideshowImages();
        }
        // Every image is decoded up front and kept, so memory grows with the number and size of
        // the slides.
        slides = new RoundedBitmapDrawable[slideResIds.length];
        for (int i = 0; i < slideResIds.length; i++) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), slideResIds[i]);
            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bmp);
            slides[i] = rounded;
        }
        // show first slide
        RoundedBitmapDrawable firstSlide = slides[currentIndex];
        frontView.setImageDrawable(firstSlide); // start showing first slide
    }

    /**
     * Starts the slideshow, which then advances by itself until stop() is called
     */
    final void start() {
        if (slideResIds.length == 0) {
            return;
        }
        // reset slide index, set variable flags, schedule the first slide to be shown in duration period
        currentIndex = 0;
        firstSlide = true;
        scheduleNextSlide();
        showNextSlide();
    }

    /**
     * Stops the slideshow from auto-advancing
     */
    final void stop() {
        // cancel any pending slide transitions and release handler
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showNextSlide() {
        // Wraps to the start. With 3 slides the index goes 0, 1, 2, 0. With 1 slide it stays 0.
        currentIndex = (currentIndex == (slides.length - 1)) ? 0 : (currentIndex + 1);
        RoundedBitmapDrawable nextSlide = slides[currentIndex];
        // Only the transparent view is given a new image; the visible one keeps its slide until
        // the fade.
        if (frontVisible) {
            // show slide in the hidden backview overlay
            backView.setImageDrawable(nextSlide);
        } else {
            // show slide in the visible frontview
            frontView.setImageDrawable(nextSlide);
        }
    }

    private void crossFade() {
        if (frontVisible) {
            // fade out front, fade in back
            backView.animate().alpha(1.0f).setDuration(fadeDuration);
            frontView.animate().alpha(0f).setDuration(fadeDuration);
        } else {
            // fade out back, fade in front
            backView.animate().alpha(0f).setDuration(fadeDuration);
            frontView.animate().alpha(1.0f).setDuration(fadeDuration);
        }
        // Flipped after the animations start, so later calls treat the view that just faded in as
        // the front.
        frontVisible = !frontVisible;
        // Runs after the fade has finished, so the newly hidden view is not swapped while still
        // partly visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextSlide(); // prepare the next slide in the now hidden view
            }
        }, fadeDuration);
    }

    private void scheduleNextSlide() {
        // Every tick except the first fades to the slide prepared earlier.
        if(!firstSlide) {
            crossFade();
        }
        int delay = ZoomSDK.customization.guidanceCustomization.retryScreenSlideshowInterval;
        // the first interval is half as long
        if (firstSlide) {
            // For example, an interval of 3000 gives a first delay of 1500. An interval of 800
            // gives 400, which is raised to 500 below.
            delay /= 2;
            firstSlide = false;
        }
        delay = Math.max(500, delay); // enforce reasonable min slide interval value of half a second
        // With one image nothing is rescheduled, so no cross-fade ever happens.
        if (slideResIds.length > 1) { // only set up for slideshows, do nothing when there's only 1 image
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleNextSlide();
                }
            }, delay);
        }
    }
}
