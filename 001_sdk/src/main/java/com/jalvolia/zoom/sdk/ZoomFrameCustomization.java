package com.jalvolia.zoom.sdk;

/**
 * Customize the frame shown during the Zoom session.
 */
@SuppressWarnings({"unused"})
public final class ZoomFrameCustomization {
    /**
     * The frame's size ratio.  This defaults to 0.88.
     */
    public float sizeRatio = 0.88f;
    /**
     * The border width.  This defaults to 5.
     */
    public int borderWidth = 5;
    /**
     * The border corner radius.  This defaults to 5.
     */
    public int borderCornerRadius = 5;
    /**
     * The border color.  This defaults to 0.
     */
    public int borderColor = 0;
    /**
     * The frame border's margin from the top.  This defaults to 50.
     */
    public int topMargin = 50;
    /**
     * The frame background color.  This defaults to 0.
     */
    public int backgroundColor = 0;
}
