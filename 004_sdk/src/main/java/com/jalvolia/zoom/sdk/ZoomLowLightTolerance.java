package com.jalvolia.zoom.sdk;

/**
 * getValue is the level handed to the engine.
 */
public enum ZoomLowLightTolerance {
    HIGH(2);

    private final int value;

    ZoomLowLightTolerance(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
