/*
 * Draws a background drawable and, once drawing is started, three nested ovals on top of it using
 * OverlayBaseView's rectangles and paints. While no drawable exists it draws an opaque color
 * instead. onLayout creates and sizes the drawable, and a runnable posted from the constructor
 * builds fillPaint. enableDrawing shows the ovals in place, and startSlideAnimation slides them in
 * from the right. The fade and color runnables in this package animate its package-visible paints
 * and drawable.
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
import android.view.View;
import android.view.animation.DecelerateInterpolator;

class ScanSweepView extends OverlayBaseView {
    Context context;

    public Paint fillPaint;

    private boolean started;
    private int lastWidth;

    Drawable drawable;

    private Matrix translateMatrix;
    private float slideDistance;
    private float currentOffset;

    private float[] matrixValues;

    public ScanSweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.translateMatrix = new Matrix();
        this.matrixValues = new float[9];

        slideDistance = 0f;
        currentOffset = 0f;

        started = false;
        lastWidth = -1;

        post(new Runnable() {
            @Override
            public void run() {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(ZoomStyleHelper.getReadyOvalFillColor(context));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);

            if (started && outerRect != null && innerRect != null && midRect != null
                    && fillPaint != null && outerPaint != null && innerPaint != null) {
                // translateMatrix shifts only the ovals, because the drawable was drawn before the
                // concat; it stays the identity until startSlideAnimation runs.
                canvas.concat(translateMatrix);

                // The fill oval and then the inner oval are painted over the outer one, so this
                // order sets what shows on top.
                canvas.drawOval(outerRect, outerPaint);
                canvas.drawOval(midRect, fillPaint);
                canvas.drawOval(innerRect, innerPaint);
            }
        } else {
            int backgroundColor = ZoomStyleHelper.getOpaqueBackgroundColor(context);
            int backgroundColorRed = Color.red(backgroundColor);
            int backgroundColorGreen = Color.green(backgroundColor);
            int backgroundColorBlue = Color.blue(backgroundColor);
            canvas.drawColor(Color.argb(255, backgroundColorRed, backgroundColorGreen, backgroundColorBlue));
        }
    }

    public final void startSlideAnimation() {
        started = true;
        // The ovals start one screen width times sizeRatio to the right, for example 1080 px with
        // sizeRatio 1.
        slideDistance = ((View) this).getResources().getDisplayMetrics().widthPixels * ZoomSDK.customization.frameCustomization.sizeRatio;
        translateMatrix.setTranslate(slideDistance, 0);

        class OffsetSlideRunnable implements ValueAnimator.AnimatorUpdateListener, Runnable {
            private ScanSweepView view;

            OffsetSlideRunnable(ScanSweepView view) {
                this.view = view;
            }

            @Override
            public final void run() {
                // The animator's own values are never read; the listener uses only its decelerated
                // fraction.
                ValueAnimator mover = ObjectAnimator.ofFloat(new float[]{slideDistance, 0.0f});
                mover.setInterpolator(new DecelerateInterpolator());
                mover.setDuration(800);
                mover.addUpdateListener(this);
                mover.start();
            }

            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                if (view.translateMatrix == null) { return; }
                // Index 2 of the matrix values is the x translation tx. With slideFinish =
                // slideDistance - tx, adding currentOffset = slideFinish - slideDistance *
                // fraction leaves tx = slideDistance * (1 - fraction). Each frame therefore sets
                // an absolute position rather than accumulating; with slideDistance 1000 and
                // fraction 0.5, tx becomes 500.
                view.translateMatrix.getValues(matrixValues);
                float slideFinish = slideDistance - matrixValues[2];
                currentOffset = -(slideDistance * animation.getAnimatedFraction() - slideFinish);
                view.translateMatrix.postTranslate(currentOffset, 0);
                view.postInvalidateOnAnimation();
            }
        }
        ((View) this).post(new OffsetSlideRunnable(this));

    }

    public final void enableDrawing() {
        // Shows the ovals at their current translation, with no slide.
        started = true;
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        // Only width changes are acted on; lastWidth starts at -1, so the first layout always
        // passes, creating the drawable once and sizing it to the view.
        if (width != lastWidth) {
            if (drawable == null) {
                drawable = ZoomStyleHelper.getBackgroundDrawable(context);
                drawable.setAlpha(255);
            }
            drawable.setBounds(0, 0, getWidth(), getHeight());

            // The first layout skips this call, and only later width changes call
            // computeFrame(true).
            if (lastWidth != -1) {
                computeFrame(true);
            }
            lastWidth = width;
        }
    }
}
