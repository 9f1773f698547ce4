/*
 * Carries the results of a face session (compressed and full audit-trail images, a face map,
 * liveness and external image-set verification results, a retry reason, a float session value and
 * a face biometric string) and makes them Parcelable. Code in the same package creates an empty
 * instance with the no-argument constructor and fills it through the package-private setters.
 * Callers read it through public getters, which turn stored SerializableBitmap lists into Bitmap
 * lists via toBitmap and byte arrays into Base64 text, and return empty results for unset fields.
 * writeToParcel and the private Parcel constructor must keep one field order, since ParcelCache
 * reads by position.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class ZoomFaceBiometricMetrics implements Parcelable {
    /**
     * Each inner array is one compressed image. It stays null until setAuditTrailCompressed runs,
     * and until then the Base64 getter returns a zero-length array.
     */
    @Nullable private byte[][] auditTrailCompressed; //Semi-quality Compressed Audit Trail
    private byte[][] lowQualityAuditTrailCompressed; //Low-quality Compressed Audit Trail Images
    @Nullable private ArrayList<SerializableBitmap> auditTrail; //Full Audit Trail
    /**
     * The outer list holds groups and each inner list holds the images of one group;
     * getAuditTrailHistory keeps this nesting when it converts to Bitmaps.
     */
    @Nullable private ArrayList<ArrayList<SerializableBitmap>> auditTrailHistory; //Full Audit History
    @Nullable private ArrayList<SerializableBitmap> timeBasedSessionImages; //Time-Based Session Images

    @Nullable private byte[] faceMap; //Face Map bytes
    @Nullable private ZoomLivenessResult liveness;
    @Nullable private ZoomExternalImageSetVerificationResult externalImageSetVerificationResult;
    /**
     * Written with writeFloat rather than ParcelCache, so it must be read back with readFloat at
     * the same position.
     */
    private float sessionData;
    @Nullable private String faceBiometric;
    @Nullable private ZoomRetryReason zoomRetryReason;

    @Nullable
    public byte[] getFaceMap() {
        // Falls back to a zero-length array, so this never returns null; when a face map is set,
        // the stored array itself is returned, not a copy.
        byte[] faceMapNonNullable = new byte[0];
        if(faceMap != null) {
            faceMapNonNullable = faceMap;
        }
        return faceMapNonNullable;
    }

    public String getFaceMapBase64() {
        byte[] faceMapNonNullable = new byte[0];
        if(faceMap != null) {
            faceMapNonNullable = faceMap;
        }
        // NO_WRAP yields a single line with no line breaks, and an unset face map is encoded from
        // the zero-length fallback instead of failing.
        return Base64.encodeToString(faceMapNonNullable, Base64.NO_WRAP);
    }

    @Deprecated
    @Nullable
    public byte[] getZoomFacemap() {
        return getFaceMap();
    }

    @Deprecated
    @NonNull
    public ArrayList<ArrayList<Bitmap>> getAuditTrailHistory() {
        // Builds fresh lists on every call and converts each stored image with toBitmap, so
        // repeated calls repeat the conversion; an unset history gives an empty outer list.
        ArrayList<ArrayList<Bitmap>> ret = new ArrayList<>();
        if (auditTrailHistory != null) {
            for (int i = 0; i < auditTrailHistory.size(); i++) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();

                for (int k = 0; k < auditTrailHistory.get(i).size(); k++) {
                    Bitmap b = auditTrailHistory.get(i).get(k).toBitmap();
                    bitmaps.add(b);
                }

                ret.add(bitmaps);
            }
        }
        return ret;
    }


    @Deprecated
    @NonNull
    public ArrayList<Bitmap> getTimeBasedSessionImages() {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        if (timeBasedSessionImages != null) {
            for (int k = 0; k < timeBasedSessionImages.size(); k++) {
                // A null stored element is added as a null Bitmap, so index k in the result
                // matches index k in the stored list.
                Bitmap b = null;

                if (timeBasedSessionImages.get(k) != null) {
                    b = timeBasedSessionImages.get(k).toBitmap();
                }

                bitmaps.add(b);
            }

        }

        return bitmaps;
    }

    @Deprecated
    @NonNull
    public ArrayList<Bitmap> getAuditTrail() {
        // An unset audit trail gives an empty list rather than null.
        ArrayList<Bitmap> ret = new ArrayList<>();
        if (auditTrail != null) {

            for (int k = 0; k < auditTrail.size(); k++) {
                Bitmap b = auditTrail.get(k).toBitmap();
                ret.add(b);
            }
        }
        return ret;
    }

    @NonNull
    public String[] getAuditTrailCompressedBase64() {
        if(auditTrailCompressed != null) {
            // Output index i holds the encoding of stored image i; for example, three stored
            // images give three strings in the same order.
            String[] ret = new String[auditTrailCompressed.length];
            for (int i=0; i < auditTrailCompressed.length; i++) {
                ret[i] = Base64.encodeToString(auditTrailCompressed[i], Base64.NO_WRAP);
            }

            return ret;
        }
        else {
            return new String[0];
        }
    }


    @NonNull
    public String[] getLowQualityAuditTrailCompressedBase64() {
        if(lowQualityAuditTrailCompressed != null) {
            String[] ret = new String[lowQualityAuditTrailCompressed.length];
            for (int i=0; i < lowQualityAuditTrailCompressed.length; i++) {
                // NO_WRAP, as used above, keeps each encoding on a single line.
                ret[i] = Base64.encodeToString(lowQualityAuditTrailCompressed[i], Base64.NO_WRAP);
            }

            return ret;
        }
        else {
            // An unset low-quality trail gives a zero-length array, never null.
            return new String[0];
        }
    }

    public int describeContents() {
        // 0 declares that the flattened form holds no special contents, such as file descriptors.
        return 0;
    }

    /**
     * ParcelCache is read back by position, with no keys. This write order must match the read order
     * in the parcel constructor exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCache.writeObject(auditTrailCompressed, dest);
        ParcelCache.writeObject(lowQualityAuditTrailCompressed, dest);
        ParcelCache.writeObject(auditTrail, dest);
        ParcelCache.writeObject(auditTrailHistory, dest);
        ParcelCache.writeObject(timeBasedSessionImages, dest);
        ParcelCache.writeObject(faceMap, dest);
        ParcelCache.writeObject(liveness, dest);
        ParcelCache.writeObject(externalImageSetVerificationResult, dest);
        // These two fields bypass ParcelCache and use Parcel's own float and string methods, so
        // the constructor must read them the same way at the same step.
        dest.writeFloat(sessionData);
        dest.writeString(faceBiometric);
        ParcelCache.writeObject(zoomRetryReason, dest);
    }

    /**
     * Android rebuilds instances from a Parcel through this static field; each call hands the
     * Parcel to the private constructor.
     */
    public static final Creator<ZoomFaceBiometricMetrics> CREATOR = new Creator<ZoomFaceBiometricMetrics>() {
        @NonNull
        public ZoomFaceBiometricMetrics createFromParcel(@NonNull Parcel source) {
            return new ZoomFaceBiometricMetrics(source);
        }

        @NonNull
        public ZoomFaceBiometricMetrics[] newArray(int size) {
            return new ZoomFaceBiometricMetrics[size];
        }
    };

    // MARK: Private Functions
    @SuppressWarnings("unchecked")
    private ZoomFaceBiometricMetrics(Parcel in) {
        // Each cast assumes the value written at the same step of writeToParcel. If either side is
        // reordered, a field gets the wrong object, or the cast fails with ClassCastException when
        // the types differ.
        auditTrailCompressed = (byte[][]) ParcelCache.readObject(in);
        lowQualityAuditTrailCompressed = (byte[][]) ParcelCache.readObject(in);
        auditTrail = (ArrayList<SerializableBitmap>) ParcelCache.readObject(in);
        auditTrailHistory = (ArrayList<ArrayList<SerializableBitmap>>) ParcelCache.readObject(in);
        timeBasedSessionImages = (ArrayList<SerializableBitmap>) ParcelCache.readObject(in);
        faceMap = (byte[]) ParcelCache.readObject(in);
        liveness = (ZoomLivenessResult) ParcelCache.readObject(in);
        externalImageSetVerificationResult = (ZoomExternalImageSetVerificationResult) ParcelCache.readObject(in);
        sessionData = in.readFloat();
        faceBiometric = in.readString();
        zoomRetryReason = (ZoomRetryReason) ParcelCache.readObject(in);
    }

    // MARK: Package Private Functions
    void setAuditTrailCompressed(byte[][] newData) {
        this.auditTrailCompressed = newData;
    }

    void setLowQualityAuditTrailCompressed(byte[][] newData) {
        this.lowQualityAuditTrailCompressed = newData;
    }

    void setAuditTrail(ArrayList<SerializableBitmap> newData) {
        this.auditTrail = newData;
    }

    void setAuditTrailHistory(ArrayList<ArrayList<SerializableBitmap>> newData) {
        this.auditTrailHistory = newData;
    }

    void setTimeBasedSessionImages(ArrayList<SerializableBitmap> newData) {
        this.timeBasedSessionImages = newData;
    }

    void setFaceMap(byte[] newData) {
        this.faceMap = newData;
    }

    @Nullable
    public ZoomLivenessResult getLiveness() {
        return liveness;
    }

    void setLivenessResult(ZoomLivenessResult newData) {
        this.liveness = newData;
    }

    @Nullable
    public ZoomExternalImageSetVerificationResult getExternalImageSetVerificationResult() {
        return externalImageSetVerificationResult;
    }

    void setExternalImageSetVerificationResult(ZoomExternalImageSetVerificationResult newData) {
        this.externalImageSetVerificationResult = newData;
    }

    @Nullable
    public ZoomRetryReason getZoomRetryReason() {
        return zoomRetryReason;
    }

    void setZoomRetryReason(ZoomRetryReason newData) {
        this.zoomRetryReason = newData;
    }

    void setSessionData(float newData) {
        this.sessionData = newData;
    }

    /**
     * The face biometric sealed with the hybrid encryption key, when the host asked to retrieve it.
     */
    @Nullable
    public String getFaceBiometric() {
        return faceBiometric;
    }

    void setFaceBiometric(Context context, String newData) {
        this.faceBiometric = newData;
    }

    /**
     * Every object field starts null and sessionData starts at 0 until the setters run.
     */
    ZoomFaceBiometricMetrics() {}
}
