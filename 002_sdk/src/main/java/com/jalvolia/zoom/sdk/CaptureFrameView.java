package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * CaptureFrameView fills the view with the background color and cuts a transparent
 * rounded capture frame out of it, outlined by a stroke.
 */

class CaptureFrameView extends android.view.View {

    private RectF frameRect;

    /**
     * The radius of the rounded corners of the capture frame in pixels.
     */
    private int cornerRadius;

    private float passportLineY;
    private Paint clearPaint;
    Paint strokePaint;
    /**
     * The width of the border around the capture frame in pixels, at least one unit
     * unless the configured width is zero.
     */
    private int strokeWidth;
    Context context;
    /**
     * The type of the document to be captured, defaulted to {@link ZoomIDType ZoomIDType.ID_CARD}.
     */
    private ZoomIDType idType = ZoomIDType.ID_CARD;

    private boolean frameReady = false;
    private boolean layoutDone = false;

    public CaptureFrameView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ((View) this).post(new Runnable() {
            @Override
            public final void run() {
                final int cornerRadiusSetting = ZoomSDK.customization.screenCustomization.captureFrameCornerRadius == -1 ? 12 : ZoomSDK.customization.screenCustomization.captureFrameCornerRadius;
                final float radiusScale = DeviceMetrics.getAspectRatio() / 1.7777778f;
                cornerRadius = Math.round(DensityConverter.dpToPx(Math.round(cornerRadiusSetting * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * radiusScale))) * ZoomSDK.customization.frameCustomization.sizeRatio);
                final int strokeWidthSetting = ZoomSDK.customization.screenCustomization.captureFrameStrokeWidth == -1 ? 2 : ZoomSDK.customization.screenCustomization.captureFrameStrokeWidth;
                final int minStrokeWidth = strokeWidthSetting == 0 ? 0 : 1;
                final float strokeScale = DeviceMetrics.getAspectRatio() / 1.7777778f;
                final int dynamicStrokeWidth = Math.max(minStrokeWidth, Math.round(strokeWidthSetting * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * strokeScale)));
                strokeWidth = Math.round(DensityConverter.dpToPx(dynamicStrokeWidth) * ZoomSDK.customization.frameCustomization.sizeRatio);
                computeFrameRect();
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setStyle(Paint.Style.FILL);
                clearPaint.setAlpha(0);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(Math.round(strokeWidth));
                strokePaint.setColor(ViewStyler.getCaptureFrameStrokeColor(CaptureFrameView.this.context));
            }
        });
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int backgroundColor = ViewStyler.getCaptureScreenBackgroundColor(context);
        canvas.drawColor(Color.argb(255, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
        if (frameReady && (frameRect != null) && (clearPaint != null) && (strokePaint != null)) {
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, clearPaint);
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, strokePaint);
            if (idType == ZoomIDType.PASSPORT) {
                canvas.drawLine(frameRect.left, passportLineY, frameRect.left + frameRect.width(), passportLineY, strokePaint);
            }
        }
    }

    /**
     * Sets the ZoomIDType of the document to be captured and enables drawing of the frame.
     *
     * If ZoomIDType.PASSPORT is used, a line is drawn across the frame 83.33% from its top.
     * @param idType The ZoomIDType of the document to be captured.
     */
    public void setIDType(final ZoomIDType idType) {
        this.idType = idType;
        frameReady = true;
        postInvalidate();
    }

    /**
     * Returns the capture frame rectangle, computing it on first use.
     */
    public final RectF getFrameRect() {
        if (frameRect == null) {
            computeFrameRect();
        }
        return frameRect;
    }

    /**
     * Computes the capture frame once: a horizontal margin scaled to the screen and the
     * configured size ratio, and a height of 0.632 times the frame width, centered vertically.
     */
    private void computeFrameRect() {
        if (layoutDone) {
            return;
        }
        layoutDone = true;
        final int width = getWidth();
        final int height = getHeight();
        final float baseMargin = DensityConverter.dpToPx(20);
        final float aspectScale = DeviceMetrics.getAspectRatio() / 1.7777778f;
        final float margin = Math.round(baseMargin * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * aspectScale) * ZoomSDK.customization.frameCustomization.sizeRatio);

        final float idealWidth = width - 2 * margin;
        final float idealHeight = idealWidth * 0.632f;

        final float verticalMargin = (height - idealHeight) / 2f;

        frameRect = new RectF();
        frameRect.set(margin, verticalMargin, width - margin, height - verticalMargin);
        passportLineY = frameRect.top + Math.round(frameRect.height() * 0.8333f);

    }

}
