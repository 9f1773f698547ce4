package com.jalvolia.zoom.sdk;

/**
 * Implementations receive the result of a session, upload its FaceMap, and report the outcome
 * through the supplied callback.
 */
public interface ZoomFaceMapProcessor {
    void processZoomSessionResultWhileZoomWaits(ZoomSessionResult zoomSessionResult, ZoomFaceMapResultCallback zoomFaceMapResultCallback);
}
