package com.jalvolia.zoom.sdk;

import android.util.Size;

import java.util.Comparator;

final class CameraApi2$4 implements Comparator
{
    /**
     * Orders sizes by pixel area, smallest first: 640x480 (307200) comes before 1280x720 (921600).
     */
    public final int compare(final Object o, final Object o2) {
        final Size size = (Size)o;
        final Size size2 = (Size)o2;
        return Integer.compare(size.getHeight() * size.getWidth(), size2.getHeight() * size2.getWidth());
    }
}
