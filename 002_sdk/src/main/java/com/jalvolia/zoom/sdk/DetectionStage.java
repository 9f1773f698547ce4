/*
 * Enum with three detection stage constants: light mode, face expression, then ready to start a
 * session.
 */
package com.jalvolia.zoom.sdk;

enum DetectionStage {
    DETECTING_LIGHT_MODE,
    DETECTING_FACE_EXPRESSION,
    READY_TO_START_ZOOM_SESSION
}
