package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

final class LicenseVerifier implements ZoomEncryptStrings {
    private static char[] keyChars;
    private static long keyMask;
    private static byte[] keyBytes;
    private static int keyLength;

    private static int tempIndex = 0;
    private static int tempCounter = 1;

    static {
        initKeyBytes();
        keyMask = -1808333999793721024L;
        keyChars = new char[]{};
    }

    static boolean verifyLicense(Context context) {
        try {
            Properties properties = new Properties();
            try {
                AssetManager assetManager = context.getAssets();
                String assetFile = decodeChars(0, 16, '\u371d').intern();
                InputStream inputStream;
                try {
                    inputStream = (InputStream)Class.forName(decodeBytes((byte)keyBytes[33], (byte)keyBytes[25], (byte)keyBytes[13])).getMethod(decodeBytes((byte)keyBytes[13], (byte)(keyBytes[13] | 30), (byte)keyBytes[33]), new Class[]{String.class}).invoke(assetManager, new Object[]{assetFile});
                }
                catch(Throwable thrown) {
                    Throwable target = thrown.getCause();
                    if(target != null) {
                        throw target;
                    }

                    throw thrown;
                }

                properties.load(inputStream);
            }
            catch(IOException ex) {
                return false;
            }

            tempIndex = (tempCounter + 7) % 128;
            String expiryDateText = properties.getProperty(decodeChars(16, 10, '\u0000').intern());
            String appBundleID = properties.getProperty(decodeChars(26, 5, '\uaa3c').intern());
            String licenseSignature = properties.getProperty(decodeChars(31, 3, '\u5009').intern());
            if(expiryDateText != null) {
                int branch = tempIndex + 105;
                tempCounter = branch % 128;
                if(branch % 2 == 0) {
                    // never-taken branch that fails with a NullPointerException
                    ((LicenseVerifier)null).baseHashCode();
                    if(appBundleID == null) {
                        return false;
                    }
                }
                else if(appBundleID == null) {
                    return false;
                }

                if(licenseSignature != null) {
                    if(!appBundleID.equals(context.getPackageName())) {
                        tempIndex = (tempCounter + 61) % 128;
                        return false;
                    }

                    Date expiryDate;
                    try {
                        expiryDate = (new SimpleDateFormat(decodeChars(34, 10, '\u0000').intern())).parse(expiryDateText);
                    }
                    catch(ParseException ex) {
                        return false;
                    }

                    if(new Date().after(expiryDate)) {
                        tempCounter = (tempIndex + 99) % 128;
                        return false;
                    }

                    byte[] licenseBytes = hexToBytes(licenseSignature);

                    // the first byte is not part of the signature
                    byte[] signature = Arrays.copyOfRange(licenseBytes, 1, licenseBytes.length);
                    try {
                        String signedText = appBundleID + expiryDateText;
                        byte[] digest = Digests.hmacSha256(decodeChars(44, 21, '\u2e23').intern().getBytes(), signedText);
                        byte[] publicKeyBytes = Base64.decode(decodeChars(65, 122, '\ud344').intern(), 0);
                        PublicKey publicKey = KeyFactory.getInstance(decodeChars(187, 2, '\u0000').intern()).generatePublic(new X509EncodedKeySpec(publicKeyBytes));
                        Signature verifier = Signature.getInstance(decodeChars(189, 15, '\uee53').intern(), decodeChars(204, 2, '\u0000').intern());
                        verifier.initVerify(publicKey);
                        verifier.update(digest);
                        return verifier.verify(signature);
                    }
                    catch(Exception ex) {
                        return false;
                    }
                }
            }

            return false;
        }
        catch(Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static byte[] hexToBytes(String data) {
        int length = data.length();
        byte[] output = new byte[length / 2];
        int position = 0;
        tempCounter = (tempIndex + 99) % 128;

        while(position < length) {
            tempCounter = (tempIndex + 55) % 128;
            output[position / 2] = (byte)((Character.digit(data.charAt(position), 16) << 4) + Character.digit(data.charAt(position + 1), 16));
            position += 2;
        }

        return output;
    }

    private static String decodeChars(int start, int length, char key) {
        tempCounter = (tempIndex + 29) % 128;
        char[] res = new char[length];
        int count = 0;

        while(count < length) {
            tempIndex = (tempCounter + 9) % 128;
            res[count] = (char)(int)(keyChars[start + count] ^ count * keyMask ^ key);
            ++count;
            tempIndex = (tempCounter + 111) % 128;
        }

        return new String(res);
    }

    private static String decodeBytes(int lengthSeed, short offsetSeed, byte valueSeed) {
        int offset = offsetSeed;
        offset += 4;
        int size = 28 * lengthSeed;
        size += 4;
        int index = -1;
        byte[] source = keyBytes;
        int value = 14 * valueSeed;
        value += 97;
        byte[] out = new byte[size];
        int last = size - 1;
        int previous = 0;
        int next = 0;
        boolean emit;
        if(source == null) {
            previous = last;
            next = offset;
            emit = false;
        }
        else {
            emit = true;
        }

        while(true) {
            if(emit) {
                ++index;
                ++offset;
                out[index] = (byte)value;
                if(index == last) {
                    return new String(out, 0);
                }

                previous = value;
                next = source[offset];
                emit = false;
                continue;
            }

            value = previous + -next - 1;
            emit = true;
        }
    }

    private static void initKeyBytes() {
        keyBytes = new byte[]{};
        keyLength = 127;
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
