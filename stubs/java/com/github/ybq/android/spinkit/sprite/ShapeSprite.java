// Stand-in for Android-SpinKit's ShapeSprite (com.github.ybq:Android-SpinKit, not on Maven Central): a Sprite that
// draws one shape with a paint in its colour. Only what the SDK calls.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ShapeSprite extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(getColor());
        paint.setAlpha(getAlpha());
        drawShape(canvas, paint);
    }

    public abstract void drawShape(Canvas canvas, Paint paint);
}
