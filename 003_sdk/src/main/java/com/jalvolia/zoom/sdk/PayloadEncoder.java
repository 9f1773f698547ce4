package com.jalvolia.zoom.sdk;

import android.util.Base64;

/**
 * Seals a native payload (FaceMap or ID scan payload) for the host's server, with the same sealing
 * the enrollment FaceMap uses.
 */
final class PayloadEncoder {
    static byte[] encode(byte[] payload) {
        String sealed = StringDecoder.seal(payload);
        // seal returns null when no sealing key is loaded or sealing fails.
        if (sealed == null) {
            throw new IllegalStateException("Payload could not be sealed");
        }
        return Base64.decode(sealed, Base64.NO_WRAP);
    }
}
