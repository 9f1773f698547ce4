package com.jalvolia.zoom.sdk;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes data encrypted with AesCipher to a file; EncryptedFileReader.decryptFile reads it back.
 */
final class FileCipher {
    private FileCipher() {
    }

    static void write(File file, byte[] key, byte[] data) throws Exception {
        FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(new AesCipher(key).encrypt(data));
        } finally {
            output.close();
        }
    }
}
