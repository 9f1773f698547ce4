/*
 * Carries an ID scan's status, ID type and optional metrics through Android Parcels, such as
 * Intent extras. Instances are built by the package-private constructor or rebuilt from a parcel
 * by CREATOR.
 */
package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZoomIDScanResult implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as status, type, metrics; the parcel constructor reads them in this
        // same order, and reordering either side breaks reading.
        dest.writeSerializable(scanStatus);
        dest.writeSerializable(idType);
        // A null scanMetrics is allowed here: writeParcelable marks it, and readParcelable returns
        // null for it.
        dest.writeParcelable(scanMetrics, 0);
    }

    private ZoomIDScanStatus scanStatus;
    private ZoomIDType idType;
    @Nullable private ZoomIDScanMetrics scanMetrics;

    public static final Creator<ZoomIDScanResult> CREATOR = new Creator<ZoomIDScanResult>() {
        public ZoomIDScanResult[] newArray(int i) {
            return new ZoomIDScanResult[i];
        }

        public ZoomIDScanResult createFromParcel(Parcel parcel) {
            return new ZoomIDScanResult(parcel);
        }
    };


    private ZoomIDScanResult(Parcel in) {
        scanStatus = (ZoomIDScanStatus)in.readSerializable();
        idType = (ZoomIDType)in.readSerializable();
        // The metrics class's own loader is passed so the parcel can create ZoomIDScanMetrics.
        scanMetrics = in.readParcelable(ZoomIDScanMetrics.class.getClassLoader());
    }

    ZoomIDScanResult(@NonNull ZoomIDScanStatus status, @NonNull ZoomIDType idType, @Nullable ZoomIDScanMetrics metrics) {
        this.scanStatus = status;
        this.idType = idType;
        this.scanMetrics = metrics;
    }

    public ZoomIDScanStatus getZoomIDScanStatus() { return this.scanStatus; }
    public ZoomIDType getZoomIDType() { return this.idType; }
    @Nullable public ZoomIDScanMetrics getIDScanMetrics() { return this.scanMetrics; }
}
