/*
 * A SurfaceView whose height follows a width-to-height ratio set at runtime. setAspectRatio stores
 * the ratio and requests a new layout. onMeasure then keeps the offered width and derives the
 * height from it, using the offered size unchanged while either ratio term is zero.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

final class AspectRatioSurfaceView extends SurfaceView {
    /**
     * Zero in either term means no ratio is set, so onMeasure passes the parent's sizes through.
     */
    private int aspectWidth = 0;
    private int aspectHeight = 0;

    public AspectRatioSurfaceView(Context context) {
        this(context, null);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setAspectRatio(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        this.aspectWidth = width;
        this.aspectHeight = height;
        this.requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(aspectWidth == 0 || aspectHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Example: a width of 1080 with a ratio of 3:4 gives 1080*4/3 = 1440 high. Integer
            // division truncates any remainder.
            setMeasuredDimension(width, width * aspectHeight / aspectWidth);
        }
    }
}
