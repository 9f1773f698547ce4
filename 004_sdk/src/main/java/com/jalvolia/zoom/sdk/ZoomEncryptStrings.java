package com.jalvolia.zoom.sdk;

/**
 * Marks the classes whose strings are kept encoded.
 */
interface ZoomEncryptStrings {
}
