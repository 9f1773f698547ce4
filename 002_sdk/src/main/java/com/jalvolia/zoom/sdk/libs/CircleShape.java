/*
 * Sprite that draws a circle centered in its draw bounds and supplies no animator of its own.
 */
package com.jalvolia.zoom.sdk.libs;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.ybq.android.spinkit.sprite.ShapeSprite;

public class CircleShape extends ShapeSprite {
    @Override
    public ValueAnimator onCreateAnimation() {
        return null;
    }

    @Override
    public final void drawShape(Canvas canvas, Paint paint) {
        if (getDrawBounds() != null) {
            // Half the shorter side keeps the circle inside the bounds: 100 by 60 bounds give
            // radius 30, and odd sizes truncate.
            int radius = Math.min(getDrawBounds().width(), getDrawBounds().height()) / 2;
            canvas.drawCircle(getDrawBounds().centerX(), getDrawBounds().centerY(), radius, paint);
        }
    }
}
