/*
 * Draws an opaque backdrop with a see-through rounded frame cut out of it, outlined by a stroke
 * and, for passports, by a line near the frame's bottom. Paints, corner radius and stroke width
 * are built in a runnable posted from the constructor. frameRect comes from onLayout, or lazily
 * from getFrameRect. Only the backdrop is drawn until setIDType is called. strokePaint and context
 * are package-visible so the oval fade runnables can animate the stroke alpha.
 */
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

class FrameOverlayView extends View {
    private ZoomIDType idType;
    private boolean hasIdType;

    private RectF frameRect;
    private float passportLineY;
    private Paint fillPaint;
    Paint strokePaint;
    Context context;

    private int cornerRadius;
    private int strokeWidth;

    private boolean laidOut;

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.idType = ZoomIDType.ID_CARD;
        this.hasIdType = false;

        this.laidOut = false;

        post(new Runnable() {
            @Override
            public void run() {
                // Corner Radius and Stroke Width should both be set to their default values if the cobranded default value of -1 is returned
                int captureFrameCornerRubyConfig = (ZoomSDK.customization.screenCustomization.captureFrameCornerRadius == -1 ? 12 : ZoomSDK.customization.screenCustomization.captureFrameCornerRadius);
                // Scale relative to a 340dp reference width
                float cornerScreenRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
                // The radius is rounded before conversion to pixels and then scaled by sizeRatio;
                // for example, when widthPixels equals dpToPx(340) and the aspect ratio is
                // 1.7777778, the factor is 1 and the default radius becomes dpToPx(12) times
                // sizeRatio.
                cornerRadius = Math.round(DensityConverter.dpToPx(Math.round(captureFrameCornerRubyConfig
                        * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * cornerScreenRatio)))
                        * ZoomSDK.customization.frameCustomization.sizeRatio);

                int captureFrameStrokeRubyConfig = (ZoomSDK.customization.screenCustomization.captureFrameStrokeWidth == -1 ? 2 : ZoomSDK.customization.screenCustomization.captureFrameStrokeWidth);
                // A non-zero stroke is at least 1dp wide
                int minimumStrokeWidth = captureFrameStrokeRubyConfig == 0 ? 0 : 1;
                float strokeScreenRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
                // The floor keeps a non-zero width from rounding away on small screens: a width of
                // 2 with a factor of 0.2 rounds to 0 and is raised to 1 before conversion, while a
                // configured 0 stays 0.
                strokeWidth = Math.round(DensityConverter.dpToPx(Math.max(minimumStrokeWidth, Math.round(captureFrameStrokeRubyConfig
                        * (Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * strokeScreenRatio))))
                        * ZoomSDK.customization.frameCustomization.sizeRatio);

                setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAlpha(0);
                // CLEAR erases the pixels under the shape, turning the round rectangle into a
                // transparent window through the backdrop drawn in onDraw.
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(Math.round(strokeWidth));
                strokePaint.setColor(ZoomStyleHelper.getCaptureFrameStrokeColor(context));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int backgroundColor = ZoomStyleHelper.getCaptureScreenBackgroundColor(context);
        int backgroundColorRed = Color.red(backgroundColor);
        int backgroundColorGreen = Color.green(backgroundColor);
        int backgroundColorBlue = Color.blue(backgroundColor);
        // The background color's alpha is replaced by 255, so the backdrop is always fully opaque
        // before the frame is cut out of it.
        canvas.drawColor(Color.argb(255, backgroundColorRed, backgroundColorGreen, backgroundColorBlue));
        if (hasIdType && frameRect != null && fillPaint != null && strokePaint != null) {
            // The clearing fill is drawn before the stroke; in the other order it would erase the
            // inner half of the outline.
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, strokePaint);

            if (idType == ZoomIDType.PASSPORT) {
                canvas.drawLine(frameRect.left, passportLineY, frameRect.left + frameRect.width(), passportLineY, strokePaint);
            }
        }
    }

    public void setIDType(ZoomIDType idType) {
        this.idType = idType;
        this.hasIdType = true;
        postInvalidate();
    }

    // ALWAYS use this method to get the frame rect on the activity or view
    public final RectF getFrameRect() {
        // Computes only while frameRect is still null; a rect computed before layout uses the
        // view's current size and is rebuilt by the forced recompute in onLayout.
        if (frameRect == null) { computeFrame(false); }
        return frameRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeFrame(true);
    }

    private void computeFrame(boolean forceRelayout) {
        if (laidOut && !forceRelayout) { return; }
        laidOut = true;

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float horizontalMarginDpBeforeConstraint = DensityConverter.dpToPx(20);
        float screenRatio = DeviceMetrics.getAspectRatio() / 1.7777778f;
        float ratioDP = Resources.getSystem().getDisplayMetrics().widthPixels / DensityConverter.dpToPx(340) * screenRatio;
        float horizontalMargin = Math.round(horizontalMarginDpBeforeConstraint * ratioDP * ZoomSDK.customization.frameCustomization.sizeRatio);

        // The frame height is 0.632 of its width and the remaining height is split evenly above
        // and below. For a 1080 by 1920 view with a 60 px margin, the frame is 960 wide and 606.72
        // tall, so verticalMargin is 656.64.
        float verticalMargin = (viewHeight - (viewWidth - 2.0f * horizontalMargin) * .632f) / 2.0f;
        frameRect = new RectF();
        frameRect.set(horizontalMargin, verticalMargin, viewWidth - horizontalMargin, viewHeight - verticalMargin);

        // The line sits at 83.33% of the frame height, rounded to whole pixels: 606.72 * 0.8333
        // rounds to 506, putting the line at 1162.64 in the example above.
        passportLineY = frameRect.top + Math.round(frameRect.height() * .8333f);
    }
}
