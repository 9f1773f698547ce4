package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

final class AspectRatioSurfaceView extends SurfaceView
{
    private int aspectWidth = 0;
    private int aspectHeight = 0;

    public AspectRatioSurfaceView(Context context)
    {
        this(context, null);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public final void setAspectRatio(int width, int height)
    {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        aspectWidth = width;
        aspectHeight = height;
        requestLayout();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectWidth != 0 && aspectHeight != 0) {
            desiredHeight = desiredWidth * aspectHeight / aspectWidth;
            setMeasuredDimension(desiredWidth, desiredHeight);
        }
        else {
            setMeasuredDimension(desiredWidth, desiredHeight);
        }
    }
}
