package com.jalvolia.zoom.sdk;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;

final class ErrorReporter implements ZoomEncryptStrings {

    private static char[] decodeTable = new char[]{};

    // Forwards the error to an optional handler found by reflection.
    static void report(Throwable error) {
        boolean jalvoliaClass = ZoomConfigManager.packageName == null ||
                                   !ZoomConfigManager.packageName.startsWith(decodeString(new int[]{}, "", false).intern());
        if (!jalvoliaClass) {
            Method handler = findHandler();
            if (handler != null) {
                try {
                    handler.invoke(null, error);
                } catch (Exception ignore) {
                }
            }
        }
        decodeString(new int[]{}, "", false).intern();
        Log.getStackTraceString(error);
    }

    private static Method findHandler() {
        Method method = null;
        try {
            method = Class
                         .forName(decodeString(new int[]{}, "", true).intern())
                         .getMethod(decodeString(new int[]{}, "", false).intern(), Throwable.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignore) {
        }
        return method;
    }

    // Decodes an entry of the encoded string table.
    private static String decodeString(int[] params, String original, boolean onlyMode) {
        try {
            byte[] flags = original != null ? original.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] unscrambleResult = new char[length];
            System.arraycopy(decodeTable, offset, unscrambleResult, 0, length);
            if (flags != null) {
                char previous = '\u0000';
                for (int i = 0; i < length; ++i) {
                    if (flags[i] == 1) {
                        unscrambleResult[i] = (char) (unscrambleResult[i] * 2 + 1 - previous);
                    } else {
                        unscrambleResult[i] = (char) (unscrambleResult[i] * 2 - previous);
                    }
                    previous = unscrambleResult[i];
                }
            }
            if (rotation > 0) {
                char[] copy = Arrays.copyOf(unscrambleResult, length);
                System.arraycopy(copy, 0, unscrambleResult, length - rotation, rotation);
                System.arraycopy(copy, rotation, unscrambleResult, 0, length - rotation);
            }
            if (onlyMode) {
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++) {
                    reversed[i] = unscrambleResult[length - i - 1];
                }
                unscrambleResult = reversed;
            }
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    unscrambleResult[i] -= params[2];
                }
            }
            return new String(unscrambleResult);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
