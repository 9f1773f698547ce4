package com.jalvolia.zoom.sdk;

/**
 * What follows a successful face session, passed to {@link ZoomFaceMapResultCallback#succeed(ZoomIDScanNextStep)}.
 */
public enum ZoomIDScanNextStep {
    SELECTION_SCREEN,
    SELECT_ID_CARD,
    SELECT_PASSPORT,
    SKIP
}
