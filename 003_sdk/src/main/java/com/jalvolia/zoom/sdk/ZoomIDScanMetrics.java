package com.jalvolia.zoom.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The images and payload of an ID scan, carried in {@link ZoomIDScanResult}. Like ZoomFaceBiometricMetrics it passes
 * its images and payload through a parcel as ParcelCache keys, since full-size photos would exceed what an activity
 * result may carry.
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
        this.frontImages = (ArrayList<SerializableBitmap>) ParcelCache.readObject(in);
        this.backImages = (ArrayList<SerializableBitmap>) ParcelCache.readObject(in);
        this.payload = (byte[]) ParcelCache.readObject(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        ParcelCache.writeObject(frontImages, dest);
        ParcelCache.writeObject(backImages, dest);
        ParcelCache.writeObject(payload, dest);
    }

    /** The front of the ID: the photo first, then the preview frames around it. */
    @NonNull
    public ArrayList<Bitmap> getFrontImageBitmaps() {
        return toBitmaps(frontImages);
    }

    /** The back of the ID (empty for a passport). */
    @NonNull
    public ArrayList<Bitmap> getBackImageBitmaps() {
        return toBitmaps(backImages);
    }

    /** The encoded ID-scan payload for the host's server; never null. */
    @NonNull
    public byte[] getPayload() {
        return payload != null ? payload : new byte[0];
    }

    private static ArrayList<Bitmap> toBitmaps(ArrayList<SerializableBitmap> images) {
        ArrayList<Bitmap> ret = new ArrayList<>();
        if (images != null) {
            for (SerializableBitmap image : images) {
                ret.add(image.toBitmap());
            }
        }
        return ret;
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
