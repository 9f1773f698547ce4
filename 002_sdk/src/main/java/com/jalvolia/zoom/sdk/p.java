/*
 * Copies an asset directory into the app cache, loads the PhoenixAndroid native library and
 * initializes it through A with that cache path. It also wraps native calls whose int results
 * index Java enums and whose Object arrays are cast to byte arrays. Three static fields carry the
 * lifecycle state (cachePath, libraryLoaded and initDone), and every method that touches them is
 * synchronized on the class. Setup runs in a fixed order: prepareLibraryFile, then
 * loadNativeLibrary, then A, then initDone is set. runInitTask runs the first two steps through
 * Code and then calls initialize, and release undoes initDone.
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

final class p implements ZoomEncryptStrings {


    static {
        // Static initializers run in textual order, so the decode key and table are set before
        // appInfo is decoded. The fields at the end have no initializers, so these assignments are
        // not overwritten afterwards.
        initDecodeTables();
    }

    /**
     * Reset to null and rebuilt whenever the directory no longer exists on disk; otherwise the
     * earlier copy is reused.
     */
    private static String cachePath = null;
    /**
     * Set only after loading succeeds, so a failed load is retried on the next call, and release
     * skips E when nothing was loaded.
     */
    private static boolean libraryLoaded = false;

    public static String appInfo = decodeString(7, 336, (char) 0).intern();

    public static native void d();

    public static native boolean b(String str);

    public static native void e(boolean z);

    public static native boolean c();

    public static native void a(boolean z);

    public static native void g(byte[] bArr, boolean z, int i, int i2, int i3, boolean z2);

    private static native int I();

    private static native int G();

    private static native int F();

    private static native int H();

    public static native void i();

    public static native void j();

    public static native void h();

    public static native boolean f();

    private static native Object[] L();

    private static native Object[] J();

    private static native Object[][] K();

    private static native Object[] N();

    public static native String k(int i);

    public static native void m(boolean z);

    public static native void l(int i);

    public static native void n(boolean z);

    public static native void o(boolean z);

    static native byte[] t();

    private static native byte[] M(SerializableBitmap[] serializableBitmapArr, SerializableBitmap[] serializableBitmapArr2, String str, String str2);

    public static native void q(String str, String str2);

    public static native void p(String str, int i);

    public static native void r();

    public static native void s(String str);

    public static native void x(String str);

    public static native void u(String str);

    public static native void y(String str);

    public static native void w(String str);

    public static native void v(String str);

    public static native void C(String str);

    public static native void D(int i);

    public static native void B(boolean z);

    public static native void z(double d);

    /**
     * True from a successful A call until release; while it is set, initialize skips A and only
     * reschedules the app-info task.
     */
    private static boolean initDone = false;


    private static native void A(String str, String str2) throws Throwable;

    private static native void E();

    static synchronized void runInitTask(Context context) {
        // A pool executor lets several tasks overlap, but the synchronized steps they call still
        // run one at a time.
        new Code(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    static synchronized void initialize(@NonNull Context context, boolean silent) throws Throwable {
        try {
            prepareLibraryFile(context);
            loadNativeLibrary();
            // On repeat calls the library files are still checked and loaded, but A is not run
            // again.
            if (initDone) {
                if (ZoomSDK.appToken != null) {
                    new RunnableTask(new AppInfoRunnable(context.getApplicationContext())).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                return;
            }
            // The silent flag only suppresses this log; it does not change the setup steps.
            if (!silent) {
                Log.i(decodeString(7, 38, (char) 0).intern(), decodeString(72, 45, (char) 0).intern());
            }
        } catch (ZoomException e) {
            // A ZoomException is rethrown unchanged, so an exception from prepareLibraryFile or
            // loadNativeLibrary keeps its own message; any other Throwable is reported and
            // wrapped.
            if (e.isCausedByIllegalAccess()) {
                Log.i(decodeString(7, 38, (char) 0).intern(), decodeString(61, 117, (char) 0).intern());
            }
            throw e;
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            Log.i(decodeString(7, 38, (char) 0).intern(), decodeString(37, 178, (char) 0).intern());
            throw new ZoomException(th);
        }
        // This call sits outside the try, so a failure here propagates unwrapped and leaves
        // initDone false, which lets the next call retry A.
        A(decodeString(38, 0, (char) 0).intern(), cachePath);
        initDone = true;
        SerializableBitmap.a();
        if (ZoomSDK.appToken != null) {
            new RunnableTask(new AppInfoRunnable(context.getApplicationContext())).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }
    }

    static synchronized void release() {
        if (libraryLoaded) {
            E();
        }
        initDone = false;
    }


    /**
     * Reentrant when called from initialize, which already holds the class lock.
     */
    static synchronized void loadNativeLibrary() throws ZoomException {
        if (!libraryLoaded) {
            try {
                System.loadLibrary("PhoenixAndroid");
                libraryLoaded = true;
            } catch (Throwable th) {
                // The caught Throwable's message is appended to the logged text before the
                // exception is wrapped.
                Log.i(decodeString(7, 38, (char) 0).intern(), decodeString(31, 215, (char) 60569).intern() + th.getMessage());
                throw new ZoomException(th);
            }
        }
    }

    private static synchronized void prepareLibraryFile(@NonNull Context context) throws ZoomException {
        try {
            // A cached path whose directory was deleted (for example, the app cache was cleared)
            // forces a fresh copy.
            if (cachePath == null || !new File(cachePath).exists()) {
                cachePath = null;
            }
            if (cachePath == null) {
                // The same one-character decoded string joins every path part here and in
                // copyAssetDir.
                String address = context.getCacheDir().getPath() + decodeString(1, 246, (char) 0).intern() + decodeString(16, 247, (char) 0).intern();
                new File(address).mkdirs();
                File file = new File(address + decodeString(1, 246, (char) 0).intern() + decodeString(26, 263, (char) 58801).intern());
                // The old copy is removed first, so files dropped from the assets do not survive
                // in the cache.
                deleteRecursively(file);
                copyAssetDir(context.getAssets(), decodeString(26, 263, (char) 58801).intern(), file.getAbsolutePath());
                // Assigned only after the copy finishes, so a failed copy leaves cachePath null
                // and the next call retries.
                cachePath = address;
            }
        } catch (Throwable th) {
            throw new ZoomException(decodeString(47, 289, (char) 51599).intern(), th);
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. Delete results are ignored, and a null listFiles (an I/O error) just skips the
     * children.
     */
    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    deleteRecursively(child);
                }
            }
            file.delete();
            return;
        }
        file.delete();
    }

    /**
     * Treats the asset path as a file when it opens, and as a directory when open throws
     * FileNotFoundException. A directory is created at the destination and each entry is copied
     * recursively.
     */
    private static synchronized void copyAssetDir(@NonNull AssetManager assetManager, @NonNull String str, @NonNull String str2) throws Exception {
        InputStream inputStream = null;
        try {
            // Mode 2 is AssetManager.ACCESS_STREAMING.
            inputStream = assetManager.open(str, 2);
        } catch (FileNotFoundException unused) {
        }
        if (inputStream != null) {
            OutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(str2));
                // A 2 MiB buffer; a 5 MiB asset takes three reads (2, 2 and 1 MiB) before the
                // end-of-stream read returns -1.
                byte[] bArr = new byte[2097152];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read > 0) {
                        outputStream.write(bArr, 0, read);
                    } else {
                        // Returning here still runs the finally block, which closes both streams.
                        return;
                    }
                }
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
                inputStream.close();
            }
        } else {
            // Listing is only attempted when the path could not be opened as a file.
            String[] list = assetManager.list(str);
            new File(str2).mkdirs();
            for (String str3 : list) {
                copyAssetDir(assetManager, str + decodeString(1, 246, (char) 0).intern() + str3, str2 + decodeString(1, 246, (char) 0).intern() + str3);
            }
        }
    }

    static MessageType getSmileMessage() {
        // The native int is used as an ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException. The same holds for the three getters below.
        ExpressionState smileState = ExpressionState.values()[I()];
        // The default case gives the same message as PROCESSING.
        MessageType feedbackMessage = MessageType.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING;
        switch (smileState) {
            case SMILING:
                return MessageType.SHOULD_SHOW_STOP_SMILING_MESSAGE;
            case NO_FACE_DETECTED:
                return MessageType.SHOULD_SHOW_FACE_NOT_DETECTED_MESSAGE;
            case NEUTRAL:
                return MessageType.SHOULD_NOT_SHOW_MESSAGE_NEUTRAL_EXPRESSION_DETECTED;
            case PROCESSING:
                return MessageType.SHOULD_NOT_SHOW_MESSAGE_PHOENIX_IS_PROCESSING;
            default:
                return feedbackMessage;
        }
    }

    static ProcessingResult getStatus() {
        return ProcessingResult.values()[G()];
    }

    static FeedbackType getResultType() {
        return FeedbackType.values()[F()];
    }

    static LivenessState getModeType() {
        return LivenessState.values()[H()];
    }

    /**
     * Each element must be a byte array or the cast throws ClassCastException; an empty native
     * result gives an empty outer array. The two methods below work the same way on J and N.
     */
    static byte[][] getNativeBlobs() {
        Object[] nativeGetBlobs = L();
        byte[][] bArr = new byte[nativeGetBlobs.length][];
        for (int i = 0; i < nativeGetBlobs.length; i++) {
            bArr[i] = (byte[]) nativeGetBlobs[i];
        }
        return bArr;
    }

    static byte[][] getSecondaryBlobs() {
        Object[] nativeGetSecondaryBlobs = J();
        byte[][] bArr = new byte[nativeGetSecondaryBlobs.length][];
        for (int i = 0; i < nativeGetSecondaryBlobs.length; i++) {
            bArr[i] = (byte[]) nativeGetSecondaryBlobs[i];
        }
        return bArr;
    }

    static byte[][] getTertiaryBlobs() {
        Object[] nativeGetTertiaryBlobs = N();
        byte[][] bArr = new byte[nativeGetTertiaryBlobs.length][];
        for (int i = 0; i < nativeGetTertiaryBlobs.length; i++) {
            bArr[i] = (byte[]) nativeGetTertiaryBlobs[i];
        }
        return bArr;
    }

    static ArrayList<ArrayList<SerializableBitmap>> getBlobGroups() {
        Object[][] nativeGetBlobGroups = K();
        ArrayList<ArrayList<SerializableBitmap>> arrayList = new ArrayList<>();
        for (int i = 0; i < nativeGetBlobGroups.length; i++) {
            Object[] objArr = nativeGetBlobGroups[i];
            byte[][] bArr = new byte[objArr.length][];
            for (int i2 = 0; i2 < objArr.length; i2++) {
                bArr[i2] = (byte[]) objArr[i2];
            }
            // Each native group is cast element by element and converted as a whole, so output
            // group i matches native group i.
            arrayList.add(DensityConverter.toBiList(bArr));
        }
        return arrayList;
    }

    /**
     * Copies both lists into arrays in their original order before the native call, so element
     * order is kept; an empty list becomes a zero-length array.
     */
    @NonNull
    static byte[] buildPayload(@NonNull ArrayList<SerializableBitmap> arrayList, @NonNull ArrayList<SerializableBitmap> arrayList2, String str, String str2) {
        SerializableBitmap[] serializableBitmapArr = new SerializableBitmap[arrayList.size()];
        SerializableBitmap[] serializableBitmapArr2 = new SerializableBitmap[arrayList2.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            serializableBitmapArr[i] = arrayList.get(i);
        }
        for (int i2 = 0; i2 < arrayList2.size(); i2++) {
            serializableBitmapArr2[i2] = arrayList2.get(i2);
        }
        return M(serializableBitmapArr, serializableBitmapArr2, str, str2);
    }


    /**
     * Runs preparation and loading as background work and then initializes silently, as scheduled
     * by runInitTask.
     */
    static final class Code extends SafeAsyncTask {
        Code(Context context) {
            super(context);
        }


        /**
         * Any failure cancels the task without interrupting it, and no exception escapes.
         */
        @Override
        final void doWork() {
            try {
                p.prepareLibraryFile(appContext);
                p.loadNativeLibrary();
            } catch (Throwable unused) {
                cancel(false);
            }
        }

        /**
         * Failures from initialize are swallowed here, so errors are seen only through the logging
         * and reporting inside initialize.
         */
        @Override
        protected final void onMainThread() {
            try {
                p.initialize(appContext, true);
            } catch (Throwable unused) {
            }
        }
    }

    private static long decodeKey;
    private static char[] charTable;

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int length, int offset, char key) {
        // Character i of the result comes from table entry offset+i, XORed with i times decodeKey
        // and with key; the long result keeps only its low 16 bits when cast to char.
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (charTable[offset + i] ^ (i * decodeKey) ^ key);
        }
        return new String(chars);
    }

    /**
     * Must run before the first decodeString call; the static block at the top of the class does
     * this.
     */
    static void initDecodeTables() {
        decodeKey = -608255009266686746L;
        charTable = new char[] {};
    }

}
