package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 *  A texture view that has an aspect ratio.
 */
final class AspectTextureView extends TextureView {

    /**
     * The horizontal side of the ratio.
     */
    private int aspectWidth = 0;

    /**
     * The vertical side of the ratio.
     */
    private int aspectHeight = 0;

    public AspectTextureView(final Context context) {
        this(context, null);
    }

    public AspectTextureView(final Context context,
                             final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectTextureView(final Context context,
                             final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the aspect ratio used to compute the measured height.
     */
    public final void setAspectRatio(final int width,
                                     final int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectWidth = width;
        this.aspectHeight = height;
        requestLayout();
    }

    /**
     * @see TextureView#onMeasure(int, int)
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec,
                                   final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int requestedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int requestedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        if (this.aspectWidth == 0 ||
                this.aspectHeight == 0) {
            setMeasuredDimension(requestedWidth, requestedHeight);
        } else {
            // re-calculate height based on aspect ratio
            int height = (requestedWidth * this.aspectHeight) / this.aspectWidth;
            setMeasuredDimension(requestedWidth, height);
        }
    }
}
