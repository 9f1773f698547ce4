/*
 * Turns the captured ID images into a JSON bundle of encoded images and passes it to the session
 * fragment. The constructor stores the still images, frame lists and retry settings, then runs
 * ImageProcessingTask on the AsyncTask thread pool, so creating the object is what starts the
 * work. The task decodes, crops and rotates each image through DensityConverter. It records each
 * result as a Code tagged with a side and a UUID, groups the Codes into four JSON arrays, and ends
 * by calling onSuccess with the bundle and session ID. A side's images are collected on a first
 * scan, or on a retry whose mode names that side, and the back is read only for ID cards.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.UUID;

/*
 * Prepares the ID scan images on a background thread and hands the resulting
 * bundle to the session activity.
 */
final class IdImageBundler {
    /**
     * When the front is collected this must hold one UUID per front image: index 0 tags the still
     * front image and index i + 1 tags front frame i, so two front frames need three entries or
     * get throws IndexOutOfBoundsException.
     */
    private ArrayList<String> imageUuids;
    /**
     * This is cast to ZoomSessionActivity when the bundle is delivered, so any other Context type
     * fails with ClassCastException at the end of the task.
     */
    private Context context;
    private byte[] frontImageBytes;
    private byte[] backImageBytes;
    private ArrayList<SessionManager.FrameData> frontFrames;
    private ArrayList<SessionManager.FrameData> backFrames;
    /**
     * Gathers the front entries and the uncropped back still image, while the remaining back
     * entries wait in backImageCodes and are appended after all of these.
     */
    private ArrayList<Code> imageCodes;
    private ArrayList<Code> backImageCodes;

    private boolean isRetry;
    private ZoomIDScanRetryMode retryMode;
    private ZoomIDType idType;
    private String sessionId;

