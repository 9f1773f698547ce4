/*
 * Parses a Base64 X.509-encoded public key and encrypts byte arrays with it through a Cipher,
 * returning null when encryption fails instead of throwing. decodeLiteral builds the algorithm and
 * provider names passed to the platform factories by shifting each character, then rotating and
 * optionally reversing the array.
 */
package com.jalvolia.zoom.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/*****
 * CIPHER FOR AN RSA PUBLIC KEY
 *****/
final class RsaCipher extends CipherHelper {
	private RSAPublicKey publicKey = null;


	RsaCipher(String keyString) throws Exception {
		byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);
		KeyFactory factory = KeyFactory.getInstance(decodeLiteral( true, 3, 253, "", 3));
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		// generatePublic returns a general PublicKey; this cast throws if the parsed key is not an
		// RSA key.
		publicKey = (RSAPublicKey)factory.generatePublic(keySpec);
	}


	public final byte[] transform(byte[] data) {
		try {
			Cipher cipher;
			cipher = Cipher.getInstance(decodeLiteral( false, 2, 255, "", 20), decodeLiteral( false, 2, 243, "", 2));
			// A new Cipher is created and initialised on each call, so calls do not share cipher
			// state.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return finalizeSafely(cipher, data);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including a bad algorithm or provider, is printed and reported as null,
			// so callers must check the result.
			return null;
		}
	}

	private static int xorKey = 177 /* 0x000000b1 */;

	private static String decodeLiteral(boolean applyOffset, int chunkSize, int alphabetShift, String data, int length) {
		char[] buffer = data == null ? null : data.toCharArray();
		char[] decoded = new char[length];
		int index = 0;

		while (index < length) {
			// Net shift is alphabetShift minus xorKey; with 253 and 177 each character rises by
			// 76.
			decoded[index] = (char) (alphabetShift + buffer[index]);
			decoded[index] -= xorKey;
			index++;
		}

		// Rotate left by chunkSize positions.
		if (chunkSize > 0) {
			char[] mapped = new char[length];

			System.arraycopy(decoded, 0, mapped, 0, length);
			// With length 5 and chunkSize 2, ABCDE becomes CDEAB; chunkSize must not exceed
			// length.
			System.arraycopy(mapped, 0, decoded, length - chunkSize, chunkSize);
			System.arraycopy(mapped, chunkSize, decoded, 0, length - chunkSize);
		}

		// Reverse the characters.
		if (applyOffset) {
			char[] result = new char[length];
			index = 0;

			while (index < length) {
				result[index] = decoded[length - index - 1];
				index++;
			}

			decoded = result;
		}

		return new String(decoded);
	}

}
