package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * The result of a Zoom session.
 */
final public class ZoomVerificationResult implements Parcelable {
    private ZoomVerificationStatus status;
    private ZoomFaceBiometricMetrics faceMetrics;
    private int countOfZoomSessionsPerformed;
    private String sessionId;

    public static final Parcelable.Creator<ZoomVerificationResult> CREATOR = new Parcelable.Creator<ZoomVerificationResult>() {
        public ZoomVerificationResult createFromParcel(Parcel in) {
            return new ZoomVerificationResult(in);
        }

        public ZoomVerificationResult[] newArray(int size) {
            return new ZoomVerificationResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status must be non-null. Fields are written in the same order the Parcel constructor
        // reads them.
        dest.writeString(status.name());
        // faceMetrics may be null; writeParcelable records the null, and readParcelable then
        // returns null.
        dest.writeParcelable(faceMetrics, 0);
        dest.writeInt(countOfZoomSessionsPerformed);
        dest.writeString(sessionId);
    }

    private ZoomVerificationResult(Parcel in) {
        status = ZoomVerificationStatus.valueOf(in.readString());
        // The class loader lets the parcel locate ZoomFaceBiometricMetrics.CREATOR.
        faceMetrics = in.readParcelable(ZoomFaceBiometricMetrics.class.getClassLoader());
        countOfZoomSessionsPerformed = in.readInt();
        sessionId = in.readString();
    }

    /**
     * The status, as indicated by the ZoomVerificationStatus enum.
     *
     * @return The ZoomVerificationStatus of the ZoomVerificationResult instance.
     */
    public final ZoomVerificationStatus getStatus() {
        return status;
    }

    /**
     * The face metrics object.
     *
     * @return The face metrics of the result of Zoom, or null if no metrics are available.
     */
    @Nullable
    public final ZoomFaceBiometricMetrics getFaceMetrics() {
        return faceMetrics;
    }

    /**
     * Get the number of Zoom sessions performed on the user to-date.
     *
     * @return The number of sessions performed on the user, or 0 if undefined.
     */
    public final Integer getCountOfZoomSessionsPerformed() {
        // Boxed from an int field, so this is never null and is 0 if never set.
        return countOfZoomSessionsPerformed;
    }

    /**
     * Sets the count of ZoOm sessions performed on the user.
     *
     * @param countOfSessions (Integer) The integer number representing how many times we've performed
     *                        ZoOm on a user.
     */
    final void setCountOfZoomSessionsPerformed(Integer countOfSessions) {
        // The value is unboxed into an int, so a null argument throws NullPointerException.
        countOfZoomSessionsPerformed = countOfSessions;
    }

    /**
     * Sets the session ID for this ZoOm session.
     *
     * @param sessionId (String) The session ID for this ZoOm session.
     */
    final void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * Gets the session ID for this ZoOm session.
     *
     * @return String The session ID for this ZoOm session.
     */
    public final String getSessionId() { return sessionId; }

    /**
     * The session count starts at 0 and the session ID at null until their setters run.
     */
    ZoomVerificationResult(ZoomVerificationStatus status, ZoomFaceBiometricMetrics faceMetrics) {
        this.status = status;
        this.faceMetrics = faceMetrics;
    }
}
