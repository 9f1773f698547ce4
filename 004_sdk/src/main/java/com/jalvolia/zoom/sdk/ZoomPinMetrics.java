package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable slot of ZoomAuthenticationResult for the PIN factor. No value is recorded
 * for it, so it carries nothing.
 */
public final class ZoomPinMetrics implements Parcelable {
    public static final Creator<ZoomPinMetrics> CREATOR = new Creator<ZoomPinMetrics>() {
        public final ZoomPinMetrics[] newArray(int i) {
            return new ZoomPinMetrics[i];
        }

        public final ZoomPinMetrics createFromParcel(Parcel parcel) {
            return new ZoomPinMetrics();
        }
    };

    private ZoomPinMetrics() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
    }
}
