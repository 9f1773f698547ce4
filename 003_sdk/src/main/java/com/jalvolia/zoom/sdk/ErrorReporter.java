package com.jalvolia.zoom.sdk;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Passes throwables to an optional reporting method that is looked up by reflection.
 * Nothing is passed on unless the API package name matches the expected prefix.
 */
final class ErrorReporter implements ZoomEncryptStrings {
    private static char[] encodedChars;
    private static long xorKey;
    private static int primaryState = 0;
    private static int secondaryState = 1;

    static {
        xorKey = -3281601477854504147L;
        encodedChars = new char[]{};
    }

    /**
     * If the package name matches, looks up the reporting method and invokes it with the throwable.
     * Exceptions from the invocation are swallowed so they never reach the caller.
     */
    static void reportThrowable(Throwable e) {
        int parity = 2 % 2;
        int state = secondaryState + 41;
        primaryState = state % 128;
        if (state % 2 != 0) {
        }
        boolean packageMatches;
        if (ZoomApiManager.packageName != null
                && ZoomApiManager.packageName.startsWith(decodeString(12, 0, '\u0000').intern())) {
            packageMatches = true;
        } else {
            packageMatches = false;
            int nextState = primaryState + 125;
            secondaryState = nextState % 128;
            if (nextState % 2 == 0) {
            }
            int nextParity = 2 % 2;
        }
        if (packageMatches) {
            Method findReportMethod = findReportMethod();
            if (findReportMethod != null) {
                try {
                    findReportMethod.invoke(null, e);
                } catch (Exception ignored) {
                }
            }
        }
        decodeString(7, 12, '\ud7eb').intern();
        Log.getStackTraceString(e);
    }

    private static Method findReportMethod() {
        int parity = 2 % 2;
        int state = primaryState + 33;
        secondaryState = state % 128;
        if (state % 2 == 0) {
        }
        Method method;
        try {
            method = Class.forName(decodeString(35, 19, '\u0b40').intern())
                    .getMethod(decodeString(12, 54, '\u220e').intern(), Throwable.class);
        } catch (ClassNotFoundException unused) {
            return null;
        } catch (NoSuchMethodException unused) {
            return null;
        }
        int nextState = primaryState + 97;
        secondaryState = nextState % 128;
        if (nextState % 2 == 0) {
        }
        return method;
    }

    private static String decodeString(int length, int start, char key) {
        int parity = 2 % 2;
        int state = primaryState + 33;
        secondaryState = state % 128;
        if (state % 2 == 0) {
        }
        char[] cArr = new char[length];
        int i3 = 0;
        int nextState = secondaryState + 35;
        primaryState = nextState % 128;
        if (nextState % 2 != 0) {
        }
        while (i3 < length) {
            cArr[i3] = (char) (encodedChars[start + i3] ^ ((i3 * xorKey) ^ key));
            i3++;
        }
        return new String(cArr);
    }
}
