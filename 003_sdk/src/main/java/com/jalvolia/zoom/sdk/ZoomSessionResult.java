/*
 * Holds a session's status, optional face metrics, session count and optional session id, and
 * carries them across Android parcels. Package code builds it from status and metrics, then fills
 * in count and id through package-private setters; the public getters only read. writeToParcel and
 * the private parcel constructor must keep the same field order: status name, metrics, count, id.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class ZoomSessionResult implements Parcelable {
    /**
     * CREATOR rebuilds instances through the constructor taking a marker byte, which just
     * delegates to the private parcel reader.
     */
    public static final Parcelable.Creator<ZoomSessionResult> CREATOR = new Parcelable.Creator<ZoomSessionResult>() {
        public final ZoomSessionResult[] newArray(int size) {
            return new ZoomSessionResult[size];
        }

        public final ZoomSessionResult createFromParcel(Parcel parcel) {
            return new ZoomSessionResult(parcel, (byte)0);
        }
    };
    @Nullable
    private ZoomFaceBiometricMetrics faceMetrics;
    private ZoomSessionStatus status;
    private int countOfZoomSessionsPerformed;
    @Nullable
    private String sessionId;

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // Status is written as its constant name, and the reader's valueOf must find that same
        // name.
        dest.writeString(this.status.name());
        dest.writeParcelable(this.faceMetrics, 0);
        dest.writeInt(this.countOfZoomSessionsPerformed);
        dest.writeString(this.sessionId);
    }

    private ZoomSessionResult(Parcel in) {
        this.status = ZoomSessionStatus.valueOf(in.readString());
        this.faceMetrics = (ZoomFaceBiometricMetrics)in.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
        this.countOfZoomSessionsPerformed = in.readInt();
        this.sessionId = in.readString();
    }

    ZoomSessionResult(ZoomSessionStatus status, ZoomFaceBiometricMetrics metrics) {
        this.status = status;
        this.faceMetrics = metrics;
    }

    public final ZoomSessionStatus getStatus() {
        return this.status;
    }

    @Nullable
    public final ZoomFaceBiometricMetrics getFaceMetrics() {
        return this.faceMetrics;
    }

    /**
     * The count stays 0 until the setter runs, and is boxed on return.
     */
    public final Integer getCountOfZoomSessionsPerformed() {
        return this.countOfZoomSessionsPerformed;
    }

    /**
     * Unboxes the argument, so a null count throws NullPointerException.
     */
    final void setCountOfZoomSessionsPerformed(Integer count) {
        this.countOfZoomSessionsPerformed = count.intValue();
    }

    @Nullable
    public final String getSessionId() {
        return this.sessionId;
    }

    final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    ZoomSessionResult(Parcel in, byte marker) {
        this(in);
    }
}
