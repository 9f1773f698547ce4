package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Display-unit conversion, bitmap and frame helpers, and logging.
 */
final class DensityConverter {
    /**
     * Pixels per dp. It starts from the system display and follows the Activity's display once
     * updateDisplayScale has run.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    static float dpToPx(float dp) {
        return dp * density;
    }

    static float pxToDp(float px) {
        return px / density;
    }

    static void updateDisplayScale(Context context) {
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    static void log(String message) {
        Log.d("ZoomSDK", String.valueOf(message));
    }

    static void logError(String message) {
        Log.e("ZoomSDK", String.valueOf(message));
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes an NV21 preview frame into a bitmap.
     */
    static Bitmap encodeFrame(byte[] data, int width, int height) {
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Copies the bitmap into the pixel format SerializableBitmap stores and reads back.
     */
    static Bitmap normalizeBitmap(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * JPEG at quality 90, as Base64 without line breaks.
     */
    static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Cuts the document out of a landscape camera image: the centred area of an ID-1 card (width
     * 1.59 times its height) spanning 90% of the short side, turned upright.
     */
    static Bitmap cropBitmap(Bitmap bitmap) {
        int cardWidth = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.9f);
        int cardHeight = (int) (cardWidth / 1.59f);
        // In the sensor image the card's width runs along the image height.
        int x = (bitmap.getWidth() - cardHeight) / 2;
        int y = (bitmap.getHeight() - cardWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, Math.max(0, x), Math.max(0, y), Math.min(cardHeight, bitmap.getWidth()), Math.min(cardWidth, bitmap.getHeight()), matrix, true);
    }

    /**
     * Decodes each compressed frame into a SerializableBitmap; a frame that does not decode is
     * skipped.
     */
    static ArrayList<SerializableBitmap> toBiList(byte[][] blobs) {
        ArrayList<SerializableBitmap> list = new ArrayList<>();
        for (byte[] blob : blobs) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            if (bitmap != null) {
                list.add(SerializableBitmap.fromBitmap(normalizeBitmap(bitmap)));
            }
        }
        return list;
    }

    /**
     * A random alphanumeric name between minLength and maxLength characters long.
     */
    static String buildName(int minLength, int maxLength) {
        SecureRandom random = new SecureRandom();
        int length = minLength + random.nextInt(maxLength - minLength + 1);
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    static String getUpdatedLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The message, or an empty string for none, for log lines.
     */
    static String safeMessage(String message) {
        return message != null ? message : "";
    }

    /**
     * Random hex padding of minBytes plus up to extraBytes random bytes.
     */
    static String randomPadding(int minBytes, int extraBytes) {
        SecureRandom random = new SecureRandom();
        return CryptoHelper.toHex(random.generateSeed(minBytes + random.nextInt(extraBytes + 1)));
    }
}
