/*
 * A CameraPreview subclass that reports itself unsupported: isSupported returns false, and
 * construction always throws a RuntimeException whose message is built by decodeText, so its empty
 * overrides are never reached through a live instance.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

final class CameraApi1 extends CameraPreview {

    static boolean isSupported() {
        return false;
    }

    CameraApi1() {
        throw new RuntimeException(decodeText((short) -117, (byte) 0, -99017714, -29, -1293743296).intern());
    }

    @Override
    final void startPreview() {

    }

    @Override
    public final void stopPreview() {
    }

    @Override
    public final View getView() {
        return null;
    }

    @Override
    protected final void onCameraReady() {

    }

    // decodes an obfuscated string from the embedded table, walking it backwards and accumulating each char
    private static String decodeText(short keyByte, byte xorVal, int pos, int length, int charBase) {
        StringBuilder sb = new StringBuilder();
        // The requested length is offset by xorKeyB; a result of -1 means the length is read from
        // the table at pos, and the char walk then starts one entry later.
        int strLen = length + xorKeyB;
        boolean lengthFromTable = strLen == -1;
        if(lengthFromTable) {
            if(byteTable != null) strLen = (byte)(byteTable[xorKeyA + pos] + xorKeyB);
            else strLen = (short)(shortTable[xorKeyA + pos] + xorKeyB);
        }
        if (strLen > 0) {
            int tableIndex = pos + strLen - 2 + xorKeyA + (lengthFromTable ? 1 : 0);
            // The first char is charBase plus xorKeyC; each later char adds the next table entry,
            // read backwards, plus keyByte XORed with xorVal, and byteTable is used whenever it is
            // non-null.
            char c = (char) (charBase + xorKeyC);
            sb.append(c);
            for (int i = 1; i < strLen; i++) {
                if(byteTable != null) c += (byte)(byteTable[tableIndex--] + keyByte) ^ xorVal;
                else c += (short)(shortTable[tableIndex--] + keyByte) ^ xorVal;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static int xorKeyA = 99017714;
    private static int xorKeyC = 1293743374;
    private static int xorKeyB = 42;
    private static short[] shortTable;
    private static byte[] byteTable = new byte[]{};

}
