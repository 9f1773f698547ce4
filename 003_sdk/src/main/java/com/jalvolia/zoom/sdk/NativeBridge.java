/*
 * Wraps a native engine library: it extracts a bundled asset tree into the app cache, loads the
 * library once, and hands the engine the extracted path before marking the bridge initialized.
 * initialize, or InitTask for background warm-up, drives that path, and shutdown releases the
 * engine but keeps the library loaded. Afterwards prepareSession pushes capture settings through
 * the native setters, and the static getters turn native ordinals and object arrays into Java
 * enums, byte arrays and bitmap lists. The lifecycle fields are read and written only inside
 * synchronized static methods, and decodeString depends on initStatics having run first.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

final class NativeBridge implements ZoomEncryptStrings {

    static {
        // initStatics must come first because tagString below is decoded from the table it fills;
        // scrambleSeed and scrambleTable are declared later without initializers, so Java's
        // textual-order initialization leaves these values in place.
        initStatics();
        extractedDir = null;
        libraryLoaded = false;
        tagString = decodeString('\u45b2', 7, 336).intern();
        initialized = false;
    }


    /**
     * Called by initialize with a decoded key and the extracted asset directory; a successful call
     * is what lets the bridge count as initialized.
     */
    private static native void D(String key, String value) throws Throwable;

    /**
     * Called by shutdown only once the library has been loaded, since a native call before
     * loadLibrary would fail with UnsatisfiedLinkError.
     */
    private static native void I();

    public static native void c();

    public static native boolean b(String arg);

    public static native void e(boolean arg);

    public static native boolean a();

    public static native void d(boolean arg);

    public static native void j(byte[] arg, boolean arg2, int arg3, int arg4, int arg5, boolean arg6);

    /**
     * G, H, F and E return enum ordinals that getFaceStateMessage, getSessionStatus, getResultCode
     * and getMode index into values(), so the Java enum order must match the native side.
     */
    private static native int G();

    private static native int H();

    private static native int F();

    private static native int E();

    public static native void h();

    public static native void f();

    public static native void i();

    public static native boolean g();

    /**
     * M, L, K and N return arrays whose elements the getters below cast to byte[].
     */
    private static native Object[] M();

    private static native Object[] L();

    private static native Object[][] N();

    private static native Object[] K();

    public static native String k(int index);


    public static native void o(boolean arg);

    public static native void n(int arg);

    public static native void m(boolean arg);

    public static native void l(boolean arg);

    static native byte[] p();

    /**
     * Receives the parallel image and name arrays built by buildPayload and returns the packaged
     * bytes.
     */
    private static native byte[] J(SerializableBitmap[] arg, String[] arg2, SerializableBitmap[] arg3, String[] arg4, String arg5, String arg6);


    /**
     * Keyed string setter; ClientInfoReporter sends the client facts through it.
     */
    public static native void q(String arg, String arg2);

    public static native void s(String arg, int arg2);

    public static native void r();

    public static native void t(String arg);

    public static native void v(String arg);

    public static native void y(String arg);

    public static native void w(String arg);

    public static native void x(String arg);

    public static native void u(String arg);

    public static native void C(String arg);

    public static native void A(int arg);

    public static native void z(boolean arg);

    public static native void B(double arg);



    /**
     * Cache directory holding the extracted assets; null means prepareAssetCache must extract
     * again.
     */
    private static String extractedDir;
    /**
     * Set once the library loads and never cleared, so shutdown followed by initialize reuses the
     * loaded library.
     */
    private static boolean libraryLoaded;
    /**
     * True only between a successful D call in initialize and the next shutdown.
     */
    private static boolean initialized;
    public static String tagString;

    /**
     * Submits to the shared thread pool; the lock covers only the submission, not the task's work.
     */
    static synchronized void runInitTask(Context context) {
        new NativeBridge.InitTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * silent suppresses only the informational log on first initialization; the failure logs are
     * written regardless.
     */
    static synchronized void initialize(@NonNull Context context, boolean silent) throws Throwable {

        try {
            prepareAssetCache(context);
            loadNativeLibrary();

            // On a repeat call the asset and library steps above are cheap no-ops, so only the
            // client info is sent again.
            if (initialized) {
                if (ZoomSDK.appToken != null) {
                    Context applicationContext = context.getApplicationContext();
                    ClientInfoReporter runnable = new ClientInfoReporter(applicationContext);

                    new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                return;
            }

            if (!silent) {
                Log.i(decodeString('\0', 7, 38).intern(), decodeString('\0', 72, 45).intern());
            }
        } catch (SdkException sdkException) {
            // SdkExceptions from the two preparation steps are rethrown as they are, with an extra
            // log when they stem from an illegal access.
            if (sdkException.causedByIllegalAccess()) {
                Log.i(decodeString('\0', 7, 38).intern(), decodeString('\u5059', 61, 117).intern());
            }
            throw sdkException;
        } catch (Throwable throwable) {
            ErrorReporter.reportError(throwable);
            Log.i(decodeString('\0', 7, 38).intern(), decodeString('\ubd94', 37, 178).intern());
            throw new SdkException(throwable);
        }

        // Runs outside the try, so an error here propagates unwrapped and leaves initialized
        // false, letting the next call retry.
        D(decodeString('\ua6ab', 38, 0).intern(), extractedDir);
        initialized = true;
        SerializableBitmap.a();
        if (ZoomSDK.appToken != null) {
            Context applicationContext = context.getApplicationContext();
            ClientInfoReporter runnable = new ClientInfoReporter(applicationContext);

            new RunnableTask(runnable).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

    }

    /**
     * Clearing initialized makes the next initialize pass the extracted path to the engine again.
     */
    static synchronized void shutdown() {
        if (libraryLoaded) {
            I();
        }
        initialized = false;
    }

    static synchronized void loadNativeLibrary() throws SdkException {
        if (!libraryLoaded) {
            try {
                // Resolves libPhoenixAndroid.so from the app's native library directories; any
                // Throwable, including UnsatisfiedLinkError, is logged and wrapped.
                System.loadLibrary("PhoenixAndroid");
                libraryLoaded = true;
            } catch (Throwable e) {

                Log.i(decodeString('\0', 7, 38).intern(), decodeString('\uea23', 31, 215).intern() + e.getMessage());

                throw new SdkException(e);
            }
        }

    }

    private static synchronized void prepareAssetCache(@NonNull Context context) throws SdkException {
        try {
            // Forget a previously extracted directory that has since been removed
            if (extractedDir != null && !new File(extractedDir).exists()) {
                extractedDir = null;
            }

            // The cache directory is the app cache path plus a separator and a decoded folder
            // name; the asset subtree goes into a child named after the asset root.
            if (extractedDir == null) {
                String cacheDir = context.getCacheDir().getPath() + decodeString('\0', 1, 246).intern() + decodeString('\ue93c', 16, 247).intern();
                (new File(cacheDir)).mkdirs();
                File assetDir = new File(cacheDir + decodeString('\0', 1, 246).intern() + decodeString('\0', 26, 263).intern());
                // Removing leftovers first keeps files from an earlier partial copy out of the
                // fresh tree.
                deleteRecursively(assetDir);
                copyAssetTree(context.getAssets(), decodeString('\0', 26, 263).intern(), assetDir.getAbsolutePath());
                // Recorded only after the whole copy succeeds, so a failed copy leaves
                // extractedDir null and the next call starts over.
                extractedDir = cacheDir;
            }

        } catch (Throwable e) {
            // Every failure here, including I/O errors, becomes an SdkException with a decoded
            // message.
            throw new SdkException(decodeString('\0', 47, 289).intern(), e);
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete fails on a
     * non-empty directory. A null listFiles result, as on an I/O error, skips the children, and
     * delete results are ignored.
     */
    private static void deleteRecursively(File path) {
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] files;
                int count;
                int index;
                File[] children = path.listFiles();
                if (children != null) {
                    files = children;
                    count = children.length;

                    for (index = 0; index < count; ++index) {
                        File child = files[index];
                        deleteRecursively(child);
                    }
                }
            }

            path.delete();
        }

    }

    /**
     * Recurses over the asset tree: a path that opens as a stream is copied as a file, and one
     * that throws FileNotFoundException is listed as a directory and mirrored entry by entry.
     */
    private static synchronized void copyAssetTree(@NonNull AssetManager assets, @NonNull String assetPath, @NonNull String outputPath) throws Exception {
        InputStream input = null;

        try {
            // Mode 2 is AssetManager.ACCESS_STREAMING.
            input = assets.open(assetPath, 2);
        } catch (FileNotFoundException ignored) {
            // Not a file: treated as a directory below
        }

        if (input != null) {
            OutputStream output = null;

            try {
                output = new BufferedOutputStream(new FileOutputStream(outputPath));
                // A 2 MiB buffer (2 * 1024 * 1024); read returns -1 at end of stream, which ends
                // the loop.
                byte[] buffer = new byte[2097152];

                int read;
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
            } catch (Throwable e) {
                // On a failed copy both streams are closed before rethrowing; output is still null
                // if the file could not be opened.
                if (output != null) {
                    output.close();
                }

                input.close();
                throw e;
            }

            output.close();
            input.close();
        } else {
            // An empty listing still creates the directory, so empty asset folders are mirrored
            // too.
            String[] names = assets.list(assetPath);
            (new File(outputPath)).mkdirs();
            String[] entries = names;
            int count = names.length;

            for (int index = 0; index < count; ++index) {
                String name = entries[index];
                // Both child paths use the same decoded separator, keeping the asset and output
                // trees parallel.
                copyAssetTree(assets, assetPath + decodeString('\0', 1, 246).intern() + name, outputPath + decodeString('\0', 1, 246).intern() + name);
            }
        }

    }

    /**
     * Pushes the capture settings to the engine before a session.
     */
    static void prepareSession() {
        o(true);
        // FULL_RESOLUTION sends -1, both HEIGHT_640 and DISABLED send 640, and any other constant
        // sends nothing.
        switch (ZoomSDK.auditTrailType) {
            case FULL_RESOLUTION: {
                n(-1);
                break;
            }
            case HEIGHT_640: {
                n(640);
                break;
            }
            case DISABLED: {
                n(640);
                break;
            }
        }
        A(SdkSettings.getTimeoutMs());
        m(DeviceMetrics.previewMode);
        l(SdkSettings.getQuality());
        B(SdkSettings.getScale().doubleValue());
        // The lighting mode goes through the generic keyed int setter with a fixed 1.
        s("fnkey_ZOOMSDK_LIGHTINGMODE", 1);
        z(DeviceMetrics.orientation);
    }

    static MessageType getFaceStateMessage() {
        // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException. Example: if G
        // returns the ordinal of SMILING, the result is SHOULD_SHOW_STOP_SMILING_MESSAGE.
        ExpressionState phoenixExpressionState = ExpressionState.values()[G()];
        // Also the fallback for any state without its own case.
        MessageType message = MessageType.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING;
        switch (phoenixExpressionState) {
            case PROCESSING:
                message = MessageType.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING;
                break;
            case SMILING:
                message = MessageType.SHOULD_SHOW_STOP_SMILING_MESSAGE;
                break;
            case NO_FACE_DETECTED:
                message = MessageType.SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE;
                break;
            case NEUTRAL:
                message = MessageType.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
                break;
            default:
                break;
        }

        return message;
    }

    static ProcessingResult getSessionStatus() {
        // Same ordinal lookup as getFaceStateMessage, with no range check.
        return ProcessingResult.values()[H()];
    }

    static FeedbackType getResultCode() {
        return FeedbackType.values()[F()];
    }

    static LivenessState getMode() {
        return LivenessState.values()[E()];
    }

    static byte[][] getKeyBlobs() {
        Object[] nativeBlobs;
        // Each element is cast to byte[], throwing ClassCastException otherwise, and stored by
        // reference rather than copied.
        byte[][] blobs = new byte[(nativeBlobs = M()).length][];

        for (int i = 0; i < nativeBlobs.length; ++i) {
            byte[] blob = (byte[]) nativeBlobs[i];
            blobs[i] = blob;
        }

        return blobs;
    }

    static byte[][] getByteArrays() {
        Object[] nativeArrays;
        // Same element-wise cast as getKeyBlobs.
        byte[][] arrays = new byte[(nativeArrays = L()).length][];

        for (int i = 0; i < nativeArrays.length; ++i) {
            byte[] array = (byte[]) nativeArrays[i];
            arrays[i] = array;
        }

        return arrays;
    }

    static byte[][] getRawBlobs() {
        Object[] nativeBlobs;
        // Same element-wise cast as getKeyBlobs.
        byte[][] blobs = new byte[(nativeBlobs = K()).length][];

        for (int i = 0; i < nativeBlobs.length; ++i) {
            byte[] blob = (byte[]) nativeBlobs[i];
            blobs[i] = blob;
        }

        return blobs;
    }

    /**
     * Each inner native array becomes one byte[][] handed to DensityConverter.toBiList, so the
     * outer list keeps the native order and size.
     */
    static ArrayList<ArrayList<SerializableBitmap>> getBiLists() {
        Object[][] nativeLists = N();
        ArrayList<ArrayList<SerializableBitmap>> lists = new ArrayList();

        for (Object[] nativeList : nativeLists) {
            byte[][] array = new byte[nativeList.length][];

            for (int j = 0; j < nativeList.length; j++) {
                byte[] blob = (byte[]) nativeList[j];
                array[j] = blob;
            }

            lists.add(DensityConverter.toBiList(array));
        }

        return lists;
    }

    @NonNull
    static byte[] buildPayload(@NonNull ArrayList<SerializableBitmap> auditImages,
                               @NonNull ArrayList<String> auditNames,
                               @NonNull ArrayList<SerializableBitmap> zoomImages,
                               @NonNull ArrayList<String> zoomNames,
                               String zoomId,
                               String sessionTokenToUse) {
        // Images and names go to J as separate parallel arrays; nothing here checks that each
        // image list matches its name list in length.
        SerializableBitmap[] auditImageArray = new SerializableBitmap[auditImages.size()];
        SerializableBitmap[] zoomImageArray = new SerializableBitmap[zoomImages.size()];
        String[] auditNameArray = new String[auditNames.size()];
        String[] zoomNameArray = new String[zoomNames.size()];

        for (int i = 0; i < auditImages.size(); ++i) {
            auditImageArray[i] = auditImages.get(i);
        }

        for (int i = 0; i < zoomImages.size(); ++i) {
            zoomImageArray[i] = zoomImages.get(i);
        }

        // toArray fills the given arrays in place because their length equals the list size.
        return J(auditImageArray, auditNames.toArray(auditNameArray), zoomImageArray, zoomNames.toArray(zoomNameArray), zoomId, sessionTokenToUse);
    }


    // Decodes an obfuscated string stored in the scramble table
    private static String decodeString(char key, int length, int offset) {
        // Each output char is table[offset + index] XOR key XOR the low 16 bits of scrambleSeed *
        // index, so at index 0 only the key applies; offset + length must stay within
        // scrambleTable.
        char[] chars = new char[length];
        int index = 0;
        for (; index < length; index++) {
            chars[index] = ((char) (scrambleTable[offset + index] ^ scrambleSeed * index ^ key));
        }
        return new String(chars);
    }

    private static long scrambleSeed;
    private static char[] scrambleTable;

    /**
     * Sets the seed and table that decodeString reads.
     */
    static void initStatics() {
        final long sin = -5285449475452380385L;
        scrambleSeed = sin;
        scrambleTable = new char[]{};
    }


    /**
     * Background warm-up: performWork extracts assets and loads the library, then onFinished
     * completes initialization silently.
     */
    static final class InitTask extends BackgroundTask {
        InitTask(Context applicationContext) {
            super(applicationContext);
        }

        @Override
        protected final void onFinished() {
            try {
                // Errors are swallowed; a later explicit initialize call repeats any unfinished
                // steps and surfaces failures.
                NativeBridge.initialize(this.appContext, true);
            } catch (Throwable ignored) {
            }

        }

        @Override
        final void performWork() {
            try {
                prepareAssetCache(super.appContext);
                loadNativeLibrary();
            } catch (Throwable e) {
                // Cancels without interrupting the running thread.
                cancel(false);
            }

        }


    }
}
