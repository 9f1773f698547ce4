package com.jalvolia.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The images and payload of an ID scan, carried in {@link ZoomIDScanResult}.
 */
public final class ZoomIDScanMetrics implements Parcelable {
    private String uuid;
    private ArrayList<SerializableBitmap> frontImages = new ArrayList<>();
    private ArrayList<SerializableBitmap> backImages = new ArrayList<>();
    private byte[] payload;

    public static final Creator<ZoomIDScanMetrics> CREATOR = new Creator<ZoomIDScanMetrics>() {
        @Override
        public ZoomIDScanMetrics[] newArray(int size) {
            return new ZoomIDScanMetrics[size];
        }

        @Override
        public ZoomIDScanMetrics createFromParcel(Parcel parcel) {
            return new ZoomIDScanMetrics(parcel);
        }
    };

    ZoomIDScanMetrics() {
    }

    @SuppressWarnings("unchecked")
    private ZoomIDScanMetrics(Parcel in) {
        // Read in the order writeToParcel writes.
        this.uuid = in.readString();
        this.frontImages = (ArrayList<SerializableBitmap>) in.readSerializable();
        this.backImages = (ArrayList<SerializableBitmap>) in.readSerializable();
        this.payload = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeSerializable(frontImages);
        dest.writeSerializable(backImages);
        dest.writeByteArray(payload);
    }

    final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    final ArrayList<SerializableBitmap> getFrontImages() {
        return frontImages;
    }

    final void setFrontImages(ArrayList<SerializableBitmap> frontImages) {
        this.frontImages = frontImages;
    }

    final ArrayList<SerializableBitmap> getBackImages() {
        return backImages;
    }

    final void setBackImages(ArrayList<SerializableBitmap> backImages) {
        this.backImages = backImages;
    }

    final void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
