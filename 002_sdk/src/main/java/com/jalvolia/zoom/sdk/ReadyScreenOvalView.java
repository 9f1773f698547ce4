/*
 * Draws a full-view overlay drawable and, once enabled, three nested ovals on top of it, shifted
 * by a matrix. The constructor posts setup that creates the fill paint and the overlay drawable.
 * Until that setup runs, onDraw paints a solid background, and the animation listeners that change
 * fillPaint, innerPaint or overlayDrawable skip their frames while those are null. startSlideIn
 * shifts the ovals right and runs SlideInRunnable, which moves them back to zero frame by frame
 * through the shared matrix.
 */
package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

class ReadyScreenOvalView extends OverlayBaseView {
    /**
     * Null until the posted setup runs, and onDraw uses its null state to choose between the
     * overlay and the plain background.
     */
    Drawable overlayDrawable;
    Context context;
    /**
     * Concatenated onto the canvas before the ovals are drawn; it stays the identity until
     * startSlideIn sets a translation.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused on every animation frame.
     */
    private float[] matrixValues = new float[9];
    private float slideDistance = 0;
    private float currentOffset = 0;
    public Paint fillPaint;
    /**
     * The ovals are drawn only once this is true; startSlideIn or enableDrawing sets it.
     */
    private boolean drawEnabled = false;

    public ReadyScreenOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Setup runs later on the message queue, so the drawable's bounds are set once, from the
        // view's width and height at that moment.
        post(new Runnable() {
            @Override
            public final void run() {
                // Render this view in a hardware layer
                setLayerType(LAYER_TYPE_HARDWARE, null);

                // Initialize fill paint
                ReadyScreenOvalView.this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ReadyScreenOvalView.this.fillPaint.setStyle(Paint.Style.FILL);
                ReadyScreenOvalView.this.fillPaint.setColor(ViewStyler.getReadyOvalFillColor(ReadyScreenOvalView.this.context));

                // Create overlay drawable
                ReadyScreenOvalView.this.overlayDrawable = ViewStyler.createBackgroundDrawable(ReadyScreenOvalView.this.context);
                ReadyScreenOvalView.this.overlayDrawable.setBounds(0, 0, ReadyScreenOvalView.this.getWidth(), ReadyScreenOvalView.this.getHeight());
                ReadyScreenOvalView.this.overlayDrawable.setAlpha(255);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.overlayDrawable != null) {
            // Draw overlay drawable first
            this.overlayDrawable.draw(canvas);

            // Check if drawing is enabled and outerRect is available
            if (!this.drawEnabled || super.outerRect == null) return;

            // Ensure all required properties are initialized
            if (super.outerPaint != null &&
                super.midRect != null &&
                fillPaint != null &&
                super.innerRect != null &&
                super.innerPaint != null) {
                
                // The concat follows the overlay draw, so only the three ovals move with the slide
                // translation.
                canvas.concat(matrix);
                canvas.drawOval(super.outerRect, super.outerPaint);
                canvas.drawOval(super.midRect, fillPaint);
                canvas.drawOval(super.innerRect, super.innerPaint);
            }
        } else {
            // Fallback background color
            int backgroundColor = ViewStyler.getBackgroundColorOpaque(context);
            // Color.argb forces alpha to 255 whatever alpha the styler's colour carries, so the
            // fallback is always fully opaque.
            canvas.drawColor(Color.argb(255,
                    Color.red(backgroundColor),
                    Color.green(backgroundColor),
                    Color.blue(backgroundColor)));
        }
    }

    /**
     * Example: on a 1080 px wide screen with a size ratio of 0.8, the ovals start 864 px to the
     * right and slide back to 0.
     */
    public final void startSlideIn() {
        this.drawEnabled = true;

        // Calculate slide distance based on screen width and oval size ratio
        slideDistance = getResources().getDisplayMetrics().widthPixels * ZoomSDK.customization.frameCustomization.sizeRatio;

        // Initialize matrix with translation to start off-screen
        matrix.setTranslate(slideDistance, 0.0F);

        // Start slide animation on the view's message queue
        this.post(new SlideInRunnable(this));
    }

    public final void enableDrawing() {
        this.drawEnabled = true;
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    // Animation runnable to slide the oval into view
    final class SlideInRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
        private ReadyScreenOvalView overlay;

        SlideInRunnable(ReadyScreenOvalView view) {
            overlay = view;
        }

        /**
         * The listener reads only the animator's interpolated fraction, so the
         * DecelerateInterpolator shapes the motion over the 800 ms.
         */
        @Override
        public final void run() {
            // Create a value animator from slideDistance to 0 (centered position)
            ValueAnimator animator = ObjectAnimator.ofFloat(slideDistance, 0);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(800);
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            if (overlay.matrix == null) return;

            // Get current offset values
            overlay.matrix.getValues(overlay.matrixValues);
            float currentX = overlay.matrixValues[Matrix.MTRANS_X];
            // targetOffset is how far the ovals have already moved, and animationDelta is how much
            // further they must go. Translating by -animationDelta puts X at slideDistance * (1 -
            // fraction). For example, with a distance of 864, X at 864 and a fraction of 0.25, the
            // delta is 216 and the new X is 648. At a fraction of 0.5 the delta is again 216, and
            // the new X is 432.
            float targetOffset = slideDistance - currentX;
            float animationDelta = slideDistance * animation.getAnimatedFraction() - targetOffset;
            overlay.currentOffset = -animationDelta;

            // Apply translation to currentOffset
            overlay.matrix.postTranslate(overlay.currentOffset, 0.0F);
            overlay.postInvalidateOnAnimation();
        }
    }
}
