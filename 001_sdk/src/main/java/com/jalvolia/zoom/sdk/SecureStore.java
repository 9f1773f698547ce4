package com.jalvolia.zoom.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.SecureRandom;

import org.json.JSONObject;

final class SecureStore implements ZoomEncryptStrings {
  private boolean enabled;
  private static SecureStore instance = null;
  private ZoomClient.SessionInfo config;
  private int entryCount;

  private static byte[] cachedKey = null;

  private SecureStore(Context context) throws Exception {
    super();

    if (null == cachedKey) {
      // create key
      cachedKey = createKey(context);
    }

    String fileName = ByteEncoder.hmacSha256Hex(ByteEncoder.sha256Concat(new byte[][]{cachedKey}), decryptString('\0', 78, 13).intern());

    if (null == cachedKey) {
      // create key
      cachedKey = createKey(context);
    }

    byte[] key = ByteEncoder.hmacSha256(ByteEncoder.sha256Concat(new byte[][]{cachedKey}), decryptString('\u4a8d', 91, 14).intern());
    try {
      byte[] contents = AnalyticsEvent.decryptFile(context, fileName, key);
      String data = new String(contents, 0, contents.length, decryptString('\u0bea', 0, 5).intern());
      JSONObject json = new JSONObject(data);
      this.entryCount = json.getInt(decryptString('\0', 5, 14).intern());
      this.enabled = json.optBoolean(decryptString('\0', 19, 9).intern());
      String configStr = json.optString(decryptString('\0', 28, 8).intern(), null);
      if (null != configStr) {
        Object parsed = new Gson().fromJson(configStr, (Type) ZoomClient.SessionInfo.class);
        this.config = Primitives.wrap(ZoomClient.SessionInfo.class).cast(parsed);
      } else {
        this.config = new ZoomClient.SessionInfo();
      }
    } catch (FileNotFoundException ignored) {
      this.entryCount = 0;
      this.config = new ZoomClient.SessionInfo();
    }
  }

  private synchronized static SecureStore getInstance(Context context) throws Exception {
    char c;
    if (null != instance) {
      c = 'N';
    } else {
      c = 'J';
    }
    switch (c) {
      case 'J':
        instance = new SecureStore(context);
        break;
    }
    return instance;
  }

  private synchronized static ZoomClient.SessionInfo getConfig() {
    if (null != instance) {
      return instance.config;
    }
    // No instance loaded yet: report it and fall back to defaults
    try {
      throw new RuntimeException(decryptString('\u3412', 36, 16).intern());
    } catch (Exception e) {
      ErrorReporter.reportError(e);
      return new ZoomClient.SessionInfo();
    }
  }

  private static byte[] createKey(Context context) throws Exception {
    String ssaid = Settings.Secure.getString(context.getContentResolver(), decryptString('\0', 58, 10).intern());
    String primary = ByteEncoder.sha256Hex(context.getPackageName() + ssaid + decryptString('\u89a1', 68, 10).intern());
    byte[] result = null;
    try {
      result = AnalyticsEvent.readEncryptedFile(context, primary);
    } catch (FileNotFoundException ignored) {}
    if (null == result) {
      String legacy = ByteEncoder.sha256Hex(context.getPackageName() + decryptString('\0', 58, 10).intern() + decryptString('\u89a1', 68, 10).intern());
      try {
        result = AnalyticsEvent.readEncryptedFile(context, legacy);

        try (OutputStream os = context.openFileOutput(primary, Context.MODE_PRIVATE)) {
          os.write(result);
        }
      } catch (FileNotFoundException ignored) {}
    }
    if (null == result) {
      SecureRandom rng = new SecureRandom();
      int keySize = 32 + rng.nextInt(129);
      result = rng.generateSeed(keySize);
      try (OutputStream os = context.openFileOutput(primary, Context.MODE_PRIVATE)) {
        os.write(result);
      }
    }
    return result;
  }

  /**
   * The device's identity as the key hash is made from: the same secure setting that createKey
   * reads.
   */
  static String getAppIdentity(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), decryptString('\0', 58, 10).intern());
  }

  static byte[] getKey(Context context) throws Exception {
    if (null == cachedKey) {
      cachedKey = createKey(context);
    }
    return ByteEncoder.sha256Concat(new byte[][]{cachedKey});
  }

  static boolean hasData(Context context) {
    try {
      SecureStore store = getInstance(context);
      if (store.entryCount > 0) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  abstract static class StoreTask {

    private StoreTask() {}

    final synchronized void execute(Context context) {
      try {
        SecureStore store = new SecureStore(context);
        apply(store);
        instance = store;

        JSONObject json = new JSONObject();
        json.put(decryptString('\0', 5, 14).intern(), store.entryCount);
        json.put(decryptString('\0', 19, 9).intern(), store.enabled);
        Gson gson = new Gson();
        String configJson;
        if (null == store.config) {
          configJson = gson.toJson(JsonNull.INSTANCE);
        } else {
          configJson = gson.toJson(store.config, store.config.getClass());
        }
        json.put(decryptString('\0', 28, 8).intern(), configJson);
        SecureRandom rng = new SecureRandom();
        json.put(decryptString('\u826a', 52, 6).intern(), ByteEncoder.toHex(rng.generateSeed(16 + rng.nextInt(33))));
        byte[] plain = json.toString().getBytes(decryptString('\u0bea', 0, 5).intern());
        if (null == cachedKey) {
          // create key
          cachedKey = createKey(context);
        }

        String fileName = ByteEncoder.hmacSha256Hex(ByteEncoder.sha256Concat(new byte[][]{cachedKey}), decryptString('\0', 78, 13).intern());

        if (null == cachedKey) {
          // create key
          cachedKey = createKey(context);
        }

        byte[] key = ByteEncoder.hmacSha256(ByteEncoder.sha256Concat(new byte[][]{cachedKey}), decryptString('\u4a8d', 91, 14).intern());

        byte[] contents = new AesCipher(key).encrypt(plain);
        try (OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
          os.write(contents);
        }
      } catch (Exception e) {
        ErrorReporter.reportError(e);
      }
    }

    abstract void apply(SecureStore store);
  }

  @SuppressLint("StaticFieldLeak")
  static void save(Context context, boolean enabled, ZoomClient.SessionInfo config) {
    new StoreTask() {
      @Override
      final void apply(SecureStore store) {
        store.enabled = enabled;
        store.entryCount = config.gracePeriod;
        store.config = config;
      }
    }.execute(context);
  }

  @SuppressLint("StaticFieldLeak")
  static void pruneEntry(Context context) {
    new StoreTask() {
      @Override
      final void apply(SecureStore store) {
        if (store.entryCount > 0) {
          store.entryCount--;
        }
      }
    }.execute(context);
  }

  static boolean readFlag(Context context) {
    try {
      SecureStore store = getInstance(context);
      return store.enabled;
    } catch (Exception e) {
      return false;
    }
  }

  static boolean isEnabled() {
    return getConfig().scoreDisplay;
  }

  static boolean isActive() {
      return getConfig().allowTracking;
  }

  static boolean isUnset() {
    return !getConfig().sessionEnabled;
  }

  static Double getThreshold() {
    return getConfig().sampleTime;
  }

  static int getLevel() {
    return getConfig().dataSize;
  }

  static boolean hasFeature() {
    return null != instance && instance.config.autoMode;
  }

    // Decodes a string from the character table
    private static String decryptString(char seed, int offset, int length) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (shortArray[offset + index] ^ index * stringKey ^ seed);
        }
        return new String(result);
    }

    private static char[] shortArray = new char[]{};

    private static long stringKey = 3640698574863857570L;
}
