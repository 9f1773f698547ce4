package com.jalvolia.zoom.sdk;

/**
 * The kind of document scanned after a session. NOT_SELECTED until the user or the next step picks one.
 */
public enum ZoomIDType {
    NOT_SELECTED,
    ID_CARD,
    PASSPORT
}
