package com.jalvolia.zoom.sdk;

/**
 * The size of an element, given as width and height.
 */
@SuppressWarnings({"unused"})
public class ZoomSize {
    /**
     * The width of the object.
     */
    public int width;
    /**
     * The height of the object.
    */
    public int height;

    /**
     * Create a new instance of ZoomSize.
     *
     * @param initWidth  The width of the object.
     * @param initHeight The height of the object.
     */
    public ZoomSize(int initWidth, int initHeight) {
        // No range check: zero or negative sizes are stored as given.
        width = initWidth;
        height = initHeight;
    }
}
