/*
 * Four package-wide typeface slots, each null until something assigns it.
 */
package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;

final class Typefaces {

    static Typeface fontPrimary;
    static Typeface fontSecondary;
    static Typeface fontTertiary;
    static Typeface fontQuaternary;
}
