package com.jalvolia.zoom.sdk;

import android.util.Log;

import com.jalvolia.zoom.sdk.libs.be;

import java.lang.reflect.Method;

/**
 * Global exception reporting
 */
final class ErrorReporter implements ZoomEncryptStrings {
    /**
     * Hands the failure to a handler looked up by reflection when the host package name
     * matches, then formats its stack trace.
     *
     * @param exc The failure
     */
    static void reportError(Throwable exc) {
        if ((AppInfo.packageName != null) && AppInfo.packageName.startsWith(decodeString((byte) 101, "", 12).intern())) {
            Method errorHandler = findErrorHandler();
            if (errorHandler != null) {
                try {
                    errorHandler.invoke(null, exc);
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
        decodeString((byte) 111, "", 7).intern();
        Log.getStackTraceString(exc);
    }

    private static Method findErrorHandler() {
        Method method;
        try {
            method = Class.forName(decodeString((byte) 26, "", 35).intern()).getMethod(decodeString((byte) 107, "", 12).intern(), Throwable.class);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
        return method;
    }

    private static char[] charTable = new char[]{};

    private static char key = '\u0005';

    private static String decodeString(byte keyInit, String nonce, int length) {
        char[] fullKeyArr = (nonce == null) ? null : nonce.toCharArray();
        char[] result = charTable;
        int l = length;
        byte k = keyInit;
        char[] keyArr = fullKeyArr;
        char[] tempResult = new char[length];
        // an odd trailing character is only shifted
        if (length % 2 != 0) {
            l = l - 1;
            tempResult[l] = (char) (keyArr[l] - k);
        }
        // the rest is decoded in pairs
        for (int i = 0; i < l; i += 2) {
            char a = keyArr[i];
            char b = keyArr[i + 1];
            if (a != b) {
                int a1 = be.ˏ(a, key);
                int a2 = be.ˎ(a, key);
                int b1 = be.ˏ(b, key);
                int b2 = be.ˎ(b, key);
                if (a2 == b2) {
                    int shiftedA = be.ˊ(a1, key);
                    int shiftedB = be.ˊ(b1, key);
                    int indexA = be.ˋ(shiftedA, a2, key);
                    int indexB = be.ˋ(shiftedB, b2, key);
                    tempResult[i] = result[indexA];
                    tempResult[i + 1] = result[indexB];
                } else if (a1 == b1) {
                    int shiftedA = be.ˊ(a2, key);
                    int shiftedB = be.ˊ(b2, key);
                    int indexA = be.ˋ(a1, shiftedA, key);
                    int indexB = be.ˋ(b1, shiftedB, key);
                    tempResult[i] = result[indexA];
                    tempResult[i + 1] = result[indexB];
                } else {
                    int indexA = be.ˋ(a1, b2, key);
                    int indexB = be.ˋ(b1, a2, key);
                    tempResult[i] = result[indexA];
                    tempResult[i + 1] = result[indexB];
                }
            } else {
                tempResult[i] = (char) (a - k);
                tempResult[i + 1] = (char) (b - k);
            }
        }
        return new String(tempResult);
    }

}
