// Stand-in for one Android-SpinKit style (com.github.ybq:Android-SpinKit, not on Maven Central): twelve dots on a
// circle, brightest at the rotating head.
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {
    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int head = 0;

    @Override
    public ValueAnimator onCreateAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(0, DOTS - 1);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                head = (Integer) animation.getAnimatedValue();
            }
        });
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = radius / 8f;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            float x = bounds.exactCenterX() + (float) Math.sin(angle) * (radius - dotRadius);
            float y = bounds.exactCenterY() - (float) Math.cos(angle) * (radius - dotRadius);
            int age = (head - i + DOTS) % DOTS;
            paint.setColor(getColor());
            paint.setAlpha(getAlpha() * (DOTS - age) / DOTS);
            canvas.drawCircle(x, y, dotRadius, paint);
        }
    }
}
