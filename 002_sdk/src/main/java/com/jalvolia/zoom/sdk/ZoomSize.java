/*
 * Immutable pair of integer width and height; the constructor takes width first.
 */
package com.jalvolia.zoom.sdk;

public final class ZoomSize {
    public final int height;
    public final int width;

    public ZoomSize(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }
}
