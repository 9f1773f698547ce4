package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvolia.zoom.sdk.libs.BlockCipher;
import com.jalvolia.zoom.sdk.libs.ReflectionLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class o implements ZoomEncryptStrings {
   private static byte[] byteTable;
   private static int[] keyTable;
   public static String decodedLabel;
   private static String cachedLibPath;
   private static boolean libraryLoaded;
   private static boolean initialized;

   private static native void D(String name, String value) throws Throwable;

   public static native void e();

   public static native void d(ZoomSessionType sessionType, byte[] data, int width, int height, String[] values);

   public static native void a();

   public static native void c(boolean enabled);

   public static native void b(byte[] data, boolean flag, int width, int height, int rotation);

   private static native int I();

   private static native int F();

   private static native int G();

   private static native int E();

   private static native float H();

   private static native int L();

   public static native void j();

   public static native void i();

   public static native void g();

   public static native boolean h();

   public static native void f(double latitude, double longitude);

   private static native Object[] K();

   private static native Object[][] N();

   private static native Object[] J();

   public static native String k(int index);

   public static native boolean n();

   public static native void l(boolean first, boolean second);

   public static native void m(boolean enabled);

   public static native void o(int value);

   public static native void s(boolean enabled);

   public static native void q(boolean enabled);

   static native byte[] p();

   static native byte[] t();

   public static native void r(String key, String value);

   public static native void y(String key, int value);

   public static native void v();

   public static native void u(String value);

   public static native void w(String value);

   public static native void x(String value);

   public static native void B(String value);

   public static native void A(int value);

   public static native void C(boolean enabled);

   public static native void z(double value);

   static synchronized void startCodeTask(Context context) {
      (new Code(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   static synchronized void initialize(Context context) throws Throwable {
      loadNativeLibrary();
      if (initialized) {
         if (SdkInitializer.licenseKey != null) {
            Context applicationContext = context.getApplicationContext();
            ConfigWriter writer = new ConfigWriter(applicationContext);
            (new RunnableTask(writer)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
         }

         return;
      }

      Log.i(decryptString(new int[]{-306855249, -894535629, 2058168821, -222779021}, 7).intern(),
            decryptString(new int[]{1786165276, -1791450178, 194626055, -1715805383, -43224075, 50799161, -1578492568,
            -1193072236, 1551240066, -241060252, -1861976082, -1626498884, -606186966, -198064559, -2028477943,
            -386491174, 695878769, -1233837920, 428493955, 472649624, 859381292, -928082951, -1896389405,
            -1402522309, -1240287014, -1622462990, -445854776, -1570799157, 1945266089, 703890585, 171119534,
            1896687307, -1567592761, -2135700053, 1785716914, -1294822475}, 72).intern());

      try {
         extractAssets(context);
      } catch (Throwable e) {
         ErrorReporter.reportError(e);
         Log.i(decryptString(new int[]{-306855249, -894535629, 2058168821, -222779021}, 7).intern(),
               decryptString(new int[]{-641579937, 1900791, 232812581, 1404178989, 975537004, 328588199, -1571447751,
               170314011, -539795102, 1243594161, 1423175321, -1124429690, 588461187, 1165289019, 1610472173,
               -804901824, 194626055, -1715805383, 535359296, 1286028295}, 37).intern());
         e.printStackTrace();
         throw new ZoomSdkException(decryptString(new int[]{-862770194, -576898583, -539795102, 1243594161, -1430905009,
               -1611520499, 1954990502, -268204592, -1853603715, 856686452, -1127314529, -82307451, 545852469,
               1934419735, 90538287, -550180503, 637539249, -1079930000, -2024424606, 1206765584, -703918659,
               1995584648, -1890958072, 329862113}, 47).intern());
      }

      D(decryptString(new int[]{2036292451, -71726991, -1782081891, -1341080318, 1478454074, 2069988725, 2078364997,
            -1955669376, -877601340, -803596186, 805124037, -1272422331, -1030998944, 1595984314, -1151910069,
            458180232, 135388614, 133280204, 1805154130, -753289804}, 38).intern(), cachedLibPath);
      initialized = true;
      if (SdkInitializer.licenseKey != null) {
         Context applicationContext = context.getApplicationContext();
         ConfigWriter writer = new ConfigWriter(applicationContext);
         (new RunnableTask(writer)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
      }
   }

   static synchronized void loadNativeLibrary() throws ZoomSdkException {
      if (!libraryLoaded) {
         try {
            System.loadLibrary("PhoenixAndroid");
            libraryLoaded = true;
         } catch (Throwable e) {
            Log.i(decryptString(new int[]{-306855249, -894535629, 2058168821, -222779021}, 7).intern(),
                  decryptString(new int[]{1795888439, 1616232218, -1137290729, 1849470821, 322651084, -181457825,
                  1471922378, 4775585, -1017683789, 1095072997, 1030190671, -1033869041, -951386789, -888380178,
                  -1260689148, 439322484}, 31).intern() + e.getMessage());
            throw new ZoomSdkException(e.getMessage());
         }
      }

   }

   private static synchronized void extractAssets(Context context) throws Exception {
      if (cachedLibPath != null && !(new File(cachedLibPath)).exists()) {
         cachedLibPath = null;
      }

      if (cachedLibPath == null) {
         String targetDir = context.getCacheDir().getPath() + decryptString(new int[]{1669591319, 263762458}, 1).intern()
               + buildKeyString(byteTable[3], (short)byteTable[3], byteTable[3]);
         (new File(targetDir)).mkdirs();
         String assetName = decryptString(new int[]{1123688490, -1298773022, 1484787727, -1665485125, -1328396907,
               -1865729868, -1908705197, 1152729954, 1720798720, -2090864556, 301207009, 689733642, 1799766870,
               1833447047}, 26).intern();
         copyAssets(context.getAssets(), assetName,
               targetDir + decryptString(new int[]{1669591319, 263762458}, 1).intern() + assetName);
         cachedLibPath = targetDir;
      }

   }

   private static synchronized void copyAssets(AssetManager assets, String assetPath, String targetPath) throws Exception {
      try {
         InputStream input = null;

         try {
            try {
               input = (InputStream)((Class)ReflectionLoader.invokeWithChar(28, 0, '\u0000'))
                     .getMethod("\u02ca", AssetManager.class, String.class).invoke(null, assets, assetPath);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }

               throw e;
            }
         } catch (FileNotFoundException e) {
            // no file at this path: it is copied as a folder below
         }

         if (input != null) {
            OutputStream output = new BufferedOutputStream(new FileOutputStream(targetPath));
            byte[] buffer = new byte[2097152];

            int read;
            while((read = input.read(buffer)) > 0) {
               output.write(buffer, 0, read);
            }

            output.close();
            input.close();
         } else {
            String[] entries = assets.list(assetPath);
            (new File(targetPath)).mkdirs();
            int count = entries.length;

            for(int index = 0; index < count; ++index) {
               String entry = entries[index];
               copyAssets(assets, assetPath + decryptString(new int[]{1669591319, 263762458}, 1).intern() + entry,
                     targetPath + decryptString(new int[]{1669591319, 263762458}, 1).intern() + entry);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   static ResultState getResultMode() {
      return ResultState.values()[I()];
   }

   static FeedbackType getPhaseEnum() {
      return FeedbackType.values()[F()];
   }

   static LivenessStatus getStatusEnum() {
      return LivenessStatus.values()[G()];
   }

   static LivenessStatus getSessionPhase() {
      return LivenessStatus.values()[E()];
   }

   static ZoomRetryReason getRetryReason() {
      return ZoomRetryReason.values()[L()];
   }

   static float getFloatValue() {
      float result = H();
      return result;
   }

   static SerializableBitmap[] getEventArray() {
      Object[] values = K();
      SerializableBitmap[] images = new SerializableBitmap[values.length];

      for(int index = 0; index < values.length; ++index) {
         images[index] = (SerializableBitmap)values[index];
      }

      return images;
   }

   static SerializableBitmap[] getEventArrayAlt() {
      Object[] values = J();
      SerializableBitmap[] images = new SerializableBitmap[values.length];

      for(int index = 0; index < values.length; ++index) {
         images[index] = (SerializableBitmap)values[index];
      }

      return images;
   }

   static SerializableBitmap[][] getEventMatrix() {
      Object[][] values = N();
      SerializableBitmap[][] images = new SerializableBitmap[values.length][];

      for(int row = 0; row < images.length; ++row) {
         SerializableBitmap[] rowImages = new SerializableBitmap[values[row].length];

         for(int column = 0; column < values[row].length; ++column) {
            rowImages[column] = (SerializableBitmap)values[row][column];
         }

         images[row] = rowImages;
      }

      return images;
   }

   // Each next byte is the previous one minus a table entry and 19.
   private static String buildKeyString(byte indexSeed, short lengthSeed, byte valueSeed) {
      byte[] table = byteTable;
      int last = 16 - 3 * lengthSeed;
      int value = 3 * valueSeed + 122;
      int tableIndex = 4 - 3 * indexSeed;
      int position = 0;
      byte[] result = new byte[last];
      --last;

      while(true) {
         result[position] = (byte)value;
         if (position == last) {
            return new String(result, 0);
         }

         ++position;
         value = value - table[tableIndex] - 19;
         ++tableIndex;
      }
   }

   private static void initByteTable() {
      byteTable = new byte[]{27, 124, 52, 0, -8, -19, -17, -7, -39, -18, -7, 40, -22, -19, -28, -11, -18, -21, -25};
   }

   // Every int holds two chars; blocks of four chars are deciphered with a copy of the key table.
   private static String decryptString(int[] encoded, int length) {
      char[] block = new char[4];
      char[] output = new char[encoded.length << 1];
      int[] key = (int[])keyTable.clone();

      for(int index = 0; index < encoded.length; index += 2) {
         block[0] = (char)(encoded[index] >> 16);
         block[1] = (char)encoded[index];
         block[2] = (char)(encoded[index + 1] >> 16);
         block[3] = (char)encoded[index + 1];
         BlockCipher.process(block, key, false);
         output[index << 1] = block[0];
         output[(index << 1) + 1] = block[1];
         output[(index << 1) + 2] = block[2];
         output[(index << 1) + 3] = block[3];
      }

      return new String(output, 0, length);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      keyTable = new int[]{1236364079, -174508485, -342576220, 1258794842, 1992657326, 1835395065, -394125003, 1909163286, 2147256963, -2074613585, -1669289185, 1950713097, -2038488617, 1887151999, -520842286, 2004855793, 2054896296, 497724246};
      initByteTable();
      cachedLibPath = null;
      libraryLoaded = false;
      decodedLabel = decryptString(new int[]{286201145, 1436109002, -1477151593, 873038750}, 7).intern();
      initialized = false;
   }

   static final class Code extends ContextTask {
      Code(Context context) {
         super(context);
      }

      @Override
      final void doWork() {
         try {
            o.extractAssets(super.appContext);
            o.loadNativeLibrary();
         } catch (Throwable e) {
            cancel(false);
         }
      }

      @Override
      protected final void onResult() {
         synchronized (o.class) {
            if (o.initialized) {
               return;
            }

            try {
               o.D(o.decryptString(new int[]{2036292451, -71726991, -1782081891, -1341080318, 1478454074, 2069988725,
                     2078364997, -1955669376, -877601340, -803596186, 805124037, -1272422331, -1030998944, 1595984314,
                     -1151910069, 458180232, 135388614, 133280204, 1805154130, -753289804}, 38).intern(), o.cachedLibPath);
               o.initialized = true;
               if (SdkInitializer.licenseKey != null) {
                  Context applicationContext = super.appContext.getApplicationContext();
                  ConfigWriter writer = new ConfigWriter(applicationContext);
                  (new RunnableTask(writer)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
               }
            } catch (Throwable e) {
               ErrorReporter.reportError(e);
            }
         }
      }
   }
}
