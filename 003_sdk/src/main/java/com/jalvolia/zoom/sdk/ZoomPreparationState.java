/*
 * Names three preparation stages, ending with readiness to start a session.
 */
package com.jalvolia.zoom.sdk;

enum ZoomPreparationState {
    DETECTING_LIGHT_MODE,
    DETECTING_FACE_EXPRESSION,
    READY_TO_START_ZOOM_SESSION;

}
