package com.jalvolia.zoom.sdk;

/**
 * For customizing the animation when exiting the session.
 */
public enum ZoomExitAnimationStyle {
    
    CIRCLE_FADE(0),

    RIPPLE_OUT(1),

    RIPPLE_IN(2),

    NONE(3);

    /**
     * Integer code for each style, read through getValue; the four styles use 0 to 3.
     */
    private final int value;

    ZoomExitAnimationStyle(final int newValue) { value = newValue; }

    public int getValue() { return value; }
}
