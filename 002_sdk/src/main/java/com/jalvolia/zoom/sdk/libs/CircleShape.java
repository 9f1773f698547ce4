package com.jalvolia.zoom.sdk.libs;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends BaseShape {
    @Override
    public ValueAnimator createAnimator() {
        return null;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        if (getDrawBounds() != null) {
            int radius = Math.min(getDrawBounds().width(), getDrawBounds().height()) / 2;
            canvas.drawCircle(getDrawBounds().centerX(), getDrawBounds().centerY(), radius, paint);
        }
    }
}
