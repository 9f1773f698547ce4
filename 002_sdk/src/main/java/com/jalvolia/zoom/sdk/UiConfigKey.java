/*
 * Declares twelve bare enum constants with no fields, constructors or methods, so each one is told
 * apart only by its name and ordinal.
 */
package com.jalvolia.zoom.sdk;

enum UiConfigKey {
    FRAME_SIZE,
    FRAME_TOP_MARGIN,
    LOW_LIGHT_MODE,
    RETRY_SIDE_BY_SIDE,
    YOUR_ZOOM_IMAGE_OVERRIDE,
    GET_READY_TO_ZOOM,
    FEEDBACK_BAR_SIZE,
    FEEDBACK_BAR_TOP_MARGIN,
    INTERFACE_ENTRY_TRANSITION_TIME,
    LOCKOUT_DISABLE_GUIDANCE_SCREEN,
    OPAQUE_BACKGROUNDS,
    OPAQUE_OVAL_STROKE
}
