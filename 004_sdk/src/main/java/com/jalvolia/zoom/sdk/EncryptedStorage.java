/*
 * Keeps two encrypted records per store name in app-private files: a key record and a credential
 * record, each encrypted with AesCipher under a key derived from one stored random secret. That
 * secret is created once per store name, encrypted through KeyStoreCipher under an alias derived
 * from the name, and saved to a file whose name is a hex HMAC of the store name. Readers decrypt
 * the secret and hash it with the SecureSettings seed, and the credential key also mixes in
 * keyMaterial and, when set, the nonce. Subclasses supply both payloads, and storeName must be set
 * before any write or read.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

import com.jalvolia.zoom.sdk.libs.KeyStream;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

/*
 * Base class for classes that need to store encrypted keys and metadata.
 *
 * Contains logic for writing encrypted data to two different files: one file stores keys (writeEncryptedKeys),
 * the other stores data specific to the method (writeCredentialRecord).
 */
abstract class EncryptedStorage implements ZoomEncryptStrings {
	/**
	 * Hashed into the credential key by encryptBytes; it starts null and is not set anywhere in
	 * this class.
	 */
	byte[] keyMaterial = null;
	String storeName;
	/**
	 * Stays null until setNonce runs; while null, encryptBytes hashes only the secret and
	 * keyMaterial.
	 */
	private byte[] nonce;

	abstract protected JsonPayload createPayload();
	/**
	 * Returning null makes writeCredentialRecord write nothing.
	 */
	abstract protected EncodedPayload loadCredential(Context context) throws Exception;


	// NOTE: calling this function will overwrite the existing stored keys!
	final void writeEncryptedKeys(Context context) throws Exception {
		// The secret must exist before the next lines read it back; on first use this creates the
		// secret and its keystore key pair.
		createSeedIfMissing(context, storeName);
		String fileName = deriveStoreName(context, storeName);
		// This key hashes only the decrypted secret under the seed, so it differs from the
		// credential key, which also hashes keyMaterial and the nonce.
		byte[] stretchedKey = readEncryptedFile(context, storeName);
		byte[] plaintext = createPayload().toBytes();
		AesCipher cipher = new AesCipher(stretchedKey);
		byte[] stored = cipher.encrypt(plaintext);
		writeFile(context, fileName, stored);
	}


	final void writeCredentialRecord( Context context) throws Exception {
		createSeedIfMissing(context, storeName);
		EncodedPayload credentials = loadCredential(context);
		if (credentials != null) {
			// The credential file name uses a different fixed salt than deriveStoreName, so the
			// two records never share a file.
			String fileName = deriveSecondaryName( context, storeName);
			byte[] stretchedKey;
			// Same derivation as loadKeyBytes, so a record written here can be decrypted with the
			// key that method returns.
			stretchedKey = encryptBytes(context, storeName, keyMaterial, nonce);
			byte[] plaintext = credentials.toBytes();
			AesCipher cipher = new AesCipher(stretchedKey);
			byte[] stored = cipher.encrypt(plaintext);
			writeFile(context, fileName, stored);
		}
	}


	final void initializeStorage(Context context) throws Exception {
		try {
			// The key record is written first; if it throws, no credential record is written.
			writeEncryptedKeys(context);
			writeCredentialRecord(context);
		} catch (Throwable e) {
			throw e;
		}
	}


	final byte[] loadKeyBytes(Context context) throws Exception {
		return encryptBytes(context, storeName, keyMaterial, nonce);
	}


	private static void writeFile(Context context, String name, byte[] contents) throws IOException {
		// MODE_PRIVATE replaces an existing file of the same name, and every file gets the same
		// prefix that readFileBytes tries first.
		OutputStream fos = context.openFileOutput(decryptLiteral( "", "\0\0\0\0", "", '\u16a4', 0) + name, Context.MODE_PRIVATE);
		fos.write(contents);
		fos.close();
	}


