package com.jalvolia.zoom.sdk;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a file written with AesCipher and returns its decrypted bytes.
 */
final class EncryptedFileReader {
    private EncryptedFileReader() {
    }

    static byte[] decryptFile(File file, byte[] key) throws Exception {
        FileInputStream input = new FileInputStream(file);
        try {
            byte[] encrypted = new byte[(int) file.length()];
            int read = 0;
            while (read < encrypted.length) {
                int count = input.read(encrypted, read, encrypted.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new AesCipher(key).decrypt(encrypted);
        } finally {
            input.close();
        }
    }
}