    IdImageBundler(Context context, byte[] frontImageBytes, byte[] backImageBytes, ArrayList<SessionManager.FrameData> frontFrames, ArrayList<SessionManager.FrameData> backFrames, boolean isRetry, ZoomIDScanRetryMode retryMode, ZoomIDType idType, String sessionId, ArrayList<String> imageUuids) {
        this.context = context;
        this.frontImageBytes = frontImageBytes;
        this.backImageBytes = backImageBytes;
        this.frontFrames = frontFrames;
        this.backFrames = backFrames;
        this.isRetry = isRetry;
        this.retryMode = retryMode;
        this.idType = idType;
        this.sessionId = sessionId;
        this.imageUuids = imageUuids;

        // Both lists start empty and are filled only by the task started on the next line.
        this.imageCodes = new ArrayList<>();
        this.backImageCodes = new ArrayList<>();

        new ImageProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class ImageProcessingTask extends BackgroundTask {
        private IdImageBundler owner;

        ImageProcessingTask() {
            super(null);
            // owner is the enclosing bundler, through which performWork reads the inputs and fills
            // the shared lists.
            owner = IdImageBundler.this;
        }

        @Override
        final void performWork() {
            Bitmap bitmap;
            bitmap = BitmapFactory.decodeByteArray(owner.frontImageBytes, 0, owner.frontImageBytes.length);
            bitmap = DensityConverter.cropBitmap(bitmap);
            // A retry in BACK mode skips this block, which leaves both front arrays empty in the
            // bundle.
            if ((!owner.isRetry) || (owner.retryMode == ZoomIDScanRetryMode.FRONT)) {
                // The bytes are decoded a second time because bitmap already holds the cropped
                // version, and this copy is rotated 90 degrees and stored with an empty UUID.
                Bitmap uncroppedBitmap = BitmapFactory.decodeByteArray(owner.frontImageBytes, 0, owner.frontImageBytes.length);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(uncroppedBitmap, 0, 0, uncroppedBitmap.getWidth(), uncroppedBitmap.getHeight(), matrix, true);
                owner.imageCodes.add(new Code("uncroppedFront", "", DensityConverter.encodeBitmap(rotatedBitmap)));
                owner.imageCodes.add(new Code("front", owner.imageUuids.get(0), DensityConverter.encodeBitmap(bitmap)));
            }
            // Each front frame yields one rotated uncropped entry and one cropped entry, paired
            // like the still image. For example, with two frames and no retry, the front array
            // carries UUIDs at indexes 0, 1 and 2 and uncroppedFront holds three entries.
            for (int i = 0; i < owner.frontFrames.size(); i++) {
                Bitmap frameBitmap = DensityConverter.encodeFrame(owner.frontFrames.get(i).data, owner.frontFrames.get(i).width, owner.frontFrames.get(i).height);
                bitmap = DensityConverter.cropBitmap(frameBitmap);
                if ((!owner.isRetry) || (owner.retryMode == ZoomIDScanRetryMode.FRONT)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
                    owner.imageCodes.add(new Code("uncroppedFront", "", DensityConverter.encodeBitmap(rotatedBitmap)));
                    owner.imageCodes.add(new Code("front", owner.imageUuids.get(i + 1), DensityConverter.encodeBitmap(bitmap)));
                }
            }

            // Other ID types skip this block entirely, so they produce empty back and
            // uncroppedBack arrays whatever the retry mode.
            if (owner.idType == ZoomIDType.ID_CARD) {
                bitmap = BitmapFactory.decodeByteArray(owner.backImageBytes, 0, owner.backImageBytes.length);
                bitmap = DensityConverter.cropBitmap(bitmap);
                if ((!owner.isRetry) || (owner.retryMode == ZoomIDScanRetryMode.BACK)) {
                    Bitmap uncroppedBitmap = BitmapFactory.decodeByteArray(owner.backImageBytes, 0, owner.backImageBytes.length);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(uncroppedBitmap, 0, 0, uncroppedBitmap.getWidth(), uncroppedBitmap.getHeight(), matrix, true);
                    // Unlike the back frames, the uncropped back still goes into imageCodes, so it
                    // stays first in the uncroppedBack array. Cropped back entries get fresh
                    // random UUIDs rather than values from imageUuids.
                    owner.imageCodes.add(new Code("uncroppedBack", "", DensityConverter.encodeBitmap(rotatedBitmap)));
                    owner.backImageCodes.add(new Code("back", UUID.randomUUID().toString(), DensityConverter.encodeBitmap(bitmap)));
                }
                for (SessionManager.FrameData frame : owner.backFrames) {
                    Bitmap frameBitmap = DensityConverter.encodeFrame(frame.data, frame.width, frame.height);
                    bitmap = DensityConverter.cropBitmap(frameBitmap);
                    if ((!owner.isRetry) || (owner.retryMode == ZoomIDScanRetryMode.BACK)) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
                        owner.backImageCodes.add(new Code("uncroppedBack", "", DensityConverter.encodeBitmap(rotatedBitmap)));
                        owner.backImageCodes.add(new Code("back", UUID.randomUUID().toString(), DensityConverter.encodeBitmap(bitmap)));
                    }
                }
            }

            // Appending here places every back entry after the front ones, and because each array
            // below keeps insertion order, each side's still image comes before its frames.
            owner.imageCodes.addAll(owner.backImageCodes);
            ArrayList<Code> codes = owner.imageCodes;

            /*
             * Groups the images by side into "front", "back", "uncroppedFront" and "uncroppedBack"
             * arrays of {"image": <data>, "metadata": {"idImgUuid": <uuid>}} objects.
             */
            JsonObject libFinalBundle = new JsonObject();
            JsonArray libFrontArray = new JsonArray();
            JsonArray libBackArray = new JsonArray();
            JsonArray libFrontUncompressedArray = new JsonArray();
            JsonArray libBackUncompressedArray = new JsonArray();
            // Each Code becomes one object placed in the array matching its side, and a Code with
            // any other side string would be dropped.
            for (int i = 0; i < codes.size(); i++) {
                JsonObject libImageObject = new JsonObject();
                libImageObject.addProperty("image", codes.get(i).data);
                JsonObject libImageMetadataJsonWrapper = new JsonObject();
                libImageMetadataJsonWrapper.addProperty("idImgUuid", codes.get(i).uuid);
                libImageObject.add("metadata", libImageMetadataJsonWrapper);
                if (codes.get(i).side.equals("front")) {
                    libFrontArray.add(libImageObject);
                } else if (codes.get(i).side.equals("back")) {
                    libBackArray.add(libImageObject);
                } else if (codes.get(i).side.equals("uncroppedFront")) {
                    libFrontUncompressedArray.add(libImageObject);
                } else if (codes.get(i).side.equals("uncroppedBack")) {
                    libBackUncompressedArray.add(libImageObject);
                }
            }
            // All four keys are always added, so a side with no images appears as an empty array
            // rather than being absent.
            libFinalBundle.add("front", libFrontArray);
            libFinalBundle.add("back", libBackArray);
            libFinalBundle.add("uncroppedFront", libFrontUncompressedArray);
            libFinalBundle.add("uncroppedBack", libBackUncompressedArray);

            ((ZoomSessionActivity)(owner.context)).getZoomFragment().onSuccess(libFinalBundle, owner.sessionId);
        }
    }

    /**
     * Holds one encoded image: its side picks the JSON array, uuid becomes metadata.idImgUuid
     * (empty for uncropped images), and data is the string from DensityConverter.
     */
    final class Code {
        String side;    // "front", "back", "uncroppedFront" or "uncroppedBack"
        String uuid;
        String data;

        Code(String side, String uuid, String data) {
            this.side = side;
            this.uuid = uuid;
            this.data = data;
        }
    }
}
