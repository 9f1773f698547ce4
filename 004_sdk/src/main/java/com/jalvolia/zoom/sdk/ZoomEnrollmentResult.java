package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class ZoomEnrollmentResult implements Parcelable {
    public static final Creator<ZoomEnrollmentResult> CREATOR = new Creator<ZoomEnrollmentResult>() {
        public final ZoomEnrollmentResult[] newArray(int i) {
            return new ZoomEnrollmentResult[i];
        }

        public final ZoomEnrollmentResult createFromParcel(Parcel parcel) {
            return new ZoomEnrollmentResult(parcel);
        }
    };
    private ZoomEnrollmentStatus status = ZoomEnrollmentStatus.USER_CANCELLED;
    private ZoomAuthenticatorState faceState = ZoomAuthenticatorState.UNUSED;
    private ZoomAuthenticatorState fingerprintState = ZoomAuthenticatorState.UNUSED;
    private ZoomAuthenticatorState pinState = ZoomAuthenticatorState.UNUSED;
    private ZoomFaceBiometricMetrics faceMetrics;
    private int attemptCount;

    ZoomEnrollmentResult() {
    }

    private ZoomEnrollmentResult(Parcel parcel) {
        this.status = ZoomEnrollmentStatus.valueOf(parcel.readString());
        this.faceState = ZoomAuthenticatorState.valueOf(parcel.readString());
        this.faceMetrics = (ZoomFaceBiometricMetrics) parcel.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
        this.fingerprintState = ZoomAuthenticatorState.valueOf(parcel.readString());
        this.pinState = ZoomAuthenticatorState.valueOf(parcel.readString());
        this.attemptCount = parcel.readInt();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.status.name());
        parcel.writeString(this.faceState.name());
        parcel.writeParcelable(this.faceMetrics, 0);
        parcel.writeString(this.fingerprintState.name());
        parcel.writeString(this.pinState.name());
        parcel.writeInt(this.attemptCount);
    }

    public final ZoomEnrollmentStatus getStatus() {
        return this.status;
    }

    final void setStatus(ZoomEnrollmentStatus status) {
        this.status = status;
    }

    public final ZoomAuthenticatorState getFaceZoomAuthenticatorState() {
        return this.faceState;
    }

    final void setFaceState(ZoomAuthenticatorState state) {
        this.faceState = state;
    }

    public final ZoomFaceBiometricMetrics getFaceMetrics() {
        return this.faceMetrics;
    }

    final void setFaceMetrics(ZoomFaceBiometricMetrics metrics) {
        this.faceMetrics = metrics;
    }

    public final ZoomAuthenticatorState getFingerprintZoomAuthenticatorState() {
        return this.fingerprintState;
    }

    final void setFingerprintState(ZoomAuthenticatorState state) {
        this.fingerprintState = state;
    }

    public final ZoomAuthenticatorState getPinZoomAuthenticatorState() {
        return this.pinState;
    }

    final void setPinState(ZoomAuthenticatorState state) {
        this.pinState = state;
    }

    public final int getCountOfZoomSessionsPerformed() {
        return this.attemptCount;
    }

    final void setAttemptCount(int count) {
        this.attemptCount = count;
    }
}
