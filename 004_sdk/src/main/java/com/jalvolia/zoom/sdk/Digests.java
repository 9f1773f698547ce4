package com.jalvolia.zoom.sdk;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Digests {
	static String sha256Hex(String message) throws Exception {
		byte[] data = message.getBytes("UTF-8");
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hashedData = digest.digest(data);
		return toHex(hashedData);
	}

	static String sha256HexOf(byte[] ... concatDataList) throws Exception {
		byte[] data = concatBytes(concatDataList);
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hashedData = digest.digest(data);
		return toHex(hashedData);
	}

	/**
	 * 创建报文摘要：SHA-256 OF (...bytes)
	 * @return 摘要的字节数组
	 */
	static byte[] sha256(String message) throws Exception {
		byte[] data = message.getBytes("UTF-8");
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest(data);
	}

	static byte[] sha256Of(byte[] ... concatDataList) throws Exception {
		byte[] data = concatBytes(concatDataList);
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest(data);
	}

	static String hmacSha256Hex(byte[] secretKey, String message) throws Exception {
		byte[] data = message.getBytes("UTF-8");
		byte[] digestBytes = hmacSha256Of(secretKey,data);
		return toHex(digestBytes);
	}

	static byte[] hmacSha256(byte[] secretKey, String message) throws Exception {
		byte[] data = message.getBytes("UTF-8");
		return hmacSha256Of(secretKey,data);
	}

	private static byte[] concatBytes(byte[] ... concatDataList) {
		int sizeSum = 0;
		for (byte[] bytes : concatDataList) {
			sizeSum += bytes.length;
		}
		byte[] result = new byte[sizeSum];
		int offset = 0;
		for (byte[] bytes : concatDataList) {
			System.arraycopy(bytes, 0, result, offset, bytes.length);
			offset += bytes.length;
		}
		return result;
	}

	static byte[] hmacSha256Of(byte[] secretKey, byte[] ... dataList) throws Exception {
		SecretKeySpec signingKey = new SecretKeySpec(secretKey, "HmacSHA256");
		Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
		sha256_HMAC.init(signingKey);
		byte[] data = concatBytes(dataList);
		return sha256_HMAC.doFinal(data);
	}

	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
