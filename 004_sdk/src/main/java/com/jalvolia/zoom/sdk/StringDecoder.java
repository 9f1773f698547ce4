package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.jalvolia.zoom.sdk.libs.CharBlockCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads the payload key from the assets and uses it to seal data, and decodes obfuscated strings.
 */
final class StringDecoder implements ZoomEncryptStrings {
	private static RsaCipher sealedPayload;
	private static char[] charTable;
	private static int tableShift;
	private static boolean useLookup;
	private static boolean useShiftMode;
	private static byte[] keyBytes;
	private static int seed;
	private static int cursor = 0;
	private static int scratch;

	static {
		scratch = 1;
		StringDecoder.initStatics();
		StringDecoder.useShiftMode = true;
		StringDecoder.useLookup = true;
		StringDecoder.charTable = new char[]{};
		StringDecoder.tableShift = 53;
		StringDecoder.sealedPayload = (RsaCipher)null;
		int step = cursor + 103;
		scratch = step % 128;
		if (step % 2 == 0) {
			// Fails deliberately on this counter state.
			((StringDecoder)null).superHashCode();
		}
	}

	// Returns true once a payload has been loaded.
	static boolean isPayloadLoaded() {
		int step = scratch + 17;
		cursor = step % 128;
		if (step % 2 != 0) {
			RsaCipher payload = sealedPayload;
			// Fails deliberately on this counter state.
			int length = ((Object[])null).length;
			if (payload != null) {
				return true;
			}
		} else if (sealedPayload != null) {
			return true;
		}
		int next = cursor + 5;
		scratch = next % 128;
		return false;
	}