	static byte[] readEncryptedFile(final Context context, String name) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);

		// The secret lives in the file named by decryptString(name), matching the file
		// createSeedIfMissing writes.
		final byte[] encryptedBytestring = readFileBytes(context, decryptString(context, name));
		final String keystoreName = deriveKeyName(context, name);
		final KeyStoreCipher keyStore = new KeyStoreCipher(keystoreName);

		final byte[] decryptedBytestring = keyStore.decrypt(encryptedBytestring);

		return Digests.hmacSha256Of(seed, decryptedBytestring);
	}


	/*
	 * Hashes the decrypted stored secret together with the given values, keyed by the seed.
	 */
	private static byte[] encryptBytes(Context context, String name, byte[] nameToHash, byte[] secondNameToHash) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);

		final byte[] encryptedBs = readFileBytes( context, decryptString(context, name) );
		final String keyName = deriveKeyName(context, name);
		final KeyStoreCipher keyStore = new KeyStoreCipher(keyName);

		byte[] decrypted = keyStore.decrypt(encryptedBs);

		if( secondNameToHash != null ) {
			return Digests.hmacSha256Of(seed, decrypted, nameToHash, secondNameToHash);
		}
		return Digests.hmacSha256Of(seed, decrypted, nameToHash);
	}


	static String encryptString(Context context, String name, String valueToHash) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);
		final String key = Digests.sha256Hex(name);
		final String data = key + valueToHash;

		return Digests.hmacSha256Hex(seed, data);
	}


	private static void createSeedIfMissing(Context context, String name) throws Exception {
		String keyName = decryptString(context, name);
		boolean exists = false;
		try {
			// Only a missing file counts as absent; any other read error propagates and no new
			// secret is made.
			readFileBytes(context, keyName);
			exists = true;
		} catch (FileNotFoundException e) {
			// No worries. Key not existing is a normal case
		}

		if (!exists) {
			SecureRandom random = new SecureRandom();
			// nextInt(129) returns 0 to 128, so the secret is 32 to 160 bytes long; a draw of 40
			// gives 72 bytes.
			byte[] bytes = random.generateSeed(32 + random.nextInt(128 + 1));
			String keystoreName = deriveKeyName(context, name);
			// The key pair is created under the derived alias before encrypting, since the
			// KeyStoreCipher on the next line uses that alias.
			KeyStoreCipher.createKeyPair( context, keystoreName, false );
			KeyStoreCipher cipher = new KeyStoreCipher(keystoreName);
			byte[] ciphertext = cipher.encrypt(bytes);
			writeFile(context, keyName, ciphertext);
		}
	}


	static String deriveStoreName(Context context, String s) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);
		final String value = decryptLiteral( "", "\0\0\0\0", "", '\u8de6', 0);
		final String message = s + value;
		return Digests.hmacSha256Hex(seed, message);
	}


	static String deriveSecondaryName(Context context, String s) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);
		final String salt = decryptLiteral( "", "\0\0\0\0", "", '\0', 946462119);
		final String message = s + salt;
		return Digests.hmacSha256Hex(seed, message);
	}


	static byte[] readFileBytes(Context context, String name) throws IOException {
		FileInputStream fis;
		try {
			// Prefixed names are tried first; a file stored without the prefix is still found by
			// the fallback below.
			fis = context.openFileInput(decryptLiteral( "", "\0\0\0\0", "", '\u16a4', 0) + name);
		} catch (FileNotFoundException e) {
			// Fall back to the unprefixed file name.
			fis = context.openFileInput(name);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The buffer is sized to the whole file, so each read can take all remaining bytes into
		// the output stream.
		byte[] buffer = new byte[(int)fis.getChannel().size()];

		while (fis.available() > 0) {
			bos.write(buffer, 0, fis.read(buffer));
		}
		fis.close();
		return bos.toByteArray();
	}


	/**
	 * The prefix put before the name of every file this storage writes.
	 */
	static String filePrefix() {
		return decryptLiteral( "", "\0\0\0\0", "", '\u16a4', 0);
	}

	static void deleteStoredFiles(Context context, String keyName) {
		// Both the prefixed and unprefixed names are removed, covering the two names readFileBytes
		// can open.
		context.deleteFile( decryptLiteral( "", "\0\0\0\0", "", '\u16a4', 0) + keyName);
		// Delete the unprefixed file name too.
		context.deleteFile( keyName );
	}


	/**
	 * Hashes the salted `value` under the given `name` (See `encryptString`).
	 */
	static String encryptNamedString(Context context, String name, String value) throws Exception {
		String salt = decryptLiteral( "", "\0\0\0\0", "", '\0', 1009145413);
		return encryptString(context, name, salt + value);
	}


	private static String deriveKeyName(Context context, String name) throws Exception {
		// The alias hashes the name twice, once as the SHA-256 key part inside encryptString and
		// once with a fixed suffix, so it differs from the secret's file name.
		return encryptString(context, name, name + decryptLiteral( "", "\0\0\0\0", "", '\ufbb2', 0));
	}


	final void setNonce(String pin) throws Exception {
		// The nonce is a SHA-256 digest of the PIN bytes, so a different PIN yields a different
		// credential key.
		nonce = Digests.sha256Of(new byte[][]{pin.getBytes(decryptLiteral( "", "\0\0\0\0", "", '\u4223', -1448603318))});
	}


	static String decryptString(Context context, String name) throws Exception {
		final byte[] seed = SecureSettings.getSeed(context);
		// The same name and seed always give the same hex string, which is why stored files can be
		// found again across runs.
		return Digests.toHex(Digests.hmacSha256Of(seed, name.getBytes(decryptLiteral( "", "\0\0\0\0", "", '\u4223', -1448603318))));
	}

	private static int xorKey = -872347623 /* 0xcc010819 */;

	private static String decryptLiteral(String keyString, String shiftString, String payloadString, char filterMask, int shiftAdjust) {
		char[] keyChars = keyString != null ? keyString.toCharArray() : null;
		char[] shiftChars = shiftString != null ? shiftString.toCharArray() : null;
		char[] payloadChars = payloadString != null ? payloadString.toCharArray() : null;
		char[] filteredKey = keyChars.clone();
		char[] mappedShift = shiftChars.clone();

		filteredKey[0] ^= filterMask;
		mappedShift[2] += shiftAdjust;

		char[] result = new char[payloadChars.length];

		for (int i = 0; i < payloadChars.length; i++) {
			KeyStream.advance(filteredKey, mappedShift, i);
			// Each char is XORed with one of four key chars, advanced per position by KeyStream,
			// and with the low 16 bits of xorKey.
			result[i] = (char) (payloadChars[i] ^ filteredKey[(i + 3) % 4] ^ xorKey);
		}

		return new String(result);
	}
}
