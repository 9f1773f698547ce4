package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable slot of ZoomAuthenticationResult for the fingerprint factor. No value is recorded
 * for it, so it carries nothing.
 */
public final class ZoomFingerprintMetrics implements Parcelable {
    public static final Creator<ZoomFingerprintMetrics> CREATOR = new Creator<ZoomFingerprintMetrics>() {
        public final ZoomFingerprintMetrics[] newArray(int i) {
            return new ZoomFingerprintMetrics[i];
        }

        public final ZoomFingerprintMetrics createFromParcel(Parcel parcel) {
            return new ZoomFingerprintMetrics();
        }
    };

    private ZoomFingerprintMetrics() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
    }
}
