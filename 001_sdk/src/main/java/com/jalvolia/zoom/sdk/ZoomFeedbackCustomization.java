package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;
import android.os.Build;

/**
 * Customize the look of the feedback bar (the messages shown during the session).
 */
@SuppressWarnings({"unused"})
public final class ZoomFeedbackCustomization {
    /**
     * The feedback bar corner radius.  The default is 3.
     */
    public int cornerRadius = 3;
    /**
     * The feedback bar background color.  The default is 0.
     */
    public int backgroundColor = 0;
    /**
     * The feedback bar text color.  The default is 0.
     */
    public int textColor = 0;
    /**
     * The feedback text spacing.
     */
    public float textSpacing = 0.05f;
    /**
     * The feedback text font.
     */
    public Typeface textFont = (Build.VERSION.SDK_INT >= 21)
            ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
            : Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * The feedback bar margin from the top.  The default is 0.
     */
    public int topMargin = 0; 

    /**
     * Whether to enable pulsating text.  True by default.
     */
    public boolean enablePulsatingText = true;

    // Null by default, meaning no size rule is set. Unlike the ZoomCustomization setters, setSize
    // stores null as given and keeps a non-null object by reference.
    ZoomSize size = null;

    /**
     * Set the feedback bar size.
     *
     * @param feedbackSize  ZoomSize object: Feedback bar size rules.
     */
    public final void setSize(ZoomSize feedbackSize) { size = feedbackSize; }
    /**
     * Gets the ZoomSize object.
     *
     * @return  ZoomSize object: Indicates current feedback bar size rules.
     */
    public final ZoomSize getSize()                  { return size; }
}
