/*
 * Wraps android.util.Base64: encoding yields one unbroken line, while decoding with DEFAULT also
 * accepts input that contains line breaks.
 */
package com.belrinix.sdk.utils;

/**
 * Base64编解码,编码结果不换行
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
