package com.jalvolia.zoom.sdk;

/**
 * What the ready screen should say about the face expression, derived from ExpressionState.
 */
enum MessageType {
    SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING,
    SHOULD_SHOW_STOP_SMILING_MESSAGE,
    SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE,
    SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED
}
