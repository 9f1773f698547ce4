/*
 * Connects the SDK to its native library. It copies a bundled asset tree into the app's cache
 * directory, loads the library once, and hands the cache path and several client details to native
 * code through z and v. The other static native methods drive capture sessions, and the Java
 * wrappers turn the integers the library returns into enum constants by ordinal. The cache path
 * and the loaded flag are shared static state behind synchronized methods. initialize does this
 * work on the calling thread, while copyAssetsAsync runs the extraction and load on AsyncTask's
 * thread pool.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvolia.zoom.sdk.libs.CharArrayCipher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ZoomNativeBridge implements ZoomEncryptStrings {

    /**
     * doWork extracts the assets and loads the library; onResult then passes the cache path to
     * native code.
     */
    static final class AssetCopyTask extends ContextTask {
        AssetCopyTask(Context context) {
            super(context);
        }

        @Override
        final void doWork() {

            try {
                extractAssetsToCache(appContext);
            } catch (IOException e) {
                // The throw skips loadNativeLibrary. cancel(false) marks the task cancelled first
                // without interrupting it.
                cancel(false);
                throw new RuntimeException("");
            }

            loadNativeLibrary();
        }

        @Override
        protected final void onResult() {
            // Passes the extracted asset path to the native library.
            z(decryptString("").intern(), cachePath);
        }
    }

    /**
     * Ordinal lookup: if the native int is outside the enum's range, values()[...] throws
     * ArrayIndexOutOfBoundsException. The same holds for every getter below.
     */
    static ZoomCaptureState getSessionState() { return ZoomCaptureState.values()[J()]; }

    static FailureReason getResultType() { return FailureReason.values()[L()]; }

    private static native void z(String key, String value);

    public static native void e();

    public static native void c(ZoomSessionType sessionType, byte[] encryptedAESKey, int resolutionWidth,
                                int resolutionHeight, String[] encryptedPublicKeys);

    public static native void a();

    public static native void d(boolean isDebugMode);

    public static native void b(byte[] frame, boolean isFinalFrame, int resolutionWidth, int resolutionHeight,
                                int rotation);

    private static native int B();
    private static native int I();
    private static native int G();
    private static native int F();
    private static native int E();
    private static native int H();

    private static native float K();

    private static native int J();
    private static native int L();
    
    public static native void i();
    public static native void h();
    public static native void g();
    public static native boolean f();
    public static native void j(double lat, double lng);
    public static native void l(double lat, double lng, double alt);
    private static native Object[] N();
    public static native String k(int code);

    public static native boolean m();
    public static native void n(boolean enabled);
    public static native void o(int seconds);
    public static native void q(boolean mirrored);
    public static native void p(boolean verbose);

    static native byte[] r();
    static native byte[] t();
    static native void s(byte[] data);

    public static native void v(String key, String value);
    public static native void x(String key, int value);
    public static native void y();

    public static native void w(int cameraFacing);
    public static native void u(int orientation);
    public static native void C(boolean enabled);
    public static native void D(boolean skip);
    public static native void A(double threshold);
    
    static void copyAssetsAsync(Context context) {
        new AssetCopyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The order matters: z is native and needs the library loaded, and the value it receives is
     * the path that extraction sets.
     */
    static void initialize(Context appContext) {        
        // Extract the assets to the cache directory and load the native library.
        try {
            extractAssetsToCache(appContext);
        } catch (IOException e) {
            throw new RuntimeException(decryptString("").intern());
        }
        loadNativeLibrary();
        z(decryptString("").intern(), cachePath);
        // The background runnable keeps the application context rather than appContext.
        final Context applicationContext = appContext.getApplicationContext();
        new AsyncLoader(new Runnable() {
            @Override
            public final void run() {
                v("fnkey_ZOOMSDK_VERSION", ZoomSDK.version());
                v("fnkey_ZOOMSDK_CLIENT_PACKAGE", applicationContext.getPackageName());
                v("fnkey_ZOOMSDK_CLIENT_APPTOKEN", ZoomSDK.appToken);
                v("fnkey_ZOOMSDK_DEVICEMODEL", Build.MODEL);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    static synchronized void loadNativeLibrary() {
        // Repeat calls return here. Because the method is synchronized, two threads cannot both
        // load the library.
        if (libraryLoaded) return;
        System.loadLibrary("");
        libraryLoaded = true;
    }

    private static synchronized void extractAssetsToCache(Context context) throws IOException {
        // A remembered path whose directory no longer exists is dropped, so this call copies the
        // tree again.
        if (cachePath != null) {
            if (!new File(cachePath).exists()) {
                cachePath = null;
            }
        }
        if (cachePath == null) {
            String path = context.getCacheDir().getPath() + decryptString("").intern() + decryptString("").intern();
            new File(path).mkdirs();
            copyAssetTree(context.getAssets(), decryptString("").intern(),
                path + decryptString("").intern() + decryptString("").intern());
            // Set only after the whole tree is copied. If copyAssetTree throws, cachePath stays
            // null and the next call retries.
            cachePath = path;
        }
    }

    private static void copyAssetTree(AssetManager assetManager, String assetFolder,
                                      String destinationPath) throws IOException {
        InputStream inputStream = null;
        try {
            // If the open fails, the stream stays null, and the branch below treats the name as a
            // directory.
            inputStream = assetManager.open(assetFolder, AssetManager.ACCESS_STREAMING);
        }
        catch (FileNotFoundException ignored) {}

        if (inputStream != null)
        {
            // found a file, copy it manually
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationPath));
            // A 2 MiB buffer is allocated per file and reused for each read.
            byte[] assetFileData = new byte[2 * 1024 * 1024];
            int bytesRead;
            // read returns -1 at the end of the stream. The > 0 test also stops on a zero-byte
            // read.
            while ((bytesRead = inputStream.read(assetFileData)) > 0) {
                outputStream.write(assetFileData, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
        }
        else
        {
            // assume it's a directory
            String[] assetFileNames = assetManager.list(assetFolder);
            // The directory is created even when the listing is empty, so empty asset folders
            // still appear in the cache.
            new File(destinationPath).mkdirs();
            // Recurses on each entry, building child paths in both the asset tree and the
            // destination from the same entry name.
            for (String assetFileName : assetFileNames) {
                copyAssetTree(assetManager, assetFolder + decryptString("").intern() + assetFileName,
                    destinationPath + decryptString("").intern() + assetFileName);
            }
        }
    }
    
    static SessionStatus getSessionStatus() {
        return SessionStatus.values()[B()];
    }
    
    static CameraMode getCameraMode() {
        return CameraMode.values()[I()];
    }

    static LivenessStatus getLivenessStatus() {
        return LivenessStatus.values()[G()];
    }

    static LivenessStatus getLivenessResult() { return LivenessStatus.values()[F()]; }

    static MotionStatus getMotionStatus() {
        return MotionStatus.values()[E()];
    }

    static EnrollmentState getEnrollmentState() {
        return EnrollmentState.values()[H()];
    }

    static float getQualityScore() {
        return K();
    }

    /**
     * Each element N returns must be a SerializableBitmap, or the cast throws ClassCastException.
     * The order is kept.
     */
    static SerializableBitmap[] getAuditEntries() {
        Object[] entries = N();
        SerializableBitmap[] ret = new SerializableBitmap[entries.length];
        for (int i = 0; i < entries.length; i++) {
            ret[i] = (SerializableBitmap) entries[i];
        }
        return ret;
    }

    /**
     * Guarded by loadNativeLibrary's lock and set only after System.loadLibrary returns without
     * throwing.
     */
    private static boolean libraryLoaded = false;

    /**
     * Key passed to CharArrayCipher and mixed into each character below.
     */
    private static long xorKey = -8221057410798215015L;
    /**
     * Directory holding the extracted assets. It is null until the first successful extraction and
     * is shared by initialize and AssetCopyTask.
     */
    private static String cachePath = null;

    /**
     * (i - 4) * xorKey is a long, and the char cast keeps only its low 16 bits. The decoded array
     * must hold at least four chars, or new String gets a negative count and throws.
     */
    private static String decryptString(String str) {
        char[] decryptedBytes = CharArrayCipher.decode(xorKey, (str != null ? str.toCharArray() : null));
        // The first four characters seed the XOR of the remaining ones.
        for (int i = 4; i < decryptedBytes.length; i++) {
            decryptedBytes[i] = (char) (decryptedBytes[i] ^ decryptedBytes[i % 4] ^ (i - 4) * xorKey);
        }
        return new String(decryptedBytes, 4, decryptedBytes.length - 4);
    }
    
}