	// Reads the payload asset and hands its text to parsePayload.
	static void loadPayload(Context context) {
		try {
			InputStream inputStream;
			try {
				AssetManager assets = context.getAssets();
				String assetName = decodeString(null, null, 127, "").intern();
				try {
					byte first = keyBytes[13];
					Class<?> type = Class.forName(decodeName(first, first, keyBytes[33]));
					byte second = keyBytes[33];
					inputStream = (InputStream) type.getMethod(decodeName(second, second, keyBytes[13]), String.class)
							.invoke(assets, assetName);
				} catch (Throwable throwable) {
					Throwable cause = throwable.getCause();
					if (cause != null) {
						throw cause;
					}
					throw throwable;
				}
			} catch (IOException ioException) {
				return;
			}
			int step = scratch + 73;
			cursor = step % 128;
			StringBuilder builder;
			Reader reader;
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				builder = new StringBuilder();
				reader = new BufferedReader(inputStreamReader);
			} catch (Exception exception) {
				exception.printStackTrace();
				return;
			}
			Exception failure;
			while (true) {
				try {
					int read = reader.read();
					if (read == -1) {
						StringDecoder.parsePayload(builder.toString());
						int doneStep = scratch + 119;
						cursor = doneStep % 128;
						return;
					}
					builder.append((char) read);
				} catch (Exception exception) {
					failure = exception;
					break;
				}
				int readStep = cursor + 111;
				scratch = readStep % 128;
			}
			failure.printStackTrace();
		} catch (Throwable throwable) {
			throw StringDecoder.sneakyThrow(throwable);
		}
	}

	// Strips the framing from the key text and builds the payload cipher from it.
	static void parsePayload(String string) {
		string = string.replace(decodeString(null, null, 127, "").intern(), "").replace(decodeString(null, null, 127, "").intern(), "");
		try {
			sealedPayload = new RsaCipher(string);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
		int step = scratch + 115;
		cursor = step % 128;
		if (step % 2 != 0) {
			// Fails deliberately on this counter state.
			int length = ((Object[])null).length;
		}
	}

	// Encrypts the data under a fresh session key and seals that key with the loaded payload.
	// Returns the Base64 result, or null on failure.
	static String seal(byte[] bytes) {
		int step = scratch + 109;
		cursor = step % 128;
		try {
			if (step % 2 != 0) {
				RsaCipher payload = sealedPayload;
				// Fails deliberately on this counter state.
				int zero = 63 / 0;
				if (payload == null) {
					throw new RuntimeException(decodeString(null, null, 127, "").intern());
				}
			} else if (sealedPayload == null) {
				throw new RuntimeException(decodeString(null, null, 127, "").intern());
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		String string2;
		try {
			byte[] sessionKey = AesCipher.generateRandom();
			byte[] encrypted = new IvCipher(sessionKey).encrypt(bytes);
			decodeString(null, null, 127, "").intern();
			byte[] version = new byte[]{3};
			byte[] macKey = Digests.hmacSha256(decodeString(null, null, 127, "").intern().getBytes(), ZoomSDK.appToken);
			byte[] keyBlock = StringDecoder.concatBytes(sessionKey, Arrays.copyOfRange(encrypted, 0, 32));
			byte[] wrappedKey = new AesCipher(macKey).encrypt(keyBlock);
			byte[] sealedKey = sealedPayload.transform(wrappedKey);
			byte[] body = Arrays.copyOfRange(encrypted, 32, encrypted.length);
			string2 = Base64.encodeToString(StringDecoder.concatBytes(version, sealedKey, body), 2);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		int next = cursor + 33;
		scratch = next % 128;
		if (next % 2 == 0) {
			// Fails deliberately on this counter state.
			((StringDecoder)null).superHashCode();
		}
		return string2;
	}

	// Concatenates byte arrays.
	private static byte[] concatBytes(byte[] ... arrays) {
		int step = cursor + 21;
		scratch = step % 128;
		int total = 0;
		int index = 0;
		while (index < arrays.length) {
			int sizeStep = cursor + 75;
			scratch = sizeStep % 128;
			if (sizeStep % 2 == 0) {
				total >>= arrays[index].length;
				index += 106;
				continue;
			}
			total += arrays[index].length;
			index++;
		}
		byte[] result = new byte[total];
		int offset = 0;
		int copyStep = cursor + 7;
		scratch = copyStep % 128;
		for (byte[] part : arrays) {
			System.arraycopy(part, 0, result, offset, part.length);
			offset += part.length;
		}
		return result;
	}

	// Decodes an obfuscated string through the character table.
	private static String decodeString(int[] codes, String text, int shift, String raw) {
		try {
			byte[] bytes = raw != null ? raw.getBytes("") : null;
			char[] chars = null;
			if (text != null) {
				int step = cursor + 29;
				scratch = step % 128;
				chars = text.toCharArray();
				if (step % 2 == 0) {
					// Fails deliberately on this counter state.
					int zero = 54 / 0;
				}
			}
			char[] table = charTable;
			int offset = tableShift;
			if (useShiftMode) {
				int length = bytes.length;
				char[] decoded = new char[length];
				int n = 0;
				while (n < length) {
					int step = cursor + 9;
					scratch = step % 128;
					if (step % 2 == 0) {
						decoded[n] = (char)(table[bytes[(length + 1) % n] >>> shift] >> offset);
						n += 53;
					} else {
						decoded[n] = (char)(table[bytes[length - 1 - n] + shift] - offset);
						n++;
					}
				}
				return new String(decoded);
			}
			if (useLookup) {
				int step = cursor + 101;
				scratch = step % 128;
				int length = chars.length;
				char[] decoded = new char[length];
				for (int n = 0; n < length; n++) {
					decoded[n] = (char)(table[chars[length - 1 - n] - shift] - offset);
				}
				return new String(decoded);
			}
			int length = codes.length;
			char[] decoded = new char[length];
			for (int n = 0; n < length; n++) {
				int step = scratch + 69;
				cursor = step % 128;
				decoded[n] = (char)(table[codes[length - 1 - n] - shift] - offset);
			}
			return new String(decoded);
		} catch (Throwable throwable) {
			throw StringDecoder.sneakyThrow(throwable);
		}
	}

	// Rebuilds a name from the key bytes; used for the reflective asset lookup.
	private static String decodeName(int lengthSeed, byte start, byte indexSeed) {
		int value = 14 * start + 97;
		int length = 32 - 28 * lengthSeed;
		byte[] source = keyBytes;
		int index = 34 - 31 * indexSeed;
		byte[] decoded = new byte[length];
		int last = length - 1;
		int position = -1;
		if (source == null) {
			value = value - index - 1;
		}
		while (true) {
			position++;
			decoded[position] = (byte)value;
			index++;
			if (position == last) {
				return new String(decoded, 0);
			}
			value = value - source[index] - 1;
		}
	}

	private static void initStatics() {
		keyBytes = new byte[]{};
		seed = 119;
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}

	// Cipher that prepends a random IV to the encrypted data.
	static final class IvCipher extends CipherHelper {
		private SecretKeySpec keySpec;
		private static char mixA;
		private static char mixB;
		private static char mixC;
		private static char mixD;
		private static int seed = 0;
		private static int cursor = 1;
		static {
			IvCipher.mixD = '\uB748';
			IvCipher.mixB = '\uaf94';
			IvCipher.mixC = '\ua256';
			IvCipher.mixA = '\ue78f';
		}

		IvCipher(byte[] key) {
			keySpec = new SecretKeySpec(key, decodeString("").intern());
		}

		public final byte[] encrypt(byte[] data) {
			byte[] result;
			try {
				byte[] generateAesKey = generateSecretKey(128);
				IvParameterSpec ivParameterSpec = new IvParameterSpec(generateAesKey);
				Cipher instance = Cipher.getInstance(decodeString("").intern());
				instance.init(1, this.keySpec, ivParameterSpec);
				byte[] finalizeSafely = finalizeSafely(instance, data);
				result = new byte[(finalizeSafely.length + generateAesKey.length)];
				System.arraycopy(generateAesKey, 0, result, 0, generateAesKey.length);
				System.arraycopy(finalizeSafely, 0, result, generateAesKey.length, finalizeSafely.length);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			int step = cursor + 7;
			seed = step % 128;
			return result;
		}

		// Decodes an obfuscated string two characters at a time.
		private static String decodeString(String str) {
			char[] charArray = str.toCharArray();
			char[] decoded = new char[charArray.length];
			char[] pair = new char[2];
			int start = seed + 43;
			cursor = start % 128;
			int i = 0;
			while (true) {
				if (i >= charArray.length) {
					String str2 = new String(decoded, 1, decoded[0]);
					int end = seed + 25;
					cursor = end % 128;
					if (end % 2 == 0) {
						// Fails deliberately on this counter state.
						int length = ((Object[]) null).length;
					}
					return str2;
				}
				int step = cursor + 1;
				seed = step % 128;
				if (step % 2 != 0) {
					pair[1] = charArray[i];
					pair[0] = charArray[i + 0];
					CharBlockCipher.decrypt(pair, mixA, mixB, mixC, mixD);
					decoded[i] = pair[1];
					decoded[i + 0] = pair[0];
					i += 83;
				} else {
					pair[0] = charArray[i];
					pair[1] = charArray[i + 1];
					CharBlockCipher.decrypt(pair, mixA, mixB, mixC, mixD);
					decoded[i] = pair[0];
					decoded[i + 1] = pair[1];
					i += 2;
				}
			}
		}
	}
}
