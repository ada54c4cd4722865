/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes
 * of a string as the key. Both public methods go through doFinal, which creates a fresh Cipher on
 * each call and processes data from offset to the end.
 */
package com.belrinix.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密,key为16字节
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * 用key加密data中从offset开始的数据
	 */
	public static byte[] aesEncryptWithKey(String key, byte[] data, int offset)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return doFinal(Cipher.ENCRYPT_MODE, key, data, offset);
	}

	/**
	 * 用key解密data中从offset开始的数据
	 */
	public static byte[] aesDecryptWithKey(String key, byte[] data, int offset)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return doFinal(Cipher.DECRYPT_MODE, key, data, offset);
	}

	private static byte[] doFinal(int mode, String key, byte[] data, int offset)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key's UTF-8 length must be 16, 24 or 32 bytes, or init throws InvalidKeyException;
		// 16 ASCII characters give the 16 bytes the class comment expects.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		// offset must lie within 0 to data.length; for example, 20 bytes at offset 4 processes the
		// last 16. Decryption throws when the input is not a padded multiple of 16 bytes.
		return cipher.doFinal(data, offset, data.length - offset);
	}
}
