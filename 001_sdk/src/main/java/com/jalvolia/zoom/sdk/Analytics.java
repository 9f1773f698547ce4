package com.jalvolia.zoom.sdk;

import android.os.AsyncTask;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

final class Analytics implements ZoomEncryptStrings
{
	private static char[] stringTable = new char[]{}; /* Array for string encryption obfuscation */
	private static long lastEventTime = -1;
	private static boolean sessionStarted = false;
	static OkHttpClient client = null;

	static void startEvent(String eventType)
	{
		if (sessionStarted) {
			sendEvent(decodeString("", new int[]{}, true).intern(), null);
			lastEventTime = -1;
			sessionStarted = false;
		}
		lastEventTime = System.currentTimeMillis();
		sessionStarted = true;
		sendEvent(decodeString("", new int[]{}, true).intern(), null);
		sendEvent(eventType, null);
	}

	static void logEvent(String eventType)
	{
		sendEvent(eventType, null);
		sendEvent(decodeString("", new int[]{}, true).intern(), null);
		sessionStarted = false;
		lastEventTime = -1;
	}


	static void sendEvent(String eventType, String debugMessage) {
		if (!SecureStore.hasFeature()) {
			return;
		}
		long l = System.currentTimeMillis();
		String str = Long.toString(l);
		String sessionId;
		if (sessionStarted) {
			sessionId = Long.toString(lastEventTime);
		} else {
			sessionId = decodeString("", new int[]{}, false).intern();
		}
		AnalyticsEvent analyticsEvent = new AnalyticsEvent(debugMessage, eventType, l, sessionId, str);
		new RunnableTask(analyticsEvent).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	static synchronized void initClient() {
		if (client == null) {
			client = (new OkHttpClient.Builder()).connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS)).build();
		}
	}

	/* Rebuilds a string from a slice of the string table, using the bytes of encodedString as carry bits */
	private static String decodeString(String encodedString, int[] offsets, boolean reverseSwap) {
		byte[] encodedBytes;
		try {
			encodedBytes = (encodedString == null) ? null : encodedString.getBytes("");
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}

		int offset = offsets[0];
		int length = offsets[1];
		int mode = offsets[2];
		int packing = offsets[3];
		char[] data = new char[length]; /* array of decoded characters */

		System.arraycopy(stringTable, offset, data, 0, length); /* copy the data out and mangle it for return */
		if (encodedBytes != null) {
			char[] temp = new char[length];
			char lastChar = 0;

			for (int i = 0; i < length; i++) {
				char furtherDecodedCharacter;
				if (encodedBytes[i] == 1) {
					furtherDecodedCharacter = (char) (((data[i]) << 1) + 1 - lastChar);
				} else {
					furtherDecodedCharacter = (char) (((data[i]) << 1) - lastChar);
				}

				temp[i] = furtherDecodedCharacter;
				lastChar = temp[i];

			}
			data = temp;
		}
		if (packing > 0) {
			char[] temp1 = new char[length];
			System.arraycopy(data, 0, temp1, 0, length);
			System.arraycopy(temp1, 0, data, length - packing, packing);
			System.arraycopy(temp1, packing, data, 0, length - packing);
		}
		if (reverseSwap) {
			char[] reversed = new char[length];
			for (int i = 0; i < length; i++) {
				int from = length - i - 1;
				reversed[i] = data[from];
			}
			data = reversed;
		}
		if (mode > 0) {
			for (int i = 0; i < length; i++) {
				data[i] -= offsets[2];
			}
		}
		/* now return it */
		return new String(data);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T {
		throw (T)t;
	}
}
