package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The face oval: an outer ring, the oval itself and an inner ring, centred in the view. During a
 * session the outer ring pulses while the face is close and settles briefly on hold-steady
 * feedback.
 */
class OverlayBaseView extends View {
    RectF outerRect;
    RectF midRect;
    RectF innerRect;
    Paint outerPaint;
    Paint innerPaint;

    /**
     * Whether the inner ring marks a face in the oval.
     */
    private boolean faceVisible = false;
    private boolean pulsing = false;
    /**
     * Scale of the outer ring around the oval: 1 at rest, up to 1.05 while pulsing.
     */
    private float ringScale = 1f;
    private ValueAnimator animator;

    public OverlayBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int strokeWidth = ZoomStyleHelper.getStrokeWidth();
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(strokeWidth);
        outerPaint.setColor(ZoomStyleHelper.getStrokeColor(context));
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(strokeWidth);
        innerPaint.setColor(ZoomStyleHelper.getStrokeColor(context));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeFrame(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outerRect == null) {
            computeFrame(false);
        }
        canvas.save();
        canvas.scale(ringScale, ringScale, outerRect.centerX(), outerRect.centerY());
        canvas.drawOval(outerRect, outerPaint);
        canvas.restore();
        if (faceVisible) {
            canvas.drawOval(innerRect, innerPaint);
        }
    }

    /**
     * The oval is 60% of the view width and 1.3 times as tall as wide, centred; the rings sit one
     * stroke width outside and inside it. Without force, rects already computed are kept.
     */
    void computeFrame(boolean force) {
        if (outerRect != null && !force) {
            return;
        }
        float width = getWidth() * 0.6f;
        float height = width * 1.3f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float stroke = outerPaint.getStrokeWidth();
        midRect = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        outerRect = new RectF(midRect.left - stroke, midRect.top - stroke, midRect.right + stroke, midRect.bottom + stroke);
        innerRect = new RectF(midRect.left + stroke, midRect.top + stroke, midRect.right - stroke, midRect.bottom - stroke);
    }

    final RectF getFrameRect() {
        computeFrame(false);
        return midRect;
    }

    final int getOvalWidth() {
        computeFrame(false);
        return (int) midRect.width();
    }

    /**
     * The oval's bottom edge, measured from the top of this view.
     */
    final int getOvalHeight() {
        computeFrame(false);
        return (int) midRect.bottom;
    }

    final void setFaceVisible(boolean visible) {
        faceVisible = visible;
        invalidate();
    }

    final boolean isPulsing() {
        return pulsing;
    }

    /**
     * The outer ring grows by 5% and back every 600 ms until resetPulse or cancelAnimations.
     */
    final void startPulse() {
        stopAnimator();
        pulsing = true;
        animator = ValueAnimator.ofFloat(1f, 1.05f);
        animator.setDuration(600);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(ringUpdate);
        animator.start();
    }

    final void resetPulse() {
        stopAnimator();
        pulsing = false;
        animateRing(1f, 300);
    }

    /**
     * A short settle of the outer ring, out and back to its current scale. A running pulse is
     * left running.
     */
    final void startHoldAnimation() {
        if (pulsing) {
            return;
        }
        final float target = ringScale;
        animateRing(target * 1.03f, 150);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animateRing(target, 150);
                }
            }
        });
    }

    final void cancelAnimations() {
        stopAnimator();
        pulsing = false;
        animate().cancel();
    }

    /**
     * Jumps a running animation to its end.
     */
    final void finishAnimation() {
        if (animator != null && !pulsing) {
            animator.end();
        }
    }

    /**
     * Fades the view out, over 300 ms or at once, then runs onDone.
     */
    final void fadeOut(final Runnable onDone, boolean immediate) {
        animate().alpha(0f).setDuration(immediate ? 0 : 300).withEndAction(onDone);
    }

    private void animateRing(float target, long duration) {
        stopAnimator();
        animator = ValueAnimator.ofFloat(ringScale, target);
        animator.setDuration(duration);
        animator.addUpdateListener(ringUpdate);
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private final ValueAnimator.AnimatorUpdateListener ringUpdate = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ringScale = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };
}
