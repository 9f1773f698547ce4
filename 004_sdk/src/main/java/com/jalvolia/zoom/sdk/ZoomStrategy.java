/*
 * Lists the factor combinations an app passes to ZoomSDK.initialize; each constant's description
 * is returned by toString, and initialize logs that text.
 */
package com.jalvolia.zoom.sdk;

public enum ZoomStrategy {
    ZOOM_ONLY("Only facial recognition will be used"),
    TWO_FACTOR("Zoom and Fingerprint will be enrolled if fingerprint available, otherwise Zoom and PIN"),
    THREE_FACTOR("Zoom, Fingerprint and PIN will be enrolled if fingerprint available, otherwise Zoom And PIN will be enrolled");

    private final String description;

    ZoomStrategy(String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        return description;
    }
}
