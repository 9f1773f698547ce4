package com.jalvolia.zoom.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The oval the user puts the face in. It expands when the face comes close, shrinks back when it moves away, settles
 * with a short pulse, and is drawn dark in lighting mode.
 */
public final class ZoomOvalView extends View {
    private static final float EXPANDED_SCALE = 1.25f;
    private static final float AUTHENTICATION_SCALE = 1.15f;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalBounds = new RectF();
    private float scale = 1f;
    private boolean expanded = false;
    private ValueAnimator animator;

    public ZoomOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeOval();
        canvas.drawOval(ovalBounds, strokePaint);
    }

    private void computeOval() {
        float width = getWidth() * 0.6f * scale;
        float height = width * 1.3f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        ovalBounds.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    final int getOvalTop() {
        computeOval();
        return (int) (getTop() + ovalBounds.top);
    }

    /**
     * Lays the oval out for the current view size; getOvalWidth and getOvalHeight then give its
     * size in pixels.
     */
    final void prepareLayout() {
        computeOval();
    }

    final int getOvalWidth() {
        return (int) ovalBounds.width();
    }

    final int getOvalHeight() {
        return (int) ovalBounds.height();
    }

    final void setIsDark(boolean dark) {
        strokePaint.setColor(dark ? Color.BLACK : Color.WHITE);
        invalidate();
    }

    final boolean isExpanded() {
        return expanded;
    }

    final boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    final void stopAnimations() {
        if (animator != null) {
            animator.cancel();
        }
        animate().cancel();
    }

    final void fadeOut(final Runnable onDone) {
        animate().alpha(0f).setDuration(300).withEndAction(onDone);
    }

    final void expand() {
        expanded = true;
        animateScale(EXPANDED_SCALE, 500);
    }

    final void expandForAuthentication() {
        expanded = true;
        animateScale(AUTHENTICATION_SCALE, 500);
    }

    final void shrink() {
        expanded = false;
        animateScale(1f, 500);
    }

    /**
     * A short pulse out and back to the current size.
     */
    final void settle() {
        final float target = scale;
        animateScale(target * 1.05f, 150);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animateScale(target, 150);
                }
            }
        });
    }

    private void animateScale(float target, long duration) {
        stopAnimations();
        animator = ValueAnimator.ofFloat(scale, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
