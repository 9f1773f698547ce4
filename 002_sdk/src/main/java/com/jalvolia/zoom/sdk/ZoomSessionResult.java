/*
 * Parcelable result holding a status, optional face metrics, a session count and an optional
 * session ID. The package-private constructor sets the status and metrics. The count and ID are
 * filled in afterwards through package-private setters, so callers outside the package can only
 * read them. Fields cross a Parcel in one fixed order.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class ZoomSessionResult implements Parcelable {
    /**
     * Android requires the CREATOR field for Parcelable types; it rebuilds each result through the
     * two-argument constructor.
     */
    public static final Parcelable.Creator<ZoomSessionResult> CREATOR = new Parcelable.Creator<ZoomSessionResult>() {
        @Override
        public final ZoomSessionResult[] newArray(int size) {
            return new ZoomSessionResult[size];
        }

        @Override
        public final ZoomSessionResult createFromParcel(Parcel parcel) {
            return new ZoomSessionResult(parcel, ((byte)0));
        }
    };
    @Nullable
    private ZoomFaceBiometricMetrics faceMetrics;
    private int countOfZoomSessionsPerformed;
    @Nullable
    private String sessionId;
    private ZoomSessionStatus status;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // status must be non-null, because name() is called on it. The reader restores it with
        // valueOf, so both sides need the same constant names.
        dest.writeString(this.status.name());
        dest.writeParcelable(this.faceMetrics, 0);
        // The count stays 0 when setCountOfZoomSessionsPerformed was never called.
        dest.writeInt(this.countOfZoomSessionsPerformed);
        dest.writeString(this.sessionId);
    }

    /**
     * Reads in the exact order writeToParcel writes: status, metrics, count, session ID. Changing
     * one side alone misreads every later field.
     */
    private ZoomSessionResult(Parcel in) {
        this.status = ZoomSessionStatus.valueOf(in.readString());
        this.faceMetrics = (ZoomFaceBiometricMetrics)in.readParcelable(ZoomFaceBiometricMetrics.class
                .getClassLoader());
        this.countOfZoomSessionsPerformed = in.readInt();
        this.sessionId = in.readString();
    }

    ZoomSessionResult(ZoomSessionStatus status, ZoomFaceBiometricMetrics faceMetrics) {
        this.status = status;
        this.faceMetrics = faceMetrics;
    }

    public final ZoomSessionStatus getStatus() {
        return this.status;
    }

    @Nullable
    public final ZoomFaceBiometricMetrics getFaceMetrics() {
        return this.faceMetrics;
    }

    /**
     * Boxes the stored int, so the result is never null.
     */
    public final Integer getCountOfZoomSessionsPerformed() {
        return this.countOfZoomSessionsPerformed;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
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

    /**
     * The unused byte only gives this constructor a signature distinct from the private one it
     * delegates to.
     */
    ZoomSessionResult(Parcel in, byte unused) {
        this(in);
    }
}
