/*
 * Holds the outcome of one session (partial liveness result and score, retry reason, facemap bytes
 * and three image lists) and carries it across a Parcel. The save methods move the bulky data out
 * of the object: image lists go to randomly named files and only their paths are kept. The facemap
 * is written to an encrypted cache file and also kept in a static single-slot cache, keyed by its
 * Arrays.hashCode. Unparcelling reverses this. It takes the cached facemap if the hash matches and
 * otherwise decrypts the file, then schedules the file's deletion and a background preload of the
 * image lists. The getters load any list still on disk, so callers may read before that preload
 * ends.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

final public class ZoomFaceBiometricMetrics implements Parcelable{

    private ZoomDevicePartialLivenessResult devicePartialLiveness;
    private float devicePartialLivenessScore;
    private ZoomRetryReason zoomRetryReason;
    /**
     * Each path is non-null only while its list is still on disk; the matching load method reads
     * the file once and then nulls the path.
     */
    private String auditTrailPath;
    private String auditTrailHistoryPath;
    private String timeBasedSessionImagesPath;
    private ArrayList<RawBitmapHolder> auditTrail;
    private ArrayList<ArrayList<RawBitmapHolder>> auditTrailHistory;
    private ArrayList<RawBitmapHolder> timeBasedSessionImages;
    private byte[] zoomFacemap;
    /**
     * Stays null until saveZoomFacemap runs; when set, it is parcelled and read back into a
     * 32-byte array.
     */
    private byte[] zoomFacemapKey = null;
    private String zoomFacemapFilePath;
    /**
     * Arrays.hashCode of the saved facemap, used on the receiving side to check that the static
     * cache still holds this object's facemap.
     */
    private int zoomFacemapHash;

    /**
     * A static slot shared by all instances: only the most recently saved facemap is cached, and
     * the timer clears it after five minutes.
     */
    private static Timer expiryTimer = null;
    private static byte[] cachedFacemap = null;

    public static final Parcelable.Creator<ZoomFaceBiometricMetrics> CREATOR = new Parcelable.Creator<ZoomFaceBiometricMetrics>() {
        public ZoomFaceBiometricMetrics createFromParcel(Parcel in) {
            return new ZoomFaceBiometricMetrics(in);
        }

        public ZoomFaceBiometricMetrics[] newArray(int size) {
            return new ZoomFaceBiometricMetrics[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; valueOf throws
     * IllegalArgumentException on an unknown enum name.
     */
    private ZoomFaceBiometricMetrics(Parcel in) {
        devicePartialLiveness = ZoomDevicePartialLivenessResult.valueOf(in.readString());
        devicePartialLivenessScore = in.readFloat();
        auditTrailPath = in.readString();
        auditTrailHistoryPath = in.readString();
        timeBasedSessionImagesPath = in.readString();

        zoomFacemapFilePath = in.readString();
        zoomFacemapHash = in.readInt();
        zoomRetryReason = ZoomRetryReason.valueOf(in.readString());

        // A flag int precedes the key so that a null key writes nothing; readByteArray requires
        // the written key to be exactly 32 bytes long.
        boolean hasKey = in.readInt() == 1;
        if (hasKey) {
            zoomFacemapKey = new byte[32];
            in.readByteArray(zoomFacemapKey);
        }

        // Taking the facemap empties the cache, so a second unparcel of the same data cannot get
        // it from memory.
        zoomFacemap = takeCachedFacemap(zoomFacemapHash);
        if (zoomFacemapFilePath != null) {
            final File zoomFacemapFile = new File(zoomFacemapFilePath);
            // Fall back to the encrypted file when the in-memory copy has expired
            if (zoomFacemap == null && zoomFacemapKey != null && zoomFacemapKey.length > 0) {
                try {
                    zoomFacemap = AnalyticsEvent.decryptFile(zoomFacemapFile, zoomFacemapKey);
                } catch (Exception e) { Log.getStackTraceString(e); }
            }
            // The file is read only above; it is then queued for deletion both at VM exit and
            // through a background task.
            zoomFacemapFile.deleteOnExit();
            Runnable endRunnable = new Runnable() {
                @Override public void run() { zoomFacemapFile.delete(); }
            };
            new InitBackgroundTask(endRunnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Preloads all three image lists off the calling thread; because the load methods are
        // synchronized and null their path, a getter racing this task still reads each file only
        // once.
        Runnable endRunnable = new Runnable() {
            @Override public void run() {
                loadAuditTrail();
                loadAuditTrailHistory();
                loadTimeBasedSessionImages();
            }
        };
        new InitBackgroundTask(endRunnable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor's read order. Only the paths, the hash and the key are
        // written; the facemap bytes and the image lists travel outside the Parcel.
        dest.writeString(devicePartialLiveness.name());
        dest.writeFloat(devicePartialLivenessScore);
        dest.writeString(auditTrailPath);
        dest.writeString(auditTrailHistoryPath);
        dest.writeString(timeBasedSessionImagesPath);
        dest.writeString(zoomFacemapFilePath);
        dest.writeInt(zoomFacemapHash);
        dest.writeString(zoomRetryReason.name());
        boolean hasKey = zoomFacemapKey != null;
        dest.writeInt(hasKey ? 1 : 0);
        if (hasKey) dest.writeByteArray(zoomFacemapKey);
    }

    public ZoomDevicePartialLivenessResult getDevicePartialLiveness() { return devicePartialLiveness; }

    void setDevicePartialLiveness(ZoomDevicePartialLivenessResult mDevicePartialLiveness) { devicePartialLiveness = mDevicePartialLiveness; }

    public float getDevicePartialLivenessScore() { return devicePartialLivenessScore; }

    void setDevicePartialLivenessScore(float mDevicePartialLivenessScore) { devicePartialLivenessScore = mDevicePartialLivenessScore; }

    public ZoomRetryReason getZoomRetryReason() { return zoomRetryReason; }

    void setZoomRetryReason(ZoomRetryReason mZoomRetryReason) { zoomRetryReason = mZoomRetryReason; }

    /**
     * Loads the list if it is still on disk, then converts each holder with toBitmap into a new
     * list; with no saved trail it returns an empty list, never null.
     */
    public ArrayList<Bitmap> getAuditTrail() {
        loadAuditTrail();
        ArrayList<Bitmap> result = new ArrayList<>();
        if (auditTrail != null) {
            for (int i=0; i<auditTrail.size(); i++)
                result.add(auditTrail.get(i).toBitmap());
        }
        return result;
    }

    /**
     * Works like getAuditTrail but keeps the nesting, producing one inner Bitmap list for each
     * stored inner list.
     */
    public ArrayList<ArrayList<Bitmap>> getAuditTrailHistory() {
        loadAuditTrailHistory();
        ArrayList<ArrayList<Bitmap>> auditTrailHistoryArrayList = new ArrayList<>();
        if (auditTrailHistory != null) {
            for (int i=0; i<auditTrailHistory.size(); i++) {
                ArrayList<Bitmap> result = new ArrayList<>();
                for (int j=0; j<auditTrailHistory.get(i).size(); j++) {
                    result.add(auditTrailHistory.get(i).get(j).toBitmap());
                }
                auditTrailHistoryArrayList.add(result);
            }
        }
        return auditTrailHistoryArrayList;
    }

    /**
     * Unlike the other getters, it keeps null holders as null entries, so positions in the list
     * are preserved.
     */
    public ArrayList<Bitmap> getTimeBasedSessionImages() {
        loadTimeBasedSessionImages();
        ArrayList<Bitmap> result = new ArrayList<>();
        if (timeBasedSessionImages != null) {
            for (int i=0; i<timeBasedSessionImages.size(); i++) {
                if (timeBasedSessionImages.get(i) != null)
                    result.add(timeBasedSessionImages.get(i).toBitmap());
                else
                    result.add(null);
            }
        }
        return result;
    }

    /**
     * An empty list writes no file and leaves the path null, so the getter later returns an empty
     * list; a null list throws NullPointerException.
     */
    void saveAuditTrail(Context context, ArrayList<RawBitmapHolder> auditTrail) {
        auditTrailPath = auditTrail.isEmpty() ? null : writeObjectFile(context, auditTrail);
    }

    void saveAuditTrailHistory(Context context, ArrayList<ArrayList<RawBitmapHolder>> auditTrailHistory) {
        auditTrailHistoryPath = auditTrailHistory.isEmpty() ? null : writeObjectFile(context, auditTrailHistory);
    }

    void saveTimeBasedSessionImages(Context context, ArrayList<RawBitmapHolder> timeBasedSessionImages) {
        timeBasedSessionImagesPath = timeBasedSessionImages.isEmpty() ? null : writeObjectFile(context, timeBasedSessionImages);
    }

    /**
     * Clears the path after reading, so later calls keep the loaded list; if readObject yields
     * null, the field stays null and the getter returns an empty list.
     */
    private synchronized void loadAuditTrail() {
        if (auditTrailPath != null) {
            auditTrail = (ArrayList<RawBitmapHolder>) AnalyticsEvent.readObject(auditTrailPath);
            auditTrailPath = null;
        }
    }

    private synchronized void loadAuditTrailHistory() {
        if (auditTrailHistoryPath != null) {
            auditTrailHistory = (ArrayList<ArrayList<RawBitmapHolder>>) AnalyticsEvent.readObject(auditTrailHistoryPath);
            auditTrailHistoryPath = null;
        }
    }

    private synchronized void loadTimeBasedSessionImages() {
        if (timeBasedSessionImagesPath != null) {
            timeBasedSessionImages = (ArrayList<RawBitmapHolder>) AnalyticsEvent.readObject(timeBasedSessionImagesPath);
            timeBasedSessionImagesPath = null;
        }
    }

    /**
     * Never returns null: a facemap that was never saved, or that is missing from both the cache
     * and the file, gives an empty array.
     */
    public byte[] getZoomFacemap() { return zoomFacemap != null ? zoomFacemap : new byte[]{}; }

    /**
     * Generates a fresh key for each save; an exception stops the remaining steps, leaving any
     * fields set before it.
     */
    void saveZoomFacemap(Context context, byte[] zoomFacemap) {
        try {
            zoomFacemapKey = AesCipher.generateKey();
            zoomFacemapFilePath = writeFacemapFile(context, zoomFacemap, zoomFacemapKey);
            zoomFacemapHash = cacheFacemap(zoomFacemap);
        } catch (Exception e) { Log.getStackTraceString(e); }
    }


    /**
     * Writes an object to a randomly named file via AnalyticsEvent.
     *
     * @param _context  Context used to write the file
     * @param _object   the _object to be written
     * @return          the path returned by AnalyticsEvent.writeObject.
     */
    private static String writeObjectFile(Context _context, Object _object) {
        StringBuilder filename = new StringBuilder("zoom_");
        SecureRandom random = new SecureRandom();
        // The seed length is 22 plus 0 to 22, so the name holds 22 to 44 random bytes in hex,
        // which keeps collisions unlikely.
        byte[] seed = random.generateSeed(22+random.nextInt(23));
        filename.append(DigestUtil.toHex(seed));
        return AnalyticsEvent.writeObject(_context, filename.toString(), _object);
    }

    /**
     * Returns null when _bytes is null or the encrypted write throws; once a name is made, the
     * file is marked deleteOnExit either way.
     */
    private static String writeFacemapFile(Context _context, byte[] _bytes, byte[] _key) {
        String fullPathFileName = null;
        if (_bytes != null) {
            StringBuilder filename = new StringBuilder("zoom_");
            SecureRandom random = new SecureRandom();
            byte[] seed = random.generateSeed(22 + random.nextInt(23));
            filename.append(DigestUtil.toHex(seed));
            File randomFile = new File(_context.getCacheDir(), filename.toString());
            try {
                AnalyticsEvent.writeEncryptedFile(randomFile, _key, _bytes);
                fullPathFileName = randomFile.getPath();
            } catch (Exception e) { Log.getStackTraceString(e); } finally { randomFile.deleteOnExit(); }
        }
        return fullPathFileName;
    }

    /**
     * Replaces any earlier cached facemap and cancels its timer, so at most one facemap is held;
     * the returned hash lets the reader confirm a match.
     */
    private static synchronized int cacheFacemap(byte[] facemap) {
        clearCachedFacemap();
        expiryTimer = new Timer();
        expiryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                clearCachedFacemap();
            }
        }, 300000); // 5 minutes
        cachedFacemap = facemap;
        return Arrays.hashCode(facemap);
    }

    private static synchronized void clearCachedFacemap() {
        cachedFacemap = null;
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }
    /**
     * A matching hash hands the array over and clears the slot. Example: after save A and then
     * save B, unparcelling A sees B's hash differ and falls back to A's file.
     */
    private static synchronized byte[] takeCachedFacemap(int countCheck) {
        byte[] result = null;
        if (cachedFacemap != null && Arrays.hashCode(cachedFacemap) == countCheck) {
            result = cachedFacemap;
            clearCachedFacemap();
        }
        return result;
    }

    /**
     * These defaults give writeToParcel's name() calls values until the setters run.
     */
    ZoomFaceBiometricMetrics() {
        zoomRetryReason = ZoomRetryReason.NOT_AVAILABLE;
        devicePartialLiveness = ZoomDevicePartialLivenessResult.LIVENESS_UNDETERMINED;
        devicePartialLivenessScore = 0;
    }
}
