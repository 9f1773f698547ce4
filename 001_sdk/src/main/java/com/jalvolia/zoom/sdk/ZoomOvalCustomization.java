package com.jalvolia.zoom.sdk;

/**
 * Customize the oval shown during the Zoom session, as well as the progress indicator around the oval.
 */
@SuppressWarnings({"unused"})
public final class ZoomOvalCustomization {
    /**
     * The color of the oval that shows the way the end-user should present.
     */
    public int strokeColor = 0;
    /**
     * The stroke width of the oval indicator (not the progress circle).
     */
    public int strokeWidth = 5;
    /**
     * The stroke width of the progress circle.
     */
    public int progressStrokeWidth = 6;
    /**
     * The progress circle's first color.
     */
    public int progressColor1 = 0;
    /**
     * The progress circle's second color.
     */
    public int progressColor2 = 0;

    /**
     * The progress circle's radial offset.
     */
    public int progressRadialOffset = 0;
}
