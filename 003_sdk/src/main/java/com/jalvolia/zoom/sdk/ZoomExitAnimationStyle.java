/*
 * Exit animation styles, each holding a fixed integer code from 0 to 3 that getValue returns.
 */
package com.jalvolia.zoom.sdk;

/** Determines the exit animation style. */
public enum ZoomExitAnimationStyle {
    CIRCLE_FADE(0),
    RIPPLE_OUT(1),
    RIPPLE_IN(2),
    NONE(3);

    private final int value;

    ZoomExitAnimationStyle(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
